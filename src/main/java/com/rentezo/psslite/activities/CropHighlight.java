package com.rentezo.psslite.activities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * The crop rectangle over the picture. cropRect is in picture coordinates; imageRect is where it
 * shows on the screen, mapped through transform.
 */
class CropHighlight {

	static final int GROW_NONE = 1;
	static final int GROW_LEFT_EDGE = 2;
	static final int GROW_RIGHT_EDGE = 4;
	static final int GROW_TOP_EDGE = 8;
	static final int GROW_BOTTOM_EDGE = 16;
	static final int MOVE = 32;

	/** how near an edge, in screen pixels, a touch still takes it */
	private static final float HYSTERESIS = 20f;
	/** the smallest side, in screen pixels, that a grow leaves */
	private static final float MIN_SIZE = 20f;

	private final View view;
	private final RectF bounds = new RectF();
	private final Paint outlinePaint = new Paint();
	private CropDragMode mode = CropDragMode.None;

	RectF cropRect = new RectF();
	Rect imageRect = new Rect();
	Matrix transform = new Matrix();
	boolean selected;
	boolean locked;

	CropHighlight(View view) {
		this.view = view;
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(3f);
		outlinePaint.setColor(Color.YELLOW);
	}

	/**
	 * @param matrix the picture's matrix on the screen
	 * @param pictureRect the picture's bounds, which the crop stays inside
	 * @param rect the crop in picture coordinates
	 */
	void setup(Matrix matrix, Rect pictureRect, RectF rect) {
		transform = new Matrix(matrix);
		bounds.set(pictureRect);
		cropRect = rect;
		update();
	}

	void setDragMode(CropDragMode mode) {
		this.mode = mode;
	}

	/**
	 * Maps cropRect onto the screen and redraws.
	 */
	void update() {
		RectF r = new RectF(cropRect);
		transform.mapRect(r);
		imageRect = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
		view.invalidate();
	}

	/**
	 * Returns GROW_NONE outside, MOVE inside, or the edge flags near the edges, or-ed at corners.
	 */
	int hitTest(float x, float y) {
		if (locked) {
			return GROW_NONE;
		}
		Rect r = imageRect;
		boolean vertical = y >= r.top - HYSTERESIS && y < r.bottom + HYSTERESIS;
		boolean horizontal = x >= r.left - HYSTERESIS && x < r.right + HYSTERESIS;
		int edges = 0;
		if (vertical && Math.abs(x - r.left) < HYSTERESIS) edges |= GROW_LEFT_EDGE;
		if (vertical && Math.abs(x - r.right) < HYSTERESIS) edges |= GROW_RIGHT_EDGE;
		if (horizontal && Math.abs(y - r.top) < HYSTERESIS) edges |= GROW_TOP_EDGE;
		if (horizontal && Math.abs(y - r.bottom) < HYSTERESIS) edges |= GROW_BOTTOM_EDGE;
		if (edges == 0) {
			edges = r.contains((int) x, (int) y) ? MOVE : GROW_NONE;
		}
		return edges;
	}

	/**
	 * Moves the rect (Move) or the given edges (Grow) by a screen delta, keeping it inside the
	 * picture.
	 */
	void dragBy(int edge, float dx, float dy) {
		if (mode == CropDragMode.None) {
			return;
		}
		RectF r = new RectF(cropRect);
		transform.mapRect(r);
		if (mode == CropDragMode.Move) {
			r.offset(dx, dy);
		} else {
			if ((edge & GROW_LEFT_EDGE) != 0) r.left += dx;
			if ((edge & GROW_RIGHT_EDGE) != 0) r.right += dx;
			if ((edge & GROW_TOP_EDGE) != 0) r.top += dy;
			if ((edge & GROW_BOTTOM_EDGE) != 0) r.bottom += dy;
			if (r.width() < MIN_SIZE || r.height() < MIN_SIZE) {
				return;
			}
		}
		Matrix inverse = new Matrix();
		transform.invert(inverse);
		inverse.mapRect(r);
		if (mode == CropDragMode.Move) {
			r.offset(Math.max(0, bounds.left - r.left) + Math.min(0, bounds.right - r.right),
					Math.max(0, bounds.top - r.top) + Math.min(0, bounds.bottom - r.bottom));
		} else {
			r.set(Math.max(r.left, bounds.left), Math.max(r.top, bounds.top),
					Math.min(r.right, bounds.right), Math.min(r.bottom, bounds.bottom));
		}
		cropRect.set(r);
		update();
	}

	/**
	 * Dims the picture outside the rect and outlines it.
	 */
	void draw(Canvas canvas) {
		canvas.save();
		canvas.clipRect(imageRect, Region.Op.DIFFERENCE);
		canvas.drawColor(0x80000000);
		canvas.restore();
		canvas.drawRect(imageRect, outlinePaint);
	}
}
