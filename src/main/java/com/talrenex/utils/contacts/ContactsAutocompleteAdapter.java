/*
 * Feeds a filtering text field with phone rows from the contacts provider. When the field filters,
 * runQueryOnBackgroundThread builds a LIKE query from the typed text, using ContactsWrapper's
 * columns and order. newView and bindView draw each row in a two-line platform layout, and
 * convertToString gives the number the field takes on selection.
 */
package com.talrenex.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Suggestions for a recipient field: the phone numbers whose contact name or number contains the
 * typed text. Each row shows "name (type)" over the number and is tagged with the number, which
 * is also what the field takes when a row is chosen.
 */
public class ContactsAutocompleteAdapter extends CursorAdapter {

	private final LayoutInflater inflater;

	public ContactsAutocompleteAdapter(Context context) {
		// Starts without a cursor; rows arrive once a filter query runs.
		super(context, null, 0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		String selection = null;
		String[] args = null;
		// Null or empty text leaves selection and args null, so every phone row is returned.
		if (constraint != null && constraint.length() > 0) {
			// Example: typing 55 gives the pattern %55%, matching any name or number containing
			// 55; the text goes in as a query argument, not into the SQL itself.
			String like = "%" + constraint.toString() + "%";
			selection = Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?";
			args = new String[] { like, like };
		}
		return mContext.getContentResolver().query(Phone.CONTENT_URI,
				ContactsWrapper.PHONE_PROJECTION, selection, args, ContactsWrapper.SORT_ORDER);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
		String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
		((TextView) view.findViewById(android.R.id.text1)).setText(name + " ("
				+ ContactsWrapper.typeLabel(context, cursor) + ")");
		((TextView) view.findViewById(android.R.id.text2)).setText(number);
		view.setTag(number);
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
	}
}
