package com.rentezo.psslite.activities;

import android.view.View;

final class CropImageBackgroundClear implements Runnable{
	final CropImageActivity activity;
	private final View view;

	CropImageBackgroundClear(CropImageActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
    public final void run() {
		// Zero alpha is fully transparent, the same effect as CropImageBackgroundReset.
		view.setBackgroundColor(0x00000000);  
    }
}
