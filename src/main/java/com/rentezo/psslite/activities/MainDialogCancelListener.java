/*
 * Listener for the Done button of the dialogs built by MainActivity.showInfoDialog; clicking it
 * cancels the dialog the button belongs to.
 */
package com.rentezo.psslite.activities;

import android.content.DialogInterface;

final class MainDialogCancelListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	MainDialogCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
