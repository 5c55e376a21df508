/*
 * Runnable that adds the saved image to the gallery, then dismisses the saving progress dialog and
 * shows an alert confirming it was saved to the album.
 */
package com.rentezo.psslite.activities;

import com.rentezo.psslite1.R;

final class EditableImageBufferSaveTask implements Runnable {
	final EditableImageBufferActivity activity;
	
	EditableImageBufferSaveTask(EditableImageBufferActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.addToGallery();
		activity.mDialogSaving.dismiss();
		activity.standardAlertDialog(activity.getString(R.string.SaveToAlbum), activity.getString(R.string.SavedToAlbum), null);
	}
}
