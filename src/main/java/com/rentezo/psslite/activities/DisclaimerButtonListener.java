/*
 * Click listener that shows MainActivity's info dialog with type 0, the disclaimer text.
 */
package com.rentezo.psslite.activities;

import android.view.View;

final class DisclaimerButtonListener implements View.OnClickListener {
	final MainActivity activity;

	DisclaimerButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.showInfoDialog(0);
	}
}
