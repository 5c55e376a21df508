package com.rentezo.psslite.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap shown with a rotation in degrees, any multiple of 90. Width and height are those of the
 * rotated picture.
 */
public class BitmapRotator {

	private Bitmap bitmap;
	private int rotation;

	public BitmapRotator(Bitmap bitmap) {
		this(bitmap, 0);
	}

	public BitmapRotator(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		this.rotation = rotation % 360;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation % 360;
	}

	/**
	 * A quarter turn, either way, swaps the sides.
	 */
	private boolean isQuarterTurn() {
		return rotation % 180 != 0;
	}

	public int getWidth() {
		return isQuarterTurn() ? bitmap.getHeight() : bitmap.getWidth();
	}

	public int getHeight() {
		return isQuarterTurn() ? bitmap.getWidth() : bitmap.getHeight();
	}

	/**
	 * Rotates the picture about its centre, then moves it so that the rotated picture lies at the
	 * origin.
	 */
	public Matrix getMatrix() {
		Matrix matrix = new Matrix();
		if (bitmap != null && rotation != 0) {
			matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
			matrix.postRotate(rotation);
			matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		}
		return matrix;
	}

	/**
	 * Returns a rotated copy of the bitmap.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
