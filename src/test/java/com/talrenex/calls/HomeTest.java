/*
 * Drives SipHome through its tab host and view pager, the dialer header, the options menu,
 * sign-out and connectivity broadcasts. Each test calls startHome from CallsTest first and then
 * reads views from the home field. Balance, registration and service start-up answer
 * asynchronously, so the tests run the looper with idle or poll with waitFor. The network test
 * also takes over the serviceCtl field: it destroys the stopped SIP service and builds a new
 * UCServiceApi from the intent the receiver started. Later registration states therefore come from
 * that new instance. The class-level Config installs TargetSdkServiceIntents so the action-only
 * service intents are not refused.
 */
package com.talrenex.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TabHost;

import com.talrenex.R;
import com.talrenex.api.service.UCServiceApi;
import com.talrenex.ui.more.MyAccountFragment;
import com.talrenex.ui.more.SettingsFragment;
import com.talrenex.ui.viewpager.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** SipHome: its tabs and pager, the dialer's header, the options menu and network changes. */
@Config(shadows = TargetSdkServiceIntents.class)
public class HomeTest extends CallsTest {

	@Test
	public void tabsFollowThePagerAndTheDialerShowsBalanceStatusAndConnection() {
		startHome();
		TabHost tabs = home.findViewById(android.R.id.tabhost);
		ViewPager pager = home.findViewById(R.id.tabviewpager);
		int[] icons = { R.drawable.dialer, R.drawable.messages, R.drawable.add_credit, R.drawable.refer_friend,
				R.drawable.more };
		// Goes from the last tab down to the first. For each tab the pager must land on the same
		// index, and the tab indicator's R.id.icon must be created from the drawable at that index
		// of icons, so icons must list the drawables in tab order.
		for (int i = icons.length - 1; i >= 0; i--) {
			tabs.setCurrentTab(i);
			idle(50);
			assertEquals(i, pager.getCurrentItem());
			ImageView icon = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorAsView().findViewById(R.id.icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// Checks the other direction: moving the pager must move the tab host. The pager is then
		// set back to page 0, the dialer page, before its header views are read.
		pager.setCurrentItem(3);
		idle(100);
		assertEquals(3, tabs.getCurrentTab());
		pager.setCurrentItem(0);
		idle(100);

		// balance of Ann's PIN from the web-service stand-in, registration and connection
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The leading space is part of the expected text; the balance arrives over the
				// network, so this is polled rather than read after a single idle.
				return text(home, R.id.balance_text).equals(" Units: 12.50");
			}
		});
		// These are read only once the balance has arrived, by which time registration must
		// already show Online over Wi-Fi.
		assertEquals(" Online", text(home, R.id.call_type));
		assertEquals("WiFi", text(home, R.id.signal));
	}

	@Test
	public void menuOpensAccountAndSettingsInTheMoreTab() {
		startHome();
		// The menu is filled by calling onCreateOptionsMenu directly on a RoboMenu, so the titles
		// checked are exactly those the activity adds.
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("My Account", menu.findItem(R.id.myacc).getTitle().toString());
		assertEquals("Settings", menu.findItem(R.id.myacc_settings).getTitle().toString());
		assertEquals("Sign Out", menu.findItem(R.id.acc_signout).getTitle().toString());

		TabHost tabs = home.findViewById(android.R.id.tabhost);
		ViewPager pager = home.findViewById(R.id.tabviewpager);
		// clickMenuItem goes through the activity's onOptionsItemSelected. My Account must switch
		// both the tab host and the pager to the More tab (index 4) and put a MyAccountFragment
		// into the R.id.myaccount container.
		shadowOf(home).clickMenuItem(R.id.myacc);
		idle(200);
		assertEquals(4, tabs.getCurrentTab());
		assertEquals(4, pager.getCurrentItem());
		Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.myaccount);
		assertTrue(shown instanceof MyAccountFragment);

		// Tab 0 is selected first so that Settings has to switch to the More tab itself rather
		// than pass because More was still current; the same container must then hold a
		// SettingsFragment.
		tabs.setCurrentTab(0);
		shadowOf(home).clickMenuItem(R.id.myacc_settings);
		idle(200);
		assertEquals(4, pager.getCurrentItem());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.myaccount) instanceof SettingsFragment);
	}

	@Test
	public void signOutEndsSipClearsTheLoginAndShowsTheLoginScreen() {
		startHome();
		// Sign-out finishes SipHome asynchronously, so the test polls isFinishing before checking
		// the login screen, the cleared preferences and the self-stopped service.
		shadowOf(home).clickMenuItem(R.id.acc_signout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.isFinishing();
			}
		});
		assertNotNull(started(LoginActivity.class));
		assertFalse(prefs.contains("PREF_LOGIN_FLAG_KEY"));
		assertFalse(prefs.contains("PREF_MY_ACCOUNT_DATA_KEY"));
		// The default of true makes a missing key fail too, so sign-out must write false and not
		// merely remove PREF_IS_LOGGED_IN.
		assertFalse("SIP logged out", prefs.getBoolean("PREF_IS_LOGGED_IN", true));
		assertTrue(shadowOf(serviceCtl.get()).isStoppedBySelf());
	}

	@Test
	public void losingTheNetworkShowsOfflineAndGettingItBackRegistersAgain() {
		startHome();
		network(false);
		// The broadcast is sent by hand after network(false), so the receiver sees a loss of
		// connectivity that matches what ConnectivityManager now reports.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		idle(300);
		assertEquals(" Offline", text(home, R.id.call_type));
		assertEquals("", text(home, R.id.signal));
		// the receiver stops the SIP service by its action, and Android destroys it
		assertNotNull(shadowOf(app).getNextStoppedService());
		// Destroying the old instance here leaves only the rebuilt UCServiceApi below to report
		// registration.
		serviceCtl.destroy();

		network(true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The reconnect broadcast carries the active NetworkInfo that network(true) set up.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo()));
		idle(100);
		// The started service is only recorded, so the test builds UCServiceApi from the exact
		// intent the receiver sent and stores it in serviceCtl; the Online state polled below then
		// comes from that instance.
		Intent start = shadowOf(app).getNextStartedService();
		assertNotNull("the receiver starts the SIP service", start);
		serviceCtl = Robolectric.buildService(UCServiceApi.class, start).create().startCommand(0, 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.call_type).equals(" Online");
			}
		});
		assertEquals("WiFi", text(home, R.id.signal));
	}
}
