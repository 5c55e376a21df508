/*
 * Checks BitmapRotator on a 40x20 bitmap: the rotated size, a matrix that maps the whole picture
 * onto the rotated bounds from the origin, and a turned copy.
 */
package com.rentezo.psslite.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapRotatorTest {

	private final Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);

	/** the rotated size, where the picture lies, and where its top-left corner goes */
	private void assertRotation(int degrees, int width, int height, float cornerX, float cornerY) {
		BitmapRotator rotator = new BitmapRotator(bitmap, degrees);
		assertEquals(width, rotator.getWidth());
		assertEquals(height, rotator.getHeight());
		RectF bounds = new RectF(0, 0, 40, 20);
		rotator.getMatrix().mapRect(bounds);
		assertEquals(new RectF(0, 0, width, height), bounds);
		float[] corner = { 0, 0 };
		rotator.getMatrix().mapPoints(corner);
		assertEquals(cornerX, corner[0], 0.01);
		assertEquals(cornerY, corner[1], 0.01);
	}

	@Test
	public void sizesAndMatrixFollowTheRotation() {
		// At 90 degrees clockwise the corner (0,0) lands at (20,0) and the 40x20 rectangle fills
		// 0..20 by 0..40; at -90 the corner lands at (0,40).
		assertRotation(90, 20, 40, 20, 0);
		assertRotation(180, 40, 20, 40, 20);
		assertRotation(-90, 20, 40, 0, 40);
		assertRotation(360, 40, 20, 0, 0);
	}

	@Test
	public void rotateTurnsTheBitmapClockwise() {
		bitmap.setPixel(0, 0, Color.RED);

		Bitmap rotated = BitmapRotator.rotate(bitmap, 90);

		assertEquals(20, rotated.getWidth());
		assertEquals(40, rotated.getHeight());
		// The red top-left pixel of the source ends in the last column of the top row, x 19, as a
		// clockwise turn puts it.
		assertEquals(Color.RED, rotated.getPixel(19, 0));
	}
}
