/*
 * Checks the My PINs and My numbers views of the Add Credit tab for a logged-in user. The tests
 * open each list with a click, wait where rows fill in later, and read the visible rows through
 * row(). Picking a row from its long-press menu changes the shared preferences, which the tests
 * read back. The PINs list is awaited with waitFor, while the numbers list is asserted straight
 * after its click.
 */
package com.talrenex.credit;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrenex.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My PINs and My numbers, opened from the Add Credit tab. */
public class PinsAndNumbersTest extends LoggedIn {

	@Test
	public void myPinsShowBalancesAndOneIsMadeActiveFromItsMenu() throws Exception {
		loggedIn(BOB, null, null);
		final ViewGroup credit = tab(ADD_CREDIT_TAB);
		click(credit, R.id.mypins);
		final ListView list = (ListView) credit.findViewById(R.id.listview_pins);
		final String b1 = standInBalance("4412300021"), b2 = standInBalance("4412300022");
		// The condition waits on the second row's balance as well as the row count, so the
		// assertions below do not read a row whose balance text is not yet set.
		waitFor(() -> list.getChildCount() == 2 && b2.equals(row(list, 1, R.id.balance_corresponding_pin)));
		assertEquals("4412300021", row(list, 0, R.id.tv_myPins_Row_list));
		assertEquals(b1, row(list, 0, R.id.balance_corresponding_pin));
		assertEquals("Set to active", row(list, 1, R.id.status_isactive));

		// Picking row 1 makes 4412300022 the active PIN, sets its caller ID, and writes an entry
		// whose key is the PIN string itself.
		longPressAndPick(list, 1);
		assertEquals("4412300022", prefs.getString(key(R.string.pref_active_pin_key), null));
		assertEquals("15550100022", prefs.getString(key(R.string.pref_mycaller_id_key), null));
		assertEquals("[true,false,false,true]", prefs.getString("4412300022", null));
		// After the pick the view goes back to Add Credit, where the mypins button shows again.
		assertEquals(View.VISIBLE, credit.findViewById(R.id.mypins).getVisibility()); // back on Add Credit

		// Reopening builds a fresh list, so it is found again by id, and row 1 now reads "Active"
		// instead of "Set to active".
		click(credit, R.id.mypins);
		final ListView again = (ListView) credit.findViewById(R.id.listview_pins);
		waitFor(() -> again.getChildCount() == 2);
		assertEquals("Active", row(again, 1, R.id.status_isactive));
		// Picking the PIN that is already active only shows a toast.
		longPressAndPick(again, 1);
		assertEquals(key(R.string.already_active_pin), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myNumbersListTheDidsAndOneBecomesTheCallerId() throws Exception {
		// Unlike the other tests, a PIN and caller ID are passed here; with nulls the numbers view
		// shows its no-number message and an empty list.
		loggedIn(BOB, "4412300022", "15550100022");
		ViewGroup credit = tab(ADD_CREDIT_TAB);
		click(credit, R.id.callme_nums);
		ListView list = (ListView) credit.findViewById(R.id.listview_dids);
		assertEquals(3, list.getChildCount());
		// Non-digits are stripped, so any formatting of the shown number does not affect the
		// comparison.
		assertEquals("15550100022", row(list, 1, R.id.did_num).replaceAll("\\D", ""));
		assertEquals("Active", row(list, 1, R.id.did_status));
		assertEquals("Set to active", row(list, 0, R.id.did_status));

		// Choosing row 0 swaps the two status labels and also makes 4412300021 the active PIN, so
		// a caller ID choice carries its PIN along.
		longPressAndPick(list, 0);
		assertEquals("Number has been changed to 15550100021", ShadowToast.getTextOfLatestToast());
		assertEquals("Active", row(list, 0, R.id.did_status));
		assertEquals("Set to active", row(list, 1, R.id.did_status));
		assertEquals("15550100021", prefs.getString(key(R.string.pref_mycaller_id_key), null));
		assertEquals("4412300021", prefs.getString(key(R.string.pref_active_pin_key), null));
	}

	@Test
	public void myPinsOpenOnADeviceWithoutWifi() throws Exception {
		loggedIn(BOB, null, null);
		ViewGroup credit = tab(ADD_CREDIT_TAB);
		// The Wi-Fi radio is removed before the click, so the list loads on a device without
		// Wi-Fi.
		noWifiRadio();
		click(credit, R.id.mypins);
		final ListView list = (ListView) credit.findViewById(R.id.listview_pins);
		final String b1 = standInBalance("4412300021");
		waitFor(() -> list.getChildCount() == 2 && b1.equals(row(list, 0, R.id.balance_corresponding_pin)));
	}

	@Test
	public void withoutACallerIdNoNumberIsListed() throws Exception {
		loggedIn(BOB, null, null);
		ViewGroup credit = tab(ADD_CREDIT_TAB);
		click(credit, R.id.callme_nums);
		assertEquals(View.VISIBLE, credit.findViewById(R.id.no_did_register).getVisibility());
		assertEquals(0, ((ListView) credit.findViewById(R.id.listview_dids)).getCount());
	}

	/**
	 * getChildAt only returns laid-out rows, so i must be below the list's child count.
	 */
	static String row(ListView list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}
}
