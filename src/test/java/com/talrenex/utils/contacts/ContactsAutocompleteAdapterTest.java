/*
 * Replaces the contacts provider with Phones, which has two rows. It then runs
 * ContactsAutocompleteAdapter's query for a name and for part of a number, and checks that each
 * suggestion's row view is tagged with the number and converts to the number string.
 */
package com.talrenex.utils.contacts;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsAutocompleteAdapterTest {

	/** Phone rows whose name or number holds the LIKE text. */
	public static class Phones extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// addRow needs one value per projection column, so the adapter's projection must have
			// six columns in the order id, name, number, type, then two more.
			MatrixCursor c = new MatrixCursor(projection);
			Object[][] rows = { { 1, "Ann Lee", "+15550100", Phone.TYPE_MOBILE, null, null },
					{ 2, "Bo Ng", "+15550199", Phone.TYPE_HOME, null, null } };
			// Only args[0] is used, and the selection text is ignored. Stripping % turns "%Ann%"
			// into "Ann", and a plain contains check stands in for LIKE. Null args give "", which
			// matches every row.
			String like = (args == null) ? "" : args[0].replace("%", "");
			for (Object[] row : rows) {
				// For example, "0199" matches only Bo Ng's number.
				if (((String) row[1]).contains(like) || ((String) row[2]).contains(like)) {
					c.addRow(row);
				}
			}
			return c;
		}
		public String getType(Uri uri) { return null; }
		/**
		 * Writes are accepted and do nothing.
		 */
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void suggestionRowsAreTaggedWithTheNumber() {
		// Registering under ContactsContract.AUTHORITY makes the adapter's ContentResolver queries
		// reach Phones.
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		ContactsAutocompleteAdapter adapter = new ContactsAutocompleteAdapter(RuntimeEnvironment.getApplication());
		// The background query is called directly on the test thread, and changeCursor puts its
		// result in the adapter.
		adapter.changeCursor(adapter.runQueryOnBackgroundThread("Ann"));

		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("+15550100", row.getTag());
		assertEquals("+15550100", adapter.convertToString((Cursor) adapter.getItem(0)).toString());

		adapter.changeCursor(adapter.runQueryOnBackgroundThread("0199"));
		assertEquals("+15550199", adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication())).getTag());
	}
}
