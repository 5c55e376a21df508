/*
 * Seek bar listener that forwards every progress change, whether made by the user or by code, to
 * the view's static seekbar method, and ignores touch start and stop.
 */
package com.rentezo.psslite.activities;

import android.widget.SeekBar;

import com.rentezo.psslite.views.EditableImageBufferView;

final class EditableImageBufferSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final EditableImageBufferActivity activity;

	EditableImageBufferSeekBarListener(EditableImageBufferActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Maps progress to a fraction, so 35 becomes 0.35f; this is the inverse of the layout
		// task's radius times 100.
		EditableImageBufferView.seekbar(progress / 100f);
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
