/*
 * Seek bar listener that sends every progress change to EditableImageView's static seekbar method
 * as a fraction; touch start and stop do nothing.
 */
package com.rentezo.psslite.activities;

import android.widget.SeekBar;

import com.rentezo.psslite.views.EditableImageView;

final class EditableImageSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final EditableImageActivity activity;
	
	EditableImageSeekBarListener(EditableImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// For example, progress 50 becomes 0.5f, matching the layout task that sets progress to
		// the radius times 100.
		EditableImageView.seekbar(progress / 100f);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Nothing
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Nothing
	}
}
