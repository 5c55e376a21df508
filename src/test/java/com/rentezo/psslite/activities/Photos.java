package com.rentezo.psslite.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.rentezo.psslite.host.Phone;
import com.rentezo.psslite1.R;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures for the tests, and the way a user takes them through the app's screens.
 */
final class Photos {

	/**
	 * A checkerboard of 8-pixel red and blue squares, written as a JPEG on the SD card.
	 */
	static File jpeg(String name, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				bitmap.setPixel(x, y, (x / 8 + y / 8) % 2 == 0 ? Color.RED : Color.BLUE);
			}
		}
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	/**
	 * Has the media scanner add the file to the media store, and gives its content uri.
	 */
	static Uri inGallery(File file) {
		return Phone.device().getContentResolver()
				.call(MediaStore.AUTHORITY, "scan_file", file.getPath(), null).getParcelable(Intent.EXTRA_STREAM);
	}

	static MainActivity menu() throws Exception {
		return (MainActivity) Phone.launch();
	}

	/**
	 * Starts the activity that the given one asked for, as Android does.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gallery on the main menu, then the picture chosen in the picker.
	 */
	static CropImageActivity pick(Uri picture) throws Exception {
		MainActivity menu = menu();
		menu.findViewById(R.id.gallery_picker).performClick();
		CropImageActivity crop = next(menu, CropImageActivity.class);
		Intent picker = shadowOf(crop).getNextStartedActivityForResult().intent;
		shadowOf(crop).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
		idle();
		return crop;
	}

	/**
	 * A 256x128 checkerboard picked from the gallery, kept whole, in the editor.
	 */
	static EditableImageActivity editor(String name) throws Exception {
		CropImageActivity crop = pick(inGallery(jpeg(name + ".jpg", 256, 128)));
		crop.findViewById(R.id.action_selectall).performClick();
		EditableImageActivity editor = next(crop, EditableImageActivity.class);
		idle();
		return editor;
	}
}
