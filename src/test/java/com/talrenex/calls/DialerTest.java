/*
 * Drives the dialer through SipHome's own buttons and the screens it starts: placing and ending a
 * call and finding it in history, an invalid number such as *#, redial from an empty field,
 * choosing an active PIN when the login left none, calling a picked contact, and the mobile-data
 * prompt and settings. Each test starts from CallsTest's fresh setup; network and contacts are
 * arranged before SipHome starts so it sees them from its first screen.
 */
package com.talrenex.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import android.support.v4.widget.CursorAdapter;

import com.talrenex.R;
import com.talrenex.StubWeb;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.dialpad.ContactsActivity;
import com.talrenex.ui.dialpad.IncomingCallActivity;
import com.talrenex.ui.logs.CallHistoryActivity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import net.seldevan.mta.api.SipApi;

import org.junit.Test;
import org.pjsip.pjsua2.SipServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The dialer: placing a call, redial, the active-PIN choice and calling a contact. */
public class DialerTest extends CallsTest {

	@Test
	public void dialedCallIsAnsweredTimedEndedAndShownInHistory() {
		startHome();
		final IncomingCallActivity call = placeCall("5551234");
		// Placing a call clears the field, which the empty-field redial test relies on.
		assertEquals("", text(home, R.id.dial_numer_edittext));
		// The call screen may format the number, so only its digits are compared.
		assertTrue(text(call, R.id.call_number).replaceAll("\\D", "").equals("5551234"));
		// The incoming layout stays hidden for an outgoing call.
		assertEquals(View.GONE, call.findViewById(R.id.incoming_call_layout).getVisibility());

		// the far end answers: the timer counts from the answer (Robolectric keeps the window hidden,
		// so the chronometer's text does not tick; its base tells when it started)
		waitVisible(call, R.id.outgoing_call_layout);
		idle(2000);
		// idle(2000) advances the clock 2000 ms after the answer, so a base set well before the
		// answer would push running past 2500.
		long running = SystemClock.elapsedRealtime() - ((Chronometer) call.findViewById(R.id.time)).getBase();
		assertTrue(running + " ms", running >= 2000 && running < 2500);

		click(call, R.id.end_call_layout);
		// Ending completes asynchronously, so the test waits for the screen to finish before
		// opening history.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return call.isFinishing();
			}
		});
		click(home, R.id.dial_history_btn);
		CallHistoryActivity history = Robolectric.buildActivity(CallHistoryActivity.class,
				started(CallHistoryActivity.class)).setup().get();
		List<View> rows = rows((ListView) history.findViewById(R.id.hlistview));
		assertEquals(1, rows.size());
		// History formats the number with a dash and shows the outgoing up-arrow icon.
		assertEquals("555-1234", ((TextView) rows.get(0).findViewById(R.id.history_from)).getText().toString());
		assertEquals(R.drawable.uparrow, shadowOf(rows.get(0).findViewById(R.id.call_type_img).getBackground())
				.getCreatedFromResId());
	}

	@Test
	public void anInvalidNumberPlacesNothing() {
		startHome();
		dial("*#");
		click(home, R.id.dialer_call_btn);
		assertNull(started(IncomingCallActivity.class));
		assertEquals("*#", text(home, R.id.dial_numer_edittext));
	}

	@Test
	public void callWithAnEmptyFieldPutsTheLastNumberBack() {
		startHome();
		placeCall("5551234");
		assertEquals("", text(home, R.id.dial_numer_edittext));
		// With the field empty, the press only puts the last number back, formatted with a dash.
		click(home, R.id.dialer_call_btn);
		assertEquals("555-1234", text(home, R.id.dial_numer_edittext));
		// placeCall already drained the first call screen from the queue, so null here means this
		// press started none.
		assertNull("nothing dialed yet", started(IncomingCallActivity.class));
	}

	@Test
	public void withoutAnActivePinTheChosenPinIsStoredAndItsBalanceShown() {
		// Bob has two PINs and no active one, so SipHome has to ask which to use.
		loggedIn("bob.ray@mail.example", "secret22", BOB, null, null);
		startHomeAndService();
		// The dialog gets one radio button per PIN, with its balance, so the wait is for exactly
		// two.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.rbshop) != null
						&& ((RadioGroup) d.findViewById(R.id.rbshop)).getChildCount() == 2;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select pin", shadowOf(dialog).getTitle().toString());
		RadioGroup pins = dialog.findViewById(R.id.rbshop);
		// Each option shows the PIN, four spaces and that PIN's balance.
		assertEquals("4412300021    $3.75", ((RadioButton) pins.getChildAt(0)).getText().toString());
		assertEquals("4412300022    $0.40", ((RadioButton) pins.getChildAt(1)).getText().toString());

		// RadioGroup.check takes a view id, not a position; the stored PIN below shows that id 1
		// selected the second PIN.
		pins.check(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(300);
		// Choosing stores the PIN as active, its first did as caller id and four true flags under
		// the PIN's key, the same shape loggedIn writes for Ann.
		assertEquals("4412300022", prefs.getString(app.getString(R.string.pref_active_pin_key), null));
		assertEquals("15550100022", prefs.getString(app.getString(R.string.pref_mycaller_id_key), null));
		assertEquals("[true,true,true,true]", prefs.getString("4412300022", null));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The balance is shown later, for the chosen PIN only, so it is waited for.
				return text(home, R.id.balance_text).equals(" Units: 0.40");
			}
		});
	}

	@Test
	public void aPickedContactIsCalledOnReturn() {
		// Registered before SipHome starts so the picker's query finds both people.
		Contacts.register("Carol Diaz", "5557654", "Dan Fox", "5552222");
		startHome();
		click(home, R.id.dial_contacts_btn);
		// Moves SipHome to the background, as launching another activity would, so its restart and
		// resume below can act on the pick.
		homeCtl.pause().stop();
		ActivityController<ContactsActivity> picker = Robolectric.buildActivity(ContactsActivity.class,
				started(ContactsActivity.class)).setup();
		ListView list = picker.get().findViewById(R.id.listview_contacts);
		List<View> rows = rows(list);
		assertEquals(2, rows.size());
		assertEquals("Carol Diaz", ((TextView) rows.get(0).findViewById(R.id.contact_name)).getText().toString());
		// Row id 1 is Carol's _id from Contacts.query.
		list.performItemClick(rows.get(0), 0, 1);
		// Picking closes the picker; the call only starts once SipHome is restarted and resumed.
		assertTrue(picker.get().isFinishing());

		homeCtl.restart().resume();
		idle(100);
		Intent call = started(IncomingCallActivity.class);
		assertNotNull("the call starts on return", call);
		assertEquals("5557654", call.getStringExtra("NUMBER"));
	}

	@Test
	public void theContactsScreenClosesItsContactsWhenClosed() {
		Contacts.register("Carol Diaz", "5557654");
		ActivityController<ContactsActivity> picker = Robolectric.buildActivity(ContactsActivity.class).setup();
		// Taken before the screen is destroyed, so its closed state can be checked afterwards.
		Cursor contacts = ((CursorAdapter) ((ListView) picker.get().findViewById(R.id.listview_contacts))
				.getAdapter()).getCursor();
		picker.pause().stop().destroy();
		assertTrue(contacts.isClosed());
	}

	@Test
	public void leavingBeforeThePinBalancesArriveIsHarmless() {
		loggedIn("bob.ray@mail.example", "secret22", BOB, null, null);
		// the background is busy, so the balance requests wait until the user has left
		CountDownLatch busy = StubWeb.holdBackground();
		// SipHome is set up and destroyed while its balance requests are still held back.
		homeCtl = Robolectric.buildActivity(SipHome.class).setup();
		homeCtl.pause().stop().destroy();
		// Lets the held requests run; fetched reports when they have answered.
		BooleanSupplier fetched = StubWeb.release(busy);
		waitFor(() -> fetched.getAsBoolean());
		idle(100);
		// No PIN dialog may appear for a screen that is already gone.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aDeviceWithoutWifiStartsHomeOnMobileDataAndShows3g() {
		// null Wi-Fi info models a phone without that radio.
		onMobileData(null);
		startHome();
		// The signal view names the active network type.
		assertEquals("3G", ((TextView) home.findViewById(R.id.signal)).getText().toString());
	}

	@Test
	public void settingsChangedBetweenTwoCallsOnMobileDataAreKeptByThe3gPrompt() {
		onMobileData(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		startHome();
		TabHost tabs = home.findViewById(android.R.id.tabhost);
		// Turns off the 3G-without-Wi-Fi setting so the call below asks first; the settings screen
		// leaves the dialer tab, hence the switch back to tab 0.
		settingsCheckBox(R.id.threeg_if_no_wifi).performClick();
		tabs.setCurrentTab(0);
		dial("5551234");
		click(home, R.id.dialer_call_btn);
		// Cancel in the prompt places nothing.
		threeGPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(started(IncomingCallActivity.class));

		// A second setting is changed between the two calls; the prompt's Ok must keep it as well
		// as its own change.
		settingsCheckBox(R.id.recv_calls).performClick();
		tabs.setCurrentTab(0);
		dial("5551234");
		click(home, R.id.dialer_call_btn);
		threeGPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertNotNull("Ok places the call", started(IncomingCallActivity.class));
		SipApi.getInstance().hangUp();
		idle(300);
		assertEquals("[false,true,true,true]", prefs.getString(ANN_PIN, null));

		// An incoming call after receiving was turned off opens no call screen and leaves no
		// current call.
		SipServer.incomingCall("sip:5559876@" + SIP_SERVER);
		idle(300);
		assertNull("receiving stays off", started(IncomingCallActivity.class));
		assertNull(SipApi.currentCall);
		// Reopening settings shows the receive box still unticked.
		assertFalse(settingsCheckBox(R.id.recv_calls).isChecked());
	}

	/** Mobile data is the active network; wifi is the Wi-Fi info (null: a device without that radio). */
	private void onMobileData(NetworkInfo wifi) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is the active network, and the same info is stored as the mobile entry so lookups
		// by type agree with it.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, cm.getActiveNetworkInfo());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	private CheckBox settingsCheckBox(int id) {
		// Reopens the settings menu each time so the boxes reflect the saved state; 200 ms lets
		// the screen load.
		shadowOf(home).clickMenuItem(R.id.myacc_settings);
		idle(200);
		return home.findViewById(id);
	}

	private AlertDialog threeGPrompt() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the title makes sure the buttons are pressed on this prompt and not on another
		// dialog.
		assertEquals("change setting to allow 3G calls in the application", shadowOf(d).getTitle().toString());
		return d;
	}
}
