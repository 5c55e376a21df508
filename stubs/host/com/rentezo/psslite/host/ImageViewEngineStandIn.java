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

@Implements(EditableImageView.class)
public class ImageViewEngineStandIn extends ImageEngineStandIn {

	@Implementation
	protected static void setup(EditableImageActivity activity, int width, int height, int orientation, int retained) {
		viewSize(width, height);
		activity.onOrientationChanged();
	}

	/**
	 * The bitmap comes scaled to texture sizes; width and height are the picture's own.
	 */
	@Implementation
	protected static void loadBitmap(Bitmap bitmap, int width, int height, int textureWidth, int textureHeight) {
		load(bitmap, width, height);
	}
}
