/*
 * Exercises CropHighlight on a plain View with a 200x100 picture and a crop at 50,20 - 150,80. At
 * scale 2 the screen rect is twice the picture rect, so drags are checked in both coordinate
 * systems.
 */
package com.rentezo.psslite.activities;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropHighlightTest {

	/** a 200x100 picture with the crop 50,20 - 150,80, shown at the given scale */
	private static CropHighlight highlight(float scale) {
		CropHighlight highlight = new CropHighlight(new View(RuntimeEnvironment.getApplication()));
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		highlight.setup(matrix, new Rect(0, 0, 200, 100), new RectF(50, 20, 150, 80));
		return highlight;
	}

	@Test
	public void hitTestTellsOutsideInsideEdgesAndCorners() {
		CropHighlight highlight = highlight(1);
		assertEquals(1, highlight.hitTest(10, 10));
		assertEquals(32, highlight.hitTest(100, 50));
		// A touch within 20 pixels of an edge takes that edge: x 45 is 5 from the left edge at 50,
		// so the flag is 2 alone.
		assertEquals(2, highlight.hitTest(45, 50));
		assertEquals(4, highlight.hitTest(155, 50));
		assertEquals(8, highlight.hitTest(100, 15));
		assertEquals(16, highlight.hitTest(100, 85));
		assertEquals(2 | 8, highlight.hitTest(50, 20));
		// 151,79 lies within 20 of both the right edge 150 and the bottom edge 80, so the flags or
		// to 20.
		assertEquals(4 | 16, highlight.hitTest(151, 79));
		assertEquals(1, highlight.hitTest(100, 120));

		highlight.locked = true;
		assertEquals(1, highlight.hitTest(100, 50));
	}

	@Test
	public void dragByMovesTheRectInPictureCoordinatesInsideThePicture() {
		CropHighlight highlight = highlight(2);
		highlight.setDragMode(CropDragMode.Move);
		// At scale 2 the screen delta 20,-10 is 10,-5 in the picture, giving 60,15 - 160,75 and,
		// doubled, the screen rect 120,30 - 320,150.
		highlight.dragBy(32, 20, -10);
		assertEquals(new RectF(60, 15, 160, 75), highlight.cropRect);
		assertEquals(new Rect(120, 30, 320, 150), highlight.imageRect);

		highlight.dragBy(32, 400, -400);
		// A move that goes too far keeps the 100x60 size and is shifted back so the rect touches
		// the right edge 200 and the top 0.
		assertEquals(new RectF(100, 0, 200, 60), highlight.cropRect);

		highlight.setDragMode(CropDragMode.None);
		highlight.dragBy(32, -20, 20);
		assertEquals(new RectF(100, 0, 200, 60), highlight.cropRect);
	}

	@Test
	public void dragByGrowsTheTouchedEdgesInsideThePicture() {
		CropHighlight highlight = highlight(1);
		highlight.setDragMode(CropDragMode.Grow);
		highlight.dragBy(4 | 16, 10, 5);
		assertEquals(new RectF(50, 20, 160, 85), highlight.cropRect);

		highlight.dragBy(2 | 8, -80, -80);
		assertEquals(new RectF(0, 0, 160, 85), highlight.cropRect);

		// an edge is not dragged past the other one
		highlight.dragBy(2, 200, 0);
		assertEquals(new RectF(0, 0, 160, 85), highlight.cropRect);
	}
}
