/*
 * Runnable holding a bitmap holder and a reset flag, so that setBitmapHolder can be repeated once
 * the view has a real size.
 */
package com.rentezo.psslite.activities;

import com.rentezo.psslite.util.BitmapRotator;

final class ImageViewDeferredSet implements Runnable {
	final ImageViewTouchBase imageView;
	private final BitmapRotator bitmapHolder;
	private final boolean resetMatrix;
	
	ImageViewDeferredSet(ImageViewTouchBase view,BitmapRotator holder, boolean reset) {
		this.imageView = view;
		this.bitmapHolder = holder;
		this.resetMatrix = reset;
	}

	/**
	 * onLayout clears the pending slot before calling this, so the repeated call sets the image
	 * with the laid-out width instead of deferring again.
	 */
	@Override
	public final void run() {
		imageView.setBitmapHolder(bitmapHolder, resetMatrix);
	}
}
