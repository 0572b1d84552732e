/*
 * Checks the call history screen against three rows written straight into CallLogDB with types 1,
 * 2 and 3, one of whose numbers is also a contact: newest-first order, names and icons, calling
 * back from a row, swipe-to-delete with undo, clearing everything, and adding a number to
 * contacts. openHistory writes the rows before startHome so the history opened from the dialer
 * reads them, and swipe feeds the list a dragged touch gesture.
 */
package com.talrenex.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.ui.dialpad.IncomingCallActivity;
import com.talrenex.ui.logs.CallHistoryActivity;
import com.talrenex.ui.logs.CallLogDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The call history screen, opened from the dialer over three logged calls. */
public class HistoryTest extends CallsTest {

	/**
	 * Set by openHistory, which every test calls first.
	 */
	CallHistoryActivity history;
	ListView list;

	/** Ann's home screen with an incoming, an outgoing and a missed call logged, then History. */
	private void openHistory() {
		Contacts.register("Dan Fox", "5552222");
		// The three calls, an hour apart on one day, are expected back in reverse order, the 11:00
		// one first.
		CallLogDB db = new CallLogDB(app).open();
		String[][] calls = { { "5551111", "1", "12/01/26 09:00 AM" }, { "5552222", "2", "12/01/26 10:00 AM" },
				{ "5553333", "3", "12/01/26 11:00 AM" } };
		for (String[] c : calls) {
			ContentValues cv = new ContentValues();
			cv.put("number", c[0]);
			cv.put("type", Integer.valueOf(c[1]));
			cv.put("date", c[2]);
			db.insertValues("call_logs", cv);
		}
		db.close();
		startHome();
		click(home, R.id.dial_history_btn);
		history = Robolectric.buildActivity(CallHistoryActivity.class, started(CallHistoryActivity.class))
				.setup().get();
		list = history.findViewById(R.id.hlistview);
		idle(100);
	}

	/**
	 * Overloads CallsTest.text for a row View, since rows are not activities.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The address book, keeping every cursor it answers with. */
	public static class KeptContacts extends Contacts {
		/**
		 * Static so the test can read and clear it while Robolectric owns the provider instance.
		 */
		static final List<Cursor> answered = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Records the cursor after the parent fills it, so the test can check afterwards that
			// its user closed it.
			Cursor c = super.query(uri, projection, selection, args, sort);
			answered.add(c);
			return c;
		}
	}

	@Test
	public void rowsCloseTheirContactLookups() {
		openHistory();
		KeptContacts.answered.clear();
		// Replaces the provider openHistory registered, so only lookups made from here on are
		// recorded.
		Robolectric.setupContentProvider(KeptContacts.class, "com.android.contacts");
		assertEquals(3, rows(list).size());
		// One lookup per row built by rows() with fresh views, and the adapter must have closed
		// each.
		assertEquals(3, KeptContacts.answered.size());
		for (Cursor c : KeptContacts.answered) {
			assertTrue(c.isClosed());
		}
	}

	@Test
	public void listsCallsNewestFirstWithTheirTypesAndCallsBackFromARow() {
		openHistory();
		List<View> rows = rows(list);
		assertEquals(3, rows.size());
		assertEquals(View.GONE, history.findViewById(R.id.call_hist).getVisibility());
		// Only 5552222 is a registered contact; the others show Unknown.
		String[] names = { "Unknown", "Dan Fox", "Unknown" };
		String[] numbers = { "555-3333", "555-2222", "555-1111" };
		int[] icons = { R.drawable.close_btn, R.drawable.uparrow, R.drawable.downarrow };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], text(rows.get(i), R.id.type));
			assertEquals(numbers[i], text(rows.get(i), R.id.history_from));
			assertEquals(icons[i], shadowOf(rows.get(i).findViewById(R.id.call_type_img).getBackground())
					.getCreatedFromResId());
		}
		// The stored date string is shown unchanged.
		assertEquals("12/01/26 10:00 AM", text(rows.get(1), R.id.history_date));

		// Clicking a row calls its number back, unformatted in the intent extra.
		list.performItemClick(rows.get(1), 1, list.getItemIdAtPosition(1));
		Intent call = started(IncomingCallActivity.class);
		assertNotNull(call);
		assertEquals("5552222", call.getStringExtra("NUMBER"));
	}

	@Test
	public void aSwipedRowIsDeletedOrRestoredWithUndo() {
		openHistory();
		swipe(0);
		// child 0 is the top visible row, laid out by the time swipe finished idling.
		View row = list.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.calldelete_layout).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.callinitial_layout).getVisibility());
		// Delete removes the row from the list; the former second row moves to the top.
		row.findViewById(R.id.calldelete).performClick();
		idle(200);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("555-2222", text(list.getChildAt(0), R.id.history_from));

		swipe(0);
		row = list.getChildAt(0);
		// Undo brings back the row's normal layout and the count stays 2, so nothing more is
		// deleted.
		row.findViewById(R.id.callundo).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.callinitial_layout).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.calldelete_layout).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void clearAllAsksFirstThenEmptiesTheList() {
		openHistory();
		click(history, R.id.histoty_btn);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(" Do you want to delete call history ?", shadowOf(confirm).getMessage().toString());
		// Confirming empties the list and shows the empty-state text in its place.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("No calls yet", text(history, R.id.call_hist));
		assertEquals(View.VISIBLE, history.findViewById(R.id.call_hist).getVisibility());
	}

	@Test
	public void aRowsNumberIsAddedToContacts() {
		openHistory();
		// The newest row, 5553333, starts a raw-contact insert filled with its number.
		rows(list).get(0).findViewById(R.id.call_img).performClick();
		Intent insert = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, insert.getType());
		assertEquals("5553333", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	/** A finger drags the row at position to the right, past half the list's width. */
	private void swipe(int position) {
		View row = list.getChildAt(position);
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		// Starts 10 px inside the row's left edge at its vertical middle.
		float y = at[1] + row.getHeight() / 2f, x = at[0] + 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 20 ms apart, each 8% of the width further, reach 80% at the tenth; for a 480
		// px list that is 38.4 px per move, ending 384 px to the right.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x + i * list.getWidth() * 0.08f, y, 0));
		}
		// The finger lifts at the same 80% point, 20 ms after the last move.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP,
				x + list.getWidth() * 0.8f, y, 0));
		// Gives any slide animation up to a second before the row is read.
		idle(1000);
	}
}
