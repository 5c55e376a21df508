/*
 * Sends a throwable to the Android log under the shared activity tag, and reads a file whole into
 * a byte array sized from its length.
 */
package com.rentezo.psslite.util;

import android.util.Log;

import com.rentezo.psslite.activities.DefaultActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Writes errors to the log and reads whole files.
 */
public final class ErrorLogger {

	private ErrorLogger() {
	}

	public static void log(Throwable e) {
		Log.e(DefaultActivity.LOG_TAG, "error", e);
	}

	/**
	 * Reads the whole file into memory.
	 */
	public static byte[] readBytes(File file) throws IOException {
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < bytes.length) {
				int len = in.read(bytes, read, bytes.length - read);
				// A stream that ends early leaves the rest of the array as zeros instead of
				// failing.
				if (len == -1)
					break;
				read += len;
			}
		} finally {
			in.close();
		}
		return bytes;
	}
}
