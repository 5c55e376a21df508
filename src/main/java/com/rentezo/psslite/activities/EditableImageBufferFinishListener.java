/*
 * Dialog button listener that finishes the editor activity directly, without the back-press
 * handling that the exit listener runs first.
 */
package com.rentezo.psslite.activities;

import android.content.DialogInterface;

final class EditableImageBufferFinishListener implements DialogInterface.OnClickListener {
	final EditableImageBufferActivity activity;
	
	EditableImageBufferFinishListener(EditableImageBufferActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
