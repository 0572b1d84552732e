/*
 * Walks the More tab of a logged-in SipHome through My Account, access numbers, settings, rates,
 * help and licence, sign-out and crash reports. Each test logs in with the one-PIN ANN account,
 * opens the tab and clicks through screens that replace one another inside the R.id.myaccount
 * frame. Views are therefore looked up again after each click. Settings persist as a four-flag
 * array under the active PIN in the default preferences, and tests read that string back directly.
 * Two tests force failures through files: one renames the SMS rates file and restores it in a
 * finally block, the other puts a plain file where the log folder should be.
 */
package com.talrenex.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.utils.MTAConstants;
import com.talrenex.ui.viewpager.LoginActivity;
import com.talrenex.ui.viewpager.LoginFragment;

import java.io.File;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More tab and the screens it opens. */
public class MoreTest extends LoggedIn {

	@Test
	public void myAccountShowsPinAndNumberThenAccessNumbersAreSearched() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		ViewGroup more = tab(MORE_TAB);
		// Only the prefix, with its leading space, is fixed, so the version number itself may
		// change.
		assertTrue(text(more, R.id.version).startsWith(" MyTravelApp Version - "));
		click(more, R.id.my_acc_phone);
		assertEquals("4412300011", text(more, R.id.my_activi_pin));
		// The number may be formatted, so only its digits are compared.
		assertEquals("15550100011", text(more, R.id.app_telephone).replaceAll("\\D", ""));
		click(more, R.id.myacc_popup);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(key(R.string.actpintxt1), ((TextView) popup.findViewById(R.id.actpin_header)).getText().toString());
		popup.findViewById(R.id.close_alert_btn).performClick();
		assertFalse(popup.isShowing());

		click(more, R.id.access_nums);
		ListView list = (ListView) more.findViewById(R.id.list_MyAccessNumbers);
		int all = ctx.getResources().getStringArray(R.array.country_access_numbers).length;
		// The unfiltered list has one row per entry of R.array.country_access_numbers; typing
		// india must narrow it to the single India row.
		assertEquals(all, list.getCount());
		((EditText) more.findViewById(R.id.cca_contact)).setText("india");
		// idle lets the filtering finish before the count is read.
		idle();
		assertEquals(1, list.getCount());
		// getView builds a fresh row for position 0 instead of reading on-screen children, so the
		// check does not depend on layout.
		assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.calling_from)).getText().toString().startsWith("India"));
		click(more, R.id.searchccadel);
		assertEquals(all, list.getCount());
		assertEquals(View.GONE, more.findViewById(R.id.searchccadel).getVisibility());
	}

	@Test
	public void settingsAreStoredUnderTheActivePinAndReadBack() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		ViewGroup more = tab(MORE_TAB);
		click(more, R.id.settings);
		CheckBox recv = (CheckBox) more.findViewById(R.id.recv_calls);
		// With all four flags stored true by loggedIn, both boxes start checked, and the
		// registration light is orange before any status broadcast.
		assertTrue(recv.isChecked() && ((CheckBox) more.findViewById(R.id.remm_login)).isChecked());
		assertEquals("15550100011", text(more, R.id.active_telephone).replaceAll("\\D", ""));
		assertEquals(R.drawable.orange, shadowOf(more.findViewById(R.id.app_reg).getBackground()).getCreatedFromResId());

		// Unchecking receive calls and cellular fallback from all-true gives
		// [false,true,false,true]: receive calls is the first flag and cellular fallback the
		// third, and each click saves at once.
		recv.performClick();
		((CheckBox) more.findViewById(R.id.cellular_fallback)).performClick();
		assertEquals("[false,true,false,true]", prefs.getString("4412300011", null));

		// registration and connection as the SIP service reports them
		home.sendBroadcast(new Intent("net.seldevan.mta.service.broadcast.registration_status").putExtra("REG_STATUS_KEY", "Online"));
		idle();
		assertEquals(R.drawable.green, shadowOf(more.findViewById(R.id.app_reg).getBackground()).getCreatedFromResId());
		assertEquals("3G", text(more, R.id.curr_conn));

		// Leaving and reopening settings rebuilds the screen from the stored string. The two
		// cleared flags must come back unchecked while the 3G-if-no-Wi-Fi box stays checked.
		click(more, R.id.back);
		click(more, R.id.settings);
		assertFalse(((CheckBox) more.findViewById(R.id.recv_calls)).isChecked());
		assertFalse(((CheckBox) more.findViewById(R.id.cellular_fallback)).isChecked());
		assertTrue(((CheckBox) more.findViewById(R.id.threeg_if_no_wifi)).isChecked());
	}

	@Test
	public void settingsScreenShownAgainFromTheBackStackSavesFourFlags() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		ViewGroup more = tab(MORE_TAB);
		click(more, R.id.settings);
		// Opening settings from the menu while settings is shown stacks a second settings screen.
		// Back returns to the first with a new view, whose checkbox must still save all four
		// flags.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.myacc_settings));
		idle();
		click(more, R.id.back); // the first settings screen, its view made anew
		click(more, R.id.recv_calls);
		assertEquals("[false,true,true,true]", prefs.getString("4412300011", null));
	}

	@Test
	public void settingsOfAPinWithNothingStoredShowAndSaveAllFourFlags() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		// With nothing stored for the PIN, every flag defaults to true, as the checked cellular
		// fallback shows, and the first save writes all four.
		prefs.edit().remove("4412300011").commit();
		ViewGroup more = tab(MORE_TAB);
		click(more, R.id.settings);
		assertTrue(((CheckBox) more.findViewById(R.id.cellular_fallback)).isChecked());
		click(more, R.id.recv_calls);
		assertEquals("[false,true,true,true]", prefs.getString("4412300011", null));
	}

	@Test
	public void settingsOpenOnADeviceWithoutWifi() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		ViewGroup more = tab(MORE_TAB);
		// Wi-Fi info is removed after loggedIn but before settings opens, so the screen is built
		// without a Wi-Fi entry and must still report the mobile connection as 3G.
		noWifiRadio();
		click(more, R.id.settings);
		assertEquals("3G", text(more, R.id.curr_conn));
	}

	@Test
	public void accessNumbersBackWorksWithNothingFocused() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		ViewGroup more = tab(MORE_TAB);
		click(more, R.id.my_acc_phone);
		click(more, R.id.access_nums);
		// With focus cleared from the search field, back runs with no focused view and must still
		// return to My Account.
		more.findViewById(R.id.cca_contact).clearFocus();
		click(more, R.id.cca_back);
		assertEquals("4412300011", text(more, R.id.my_activi_pin));
	}

	@Test
	public void callAndSmsRatesComeFromTheServiceAndAreSearched() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		ViewGroup more = tab(MORE_TAB);
		// Both rate lists go through the same steps; only their ids, the first-row text and the
		// India rate differ.
		rates(more, R.id.rates, R.id.rates_list, R.id.search_rates, "Calls to other MyTravelApps", "¢ 1.9");
		click(more, R.id.ratesbackbtn);
		rates(more, R.id.smsrates, R.id.smsrates_list, R.id.smssearch_rates, "SMS to other MyTravelApps", "¢ 3.0");
	}

	void rates(ViewGroup more, int button, int listId, int search, String first, String india) throws Exception {
		click(more, button);
		final ListView list = (ListView) more.findViewById(listId);
		// Waits until the list holds more than one row, because its rows arrive from the service
		// on another thread.
		waitFor(() -> list.getCount() > 1);
		assertEquals(first, rowText(list, 0, R.id.country));
		assertEquals("FREE", rowText(list, 0, R.id.rate));
		((EditText) more.findViewById(search)).setText("Ind");
		// Searching for Ind must leave only India, whose rate shows the cent sign before the
		// amount.
		idle();
		assertEquals(1, list.getCount());
		assertEquals("India", rowText(list, 0, R.id.country));
		assertEquals(india, rowText(list, 0, R.id.rate));
	}

	@Test
	public void helpPanelsOpenOneAtATimeAndTheLicenceIsShownStyled() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		ViewGroup more = tab(MORE_TAB);
		click(more, R.id.help);
		// Opening panel 1 turns its arrow v1 downward; clicking btn2 must then close panel 1 as
		// panel 2 opens, so only one panel is open at a time.
		click(more, R.id.text1);
		assertEquals(View.VISIBLE, more.findViewById(R.id.panel1).getVisibility());
		assertEquals(R.drawable.right_arrow_down, shadowOf(more.findViewById(R.id.v1).getBackground()).getCreatedFromResId());
		click(more, R.id.btn2);
		assertEquals(View.GONE, more.findViewById(R.id.panel1).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.panel2).getVisibility());
		click(more, R.id.helpbackbtn);

		click(more, R.id.user_license);
		String licence = text(more, R.id.userlicence);
		assertTrue(licence.startsWith("User Licence Agreement"));
		// No < in the text means the licence markup was rendered, not shown as raw tags.
		assertFalse(licence.contains("<"));
	}

	@Test
	public void signOutGoesBackToTheLoginScreenWithTheLoginCleared() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		click(tab(MORE_TAB), R.id.signout_more);
		// Sign-out finishes SipHome asynchronously. Afterwards the next started activity must be
		// LoginActivity, and the stored account, the login flag and the static account map must be
		// cleared.
		waitFor(() -> home.isFinishing());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(prefs.getString("PREF_MY_ACCOUNT_DATA_KEY", null));
		assertFalse(prefs.contains("PREF_LOGIN_FLAG_KEY"));
		assertTrue(LoginFragment.myAccountMap.isEmpty());
	}

	@Test
	public void aCrashReportReachesTheService() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		final File reports = new File(STAND_IN_DATA, "crashreports");
		// Counts report files already present so earlier runs do not matter, then waits for
		// exactly one more.
		final int before = reports.exists() ? reports.list().length : 0;
		click(tab(MORE_TAB), R.id.send_crash_report);
		waitFor(() -> reports.exists() && reports.list().length == before + 1);
		waitFor(() -> key(R.string.thanks_sharing_logs).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void smsRatesTheServiceFailsToGiveDoNotLeaveTheSpinner() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		// With the SMS rates file renamed, the service cannot answer; the finally block puts the
		// file back even when the wait fails, so later tests still find it.
		File rates = new File(STAND_IN_DATA, "smsrates.txt"), aside = new File(STAND_IN_DATA, "smsrates.off");
		assertTrue(rates.renameTo(aside));
		try {
			click(tab(MORE_TAB), R.id.smsrates);
			// The latest dialog right after the click is the progress spinner; it must be
			// dismissed even though the request failed.
			final Dialog spinner = ShadowDialog.getLatestDialog();
			waitFor(() -> !spinner.isShowing());
		} finally {
			aside.renameTo(rates);
		}
	}

	@Test
	public void aCrashReportWithNoLogFileIsReportedAsFailed() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		File reports = new File(Environment.getExternalStorageDirectory(), MTAConstants.DIRECTORY_NAME);
		// The assertion requires the path to be new; the failure toast must then appear right
		// after the click, with no waiting.
		assertTrue(reports.createNewFile()); // a file where the folder should be: no log file can be made
		click(tab(MORE_TAB), R.id.send_crash_report);
		assertEquals("Could not collect the logs.", ShadowToast.getTextOfLatestToast());
	}

	static String text(ViewGroup in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row view from the adapter, so rows that are off screen or not yet laid out can
	 * still be read.
	 */
	static String rowText(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}
}
