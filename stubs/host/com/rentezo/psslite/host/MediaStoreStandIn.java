/*
 * Stand-in for the phone's media store (the content provider of authority "media"): a list of
 * picture files. The media scanner adds a file through call("scan_file"), which gives its content
 * uri; query() answers _data for a picture's content uri, or for all pictures; openFile() opens
 * a picture's file, as a camera app that writes to a content uri needs, and no file for any other
 * uri, so that ExifInterface reads the file it was given.
 */
package com.rentezo.psslite.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {

	/** the pictures' paths; a picture's id is its index plus one */
	private final List<String> paths = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		if (!paths.contains(arg)) {
			paths.add(arg);
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.indexOf(arg) + 1));
		return out;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String[] columns = projection != null ? projection : new String[] { MediaStore.MediaColumns.DATA };
		MatrixCursor cursor = new MatrixCursor(columns);
		String id = uri.getLastPathSegment();
		if (TextUtils.isDigitsOnly(id)) {
			int index = Integer.parseInt(id) - 1;
			if (index >= 0 && index < paths.size()) {
				addRow(cursor, columns, paths.get(index));
			}
		} else {
			for (String path : paths) {
				addRow(cursor, columns, path);
			}
		}
		return cursor;
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try (Cursor cursor = query(uri, null, null, null, null)) {
			if (!TextUtils.isDigitsOnly(uri.getLastPathSegment()) || !cursor.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
		}
	}

	private static void addRow(MatrixCursor cursor, String[] columns, String path) {
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			row[i] = MediaStore.MediaColumns.DATA.equals(columns[i]) ? path : null;
		}
		cursor.addRow(row);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
