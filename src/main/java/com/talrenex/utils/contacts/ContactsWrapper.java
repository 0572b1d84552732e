/*
 * Holds the phone-row query of the address book shared with ContactsAutocompleteAdapter: the same
 * column set, the case-blind name order and the type label helper. getInstance hands out one
 * shared object, getContactsPhones gives the cursor, and bindContactPhoneView fills a row from the
 * cursor's current position. The two autocomplete bind methods do nothing.
 */
package com.talrenex.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrenex.R;

/**
 * Reads the phone numbers of the address book and binds them to the contact list rows.
 */
public class ContactsWrapper {

	/**
	 * Created lazily by getInstance; the class keeps no other state.
	 */
	private static ContactsWrapper instance;

	/** Columns of the phone rows returned by getContactsPhones. */
	static final String[] PHONE_PROJECTION = new String[] { Phone._ID, Phone.DISPLAY_NAME,
			Phone.NUMBER, Phone.TYPE, Phone.LABEL, Phone.PHOTO_THUMBNAIL_URI };

	/**
	 * Lower-casing the name sorts, for example, alice next to Alice rather than after every
	 * capitalised name.
	 */
	static final String SORT_ORDER = "lower(" + Phone.DISPLAY_NAME + ") ASC";

	/**
	 * Synchronized so that two threads calling it first at the same moment still get the same
	 * object.
	 */
	public static synchronized ContactsWrapper getInstance() {
		if (instance == null) {
			instance = new ContactsWrapper();
		}
		return instance;
	}

	/**
	 * Every phone number of the address book, one row each, sorted by name without regard to case.
	 */
	public Cursor getContactsPhones(Context ctxt) {
		return ctxt.getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJECTION, null, null,
				SORT_ORDER);
	}

	/** The name column, by which the rows are sorted. */
	public int getContactIndexableColumnIndex(Cursor c) {
		return c.getColumnIndex(Phone.DISPLAY_NAME);
	}

	/**
	 * Fills a contact_phone_list_item row: photo, name, and the number with its type; the row is
	 * tagged with the number.
	 */
	public void bindContactPhoneView(View view, Context context, Cursor cursor) {
		// Columns are looked up by name, so the cursor must carry PHONE_PROJECTION's columns, as
		// both queries here do.
		String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
		String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
		String photo = cursor.getString(cursor.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI));

		((TextView) view.findViewById(R.id.contact_name)).setText(name);
		((TextView) view.findViewById(R.id.subject)).setText(typeLabel(context, cursor) + " " + number);
		ImageView picture = (ImageView) view.findViewById(R.id.contact_picture);
		// Both branches set the image, so a reused view never keeps an earlier contact's photo.
		if (photo != null) {
			picture.setImageURI(Uri.parse(photo));
		} else {
			picture.setImageResource(R.drawable.ic_contact_picture_holo_light);
		}
		view.setTag(number);
	}

	/**
	 * Turns the TYPE code into its localised name, such as Mobile; for a custom type the platform
	 * uses the LABEL text.
	 */
	static CharSequence typeLabel(Context context, Cursor cursor) {
		int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
		String label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
		return Phone.getTypeLabel(context.getResources(), type, label);
	}

	/**
	 * The e-mail group rows are filled by EmailContactsAdapter's column mapping alone.
	 */
	public void bindAutoCompleteGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
	}

	/**
	 * The e-mail rows are filled by EmailContactsAdapter's column mapping and its checkbox code.
	 */
	public void bindAutoCompleteChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
	}
}
