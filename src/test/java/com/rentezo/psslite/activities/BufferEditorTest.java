/*
 * Robolectric tests of the old-device editor. A helper saves a 256x128 crop through BitmapSaver
 * and starts EditableImageBufferActivity on it. One test deforms, saves and shares the picture;
 * the other checks the ad timing with a shortened period.
 */
package com.rentezo.psslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentezo.psslite.host.Phone;
import com.rentezo.psslite.util.BitmapSaver;
import com.rentezo.psslite1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BufferEditorTest {

	/** the old-device editor, started on a kept 256x128 crop */
	private static EditableImageBufferActivity editor(String name) throws Exception {
		Phone.device();
		new File(CropImageActivity.BASE_DIR).mkdirs();
		BitmapSaver.save(BitmapFactory.decodeFile(Photos.jpeg(name + ".jpg", 256, 128).getPath()),
				CropImageActivity.BASE_DIR + name);
		// setup() takes the activity through its create-to-resume lifecycle, so its views exist
		// before touches are sent.
		EditableImageBufferActivity editor = Robolectric.buildActivity(EditableImageBufferActivity.class).setup().get();
		Photos.idle();
		return editor;
	}

	@Test
	public void theOldDeviceEditorDeformsSavesAndSharesAKeptCrop() throws Exception {
		EditableImageBufferActivity editor = editor("old");
		assertFalse(editor.isFinishing());
		editor.mSeekBar.setProgress(20);
		editor.findViewById(R.id.grow).performClick();
		EditorTest.touch(editor, 160, 235, 5, 0);
		assertTrue(editor.mView.isModified());

		EditorTest.saveMenu(editor, 0);
		Bitmap crop = BitmapFactory.decodeFile(CropImageActivity.BASE_DIR + "old.jpg");
		Bitmap edited = BitmapFactory.decodeFile(BitmapSaver.getSavedPath());
		// The saved picture must differ from the crop in the centre block 112..144 by 48..80, and
		// match it exactly over the left quarter, columns 0..64.
		assertTrue(EditorTest.differences(crop, edited, 112, 48, 144, 80) > 100);
		assertEquals(0, EditorTest.differences(crop, edited, 0, 0, 64, 128));

		EditorTest.saveMenu(editor, 1);
		Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(new File(BitmapSaver.getSavedPath()).getCanonicalPath(),
				EditorTest.path(send.getParcelableExtra(Intent.EXTRA_STREAM)));
	}

	@Test
	public void theAdViewShowsAfterTheAdPeriod() throws Exception {
		int period = EditableImageBufferActivity.TIMER_AD_PERIOD;
		// The period is a static field, so it is put back in finally to keep later tests on the
		// normal value.
		EditableImageBufferActivity.TIMER_AD_PERIOD = 3000;
		try {
			EditorTest.assertTheAdShowsAfterThePeriod(editor("ads"));
		} finally {
			EditableImageBufferActivity.TIMER_AD_PERIOD = period;
		}
	}
}
