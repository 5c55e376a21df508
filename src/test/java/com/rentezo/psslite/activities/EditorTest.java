/*
 * Robolectric tests of EditableImageActivity, each opened through Photos.editor on a crop saved
 * under BASE_DIR. They cover the tool buttons and radius bar, a grow drag and its reset compared
 * pixel by pixel with the crop file, saving to the album with the media scan, sharing, cancelling,
 * the bars and links, and the ad timer. The static helpers touch, saveMenu, differences, path and
 * assertTheAdShowsAfterThePeriod are also used by BufferEditorTest for the old-device editor.
 */
package com.rentezo.psslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.android.internal.os.BackgroundThread;
import com.rentezo.psslite.util.BitmapSaver;
import com.rentezo.psslite.views.EditableImageView;
import com.rentezo.psslite1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	@Test
	public void theEditorOpensOnTheCropWithDragChosenAndTheEnginesRadius() throws Exception {
		EditableImageActivity editor = Photos.editor("opened");

		assertFalse(editor.isFinishing());
		assertFalse(editor.mView.isModified());
		// The chosen tool has a black background and the others a transparent one; Drag is chosen
		// at first.
		assertEquals(Color.BLACK, ((ColorDrawable) editor.mDrag.getBackground()).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) editor.mGrow.getBackground()).getColor());
		// The bar's progress is the engine radius times 100, so setting 60 gives a radius of 0.6.
		assertEquals((int) (EditableImageView.getRadius() * 100), editor.mSeekBar.getProgress());

		editor.findViewById(R.id.shrink).performClick();
		assertEquals(Color.BLACK, ((ColorDrawable) editor.mShrink.getBackground()).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) editor.mDrag.getBackground()).getColor());
		editor.mSeekBar.setProgress(60);
		assertEquals(0.6f, EditableImageView.getRadius(), 0.001);
	}

	@Test
	public void aGrowDragChangesTheSavedPictureNearTheTouchOnlyAndResetUndoesIt() throws Exception {
		EditableImageActivity editor = Photos.editor("grown");
		// Progress 20 sets a radius of 0.2 before the grow tool is picked.
		editor.mSeekBar.setProgress(20);
		editor.findViewById(R.id.grow).performClick();

		touch(editor, 160, 235, 5, 0);
		assertTrue(editor.mView.isModified());
		saveMenu(editor, 0);

		Bitmap crop = BitmapFactory.decodeFile(CropImageActivity.BASE_DIR + "grown.jpg");
		Bitmap edited = BitmapFactory.decodeFile(BitmapSaver.getSavedPath());
		assertEquals(256, edited.getWidth());
		// On the 256x128 picture, more than 100 pixels change in the centre block 112..144 by
		// 48..80. The outer quarters, columns 0..64 and 192..256, match the crop pixel for pixel.
		assertTrue(differences(crop, edited, 112, 48, 144, 80) > 100);
		assertEquals(0, differences(crop, edited, 0, 0, 64, 128));
		assertEquals(0, differences(crop, edited, 192, 0, 256, 128));

		// Reset clears the modified state, and a second save then matches the crop over the whole
		// 256x128.
		editor.findViewById(R.id.reset).performClick();
		assertFalse(editor.mView.isModified());
		saveMenu(editor, 0);
		assertEquals(0, differences(crop, BitmapFactory.decodeFile(BitmapSaver.getSavedPath()), 0, 0, 256, 128));
	}

	@Test
	public void saveToAlbumWritesScansAndTellsTheUser() throws Exception {
		EditableImageActivity editor = Photos.editor("album");

		saveMenu(editor, 0);

		File saved = new File(BitmapSaver.getSavedPath());
		assertTrue(saved.exists());
		assertTrue(new File(CropImageActivity.BASE_DIR + "album.jpg").exists());
		// The scan is finished by idling the framework's background looper before the media store
		// is queried.
		shadowOf(BackgroundThread.get().getLooper()).idle();
		assertTrue(inMediaStore(saved.getCanonicalPath()));
		// Besides the scan, the save sends an ACTION_MEDIA_MOUNTED broadcast, checked as the first
		// broadcast.
		Intent rescan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_MOUNTED, rescan.getAction());
		assertEquals(editor.getString(R.string.SavedToAlbum), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void withoutAnSdCardSavingAlerts() throws Exception {
		EditableImageActivity editor = Photos.editor("nocard");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		editor.findViewById(R.id.save).performClick();
		assertEquals(editor.getString(R.string.NoSdcard), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// the card is taken out while the menu is open
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		editor.findViewById(R.id.save).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Storage goes away while the save menu is open, so picking Share still shows the NoSdcard
		// alert and no edited file is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(menu).clickOnItem(1);
		assertEquals(editor.getString(R.string.NoSdcard), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(new File(BitmapSaver.getSavedPath()).exists());
	}

	@Test
	public void shareSavesThenOffersTheFileWithSubjectAndFooter() throws Exception {
		EditableImageActivity editor = Photos.editor("shared");

		saveMenu(editor, 1);

		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent, which carries the JPEG type, the subject, the
		// footer and the saved file as its stream.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(editor.getString(R.string.MailTitle), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(editor.getString(R.string.MailFooter), send.getStringExtra(Intent.EXTRA_TEXT));
		File saved = new File(BitmapSaver.getSavedPath());
		assertTrue(saved.exists());
		// The stream uri may be a file uri or a media store uri; path resolves either one to a
		// canonical path.
		assertEquals(saved.getCanonicalPath(), path(send.getParcelableExtra(Intent.EXTRA_STREAM)));
	}

	@Test
	public void cancelAsksBeforeDiscardingAChangedPictureAndGoesHome() throws Exception {
		EditableImageActivity editor = Photos.editor("discarded");
		editor.findViewById(R.id.grow).performClick();
		touch(editor, 160, 235, 5, 5);

		// After a change, cancel asks first: the screen stays open until the positive button
		// starts MainActivity and finishes it.
		editor.findViewById(R.id.cancel).performClick();
		assertFalse(editor.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Photos.idle();

		assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());

		// An untouched picture closes at once and starts no other screen.
		EditableImageActivity unchanged = Photos.editor("unchanged");
		shadowOf(unchanged).clearNextStartedActivities();
		unchanged.findViewById(R.id.cancel).performClick();
		assertTrue(unchanged.isFinishing());
		assertNull(shadowOf(unchanged).getNextStartedActivity());
	}

	@Test
	public void theBarsMinimizeAndMaximizeAndTheLinksOpen() throws Exception {
		EditableImageActivity editor = Photos.editor("bars");
		// The maximize button in the full action bar hides that bar and shows the minimized one;
		// the button in the minimized bar reverses this.
		editor.mLayoutBarAction.findViewById(R.id.maximize).performClick();
		assertEquals(View.GONE, editor.mLayoutBarAction.getVisibility());
		assertEquals(View.VISIBLE, editor.mLayoutBarActionMin.getVisibility());
		editor.mLayoutBarActionMin.findViewById(R.id.maximize).performClick();
		assertEquals(View.VISIBLE, editor.mLayoutBarAction.getVisibility());
		assertEquals(View.GONE, editor.mLayoutBarActionMin.getVisibility());

		editor.findViewById(R.id.help).performClick();
		Intent help = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(editor.getString(R.string.HelpURL), help.getDataString());
		editor.findViewById(R.id.action_fullversion).performClick();
		Photos.next(editor, PropagandaActivity.class);
	}

	@Test
	public void theAdViewShowsAfterTheAdPeriod() throws Exception {
		int period = EditableImageActivity.TIMER_AD_PERIOD;
		// The period is static, so it is shortened to 3000 ms here and put back in finally.
		EditableImageActivity.TIMER_AD_PERIOD = 3000;
		try {
			assertTheAdShowsAfterThePeriod(Photos.editor("ads"));
		} finally {
			EditableImageActivity.TIMER_AD_PERIOD = period;
		}
	}

	/** the ad view, gone at first, shows once the ad period of 3000 ms is over */
	static void assertTheAdShowsAfterThePeriod(Activity editor) throws InterruptedException {
		View ad = editor.findViewById(R.id.adView);
		assertEquals(View.GONE, ad.getVisibility());

		// The test sleeps in real time past the 3000 ms period, with 300 ms to spare, then idles
		// the main looper so work the timer posted there runs.
		Thread.sleep(3300);
		Photos.idle();

		assertEquals(View.VISIBLE, ad.getVisibility());
		assertFalse(editor.isFinishing());
	}

	/** a touch that goes down at x, y, moves by dx, dy and goes up */
	static void touch(Activity activity, float x, float y, float dx, float dy) {
		// Down, move and up share one down time, with event times 50 ms apart. They go through the
		// activity's dispatchTouchEvent, so the normal view routing applies.
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** chooses an item of the save button's menu and waits for the save */
	static void saveMenu(Activity editor, int item) {
		editor.findViewById(R.id.save).performClick();
		// Item 0 saves to the album and item 1 shares. Idling the main looper for 1500 ms lets
		// work posted with a delay up to that time run.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	/**
	 * Counts the pixels that differ in the half-open box left..right by top..bottom; both bitmaps
	 * must cover that box.
	 */
	static int differences(Bitmap a, Bitmap b, int left, int top, int right, int bottom) {
		int count = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if (a.getPixel(x, y) != b.getPixel(x, y)) {
					count++;
				}
			}
		}
		return count;
	}

	static boolean inMediaStore(String path) {
		// Reads the DATA column of every external image row, looking for an exact path match.
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			while (cursor.moveToNext()) {
				if (path.equals(cursor.getString(0))) {
					return true;
				}
			}
		}
		return false;
	}

	/** the file a shared uri names: a file uri, or a media store picture */
	static String path(Uri uri) throws Exception {
		// A file uri gives its path directly; any other uri is queried for its DATA column, taking
		// the first row.
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath()).getCanonicalPath();
		}
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			cursor.moveToFirst();
			return new File(cursor.getString(0)).getCanonicalPath();
		}
	}
}
