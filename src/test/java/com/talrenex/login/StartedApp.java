/*
 * Base for tests that run the whole app under Robolectric. freshApp resets per-test state, and
 * launch and start build activities through controllers kept in started. runStartedServices runs
 * every service start the app queued. nextStarted and destroy mimic the system by destroying
 * finished activities, and closeApp destroys the rest after each test. waitFor polls the main
 * looper with real sleeps until a condition holds, because the app's background work runs on real
 * threads.
 */
package com.talrenex.login;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.talrenex.ui.viewpager.LoginFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.seldevan.mta.api.SipApi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app as Android does: the manifest's MAIN/LAUNCHER activity, the services it asks
 * for, and the activities it starts; waits for the app's own background tasks.
 */
public abstract class StartedApp {

	protected Application app;
	protected SharedPreferences prefs;
	/**
	 * Controllers of activities not yet destroyed, in start order; destroy removes them as it
	 * goes.
	 */
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	@Before
	public void freshApp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// frames come with the clock, as on a device: an endless spinner must not keep idle() busy
		ShadowChoreographer.setPaused(true);
		// statics of the app outlive one test in the same sandbox
		LoginFragment.myAccountMap.clear();
		SipApi.clearInstance();
	}

	/** The launcher's start: the activity that answers MAIN/LAUNCHER, and the services it starts. */
	protected Activity launch() {
		// The package manager resolves the MAIN/LAUNCHER activity from the manifest.
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity a = start(i);
		// Services run only after the activity's start, which is what queues them.
		runStartedServices();
		return a;
	}

	/** Starts (create, start, resume, visible) the activity an intent names. */
	protected Activity start(Intent i) {
		try {
			Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() drives create, start, resume and visible in a single call.
			ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, i).setup();
			started.add(ac);
			idle();
			return ac.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the services the app asked to start (the SIP service), as the system would. */
	@SuppressWarnings("unchecked")
	protected void runStartedServices() {
		Intent s;
		// Each call takes the next queued start, and the loop keeps polling until the queue is
		// empty. Starts queued by a service running here are therefore handled too.
		while ((s = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(s.getComponent().getClassName());
				Robolectric.buildService(c, s).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity `from` to start another one, and returns that intent. */
	protected Intent nextStarted(Activity from) {
		// A one-element array lets the lambda hand the intent it found back to this method.
		Intent[] next = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		destroy(false);
		return next[0];
	}

	/** As the system does: destroys the activities that finished (or all of them). */
	protected void destroy(boolean all) {
		// The list is copied because entries are removed during the loop.
		for (ActivityController<? extends Activity> ac : new ArrayList<>(started)) {
			if (all || ac.get().isFinishing()) {
				ac.pause().stop().destroy();
				started.remove(ac);
			}
		}
		idle();
	}

	@After
	public void closeApp() {
		destroy(true);
	}

	/** Waits for an app dialog (not the "Please wait..." one) newer than `seen`, and gives its shadow. */
	protected static ShadowAlertDialog dialogAfter(AlertDialog seen) {
		waitFor("a dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is excluded because it is itself an AlertDialog and would otherwise
			// count as the newer dialog.
			return d != null && d != seen && !(d instanceof ProgressDialog);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	protected static void idle() {
		// Advancing the main looper's clock by 50 ms runs posted tasks and any delayed ones due
		// within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper until cond holds; the app's AsyncTasks run on real threads. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		// The deadline is 20000 ms. The condition is checked before the deadline, so a condition
		// that first holds after the deadline still passes once.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				// The real sleep gives the app's background threads time to progress between
				// polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
