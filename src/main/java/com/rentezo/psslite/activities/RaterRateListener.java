/*
 * Click listener for the rate prompt's rate choice. It opens the app's market details page, stores
 * dontshowagain as true and always dismisses the dialog.
 */
package com.rentezo.psslite.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;

final class RaterRateListener implements View.OnClickListener {
	final DefaultActivity activity;
	private final SharedPreferences.Editor editor;
	private final Dialog dialog;
	
	RaterRateListener (DefaultActivity activity, SharedPreferences.Editor editor, Dialog dialog) {
		this.activity = activity;
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		try {
			// If the package lookup or startActivity throws, the catch skips the preference write,
			// so dontshowagain stays unset and the dialog is still dismissed.
			String packageName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName;
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName)));
			editor.putBoolean("dontshowagain", true);
			editor.commit();
			Log.v(DefaultActivity.LOG_TAG, "Rater: rate the app");
		} catch (Exception e) {
			
		}
		dialog.dismiss();
	}
}
