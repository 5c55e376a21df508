/*
 * Runnable that reads the deform and action bar sizes after layout, hands them to
 * EditableImageView's static setup methods, and sets the seek bar from the current radius.
 */
package com.rentezo.psslite.activities;

import com.rentezo.psslite.views.EditableImageView;

final class EditableImageLayoutTask implements Runnable {
	final EditableImageActivity activity;
	
	EditableImageLayoutTask (EditableImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		EditableImageView.distortionsBar(activity.mLayoutBarDeform.getWidth(), activity.mLayoutBarDeform.getHeight());
		EditableImageView.actionBar(activity.mLayoutBarAction.getWidth(), activity.mLayoutBarAction.getHeight());
		// The listener is removed during setProgress so the change is not echoed back through
		// seekbar; for example, a radius of 0.42 gives progress 42.
		activity.mSeekBar.setOnSeekBarChangeListener(null);
		activity.mSeekBar.setProgress((int) (EditableImageView.getRadius() * 100));
		activity.mSeekBar.setOnSeekBarChangeListener(activity.mSeekbarListener);
	}
}
