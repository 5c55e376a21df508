/*
 * Runnable that sets the given view's background to fully transparent when run, so the view behind
 * shows through; it holds the activity and view passed in.
 */
package com.rentezo.psslite.activities;

import android.graphics.Color;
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
		// The same effect as CropImageBackgroundReset.
		view.setBackgroundColor(Color.TRANSPARENT);  
    }
}
