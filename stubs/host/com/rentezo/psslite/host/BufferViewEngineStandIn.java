/*
 * Image-engine stand-in (see ImageEngineStandIn) for EditableImageBufferView, whose engine takes
 * the picture as a pixel buffer.
 */
package com.rentezo.psslite.host;

import android.graphics.Bitmap;

import com.rentezo.psslite.activities.EditableImageBufferActivity;
import com.rentezo.psslite.views.EditableImageBufferView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.Buffer;

@Implements(EditableImageBufferView.class)
public class BufferViewEngineStandIn extends GlSurfaceStandIn {

	@Implementation
	protected static void setup(EditableImageBufferActivity activity, int width, int height, int orientation, int retained) {
		ImageEngineStandIn.viewSize(width, height);
		activity.onOrientationChanged();
	}

	/**
	 * The buffer holds ARGB_8888 pixels at texture sizes; width and height are the picture's own.
	 */
	@Implementation
	protected static void loadBitmap(int width, int height, int textureWidth, int textureHeight, Buffer pixels) {
		Bitmap texture = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
		pixels.rewind();
		texture.copyPixelsFromBuffer(pixels);
		ImageEngineStandIn.load(texture, width, height);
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
