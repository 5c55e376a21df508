/*
 * Click listener for the rate prompt's later choice. It dismisses the dialog and stores a
 * launch_count of zero, so counting toward the next prompt starts again.
 */
package com.rentezo.psslite.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

final class RaterLaterListener implements View.OnClickListener {
	final DefaultActivity activity;
	private final Dialog dialog;
	private final SharedPreferences.Editor editor;
	
	RaterLaterListener (DefaultActivity activity, Dialog dialog, SharedPreferences.Editor editor) {
		this.activity = activity;
		this.dialog = dialog;
		this.editor = editor;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		editor.putLong("launch_count", 0);
		// commit writes the change synchronously, so the reset count is stored before the log line
		// runs.
		editor.commit();
		Log.v(DefaultActivity.LOG_TAG, "Rater: make launch count to 0");
	}
}
