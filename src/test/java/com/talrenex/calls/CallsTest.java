/*
 * Abstract base for the calls tests: setup puts the phone on Wi-Fi and clears the app's statics,
 * and helpers store the preferences a login leaves, start SipHome with the service it asks for,
 * and wait for asynchronous results by alternately advancing the main looper and sleeping. A test
 * usually calls loggedIn and startHomeAndService, or startHome, which does both for Ann and waits
 * for Online, then drives the screens with dial, click and placeCall. After each test an open call
 * is hung up so the next test's stack sees no leftover call. Contacts gives the app an address
 * book that tests fill with register.
 */
package com.talrenex.calls;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.api.service.UCServiceApi;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.dialpad.IncomingCallActivity;
import com.talrenex.ui.viewpager.LoginFragment;
import com.talrenex.utils.MTAUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.seldevan.mta.api.SipApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Shared start for the calls tests: SipHome as a login leaves it (the preferences LoginFragment's
 * login stores for an account of the web-service stand-in), the SIP service started from the
 * intent SipHome sends, and the phone's own pieces a test needs (Wi-Fi, a contacts provider).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CallsTest {

	/**
	 * Saved under both SIP-server keys and used by subclasses as the host of incoming URIs.
	 */
	static final String SIP_SERVER = "sip.service.example";
	/** Seeded accounts of the web-service stand-in: Ann has one PIN, Bob two. */
	static final String ANN_PIN = "4412300011", ANN_DID = "15550100011";
	/**
	 * Stored as the login answer under PREF_MY_ACCOUNT_DATA_KEY; Ann's pins is one object and
	 * Bob's an array, so both shapes are exercised.
	 */
	static final String ANN = "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"custId\":1001,"
			+ "\"pins\":{\"pin\":\"4412300011\",\"did\":[\"15550100011\"]}}";
	static final String BOB = "{\"firstName\":\"Bob\",\"lastName\":\"Ray\",\"custId\":1002,\"pins\":["
			+ "{\"pin\":\"4412300021\",\"did\":[\"15550100021\"]},"
			+ "{\"pin\":\"4412300022\",\"did\":[\"15550100022\",\"15550100023\"]}]}";

	Application app;
	SharedPreferences prefs;
	/**
	 * Kept so tests can pause, stop and restart SipHome around other screens.
	 */
	ActivityController<SipHome> homeCtl;
	SipHome home;
	/**
	 * Set only by startHomeAndService.
	 */
	ServiceController<UCServiceApi> serviceCtl;

	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Wi-Fi is the default; tests needing mobile data replace it after this has run.
		network(true);
		// the app keeps these in statics, which outlive one test in this JVM
		SipApi.currentCall = null;
		SipApi.app = null;
		SipApi.clearInstance();
		SipHome.setRegStatus("");
		SipHome.setIsGotBalance(false);
		LoginFragment.myAccountMap.clear();
		MTAUtils.setMissedCall(false);
	}

	@After
	public void hangUpLeftovers() {
		SipApi api = SipApi.getInstance();
		// Skips tests where no SipApi exists or no call is open.
		if (api != null && SipApi.currentCall != null) {
			api.hangUp();
			// Gives the hang-up time to finish before the next test clears the statics.
			idle(300);
		}
	}

	/** Wi-Fi up (or no network at all), as the phone's ConnectivityManager tells it. */
	void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// One NetworkInfo serves as both the active network and the Wi-Fi entry, and mobile is
		// always absent; with up false there is no active network at all.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/** The preferences LoginFragment.checkLogin and its LoginAsyncTask leave after logging in. */
	void loggedIn(String email, String password, String answer, String activePin, String did) {
		SharedPreferences.Editor e = prefs.edit();
		e.putString("PREF_SIPSERVER", SIP_SERVER).putString("PREF_SIP_SERVER_KEY", SIP_SERVER);
		e.putString("PREF_MY_ACCOUNT_DATA_KEY", answer);
		e.putString(app.getString(R.string.pref_last_login_user), email);
		e.putString(app.getString(R.string.pref_login_username_key), email);
		e.putString(app.getString(R.string.pref_passwd_key), password);
		if (activePin != null) {
			e.putString(app.getString(R.string.pref_active_pin_key), activePin);
			e.putString(app.getString(R.string.pref_mycaller_id_key), did);
			// The active PIN's own key holds four flags, all true here; DialerTest shows one
			// turning false after the settings change.
			e.putString(activePin, "[true,true,true,true]");
		}
		// commit rather than apply, so the values are written before SipHome starts and reads
		// them.
		e.putBoolean("PREF_LOGIN_FLAG_KEY", true).putBoolean("IS_FIRST_TIME_LOGIN", true).commit();
	}

	/** Ann logged in; SipHome shown with the SIP service it starts, and the account registered. */
	SipHome startHome() {
		loggedIn("ann.lee@mail.example", "secret11", ANN, ANN_PIN, ANN_DID);
		startHomeAndService();
		// The status text starts with a space, so the wait compares against " Online" exactly.
		final TextView status = home.findViewById(R.id.call_type);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return " Online".equals(status.getText().toString());
			}
		});
		return home;
	}

	void startHomeAndService() {
		// setup runs create through resume; SipHome's start of the SIP service is only recorded,
		// so the test starts the service itself from that same intent.
		homeCtl = Robolectric.buildActivity(SipHome.class).setup();
		home = homeCtl.get();
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull("SipHome starts the SIP service", service);
		serviceCtl = Robolectric.buildService(UCServiceApi.class, service).create().startCommand(0, 1);
		// what LoginFragment's login task asked of SipApi before it opened SipHome
		SipApi.getInstance().configAPIKey("https://api.service.example", "YOUR_API_KEY");
		// Lets registration and the first status updates begin; startHome then waits until Online
		// shows.
		idle(200);
	}

	/** Runs the main looper (and lets background tasks answer) for ms of clock time. */
	void idle(long ms) {
		// Advances the looper clock in 50 ms steps, so ms is rounded up to a multiple of 50, with
		// a 5 ms real sleep per step so background threads can post their results; idle(120) runs
		// three steps, 150 ms of looper time and about 15 ms of real time.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(5);
		}
	}

	void waitFor(Callable<Boolean> done) {
		try {
			// At most 200 rounds of 50 ms looper time plus 20 ms sleep, about 10 s of looper time,
			// then one last check that fails with "condition not reached".
			for (int i = 0; i < 200; i++) {
				if (done.call()) {
					return;
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				sleep(20);
			}
			assertTrue("condition not reached", done.call());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Turns the checked InterruptedException into a test failure so callers need no throws
			// clause.
			throw new AssertionError(e);
		}
	}

	void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		// performClick returns false when the view has no click listener, so a button without a
		// handler fails the test here.
		assertTrue(v.performClick());
		idle(100);
	}

	/** Keys a number on the dialer's own buttons. */
	void dial(String digits) {
		int[] keys = { R.id.dial_zero_btn, R.id.dial_one_btn, R.id.dial_two_btn, R.id.dial_three_btn,
				R.id.dial_four_btn, R.id.dial_five_btn, R.id.dial_six_btn, R.id.dial_seven_btn,
				R.id.dial_eight_btn, R.id.dial_nine_btn };
		for (char c : digits.toCharArray()) {
			// '*' and '#' have their own buttons and digits index keys by c - '0'; any other
			// character indexes outside 0 to 9 and throws, for example '-' gives -3.
			int id = c == '*' ? R.id.dial_star_btn : c == '#' ? R.id.dial_hash_btn : keys[c - '0'];
			home.findViewById(id).performClick();
		}
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next activity the app started that is of class c (others in between are skipped). */
	Intent started(Class<?> c) {
		Intent i;
		// Consumes the started-activity queue up to and including the match, so activities skipped
		// here cannot be found by a later call; null means none of class c remains.
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			// Intents without a component, such as implicit ones, never match.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
				return i;
			}
		}
		return null;
	}

	/** Dials a number on the dialer and presses call: the app opens its call screen. */
	IncomingCallActivity placeCall(String digits) {
		dial(digits);
		click(home, R.id.dialer_call_btn);
		Intent i = started(IncomingCallActivity.class);
		assertNotNull("the call screen opens", i);
		// The call screen is run through resume with the very intent the app built, so it sees the
		// extras the dialer put there.
		return Robolectric.buildActivity(IncomingCallActivity.class, i).setup().get();
	}

	/** An incoming call shows the call screen that the service starts. */
	IncomingCallActivity callScreen() {
		Intent i = started(IncomingCallActivity.class);
		assertNotNull("the call screen opens", i);
		return Robolectric.buildActivity(IncomingCallActivity.class, i).setup().get();
	}

	void waitVisible(final Activity a, final int id) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Row views of a list as its adapter makes them. */
	static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		// getView with a null convertView makes a fresh view for every position, laid out or not,
		// so the result holds every item, not just those on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/**
	 * The phone's address book: Robolectric has none, so tests that need contacts register this
	 * one. It answers the phone-number rows and the phone lookup by number.
	 */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so register can fill it before Robolectric creates the provider instance that
		 * query reads; each register clears it, so an earlier test's people do not remain.
		 */
		static final List<String[]> people = new ArrayList<String[]>();

		static void register(String... nameThenNumber) {
			people.clear();
			// Arguments come in name, number pairs; an odd count throws
			// ArrayIndexOutOfBoundsException when reading the last number.
			for (int i = 0; i < nameThenNumber.length; i += 2) {
				people.add(new String[] { nameThenNumber[i], nameThenNumber[i + 1] });
			}
			// Registers under the contacts authority, so the app's queries to that authority reach
			// this class.
			Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// For a phone_lookup URI the last path segment is the number searched for; any other
			// URI lists every person.
			String lookup = uri.getPathSegments().get(0).equals("phone_lookup") ? uri.getLastPathSegment() : null;
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < people.size(); i++) {
				String[] p = people.get(i);
				// The match is exact, so "555-7654" would not find a person registered as
				// "5557654".
				if (lookup != null && !lookup.equals(p[1])) {
					continue;
				}
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					String col = projection[k];
					// Fills only the requested columns: ids are the 1-based position, display_name
					// the name, data1 or number the number, data2 the constant 2, anything else
					// null; for Dan Fox registered second, a projection of _id and number gives
					// the row 2, "5552222".
					row[k] = col.equals("_id") || col.equals("contact_id") ? (Object) (i + 1)
							: col.equals("display_name") ? p[0]
							: col.equals("data1") || col.equals("number") ? p[1]
							: col.equals("data2") ? (Object) 2 : null;
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
