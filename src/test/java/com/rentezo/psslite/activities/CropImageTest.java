/*
 * Robolectric tests of the crop screen, end to end. Pictures reach it from the gallery or from a
 * faked camera app. The highlight is checked and dragged, and rotations and crops are saved under
 * CropImageActivity.BASE_DIR before the editor opens. The no-card and unreadable-file cases are
 * covered too. drag sends touches straight to the view, and takePhoto writes the camera's result
 * where the capture intent asks.
 */
package com.rentezo.psslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.rentezo.psslite.util.BitmapSaver;
import com.rentezo.psslite1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

	@Test
	public void aGalleryPickShowsThePictureWithAHighlightAtTheScreenRatio() throws Exception {
		CropImageActivity crop = Photos.pick(Photos.inGallery(Photos.jpeg("wide.jpg", 300, 100)));

		CropImageView view = (CropImageView) crop.findViewById(R.id.image);
		assertEquals(300, view.bitmapHolder.getWidth());
		assertEquals(100, view.bitmapHolder.getHeight());
		RectF highlight = crop.cropHighlight.cropRect;
		// The highlight takes the full picture height, 100. Its width follows the screen's
		// width-to-height ratio, and it is centred at x 150 of the 300-wide picture.
		assertEquals(100, highlight.height(), 0);
		DisplayMetrics screen = crop.getResources().getDisplayMetrics();
		assertEquals(100f * screen.widthPixels / screen.heightPixels, highlight.width(), 1);
		assertEquals(150, highlight.centerX(), 1);
		assertTrue(crop.cropHighlight.selected);
	}

	@Test
	public void theExifOrientationIsApplied() throws Exception {
		Photos.inGallery(Photos.jpeg("other.jpg", 50, 70));
		File file = Photos.jpeg("portrait.jpg", 200, 100);
		ExifInterface exif = new ExifInterface(file.getPath());
		// Rotate-90 in the EXIF header must swap the sides, so the 200x100 file shows as 100x200.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		CropImageActivity crop = Photos.pick(Photos.inGallery(file));

		CropImageView view = (CropImageView) crop.findViewById(R.id.image);
		assertEquals(100, view.bitmapHolder.getWidth());
		assertEquals(200, view.bitmapHolder.getHeight());
	}

	@Test
	public void theCameraPictureReachesTheCropScreenAndACancelledOneIsDeleted() throws Exception {
		MainActivity menu = Photos.menu();
		menu.findViewById(R.id.camera_picker).performClick();
		CropImageActivity crop = Photos.next(menu, CropImageActivity.class);
		// The screen starts the camera itself, for a result, with ACTION_IMAGE_CAPTURE.
		IntentForResult capture = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		takePhoto(crop, capture.intent);

		// The result is RESULT_OK with no data intent, so the picture comes from the output uri
		// the screen asked for, giving the 120-pixel-wide shot.
		shadowOf(crop).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Photos.idle();
		assertEquals(120, ((CropImageView) crop.findViewById(R.id.image)).bitmapHolder.getWidth());

		menu.findViewById(R.id.camera_picker).performClick();
		crop = Photos.next(menu, CropImageActivity.class);
		capture = shadowOf(crop).getNextStartedActivityForResult();
		File photo = takePhoto(crop, capture.intent);
		assertTrue(photo.getPath().startsWith(new File(CropImageActivity.CAMERA_DIR).getCanonicalPath()));

		// Cancelling must delete the photo under CAMERA_DIR and close the screen.
		shadowOf(crop).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);

		assertFalse(photo.exists());
		assertTrue(crop.isFinishing());
	}

	/** the camera app: writes a 120x80 JPEG where the capture intent asks, and gives the file */
	private static File takePhoto(Activity activity, Intent capture) throws Exception {
		// EXTRA_OUTPUT names where the camera should write. A 120x80 JPEG is copied there through
		// the content resolver, and path turns the uri back into a canonical file path.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			Files.copy(Photos.jpeg("shot.jpg", 120, 80).toPath(), out);
		}
		return new File(EditorTest.path(output));
	}

	@Test
	public void theHighlightMovesAndGrowsByTouch() throws Exception {
		CropImageActivity crop = Photos.pick(Photos.inGallery(Photos.jpeg("touch.jpg", 300, 300)));
		CropImageView view = (CropImageView) crop.findViewById(R.id.image);
		CropHighlight highlight = crop.cropHighlight;
		RectF before = new RectF(highlight.cropRect);

		// A drag from the centre hits MOVE, so the width stays within half a pixel while the crop
		// moves right.
		drag(view, highlight.imageRect.centerX(), highlight.imageRect.centerY(), 10, 0);
		assertEquals(before.width(), highlight.cropRect.width(), 0.5);
		assertTrue(highlight.cropRect.left > before.left);

		before.set(highlight.cropRect);
		// A drag from the right edge grows that edge only: left stays put and right moves in by
		// more than 10 picture pixels.
		drag(view, highlight.imageRect.right, highlight.imageRect.centerY(), -30, 0);
		assertEquals(before.left, highlight.cropRect.left, 0.5);
		assertTrue(highlight.cropRect.right < before.right - 10);
	}

	@Test
	public void cropGivesEvenSidesWithTheRotationAppliedAndOpensTheEditor() throws Exception {
		CropImageActivity crop = Photos.pick(Photos.inGallery(Photos.jpeg("IMG_1.jpg", 200, 100)));
		// This is a 31x20 crop. Two clockwise turns and one counter-clockwise leave one net
		// quarter turn, so the saved sides swap to 20 by 32, with the odd 31 becoming 32.
		crop.cropHighlight.cropRect.set(10, 10, 41, 30);
		crop.findViewById(R.id.action_transform_cw).performClick();
		crop.findViewById(R.id.action_transform_cw).performClick();
		crop.findViewById(R.id.action_transform_ccw).performClick();

		crop.findViewById(R.id.action_crop).performClick();

		// The crop is written as BASE_DIR plus the picture's name, and the same bitmap is kept for
		// the editor in BitmapSaver.
		Bitmap saved = BitmapFactory.decodeFile(CropImageActivity.BASE_DIR + "IMG_1.jpg");
		assertEquals(20, saved.getWidth());
		assertEquals(32, saved.getHeight());
		assertEquals(20, BitmapSaver.getOriginalBitmap().getWidth());
		assertTrue(crop.isFinishing());
		Photos.next(crop, EditableImageActivity.class);
	}

	@Test
	public void selectAllKeepsTheWholePicture() throws Exception {
		CropImageActivity crop = Photos.pick(Photos.inGallery(Photos.jpeg("whole.picture.jpg", 200, 100)));
		// After one counter-clockwise turn, select-all saves the whole rotated picture, 100x200,
		// and the name with an inner dot is kept whole in the saved file name.
		crop.findViewById(R.id.action_transform_ccw).performClick();

		crop.findViewById(R.id.action_selectall).performClick();

		Bitmap saved = BitmapFactory.decodeFile(CropImageActivity.BASE_DIR + "whole.picture.jpg");
		assertEquals(100, saved.getWidth());
		assertEquals(200, saved.getHeight());
		Photos.next(crop, EditableImageActivity.class);
	}

	@Test
	public void cancelClosesTheCropScreen() throws Exception {
		CropImageActivity crop = Photos.pick(Photos.inGallery(Photos.jpeg("cancel.jpg", 200, 100)));

		crop.findViewById(R.id.action_cancel).performClick();

		assertTrue(crop.isFinishing());
	}

	@Test
	public void withoutAnSdCardThePickersAlert() throws Exception {
		MainActivity menu = Photos.menu();
		// With external storage removed, each picker shows the NoSdcard alert and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		for (int picker : new int[] { R.id.gallery_picker, R.id.camera_picker }) {
			menu.findViewById(picker).performClick();

			assertEquals(menu.getString(R.string.NoSdcard), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertEquals(null, shadowOf(menu).getNextStartedActivity());
		}
	}

	@Test
	public void anUnreadablePickGivesAToastAndThePickerAgain() throws Exception {
		// A path with no file behind it is put in the gallery. Loading fails, so a toast shows and
		// a chooser is started again for a result while the screen stays open.
		File notAPicture = new File(Environment.getExternalStorageDirectory(), "missing.jpg");
		CropImageActivity crop = Photos.pick(Photos.inGallery(notAPicture));

		assertEquals(crop.getString(R.string.UnableToLoadAnImage), ShadowToast.getTextOfLatestToast());
		Intent picker = shadowOf(crop).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
		assertFalse(crop.isFinishing());
	}

	/**
	 * Down, one move and up share a single time stamp and go straight to the view's
	 * dispatchTouchEvent, so CropImageView's own touch handling runs.
	 */
	private static void drag(CropImageView view, float x, float y, float dx, float dy) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}
}
