/*
 * Stand-in for the editors' image engine, the C libraries surgeryjni and surgeryjnibuffers that
 * are not in this repository. ImageViewEngineStandIn and BufferViewEngineStandIn, the Robolectric
 * shadows of the two views' native methods that Java calls, hand their calls on to it. It keeps
 * the loaded picture at its original size and a copy of it; a touch warps the pixels inside the
 * radius around it (drag moves them along the drag, grow enlarges, shrink reduces, zoom leaves
 * them alone). It draws nothing: the GL surface stand-in has no screen.
 */
package com.rentezo.psslite.host;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

final class ImageEngineStandIn {

	/** the mode codes that the activities pass to mode() */
	static final int GROW = 0;
	static final int SHRINK = 1;
	static final int DRAG = 2;
	static final int ZOOM = 3;

	private static Bitmap original;
	private static Bitmap picture;
	private static int viewWidth;
	private static int viewHeight;
	private static int mode;
	private static float radius = 0.25f;
	private static float lastX;
	private static float lastY;
	private static boolean modified;

	/**
	 * Keeps the picture at its original size, and a copy for reset.
	 */
	static void load(Bitmap loaded, int width, int height) {
		Bitmap scaled = Bitmap.createScaledBitmap(loaded, width, height, true);
		original = scaled.copy(Bitmap.Config.ARGB_8888, false);
		picture = scaled.copy(Bitmap.Config.ARGB_8888, true);
		modified = false;
	}

	static void viewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	static void mode(int newMode) {
		mode = newMode;
	}

	static void seekbar(float factor) {
		radius = factor;
	}

	static float getRadius() {
		return radius;
	}

	static void setCenter(float x, float y) {
		lastX = toPictureX(x);
		lastY = toPictureY(y);
		if (mode == GROW || mode == SHRINK) {
			warp(lastX, lastY, lastX, lastY);
		}
	}

	static void dragFrom(float x, float y) {
		float px = toPictureX(x);
		float py = toPictureY(y);
		warp(lastX, lastY, px, py);
		lastX = px;
		lastY = py;
	}

	static boolean isModified() {
		return modified;
	}

	static void reset() {
		if (original != null) {
			picture = original.copy(Bitmap.Config.ARGB_8888, true);
		}
		modified = false;
	}

	static void saveBitmap(String filename) throws IOException {
		if (picture == null) {
			return;
		}
		FileOutputStream out = new FileOutputStream(filename);
		try {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	static void free() {
		original = null;
		picture = null;
	}

	private ImageEngineStandIn() {
	}

	private static float toPictureX(float x) {
		return picture == null || viewWidth == 0 ? x : x * picture.getWidth() / viewWidth;
	}

	private static float toPictureY(float y) {
		return picture == null || viewHeight == 0 ? y : y * picture.getHeight() / viewHeight;
	}

	/**
	 * Warps the pixels inside the radius: around the start of a drag in drag mode, around its end
	 * in grow and shrink mode. The effect fades out towards the radius.
	 */
	private static void warp(float fromX, float fromY, float toX, float toY) {
		if (picture == null || mode == ZOOM) {
			return;
		}
		int w = picture.getWidth();
		int h = picture.getHeight();
		float r = radius * Math.min(w, h);
		float cx = mode == DRAG ? fromX : toX;
		float cy = mode == DRAG ? fromY : toY;
		int[] source = new int[w * h];
		picture.getPixels(source, 0, w, 0, 0, w, h);
		int[] target = source.clone();
		for (int y = Math.max(0, (int) (cy - r)); y < Math.min(h, (int) (cy + r) + 1); y++) {
			for (int x = Math.max(0, (int) (cx - r)); x < Math.min(w, (int) (cx + r) + 1); x++) {
				float dx = x - cx;
				float dy = y - cy;
				float distance = (dx * dx + dy * dy) / (r * r);
				if (distance >= 1) {
					continue;
				}
				float weight = (1 - distance) * (1 - distance);
				float sx;
				float sy;
				if (mode == DRAG) {
					sx = x - (toX - fromX) * weight;
					sy = y - (toY - fromY) * weight;
				} else {
					float scale = mode == GROW ? 1 - weight / 2 : 1 + weight / 2;
					sx = cx + dx * scale;
					sy = cy + dy * scale;
				}
				int ix = Math.min(w - 1, Math.max(0, Math.round(sx)));
				int iy = Math.min(h - 1, Math.max(0, Math.round(sy)));
				target[y * w + x] = source[iy * w + ix];
			}
		}
		picture.setPixels(target, 0, w, 0, 0, w, h);
		modified = true;
	}
}
