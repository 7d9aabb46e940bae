package com.quatatec;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Test support: the phone's media store with one picture, kept at the given file.
 */
public class PhoneGallery extends QueryProvider {
	static String path;

	/** Installs the store and returns the URI a gallery pick hands back. */
	public static Uri install(String file) {
		path = file;
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(PhoneGallery.class).create(info);
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "12");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[]{"document_id", MediaStore.Images.Media.DATA});
		if (args == null || args[0].equals("12")) cursor.addRow(new Object[]{"image:12", path});
		return cursor;
	}
}
