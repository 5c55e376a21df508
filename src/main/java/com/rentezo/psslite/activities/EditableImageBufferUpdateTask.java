/*
 * Runnable that clears the selected button's highlight by painting it the activity's transparent
 * colour.
 */
package com.rentezo.psslite.activities;

import android.os.Build;

final class EditableImageBufferUpdateTask implements Runnable {
	final EditableImageBufferActivity activity;
	
	EditableImageBufferUpdateTask(EditableImageBufferActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.mButtonSelected.setBackgroundColor(activity.mTransparentColor);
		// On API 11 and later, the action bar layout is also invalidated so that it redraws with
		// the new button background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.mLayoutBarAction.invalidate();
		}
	}
}
