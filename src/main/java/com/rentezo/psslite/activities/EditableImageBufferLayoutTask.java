/*
 * Runnable that reads the sizes of the deform and action bars once they are laid out, passes them
 * to the view's static setup methods, and syncs the seek bar to the current radius.
 */
package com.rentezo.psslite.activities;

import com.rentezo.psslite.views.EditableImageBufferView;

final class EditableImageBufferLayoutTask implements Runnable {
	final EditableImageBufferActivity activity;
	
	EditableImageBufferLayoutTask(EditableImageBufferActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void run() {
		EditableImageBufferView.distortionsBar(activity.mLayoutBarDeform.getWidth(), activity.mLayoutBarDeform.getHeight());
		EditableImageBufferView.actionBar(activity.mLayoutBarAction.getWidth(), activity.mLayoutBarAction.getHeight());
		// The listener is detached so that setProgress does not call seekbar and write the radius
		// back; for example, a radius of 0.357 sets progress 35.
		activity.mSeekBar.setOnSeekBarChangeListener(null);
		activity.mSeekBar.setProgress((int) (EditableImageBufferView.getRadius() * 100));
		activity.mSeekBar.setOnSeekBarChangeListener(activity.mSeekbarListener); 
    }
}
