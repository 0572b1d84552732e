/*
 * Starts UCServiceApi the way Android does, with a logged-in account's preferences already
 * committed, and checks what its SIP work leaves behind: the registration broadcast, rows in
 * CallLogDB and SMSLogDB, notifications, wake locks and how the network receiver reacts. Each test
 * reads the state startService left after idling the main looper, so registration has already
 * happened before a test body runs. SipApi keeps its stack and current call in statics, so setup
 * clears them and teardown deinitialises the stack; skipping either would hand the next test the
 * previous test's stack.
 */
package com.talrenex.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.talrenex.R;
import com.talrenex.utils.MTAUtils;
import com.talrenex.ui.dialpad.IncomingCallActivity;
import com.talrenex.ui.logs.CallLogDB;
import com.talrenex.ui.logs.SMSLogDB;

import net.seldevan.mta.api.MtaStatus;
import net.seldevan.mta.api.SipApi;
import net.seldevan.mta.receiver.MtaNetworkManager;
import net.seldevan.mta.service.UCService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.SipServer;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The SIP jobs through the real UCServiceApi, started as Android starts it, for a logged-in user;
 * the pjsua2 stand-in plays the provider's SIP server and the far ends.
 */
@RunWith(RobolectricTestRunner.class)
public class UCServiceApiSipTest {

	/**
	 * Saved under both SIP-server keys and used as the host of the far ends' URIs in the
	 * incoming-call and message tests.
	 */
	private static final String SERVER = "sip.service.example";
	private Application app;
	/**
	 * Kept so a test can send the running service a second start command or destroy it.
	 */
	private ServiceController<UCServiceApi> service;

	@Before
	public void startService() {
		app = RuntimeEnvironment.getApplication();
		// Committed synchronously before the service is built, so at its start it finds a
		// logged-in account with a caller id, password, SIP server and active PIN.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("PREF_IS_LOGGED_IN", true).putBoolean("PREF_LOGIN_FLAG_KEY", true)
				.putString("pref_mycaller_id_key", "15550001111").putString("pref_passwd_key", "pw")
				.putString("PREF_SIP_SERVER_KEY", SERVER).putString("PREF_SIPSERVER", SERVER)
				.putString(app.getString(R.string.pref_active_pin_key), "4321").commit();
		SipApi.app = null; // a new process: the stack starts with the service
		// A call left over from an earlier test would make the hang-up and incoming-call checks
		// read the wrong call.
		SipApi.currentCall = null;
		MTAUtils.setMissedCall(false); // no history screen open (another test's may linger)
		// create then startCommand follows the lifecycle Android runs; start id 1 is the first
		// start, which the wake-lock test follows with id 2.
		service = Robolectric.buildService(UCServiceApi.class).create().startCommand(0, 1);
		// Without this idle, work the service posts to the main looper would not have run when a
		// test's assertions start.
		settle();
	}

	@After
	public void stopStack() {
		// Relies on setup having created the stack; if setup failed before that, app is null and
		// this line throws.
		SipApi.app.deinit();
		SipApi.app = null;
	}

	private void settle() {
		// Runs every task due on the main looper; tests call it after each action so the service's
		// posted work is done before they assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void registersAndBroadcastsOnline() {
		Intent status = null;
		// Keeps the last registration-status broadcast, so earlier statuses are overridden; if
		// none was sent, status stays null and the next line throws.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (i.getAction().equals("net.seldevan.mta.service.broadcast.registration_status")) {
				status = i;
			}
		}
		assertEquals("Online", status.getStringExtra("REG_STATUS_KEY"));
		assertTrue(SipApi.getInstance().isOnline());
	}

	@Test
	public void outgoingCallIsAnsweredAndHangUpIsLogged() {
		// The state check below expects the called end to have answered by the time the looper is
		// idle.
		SipApi.getInstance().makeCall("15552223333");
		settle();
		assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED,
				SipApi.getInstance().getCurrentCallInfo().getState());

		SipApi.getInstance().hangUp();
		settle();
		// Hanging up clears the shared current call and writes one row to the call log.
		assertNull(SipApi.currentCall);
		Cursor c = new CallLogDB(app).open().getAllLogs();
		assertTrue(c.moveToFirst());
		assertEquals("15552223333", c.getString(c.getColumnIndex("number")));
		// Type 2 is the value HistoryTest's seeded outgoing call uses, which the history shows
		// with the up arrow.
		assertEquals(2, c.getInt(c.getColumnIndex("type")));
	}

	@Test
	public void incomingCallShowsCallScreenAndCancelledOneIsMissed() {
		// The returned id is what cancelCall needs later to end this same call before anyone
		// answers.
		int callId = SipServer.incomingCall("sip:15554445555@" + SERVER);
		settle();
		// The service itself starts IncomingCallActivity; only the intent is checked, the activity
		// is not run.
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(IncomingCallActivity.class.getName(), screen.getComponent().getClassName());

		// Cancelled before any answer, the call is logged as type 3, the type HistoryTest seeds as
		// missed, and notification 0 names the caller.
		SipServer.cancelCall(callId);
		settle();
		Cursor c = new CallLogDB(app).open().getAllLogs();
		assertTrue(c.moveToFirst());
		assertEquals("15554445555", c.getString(c.getColumnIndex("number")));
		assertEquals(3, c.getInt(c.getColumnIndex("type")));
		assertEquals("Number : 15554445555",
				notification(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void sentMessageIsLoggedWithItsStatus() {
		// The recipient number is also the key getSmsLogs filters on below.
		SipApi.getInstance().sendInstantMessage("15556667777", "hello");
		settle();
		Cursor c = new SMSLogDB(app).open().getSmsLogs("15556667777");
		assertTrue(c.moveToFirst());
		assertEquals("hello", c.getString(c.getColumnIndex("sms_msg")));
		// 200 is the SIP success status recorded for the message; sms_send_receive 1 marks it
		// sent, against 0 for the received message in the next test.
		assertEquals(200, c.getInt(c.getColumnIndex("sms_status_code")));
		assertEquals(1, c.getInt(c.getColumnIndex("sms_send_receive")));
	}

	@Test
	public void receivedMessageIsLoggedAndNotified() {
		// The log is looked up by the bare number, so the service must drop the sip: scheme and
		// the host from the sender URI.
		SipServer.incomingMessage("sip:15558889999@" + SERVER, "hi there");
		settle();
		Cursor c = new SMSLogDB(app).open().getSmsLogs("15558889999");
		assertTrue(c.moveToFirst());
		assertEquals("hi there", c.getString(c.getColumnIndex("sms_msg")));
		assertEquals(0, c.getInt(c.getColumnIndex("sms_send_receive")));
		assertEquals("Text: hi there", notification(1).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void messageFromAUriWithAPortIsLoggedUnderTheNumber() {
		// Same sender with a port after the host; the row must still be filed under the bare
		// number, not a user part carrying the port.
		SipServer.incomingMessage("sip:15558889999@" + SERVER + ":5060", "hi there");
		settle();
		assertTrue(new SMSLogDB(app).open().getSmsLogs("15558889999").moveToFirst());
	}

	@Test
	public void loginWithTheKeyConfiguredStartsRegistrationAndReportsSuccess() {
		SipApi api = SipApi.getInstance();
		// login is called only after configAPIKey, and returns its MtaStatus directly.
		api.configAPIKey("https://api.service.example", "YOUR_API_KEY");
		assertEquals(MtaStatus.Success, api.login("15550001111", "pw"));
	}

	@Test
	public void aStartedAgainThenStoppedServiceHoldsNoWakeLockAndIsNotReady() {
		// Read before the second start, so if that start takes a new lock, both the first and the
		// latest lock are checked after destroy.
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		service.startCommand(0, 2); // a second start, as after connectivity returns
		service.destroy();
		assertFalse(first.isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// isReady is a static on UCService, so it reports after the service instance is gone.
		assertFalse(UCService.isReady());
	}

	@Test
	public void mobileDataDroppingWhileOnWifiKeepsTheServiceOnline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is made the active network first, so the receiver can see another connection is
		// still up when mobile drops.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Cleared so the emptiness check below counts only broadcasts caused by the receiver.
		shadowOf(app).clearBroadcastIntents();
		Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
				ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
						NetworkInfo.State.DISCONNECTED));
		// Called directly instead of sending a broadcast, so the receiver runs synchronously with
		// this context and intent.
		new MtaNetworkManager().onReceive(app, lost);
		settle();
		// Neither a stopped service nor any broadcast is expected for a drop on a network that was
		// not the active one.
		assertNull(shadowOf(app).getNextStoppedService());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertTrue(SipApi.getInstance().isOnline());
	}
}
