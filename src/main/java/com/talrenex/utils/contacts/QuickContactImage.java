/*
 * Looks a phone number up in the contacts provider's phone lookup table to find a contact id, then
 * opens that contact's photo and decodes it. findContactId answers -1 on any miss, and
 * addThumbnail turns every miss or error into null, so callers only test for null.
 */
package com.talrenex.utils.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import java.io.InputStream;

/**
 * Finds the address-book contact of a phone number and its photo.
 */
public class QuickContactImage {

	private static final String TAG = "QuickContactImage";

	private final Context context;
	private final String number;

	public QuickContactImage(Context context, String number) {
		this.context = context;
		this.number = number;
	}

	/**
	 * The contact's id, or -1 when no contact has the number.
	 */
	long findContactId() {
		// A null or empty number is answered as no contact, without a query.
		if (number == null || number.length() == 0) {
			return -1;
		}
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor c = context.getContentResolver().query(uri, new String[] { PhoneLookup._ID },
				null, null, null);
		if (c == null) {
			return -1;
		}
		try {
			// Only the first match is used when several contacts share the number.
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	/**
	 * The contact's photo, or null when the number has no contact or the contact no photo.
	 */
	public Bitmap addThumbnail() {
		try {
			long id = findContactId();
			if (id < 0) {
				return null;
			}
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
					context.getContentResolver(), contactUri);
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "addThumbnail: " + e);
			return null;
		}
	}
}
