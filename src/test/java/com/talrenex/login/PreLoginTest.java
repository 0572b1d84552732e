/*
 * Tests the launcher's pre-login pager and the content of its pages. The pager holds the login
 * page, two rate pages, and an access-number page, with an icon indicator in step with the current
 * page. The rate lists load in the background, so tests wait for five rows and then filter them by
 * typing into the search fields. Filtering takes effect on each setText without waiting. Rows are
 * checked through assertRow, which builds a row from the adapter rather than reading laid-out
 * children. Other tests cover going straight to SipHome when a login is saved, and rebuilding the
 * rate pages.
 */
package com.talrenex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.viewpager.LoginFragment;
import com.talrenex.ui.viewpager.PreCallingCardAccessFragment;
import com.talrenex.ui.viewpager.PreloginRatesFragment;
import com.talrenex.ui.viewpager.PreloginSmsRatesFragment;
import com.viewpagerindicator.IconPageIndicator;

import net.seldevan.mta.utils.SipDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's pre-login pager: its pages, the rate lists from the web service, access numbers. */
@RunWith(RobolectricTestRunner.class)
public class PreLoginTest extends StartedApp {

	@Test
	public void launcherShowsFourPagesWithIndicator() {
		Activity a = launch();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Four pages, whose classes must come in the order listed below.
		assertEquals(4, pager.getAdapter().getCount());
		Class<?>[] pages = { LoginFragment.class, PreloginRatesFragment.class, PreloginSmsRatesFragment.class,
				PreCallingCardAccessFragment.class };
		for (int p = 0; p < 4; p++)
			assertEquals(pages[p], ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(p).getClass());
		// The indicator's first child holds one icon per page.
		ViewGroup icons = (ViewGroup) ((IconPageIndicator) a.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(4, icons.getChildCount());
		assertTrue(icons.getChildAt(0).isSelected());
		pager.setCurrentItem(2);
		// Idling lets the page change reach the indicator on the main looper before the icons'
		// selection is checked.
		idle();
		assertTrue(icons.getChildAt(2).isSelected());
		assertFalse(icons.getChildAt(0).isSelected());
		// The login page's sign-in button is still found and visible after paging away from it.
		assertEquals(View.VISIBLE, a.findViewById(R.id.sign_in_btn).getVisibility());
	}

	@Test
	public void theSeededPreferenceRowKeepsTheLoggedInFlag() {
		// Launching first lets the app set up its database before the flag is written and read
		// back.
		launch();
		SipDBHelper db = SipDBHelper.getInstance(app);
		db.updateIntInUserPreference(SipDBHelper.PREF_IS_LOGGED_IN, 1);
		assertTrue(db.getIntFromUserPreferences(SipDBHelper.PREF_IS_LOGGED_IN));
	}

	@Test
	public void loggedInUserGoesStraightToSipHome() {
		// what LoginFragment.checkLogin leaves after a login
		prefs.edit().putBoolean("PREF_LOGIN_FLAG_KEY", true).putString("PREF_MY_ACCOUNT_DATA_KEY",
				"{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"custId\":1001,"
						+ "\"pins\":{\"pin\":\"4412300011\",\"did\":[\"15550100011\"]}}").commit();
		Activity a = launch();
		assertEquals(SipHome.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void callRatesLoadAndSearchNarrowsAndWidens() {
		Activity a = launch();
		ListView list = (ListView) a.findViewById(R.id.countryrates_list);
		// The call rates arrive in the background, so the test waits for all five rows.
		waitFor("call rates", () -> list.getAdapter().getCount() == 5);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertRow(list, 0, "Calls to other MyTravelApps", "FREE");
		assertRow(list, 1, "India", "\u00A2 1.9");
		assertRow(list, 4, "United States", "FREE");
		EditText search = (EditText) a.findViewById(R.id.searchcont_rates);
		// "united" matches United Kingdom and United States, and "united k" leaves one.
		search.setText("united");
		assertEquals(2, list.getAdapter().getCount());
		search.setText("united k");
		assertEquals(1, list.getAdapter().getCount());
		assertRow(list, 0, "United Kingdom", "\u00A2 1.2");
		// Going back to "united" returns two rows, so each search filters the full list again
		// rather than the last result.
		search.setText("united");
		assertEquals(2, list.getAdapter().getCount());
		// The clear button empties the search and restores all five rows.
		a.findViewById(R.id.contratesdel).performClick();
		assertEquals(5, list.getAdapter().getCount());

		a.findViewById(R.id.countryrates_popup).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.ratestxt), ((TextView) help.findViewById(R.id.ratetxt)).getText().toString());
		help.findViewById(R.id.close_alert_btn).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void smsRatesLoadAndSearchWidensWhenACharacterIsDeleted() {
		Activity a = launch();
		ListView list = (ListView) a.findViewById(R.id.smsrates_list);
		waitFor("SMS rates", () -> list.getAdapter().getCount() == 5);
		assertRow(list, 0, "SMS to other MyTravelApps", "FREE");
		assertRow(list, 2, "Mexico", "\u00A2 4.5");
		EditText search = (EditText) a.findViewById(R.id.smssearch_rates);
		// "in" also matches "Kingdom", so matching is case-insensitive and not limited to the
		// start of the name.
		search.setText("in");
		assertEquals(2, list.getAdapter().getCount()); // India, United Kingdom
		search.setText("ind");
		assertEquals(1, list.getAdapter().getCount());
		// Deleting a character widens the result again, from one row back to two.
		search.setText("in");
		assertEquals(2, list.getAdapter().getCount());
		search.setText("");
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void ratePagesShowTheirRowsAgainWhenRecreated() {
		Activity a = launch();
		// Both lists must be loaded before their pages are torn down; otherwise the later counts
		// could come from a load still running.
		waitFor("call and SMS rates", () -> ((ListView) a.findViewById(R.id.countryrates_list)).getAdapter().getCount() == 5
				&& ((ListView) a.findViewById(R.id.smsrates_list)).getAdapter().getCount() == 5);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
		// Pages 1 and 2 are the two rate pages. Detaching and attaching rebuilds their views, and
		// each transaction runs at once so the next one sees its effect.
		for (int p = 1; p <= 2; p++) {
			// as the pager unloads a page and loads it again
			Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(p);
			fm.beginTransaction().detach(page).commit();
			fm.executePendingTransactions();
			fm.beginTransaction().attach(page).commit();
			fm.executePendingTransactions();
		}
		// The reattached page has new views, so the list is found again; its rows must be back
		// with no further wait.
		ListView calls = (ListView) a.findViewById(R.id.countryrates_list);
		assertEquals(View.VISIBLE, calls.getVisibility());
		assertEquals(5, calls.getAdapter().getCount());
		assertRow(calls, 1, "India", "\u00A2 1.9");
		assertEquals(5, ((ListView) a.findViewById(R.id.smsrates_list)).getAdapter().getCount());
	}

	@Test
	public void accessNumbersListAndSearch() {
		Activity a = launch();
		ListView list = (ListView) a.findViewById(R.id.list_MyAccessNumbers);
		// The expected rows come from a string array whose entries are split on "|". The first two
		// fields form the calling-from text and the third is the number.
		String[] entries = a.getResources().getStringArray(R.array.country_access_numbers);
		assertEquals(entries.length, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		String[] first = entries[0].split("\\|");
		assertEquals(first[0] + " " + first[1], ((TextView) row.findViewById(R.id.calling_from)).getText().toString());
		assertEquals(first[2], ((TextView) row.findViewById(R.id.number)).getText().toString());
		EditText search = (EditText) a.findViewById(R.id.cca_contact);
		// "ger" leaves only Germany.
		search.setText("ger");
		assertEquals(1, list.getAdapter().getCount()); // Germany
		search.setText("toll free");
		assertEquals(3, list.getAdapter().getCount());
		// The clear button is visible while the search has text.
		assertEquals(View.VISIBLE, a.findViewById(R.id.searchccadel).getVisibility());
		a.findViewById(R.id.searchccadel).performClick();
		assertEquals(entries.length, list.getAdapter().getCount());

		a.findViewById(R.id.accessnums_popup).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.accnumtxt1), ((TextView) help.findViewById(R.id.cca_text1)).getText().toString());
		help.findViewById(R.id.close_alert_btn).performClick();
		assertFalse(help.isShowing());
	}

	/**
	 * getView with a null convertView builds a new row, so any position can be checked whether or
	 * not it is laid out.
	 */
	static void assertRow(ListView list, int pos, String country, String rate) {
		View row = list.getAdapter().getView(pos, null, list);
		assertEquals(country, ((TextView) row.findViewById(R.id.country)).getText().toString());
		assertEquals(rate, ((TextView) row.findViewById(R.id.rate)).getText().toString());
	}
}
