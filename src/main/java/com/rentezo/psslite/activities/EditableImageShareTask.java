/*
 * Runnable that dismisses the saving dialog, adds the image to the gallery and offers a chooser to
 * send it as a JPEG with a subject and footer text.
 */
package com.rentezo.psslite.activities;

import android.content.Intent;
import android.net.Uri;

import com.rentezo.psslite.util.BitmapSaver;
import com.rentezo.psslite1.R;

final class EditableImageShareTask implements Runnable {
	final EditableImageActivity activity;
	
	EditableImageShareTask(EditableImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.mDialogSaving.dismiss();
		activity.addToGallery();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/jpeg");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.MailTitle));
		sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.MailFooter));
		// The attachment is a file URI built from BitmapSaver's last saved path, so the share only
		// works after a save has set that path.
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ BitmapSaver.getSavedPath()));
		activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.MailTitle)));
	}
}
