/*
 * Click listener that shows MainActivity's info dialog with type 1, the company information text.
 */
package com.rentezo.psslite.activities;

import android.view.View;

final class CompanyButtonListener implements View.OnClickListener {
	final MainActivity activity;
	
	CompanyButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.showInfoDialog(1);
	}
}
