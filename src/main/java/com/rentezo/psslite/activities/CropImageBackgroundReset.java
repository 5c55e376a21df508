package com.rentezo.psslite.activities;

import android.graphics.Color;
import android.view.View;

final class CropImageBackgroundReset implements Runnable {
	final CropImageActivity activity;
	private final View view;

	CropImageBackgroundReset(CropImageActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		// A fully transparent colour, so the background is cleared.
		view.setBackgroundColor(Color.TRANSPARENT); 
	}
}
