/*
 * Base for the credit tests. loggedIn waits out the previous test's AsyncTask work, clears
 * SipHome's static state and brings the network up. It then writes the preferences a finished
 * login leaves and builds SipHome, keeping controller and home in shared fields. The other helpers
 * act on that activity through its views, the ConnectivityManager shadow and the main looper.
 * Every test must call loggedIn first, because home and controller are null until it runs.
 */
package com.talrenex.credit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.talrenex.R;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.viewpager.LoginFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * SipHome as a login leaves it: the preferences LoginFragment.checkLogin and its task store for a
 * seeded account of the web-service stand-in, then the tabs as a user taps them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { LoggedIn.PlatformTabHost.class, LoggedIn.PlatformTabSpec.class })
public abstract class LoggedIn {
	/**
	 * The platform's own TabHost instead of Robolectric's stand-in for it, whose setCurrentTab calls
	 * the listener again for the tab already shown: SipHome's tab/pager pair then handles every tap
	 * twice and so sends each pending recharge twice at once.
	 */
	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {
	}

	// An empty shadow for TabSpec as well, so the platform's own spec code runs together with the
	// platform TabHost.
	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}

	// login answers of the stand-in's seeded accounts (one PIN; two PINs)
	static final String ANN = "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"custId\":1001,"
			+ "\"pins\":{\"pin\":\"4412300011\",\"did\":[\"15550100011\"]}}";
	// Two PINs in a JSON array, the second with two DIDs; ANN gives pins as a single object, so
	// both shapes of the login answer are covered.
	static final String BOB = "{\"firstName\":\"Bob\",\"lastName\":\"Ray\",\"custId\":1002,\"pins\":["
			+ "{\"pin\":\"4412300021\",\"did\":[\"15550100021\"]},"
			+ "{\"pin\":\"4412300022\",\"did\":[\"15550100022\",\"15550100023\"]}]}";
	// Tab indices in the tab host: 2 is Add Credit and 4 is More, matching the order of the tab
	// icons.
	static final int ADD_CREDIT_TAB = 2, MORE_TAB = 4;

	Context ctx = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	// Both stay null until loggedIn runs; recreate replaces the activity, so tests must re-read
	// home from controller afterwards.
	ActivityController<SipHome> controller;
	SipHome home;

	/** activePin/callerId: what the login stored (null for an account of several PINs never chosen). */
	SipHome loggedIn(String answer, String activePin, String callerId) throws Exception {
		// the previous test's network tasks end first, as its process would have
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits at most 200 × 50 ms = 10 s for the shared AsyncTask pool to drain, and carries on
		// without failing if it is still busy.
		for (int i = 0; i < 200 && pool.getActiveCount() > 0; i++)
			Thread.sleep(50);
		idle();
		SipHome.clearAllStaticValues(ctx); // a fresh process: no account map, no balance fetched
		online(true);
		// putString with a null value is applied by commit as removal of that key, so an account
		// of several PINs starts with no active PIN or caller ID stored.
		SharedPreferences.Editor e = prefs.edit().putString("PREF_MY_ACCOUNT_DATA_KEY", answer)
				.putString(key(R.string.pref_passwd_key), "secret")
				.putString(key(R.string.pref_active_pin_key), activePin)
				.putString(key(R.string.pref_mycaller_id_key), callerId)
				.putBoolean("PREF_LOGIN_FLAG_KEY", true);
		if (activePin != null)
			e.putString(activePin, "[true,true,true,true]");
		e.commit();
		// the dialer's registration spinner repeats forever: let it run only when drawn, as on a
		// phone, not on Robolectric's own animation clock (which never lets the looper go idle)
		ShadowView.setUseRealViewAnimations(true);
		// setup takes the activity through create, start, postCreate, resume and visible, so it is
		// fully shown before idle runs its posted work.
		controller = Robolectric.buildActivity(SipHome.class).setup();
		home = controller.get();
		idle();
		return home;
	}

	String key(int id) {
		return ctx.getString(id);
	}

	/** Taps tab i and returns its page's content frame. */
	ViewGroup tab(int i) {
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		idle();
		// Every index other than MORE_TAB returns the creditfrag frame; AddCreditTest calls tab(0)
		// only to trigger the tab change and ignores the frame.
		return (ViewGroup) home.findViewById(i == MORE_TAB ? R.id.myaccount : R.id.creditfrag);
	}

	void click(ViewGroup in, int id) {
		View v = in.findViewById(id);
		if (v == null)
			fail("no view " + ctx.getResources().getResourceEntryName(id));
		v.performClick();
		idle();
	}

	/** Long-presses row i of the list and picks the first item of the context menu that opens. */
	void longPressAndPick(ListView list, int i) {
		// getChildAt counts only the rows on screen, so the list position is shifted by the first
		// visible position; a row scrolled off screen gives null here.
		View row = list.getChildAt(i - list.getFirstVisiblePosition());
		row.performLongClick();
		idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The context menu is either a dialog with its own android.R.id.list or an AlertDialog
		// whose list comes from getListView, so both are tried.
		ListView items = (ListView) menu.findViewById(android.R.id.list);
		if (items == null)
			items = ((android.app.AlertDialog) menu).getListView();
		// Always picks the first item, with position 0 and id 0.
		items.performItemClick(items.getChildAt(0), 0, 0);
		idle();
	}

	/** Mobile data up or down; Wi-Fi off. */
	void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported as present but disconnected, unlike noWifiRadio, which removes it;
		// mobile is the one that goes up or down and is always the active network.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(mobile); // (null would drop every network type)
	}

	/** A device without a Wi-Fi radio: no network info of that type. */
	void noWifiRadio() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the entry set to null, getNetworkInfo(TYPE_WIFI) returns null, which the settings
		// screen must cope with.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	static void idle() {
		// Runs the tasks queued on the main looper now; work that other threads post later waits
		// for the next call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (network tasks answer on other threads). */
	static void waitFor(Callable<Boolean> c) throws Exception {
		// 200 tries with 50 ms sleeps bound the wait to about 10 s. Each try runs the looper
		// before checking, so results posted back by network threads are handled first.
		for (int i = 0; i < 200; i++) {
			idle();
			if (c.call())
				return;
			Thread.sleep(50);
		}
		fail("condition not met in 10 s");
	}

	/** The balance the web-service stand-in holds for a PIN now (its data file). */
	static String standInBalance(String pin) throws Exception {
		// Each line of pins.txt is tab-separated, with the PIN in the first field and the balance
		// in the third. The balance is returned as written, so callers compare text, not numbers.
		for (String line : Files.readAllLines(new File(STAND_IN_DATA, "pins.txt").toPath())) {
			String[] f = line.split("\t");
			if (f[0].equals(pin))
				return f[2];
		}
		throw new AssertionError("no PIN " + pin + " in the stand-in");
	}

	// A path relative to the directory the tests run in; the service's data files and crash
	// reports are read from here.
	static final File STAND_IN_DATA = new File("target/stub-data");
}
