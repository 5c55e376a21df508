/*
 * Dialog button listener that finishes the image activity directly, without the back-press
 * handling that the exit listener runs.
 */
package com.rentezo.psslite.activities;

import android.content.DialogInterface;

final class EditableImageFinishListener implements DialogInterface.OnClickListener {
	final EditableImageActivity activity;
	
	EditableImageFinishListener(EditableImageActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
