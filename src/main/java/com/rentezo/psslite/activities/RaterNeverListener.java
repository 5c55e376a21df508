/*
 * Click listener for the rate prompt's never choice. It stores dontshowagain as true and then
 * dismisses the dialog.
 */
package com.rentezo.psslite.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

final class RaterNeverListener implements View.OnClickListener {
	final DefaultActivity activity;
	private final SharedPreferences.Editor editor;
	private final Dialog dialog;
	
	RaterNeverListener (DefaultActivity activity, SharedPreferences.Editor editor, Dialog dialog) {
		this.activity = activity;
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// With a null editor nothing is stored, and the dialog is still dismissed.
		if(editor != null) {
			editor.putBoolean("dontshowagain", true);
			editor.commit();
			Log.v(DefaultActivity.LOG_TAG, "Rater: do not show again");
		}
		dialog.dismiss();
	}
}
