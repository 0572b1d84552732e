/*
 * Base for tests that run with a signed-in user. Before each test, logIn clears static state in
 * LoginFragment, SipHome and SipApi and installs TestContactsProvider under the contacts
 * authority. It then starts the launcher activity, runs the services that were started, signs in
 * and keeps the SipHome the login opens as home. Each activity started here is kept as a
 * controller in started, so cover and end can move it through its lifecycle and closeApp can tear
 * them all down newest first. Started activities and services are read from Robolectric shadows,
 * and waitFor pumps the main looper while the app's background threads run.
 */
package com.talrenex.messages;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TabHost;

import com.talrenex.R;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.viewpager.LoginFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.seldevan.mta.api.SipApi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a user has it after signing in: launched from its launcher intent, the SIP service
 * started as the system would, the login page filled in and sent to the web-service stand-in,
 * and SipHome opened by the login. The phone's contacts (TestContactsProvider) are there first.
 */
public abstract class LoggedInApp {

	/**
	 * Subclasses use these: SIP_HOST builds the sender URI of incoming messages, PIN is a
	 * preference key, and DID appears in the referral text.
	 */
	static final String DID = "15550100011", PIN = "4412300011", SIP_HOST = "sip.service.example";

	protected Application app;
	protected SharedPreferences prefs;
	protected TestContactsProvider contacts;
	protected SipHome home;
	/**
	 * Kept in start order; closeApp walks it backwards to destroy the newest activity first.
	 */
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	/** The phone's address book before the login; none by default. */
	protected void addContacts(TestContactsProvider c) {
	}

	@Before
	public void logIn() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// a new process: no account map, no balance fetched, the SIP stack starts with the service
		LoginFragment.myAccountMap.clear();
		// These statics outlive a single test in the same JVM, so each test must clear them before
		// the app starts again.
		SipHome.clearAllStaticValues(app);
		SipApi.clearInstance();
		SipApi.app = null;
		SipApi.currentCall = null;
		// the API key is checked again, so the SIP server is saved to the (cleared) preferences
		ReflectionHelpers.setStaticField(SipApi.class, "isApiKey", false);
		ReflectionHelpers.setStaticField(SipApi.class, "restURL", null);
		ReflectionHelpers.setStaticField(SipApi.class, "sipServer", null);
		// The provider is registered and filled before the launch, so the contact queries the app
		// makes at login see the address book.
		contacts = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
		addContacts(contacts);
		// the spinners repeat forever: let them run only when drawn, as on a phone, not on
		// Robolectric's own animation clock (which never lets the looper go idle)
		ShadowView.setUseRealViewAnimations(true);
		// Starting from the launcher intent runs whatever activity the manifest names as the entry
		// point.
		Activity login = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Robolectric only records startService calls, so the services are run here before
		// sign-in.
		runStartedServices();
		((EditText) login.findViewById(R.id.EmailId)).setText("ann.lee@mail.example");
		((EditText) login.findViewById(R.id.pwd)).setText("secret11");
		login.findViewById(R.id.sign_in_btn).performClick();
		// The cast requires the login to open SipHome; anything else fails with a
		// ClassCastException.
		home = (SipHome) start(nextStarted(login));
	}

	/** Clicks the tab at index (1 = Messages, 3 = Refer a friend). */
	protected void tab(int index) {
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// Idle lets the tab-change callbacks and any posted work finish before the test reads
		// views.
		idle();
	}

	/** Starts (create, start, resume, visible) the activity an intent names. */
	protected Activity start(Intent i) {
		try {
			// A name that cannot be loaded becomes an AssertionError; a class that is not an
			// Activity fails in asSubclass.
			Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the activity through create, start, postCreate, resume and visible in
			// one call.
			ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, i).setup();
			started.add(ac);
			idle();
			return ac.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void runStartedServices() {
		Intent s;
		// Each call removes one recorded start, so the loop also runs services that are started
		// while earlier ones are created.
		while ((s = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(s.getComponent().getClassName());
				// onStartCommand is called with flags 0 and start id 1, as for a first start.
				Robolectric.buildService(c, s).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for `from` to start an activity and gives its intent. */
	protected Intent nextStarted(Activity from) {
		// The lambda cannot assign a local variable, so the intent it takes from the shadow is
		// kept in a one-element array.
		Intent[] next = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Pauses and stops the activity as another one covers it (or resumes it when it shows again). */
	protected void cover(Activity a, boolean covered) {
		// Matched by identity; an activity not started through start is left as it is.
		for (ActivityController<? extends Activity> ac : started)
			if (ac.get() == a) {
				// Uncovering goes through restart before resume, the order the system uses for a
				// stopped activity.
				if (covered) ac.pause().stop(); else ac.restart().resume();
			}
		idle();
	}

	/** Ends an activity that has finished itself: paused, stopped and destroyed, as the system does. */
	protected void end(Activity a) {
		// The loop runs over a copy because it removes the matching controller from started.
		for (ActivityController<? extends Activity> ac : new ArrayList<>(started))
			if (ac.get() == a) {
				ac.pause().stop().destroy();
				started.remove(ac);
			}
		idle();
	}

	@After
	public void closeApp() {
		// The SIP stack is shut down before the activities are destroyed.
		if (SipApi.app != null)
			SipApi.app.deinit();
		// as the system ends the process: every activity goes, the newest first
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> ac = started.get(i);
			// Each step is tried on its own, so a failing pause or stop does not skip destroy.
			for (Runnable step : new Runnable[] { ac::pause, ac::stop, ac::destroy }) {
				try {
					step.run();
				} catch (RuntimeException ignored) {
					// the activity is past this step already
				}
			}
		}
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds; the app's AsyncTasks run on real threads. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		// Gives up after 30 seconds and fails, naming what it waited for.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				// The short sleep gives the app's worker threads time to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
