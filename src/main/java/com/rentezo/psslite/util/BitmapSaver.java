package com.rentezo.psslite.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the cropped picture between the crop screen and the editor, and names the files: the crop
 * is written as path + ".jpg", the edited picture beside it with a suffix, so the crop stays.
 */
public final class BitmapSaver {

	private static final String EDITED_SUFFIX = "_retouched.jpg";

	private static Bitmap sBitmap;
	private static String sPath;

	private BitmapSaver() {
	}

	/**
	 * Keeps the bitmap for the editor and writes it as a JPEG named path plus ".jpg".
	 */
	public static void save(Bitmap bitmap, String path) {
		sBitmap = bitmap;
		sPath = path;
		try {
			FileOutputStream out = new FileOutputStream(path + ".jpg");
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * The kept crop.
	 */
	public static Bitmap getOriginalBitmap() {
		return sBitmap;
	}

	/**
	 * The path that the edited picture is saved under, so also the file that its last save wrote.
	 */
	public static String getSavedPath() {
		return sPath + EDITED_SUFFIX;
	}

	/**
	 * Drops the kept crop; the editor's view recycles it.
	 */
	public static void release() {
		sBitmap = null;
	}
}
