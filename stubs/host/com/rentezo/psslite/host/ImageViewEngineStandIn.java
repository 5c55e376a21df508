/*
 * Image-engine stand-in (see ImageEngineStandIn) for EditableImageView, whose engine takes the
 * picture as a Bitmap.
 */
package com.rentezo.psslite.host;

import android.graphics.Bitmap;

import com.rentezo.psslite.activities.EditableImageActivity;
import com.rentezo.psslite.views.EditableImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(EditableImageView.class)
public class ImageViewEngineStandIn extends GlSurfaceStandIn {

	@Implementation
	protected static void setup(EditableImageActivity activity, int width, int height, int orientation, int retained) {
		ImageEngineStandIn.viewSize(width, height);
		activity.onOrientationChanged();
	}

	/**
	 * The bitmap comes scaled to texture sizes; width and height are the picture's own.
	 */
	@Implementation
	protected static void loadBitmap(Bitmap bitmap, int width, int height, int textureWidth, int textureHeight) {
		ImageEngineStandIn.load(bitmap, width, height);
	}

	@Implementation
	protected static void mode(int mode) {
		ImageEngineStandIn.mode(mode);
	}

	@Implementation
	protected static void seekbar(float factor) {
		ImageEngineStandIn.seekbar(factor);
	}

	@Implementation
	protected static float getRadius() {
		return ImageEngineStandIn.getRadius();
	}

	@Implementation
	protected void setCenter(float x, float y) {
		ImageEngineStandIn.setCenter(x, y);
	}

	@Implementation
	protected static void dragFrom(float x, float y) {
		ImageEngineStandIn.dragFrom(x, y);
	}

	@Implementation
	protected boolean isModified() {
		return ImageEngineStandIn.isModified();
	}

	/** the view's reset(); ShadowView has a static reset() of its own */
	@Implementation(methodName = "reset")
	protected static void resetPicture() {
		ImageEngineStandIn.reset();
	}

	@Implementation
	protected static void saveBitmap(String filename) throws IOException {
		ImageEngineStandIn.saveBitmap(filename);
	}

	@Implementation
	protected static void free() {
		ImageEngineStandIn.free();
	}
}
