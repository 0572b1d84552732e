/*
 * Checks the billing helper that SipHome.startSetUpInAppHelper stores in SipHome.mHelper: setup
 * must report billing supported, a purchase must come back through handleActivityResult, and a
 * paid purchase must be consumable so the same SKU can be bought again. purchase() replays what
 * the app does around the purchase screen, so each test reads the listener's result and purchase
 * directly.
 */
package com.talrenex.billing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.talrenex.ui.SipHome;

/** Billing through the helper SipHome.startSetUpInAppHelper makes, against the Google Play stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InAppHelperTest {
	/**
	 * The SKU every purchase here asks for; consuming it is what lets the second test buy it
	 * again.
	 */
	static final String SKU = "net.telivo.mta.recharge10";
	Application app;
	Activity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// binds the stand-in declared in the manifest (robolectric.bindRealServices, set in pom.xml)
		SipHome.startSetUpInAppHelper(app);
		// Delivers the billing service connection queued on the main looper before any test uses
		// mHelper.
		shadowOf(Looper.getMainLooper()).idle();
		// launchPurchaseFlow needs a started Activity to launch the purchase screen from.
		activity = Robolectric.setupActivity(Activity.class);
	}

	@Test
	public void setupSucceedsAndUnpaidPurchaseIsCancelled() {
		assertTrue(InAppHelper.isBillingSupported());
		Object[] r = purchase();
		// With nothing paid, the listener receives response -1005 and no purchase.
		assertEquals(-1005, ((InAppResult) r[0]).getResponse());
		assertNull(r[1]);
	}

	@Test
	public void purchasePaidByTheTestIsReturnedThenConsumed() throws Exception {
		// Makes the next purchase screen end paid, signed with this signature.
		InAppBillingStandIn.payNextPurchase("test-signature");
		Object[] r = purchase();
		PurchaseItem p = (PurchaseItem) r[1];
		assertEquals(0, ((InAppResult) r[0]).getResponse());
		assertEquals(SKU, p.getSku());
		assertEquals("test-signature", p.getSignature());

		final InAppResult[] consumed = new InAppResult[1];
		SipHome.mHelper.consumeAsync(p, (purchase, result) -> consumed[0] = result);
		// The consume finishes off the main thread and answers through the main looper, so the
		// loop sleeps and idles for up to about 2 s; if the listener never fires, consumed[0]
		// stays null and the assertion throws NullPointerException.
		for (int i = 0; i < 200 && consumed[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, consumed[0].getResponse());
		// consumed, so the SKU can be bought again: the next screen is unpaid
		assertEquals(-1005, ((InAppResult) purchase()[0]).getResponse());
	}

	// Launches the flow, lets the stand-in's purchase screen end, and passes its result back
	// the way SipHome.onActivityResult does.
	Object[] purchase() {
		final Object[] r = new Object[2];
		// Request code 10001 must be passed unchanged to handleActivityResult below for the helper
		// to accept the result for this flow.
		SipHome.mHelper.launchPurchaseFlow(activity, SKU, 10001, (result, purchase) -> {
			r[0] = result;
			r[1] = purchase;
		});
		Intent screen = shadowOf(app).getNextStartedActivity();
		// Creating the purchase screen from the started intent lets it set its result; the code
		// and intent are then read from its shadow.
		Activity buy = Robolectric.buildActivity(InAppBillingStandIn.BuyActivity.class, screen).create().get();
		SipHome.mHelper.handleActivityResult(10001, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
		return r;
	}
}
