/*
 * Tests the Messages tab with a signed-in user whose address book holds CAROL but not DAN. receive
 * pushes a message through SipServer.incomingMessage and returns only once SMSLogDB holds one more
 * row for the sender, so later UI checks read data the app has already stored. Helpers open the
 * tab, the compose screen or a conversation, covering SipHome as a real launch does, and force
 * list layout so that row views exist. Tests cover thread order, bubbles, sending and its stored
 * status, compose checks, contact picking, history reloads, notifications, deletion, check marks
 * while scrolling, and calls.
 */
package com.talrenex.messages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.StubWeb;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.dialpad.IncomingCallActivity;
import com.talrenex.ui.logs.SMSLogDB;
import com.talrenex.ui.messages.ContactDetailsActivity;
import com.talrenex.ui.messages.NewMessageActivity;
import com.talrenex.ui.messages.SendMessage;

import net.seldevan.mta.api.SipApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.SipServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;

/** The Messages tab, a conversation, compose, receive, delete, call and add-to-contacts. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends LoggedInApp {

	static final String CAROL = "15551230001", DAN = "15551230002";

	@Override
	protected void addContacts(TestContactsProvider c) {
		// Only CAROL has a name, so DAN's threads show the bare number.
		c.addContact("Carol Diaz", CAROL);
	}

	/** A far end sends a message; waits until the app has stored it. */
	void receive(String from, String text) {
		// The count before the message is kept so that a second message from the same sender is
		// also detected.
		int before = stored(from).size();
		// assertTrue requires incomingMessage to report true for a sender URI of the form
		// sip:number@SIP_HOST.
		assertTrue(SipServer.incomingMessage("sip:" + from + "@" + SIP_HOST, text));
		waitFor("the message stored", () -> stored(from).size() > before);
	}

	static String today() {
		// Dates are compared in this day/month/year pattern, so the checks hold only for messages
		// stored on the day the test runs.
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	/** The row views of a list, after waiting for it to hold n rows. */
	static View[] rows(ListView list, int n) {
		waitFor(n + " rows", () -> {
			// A list is only laid out when measured, so once the adapter holds n items but the
			// children differ, a 480 by 800 layout is forced.
			if (list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() != n) {
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 800);
			}
			// The wait ends only when adapter and children both count n; if n rows do not fit in
			// 800 pixels it times out.
			return list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() == n;
		});
		// Child index equals adapter position here only because the list has not been scrolled.
		View[] rows = new View[n];
		for (int i = 0; i < n; i++)
			rows[i] = list.getChildAt(i);
		return rows;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void threadListShowsOneRowPerNumberWithNameLastTextAndDate() {
		// Tab index 1 is the Messages tab.
		tab(1);
		TextView empty = (TextView) home.findViewById(R.id.msg_hist);
		waitFor("the empty-list text", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.msg_history), empty.getText().toString());

		receive(CAROL, "are you there?");
		receive(DAN, "hello");
		// The newest thread comes first, so DAN, who wrote last, is row 0.
		View[] rows = rows((ListView) home.findViewById(R.id.listview_message), 2);
		assertEquals(View.GONE, empty.getVisibility());
		// Separators are stripped because the row may show the number formatted.
		assertEquals(DAN, PhoneNumberUtils.stripSeparators(text(rows[0], R.id.msg_number)));
		assertEquals("hello", text(rows[0], R.id.msg_body));
		assertEquals("Carol Diaz", text(rows[1], R.id.msg_number));
		assertEquals("are you there?", text(rows[1], R.id.msg_body));
		assertEquals(today(), text(rows[1], R.id.date));
	}

	/** Opens the Messages tab and taps row i of n; gives the conversation screen. */
	SendMessage openThread(int i, int n) {
		tab(1);
		ListView list = (ListView) home.findViewById(R.id.listview_message);
		View[] r = rows(list, n);
		// Position and id are both i when the tap is simulated.
		list.performItemClick(r[i], i, i);
		Intent chat = nextStarted(home);
		// SipHome goes to the background as the conversation opens over it
		cover(home, true);
		return (SendMessage) start(chat);
	}

	/** Opens the compose screen from the Messages tab. */
	Activity compose() {
		tab(1);
		home.findViewById(R.id.compose_btn).performClick();
		return start(nextStarted(home));
	}

	static void bubble(View row, boolean sent, String text) {
		// A sent bubble shows fromlayout with frommsg and fromdate, a received one shows tolayout
		// with tomsg and todate, and the other side must be GONE.
		assertEquals(sent ? View.GONE : View.VISIBLE, row.findViewById(R.id.tolayout).getVisibility());
		assertEquals(sent ? View.VISIBLE : View.GONE, row.findViewById(R.id.fromlayout).getVisibility());
		assertEquals(text, text(row, sent ? R.id.frommsg : R.id.tomsg));
		assertEquals(today(), text(row, sent ? R.id.fromdate : R.id.todate));
	}

	/** Rows the app stored for a number: text, status code, sent flag. */
	List<String> stored(String number) {
		// Opened and closed on every call, so polling it in waitFor leaves no cursor or database
		// open.
		SMSLogDB db = new SMSLogDB(app).open();
		Cursor c = db.getSmsLogs(number);
		List<String> out = new ArrayList<>();
		// Each row becomes text, status code and sent flag joined by bars; a sent message with
		// status 200 reads "on my way|200|1".
		while (c.moveToNext())
			out.add(c.getString(c.getColumnIndex("sms_msg")) + "|" + c.getInt(c.getColumnIndex("sms_status_code"))
					+ "|" + c.getInt(c.getColumnIndex("sms_send_receive")));
		c.close();
		db.close();
		return out;
	}

	@Test
	public void openThreadShowsReceivedAndSentBubbles() {
		receive(CAROL, "hi");
		// The reply is sent through SipApi itself rather than the screen; idle lets the result be
		// stored before the thread opens.
		SipApi.getInstance().sendInstantMessage(CAROL, "see you");
		idle();
		SendMessage chat = openThread(0, 1);
		// The text helper needs a View, so the window's decor view is the root that is searched.
		assertEquals(CAROL, PhoneNumberUtils.stripSeparators(text(chat.getWindow().getDecorView(), R.id.send_cont_number)));
		View[] b = rows((ListView) chat.findViewById(R.id.send_list_msgs), 2);
		bubble(b[0], false, "hi");
		bubble(b[1], true, "see you");
	}

	@Test
	public void sendInThreadGoesOverSipStoresStatusAndRefreshesBalance() {
		receive(CAROL, "hi");
		SendMessage chat = openThread(0, 1);
		EditText input = (EditText) chat.findViewById(R.id.send_chat_input);
		input.setText("on my way");
		chat.findViewById(R.id.send_send_message).performClick();
		View[] b = rows((ListView) chat.findViewById(R.id.send_list_msgs), 2);
		bubble(b[1], true, "on my way");
		// The input box must be empty once the message has gone.
		assertEquals("", input.getText().toString());
		// The status is stored later, off the main thread, so the test waits for status 200 with
		// sent flag 1.
		waitFor("the sent status stored", () -> stored(CAROL).contains("on my way|200|1"));
		// Sending also refreshes the balance, read from the preference named by
		// pref_active_pin_balance.
		waitFor("the balance from the stand-in",
				() -> "12.50".equals(prefs.getString(chat.getString(R.string.pref_active_pin_balance), null)));
	}

	@Test
	public void composeToNewNumberAndRefuseEmptyOrInvalid() {
		Activity c = compose();
		EditText to = (EditText) c.findViewById(R.id.edit_txt), msg = (EditText) c.findViewById(R.id.new_chat_msg);
		msg.setText("hello Dan");
		// An empty number and a non-numeric code must both be refused: no activity starts and the
		// typed text stays.
		for (String bad : new String[] { "", "*123#" }) {
			to.setText(bad);
			c.findViewById(R.id.send_new_message).performClick();
			idle();
			assertNull(shadowOf(c).getNextStartedActivity());
			assertEquals("hello Dan", msg.getText().toString());
		}
		to.setText(DAN);
		c.findViewById(R.id.send_new_message).performClick();
		SendMessage chat = (SendMessage) start(nextStarted(c));
		// Compose finishes itself once it has handed the message to the conversation.
		assertTrue(c.isFinishing());
		assertEquals(DAN, PhoneNumberUtils.stripSeparators(text(chat.getWindow().getDecorView(), R.id.send_cont_number)));
		// the pending text shows first (the history, once its status is stored, may show it again)
		ListView bubbles = (ListView) chat.findViewById(R.id.send_list_msgs);
		// Only the first bubble is checked, because the stored history may show the same text a
		// second time.
		waitFor("the sent bubble", () -> bubbles.getChildCount() > 0);
		bubble(bubbles.getChildAt(0), true, "hello Dan");
		waitFor("the sent status stored", () -> stored(DAN).contains("hello Dan|200|1"));
	}

	@Test
	public void composeSentEmptyLeavesNoBlankBubbleInTheNextThread() {
		receive(CAROL, "hi");
		Activity c = compose();
		// Sending with no number and no text, then going Back, must leave no empty bubble in the
		// next thread that opens.
		c.findViewById(R.id.send_new_message).performClick();
		c.onBackPressed();
		SendMessage chat = openThread(0, 1);
		bubble(rows((ListView) chat.findViewById(R.id.send_list_msgs), 1)[0], false, "hi");
	}

	@Test
	public void contactListClosesItsCursorWhenItEnds() {
		Activity c = compose();
		c.findViewById(R.id.search_contbtn).performClick();
		Activity list = start(nextStarted(c));
		// The adapter's cursor is kept so it can be checked after the activity has ended.
		Cursor shown = ((android.support.v4.widget.CursorAdapter) ((ListView) list.findViewById(R.id.listview_contacts))
				.getAdapter()).getCursor();
		list.findViewById(R.id.cancel_button).performClick();
		assertTrue(list.isFinishing());
		// end runs pause, stop and destroy; the cursor has to be closed by the time destroy
		// returns.
		end(list);
		assertTrue(shown.isClosed());
	}

	@Test
	public void composeToContactPickedByAutocompleteOrFromTheList() {
		Activity c = compose();
		AutoCompleteTextView to = (AutoCompleteTextView) c.findViewById(R.id.edit_txt);
		to.setText("Car");
		ListAdapter suggestions = to.getAdapter();
		// Suggestions are filtered off the main thread; "Car" must match only CAROL.
		waitFor("a suggestion", () -> suggestions.getCount() == 1);
		View row = suggestions.getView(0, null, (android.view.ViewGroup) to.getParent());
		// The suggestion row is built and passed to the item listener, as a tap on the dropdown
		// does; no AdapterView is given.
		to.getOnItemClickListener().onItemClick(null, row, 0, 0);
		SendMessage chat = (SendMessage) start(nextStarted(c));
		assertEquals(CAROL, PhoneNumberUtils.stripSeparators(text(chat.getWindow().getDecorView(), R.id.send_cont_number)));

		c = compose();
		c.findViewById(R.id.search_contbtn).performClick();
		Activity list = start(nextStarted(c));
		ListView contacts = (ListView) list.findViewById(R.id.listview_contacts);
		View[] r = rows(contacts, 1);
		contacts.performItemClick(r[0], 0, 0);
		// Here the contact list, not the compose screen, starts the conversation.
		chat = (SendMessage) start(nextStarted(list));
		assertEquals(CAROL, PhoneNumberUtils.stripSeparators(text(chat.getWindow().getDecorView(), R.id.send_cont_number)));
	}

	@Test
	public void threadResumedWhileItsHistoryLoadsShowsEachMessageOnce() {
		receive(CAROL, "hi");
		tab(1);
		rows((ListView) home.findViewById(R.id.listview_message), 1);
		// the background is busy, so the history loads of the opening and of the next resume wait
		CountDownLatch busy = StubWeb.holdBackground();
		SendMessage chat = openThread(0, 1);
		cover(chat, true);
		// Covering and uncovering while the loads are held means two loads finish once release's
		// condition is polled.
		cover(chat, false);
		waitFor("the history loads", StubWeb.release(busy));
		ListView bubbles = (ListView) chat.findViewById(R.id.send_list_msgs);
		bubble(rows(bubbles, 1)[0], false, "hi");
		// Both loads finish, yet the message must appear once only.
		assertEquals(1, bubbles.getAdapter().getCount());
	}

	@Test
	public void receivedMessageJoinsOpenThreadOrIsNotified() {
		receive(CAROL, "hi");
		SendMessage chat = openThread(0, 1);
		receive(CAROL, "still there?");
		// With the conversation in front, a new message from the same number is added as its
		// second bubble.
		bubble(rows((ListView) chat.findViewById(R.id.send_list_msgs), 2)[1], false, "still there?");

		cover(chat, true);
		receive(DAN, "call me");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Once the conversation is covered, a message from another number is posted as
		// notification id 1.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("Text: call me", shadowOf(n).getContentText().toString());
		// The notification's tap intent must open SendMessage for the sender.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SendMessage.class.getName(), open.getComponent().getClassName());
		SendMessage other = (SendMessage) start(open);
		assertEquals(DAN, PhoneNumberUtils.stripSeparators(text(other.getWindow().getDecorView(), R.id.send_cont_number)));
		bubble(rows((ListView) other.findViewById(R.id.send_list_msgs), 1)[0], false, "call me");
	}

	@Test
	public void deleteThreadsBySelectionAndBySwipeWithUndo() {
		receive(CAROL, "hi");
		receive(DAN, "hello");
		tab(1);
		ListView list = (ListView) home.findViewById(R.id.listview_message);
		View[] r = rows(list, 2);
		home.findViewById(R.id.edit_button).performClick();
		idle();
		// Rows are read again because edit mode may rebuild the row views with their checkboxes.
		r = rows(list, 2);
		r[0].findViewById(R.id.msg_checkbox).performClick();
		home.findViewById(R.id.remove_btn).performClick();
		// Deletion happens only after the confirm dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// DAN's thread was row 0, so CAROL's is the only one left.
		r = rows(list, 1);
		assertEquals("Carol Diaz", text(r[0], R.id.msg_number));

		// A swipe swaps the row to its delete layout; undo brings back the row, and a second swipe
		// then delete removes the last thread and its stored messages.
		swipe(list, r[0]);
		assertEquals(View.VISIBLE, r[0].findViewById(R.id.delete_layout).getVisibility());
		assertEquals(View.GONE, r[0].findViewById(R.id.initial_layout).getVisibility());
		r[0].findViewById(R.id.undo).performClick();
		assertEquals(View.VISIBLE, r[0].findViewById(R.id.initial_layout).getVisibility());
		swipe(list, r[0]);
		r[0].findViewById(R.id.delete).performClick();
		TextView empty = (TextView) home.findViewById(R.id.msg_hist);
		waitFor("the empty list", () -> empty.getVisibility() == View.VISIBLE);
		assertTrue(stored(CAROL).isEmpty());
	}

	@Test
	public void checkMarksStayWithTheirRowsAsTheListScrolls() {
		// Sixteen senders, 15551230100 to 15551230115, so the list is longer than the screen.
		for (int i = 0; i < 16; i++)
			receive(String.valueOf(15551230100L + i), "hi " + i);
		tab(1);
		ListView list = (ListView) home.findViewById(R.id.listview_message);
		Runnable layout = () -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
		};
		waitFor("16 rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 16);
		home.findViewById(R.id.edit_button).performClick();
		idle();
		layout.run();
		// Fewer than 16 children after an 800-pixel layout means row views are being recycled.
		assertTrue(list.getChildCount() < 16);
		CheckBox first = (CheckBox) list.getChildAt(0).findViewById(R.id.msg_checkbox);
		first.performClick();
		assertTrue(first.isChecked());
		// Scrolling by three row heights sends the checked row off screen, so its recycled view is
		// reused for another position.
		list.scrollListBy(list.getChildAt(0).getHeight() * 3);
		layout.run();
		assertTrue(list.getFirstVisiblePosition() > 0);
		// No visible row may be checked, since the only checked one, position 0, is off screen.
		for (int i = 0; i < list.getChildCount(); i++)
			assertFalse("row " + (list.getFirstVisiblePosition() + i),
					((CheckBox) list.getChildAt(i).findViewById(R.id.msg_checkbox)).isChecked());

		// out of edit mode, a swipe on the scrolled list turns the swiped row into delete/undo
		home.findViewById(R.id.cancel_butt).performClick();
		idle();
		layout.run();
		list.scrollListBy(list.getChildAt(0).getHeight() * 2);
		layout.run();
		assertTrue(list.getFirstVisiblePosition() > 0);
		// Child 1 of the scrolled list sits at the first visible position plus one, so the swipe
		// must hit the row under the finger, not row 1.
		View swiped = list.getChildAt(1);
		swipe(list, swiped);
		assertEquals(View.VISIBLE, swiped.findViewById(R.id.delete_layout).getVisibility());
		assertEquals(View.GONE, swiped.findViewById(R.id.initial_layout).getVisibility());
	}

	/** Drags a row sideways across the list, as a finger swipe. */
	static void swipe(ListView list, View row) {
		int[] loc = new int[2];
		list.getLocationOnScreen(loc);
		// The finger starts at a quarter of the width at the row's middle and travels 70% of the
		// width; at 480 pixels that is from 120 to 456.
		float x = loc[0] + list.getWidth() / 4f, y = loc[1] + row.getTop() + row.getHeight() / 2f, dx = list.getWidth() * 0.7f;
		long t = android.os.SystemClock.uptimeMillis();
		// Down, two moves and up, spread over 300 ms of event time.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_MOVE, x + dx, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
		// Two seconds of looper time let the swipe animation finish.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	@Test
	public void callOnMobileDataWith3gCallingOffAsksOnceAndCallsOnce() {
		receive(DAN, "hello");
		SendMessage chat = openThread(0, 1);
		// The value kept under the PIN key starts as [true,false,true,true]; confirming must
		// change the second entry to true.
		prefs.edit().putString(PIN, "[true,false,true,true]").commit();
		SipHome.setCurrCon("3G");
		int before = ShadowDialog.getShownDialogs().size();
		chat.findViewById(R.id.call_contact).performClick();
		idle();
		// One tap must show exactly one new dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size() - before);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button starts the call to DAN in the NUMBER extra.
		assertEquals(DAN, nextStarted(chat).getStringExtra("NUMBER"));
		assertEquals("[true,true,true,true]", prefs.getString(PIN, null));
	}

	@Test
	public void callTheThreadsNumberAndAddItToContacts() {
		receive(DAN, "hello");
		SendMessage chat = openThread(0, 1);
		chat.findViewById(R.id.call_contact).performClick();
		Intent call = nextStarted(chat);
		assertEquals(IncomingCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(DAN, call.getStringExtra("NUMBER"));

		cover(chat, true);
		// The conversation is covered and SipHome resumed, as on coming back to it.
		cover(home, false);
		ListView list = (ListView) home.findViewById(R.id.listview_message);
		// imgicon1 on the row of a number that is not a contact asks to add it to contacts.
		rows(list, 1)[0].findViewById(R.id.imgicon1).performClick();
		Intent add = nextStarted(home);
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		// The insert intent targets raw contacts and carries the number as the phone extra.
		assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, add.getType());
		assertEquals(DAN, add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}
}
