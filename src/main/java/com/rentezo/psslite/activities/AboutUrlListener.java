/*
 * Click listener that opens the about page by reading the AboutURL string resource and passing it
 * to MainActivity.goWebpage.
 */
package com.rentezo.psslite.activities;

import android.view.View;

import com.rentezo.psslite1.R;

final class AboutUrlListener implements View.OnClickListener {
	final MainActivity activity;

	AboutUrlListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.goWebpage(activity.getString(R.string.AboutURL));
	}
}
