package com.rentezo.psslite.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

/**
 * A saved file handed to the media scanner, so the gallery lists it.
 */
public class SavedImageFile implements MediaScannerConnectionClient {

	private final String path;
	private final String mimeType;
	private final MediaScannerConnection connection;

	public SavedImageFile(Context context, String path, String mimeType) {
		this.path = path;
		this.mimeType = mimeType;
		this.connection = new MediaScannerConnection(context, this);
	}

	/**
	 * Connects to the scanner; the file is scanned once connected.
	 */
	public void register() {
		connection.connect();
	}

	public MediaScannerConnection getConnection() {
		return connection;
	}

	@Override
	public void onMediaScannerConnected() {
		connection.scanFile(path, mimeType);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
	}
}
