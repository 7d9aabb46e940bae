package com.quatatec;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Test support: the phone's contacts app. A picked contact's URI answers with that contact's row
 * (number, name, id, type); the contact has no photo.
 */
public class PhoneContacts extends QueryProvider {
	static Object[] row;

	/** Installs the provider with one contact and returns the URI a contact pick hands back. */
	public static Uri install(String number, String name, int contactId, int phoneType) {
		row = new Object[]{number, name, String.valueOf(contactId), phoneType};
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(PhoneContacts.class).create(info);
		return Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, String.valueOf(contactId));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		if (row == null || uri.getPath().contains("photo")) return cursor;
		Object[] values = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			switch (projection[i]) {
				case ContactsContract.CommonDataKinds.Phone.NUMBER: values[i] = row[0]; break;
				case ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME: values[i] = row[1]; break;
				case ContactsContract.CommonDataKinds.Phone.CONTACT_ID: values[i] = row[2]; break;
				case ContactsContract.CommonDataKinds.Phone.TYPE: values[i] = row[3]; break;
			}
		}
		cursor.addRow(values);
		return cursor;
	}
}
