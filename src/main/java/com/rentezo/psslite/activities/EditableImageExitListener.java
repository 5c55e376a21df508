/*
 * Dialog button listener that first runs the image activity's own back-press handling and then
 * calls finish on it.
 */
package com.rentezo.psslite.activities;

import android.content.DialogInterface;

final class EditableImageExitListener implements DialogInterface.OnClickListener {
	final EditableImageActivity activity;
	
	EditableImageExitListener(EditableImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.onBackPressed();
		activity.finish();
	}
}
