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

import java.nio.Buffer;

@Implements(EditableImageBufferView.class)
public class BufferViewEngineStandIn extends ImageEngineStandIn {

	@Implementation
	protected static void setup(EditableImageBufferActivity activity, int width, int height, int orientation, int retained) {
		viewSize(width, height);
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
		load(texture, width, height);
	}
}
