/*
 * Tests Refer a friend with three address-book contacts, two of them with e-mail. tellMyFriends
 * waits until the login has filled EmailsDB, may insert more friends, then opens tab 3 and the
 * friend picker. shown reads the visible rows of the expandable list, giving a group row its name
 * and an e-mail row its address with [x] or [ ]. Tests cover the info popup, search, select and
 * deselect all, select all across many groups, and the path from picked friends to the mail
 * screen, the chooser with BCC, and the referral line in target/stub-data/referrals.txt.
 */
package com.talrenex.messages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.ui.logs.EmailsDB;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Refer a friend: the info popup, picking friends' e-mails stored at login, and sending the referral. */
@RunWith(RobolectricTestRunner.class)
public class ReferFriendTest extends LoggedInApp {

	static final String ANN = "ann@mail.example", BOB = "bob@mail.example", BOB2 = "bob.ray@work.example";

	@Override
	protected void addContacts(TestContactsProvider c) {
		c.addContact("Ann Lee", null, ANN);
		// BOB has two addresses, so his group has two e-mail rows; the third contact has no e-mail
		// and never appears in the picker.
		c.addContact("Bob Ray", "15551230002", BOB, BOB2);
		c.addContact("Cy Noemail", "15551230003");
	}

	/** The Refer tab, after the login has stored the contacts' e-mails (and those of more friends, name@mail.example). */
	Activity tellMyFriends(String... more) {
		waitFor("e-mails stored at login", () -> {
			EmailsDB db = new EmailsDB(app).open();
			int n = db.getAllLogs().getCount();
			db.close();
			// The wait ends only when getAllLogs returns exactly 2 rows; a different count times
			// out.
			return n == 2;
		});
		EmailsDB db = new EmailsDB(app).open();
		for (int i = 0; i < more.length; i++) {
			ContentValues cv = new ContentValues();
			// Each extra friend gets _id 100 plus its index and an address from its lowercased
			// name, so "Cal" gets _id 100.
			cv.put("_id", String.valueOf(100 + i));
			cv.put("display_name", more[i]);
			cv.put("data1", more[i].toLowerCase() + "@mail.example");
			db.insertValues("email_ids", cv);
		}
		db.close();
		tab(3);
		// Tab 3 is Refer a friend; its button starts the picker, which is returned already
		// started.
		home.findViewById(R.id.tellmyfrd_btn).performClick();
		return start(nextStarted(home));
	}

	/** Group names and e-mail rows (with their check state) the list shows. */
	static List<String> shown(ExpandableListView list) {
		idle();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			CheckBox box = (CheckBox) row.findViewById(R.id.check_item);
			// Only e-mail rows have a check_item box, so a row without one is read as a group
			// header.
			out.add(box == null ? ((TextView) row.findViewById(R.id.emailids)).getText().toString()
					: ((TextView) row.findViewById(R.id.email)).getText() + (box.isChecked() ? " [x]" : " [ ]"));
		}
		return out;
	}

	@Test
	public void infoPopupOpensAndCloses() {
		tab(3);
		home.findViewById(R.id.referfriend_popup).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals(home.getString(R.string.refer_title),
				((TextView) popup.findViewById(R.id.reffrd_header)).getText().toString());
		popup.findViewById(R.id.close_alert_btn).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void searchSelectAllAndDeselectAll() {
		Activity a = tellMyFriends();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listview_myemails);
		// Groups start collapsed, so only the two names show.
		assertEquals(Arrays.asList("Ann Lee", "Bob Ray"), shown(list));

		((EditText) a.findViewById(R.id.searching_contact)).setText("Bo");
		assertEquals(Arrays.asList("Bob Ray"), shown(list));
		// Once a search is typed, the searchtodel control shows and clearing it brings back every
		// group.
		assertEquals(View.VISIBLE, a.findViewById(R.id.searchtodel).getVisibility());
		a.findViewById(R.id.searchtodel).performClick();
		assertEquals(Arrays.asList("Ann Lee", "Bob Ray"), shown(list));

		a.findViewById(R.id.selectall_btn).performClick();
		// Select all expands every group and checks every address.
		assertEquals(Arrays.asList("Ann Lee", ANN + " [x]", "Bob Ray", BOB + " [x]", BOB2 + " [x]"), shown(list));
		assertEquals(View.VISIBLE, a.findViewById(R.id.deselectall_btn).getVisibility());

		a.findViewById(R.id.deselectall_btn).performClick();
		// Two seconds of looper time let deselect all finish before the rows are read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(Arrays.asList("Ann Lee", "Bob Ray"), shown(list));
		a.findViewById(R.id.invite_btn).performClick();
		// With nothing picked, invite shows this toast and starts nothing.
		assertEquals(" Select Atleast One Contact ", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void selectAllOnMoreThanTenFriendsExpandsEachGroupOnceAndEnds() {
		// Ten extra friends plus two contacts make 12 groups.
		Activity a = tellMyFriends("Cal", "Dee", "Eve", "Fay", "Gus", "Hal", "Ida", "Jon", "Kim", "Lou");
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listview_myemails);
		a.findViewById(R.id.selectall_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		int groups = list.getExpandableListAdapter().getGroupCount();
		assertEquals(12, groups);
		for (int g = 0; g < groups; g++)
			assertTrue("group " + g, list.isGroupExpanded(g));
		// A group index past the last one must not report as expanded.
		assertFalse("a group past the last", list.isGroupExpanded(groups));
		// The last dialog shown must be closed once select all has ended.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pickedFriendsGetTheReferralInBcc() throws Exception {
		Activity a = tellMyFriends();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listview_myemails);
		// Expanding BOB's group, index 1, puts his two addresses at children 2 and 3.
		list.expandGroup(1);
		assertEquals(Arrays.asList("Ann Lee", "Bob Ray", BOB + " [ ]", BOB2 + " [ ]"), shown(list));
		list.getChildAt(2).findViewById(R.id.check_item).performClick();
		// One address is picked by its box, the other by its text; both must become checked.
		list.getChildAt(3).findViewById(R.id.email).performClick();
		assertEquals(Arrays.asList("Ann Lee", "Bob Ray", BOB + " [x]", BOB2 + " [x]"), shown(list));
		a.findViewById(R.id.invite_btn).performClick();

		Activity mail = start(nextStarted(a));
		String bcc = ((EditText) mail.findViewById(R.id.bcc_addr)).getText().toString();
		// The two addresses may come in either order, joined by " ,".
		assertTrue(bcc, bcc.equals(BOB + " ," + BOB2) || bcc.equals(BOB2 + " ," + BOB));
		assertEquals("Call and text the world for less with MyTravelApp. My number is " + DID
				+ ". Get the app and call me for free.",
				((TextView) mail.findViewById(R.id.main_subject)).getText().toString().replace('\u00a0', ' '));
		mail.findViewById(R.id.send_btn).performClick();

		Intent chooser = nextStarted(mail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT; its BCC must hold both addresses.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		List<String> to = Arrays.asList(send.getStringArrayExtra(Intent.EXTRA_BCC));
		assertEquals(2, to.size());
		assertTrue(to.toString(), to.contains(BOB) && to.contains(BOB2));
		// the referral reaches the web-service stand-in: the customer and the addresses, without spaces
		Path referrals = Path.of("target/stub-data/referrals.txt");
		// A line has customer 1001, a tab, and the addresses as a JSON array without spaces, in
		// either order.
		String one = "1001\t[\"" + BOB + "\",\"" + BOB2 + "\"]", other = "1001\t[\"" + BOB2 + "\",\"" + BOB + "\"]";
		waitFor("the referral at the stand-in", () -> {
			try {
				// The file may not exist until the referral has been written.
				List<String> lines = Files.exists(referrals) ? Files.readAllLines(referrals) : new ArrayList<>();
				return lines.contains(one) || lines.contains(other);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		});
	}
}
