/*
 * Dialog listener for MainActivity's out-of-memory alert; it calls onBackPressed, which moves the
 * task to the back before the default back handling runs.
 */
package com.rentezo.psslite.activities;

import android.content.DialogInterface;

final class ExitOnErrorListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ExitOnErrorListener (MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.onBackPressed();
	}
}
