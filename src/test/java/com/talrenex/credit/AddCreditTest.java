/*
 * Drives the Add Credit tab of a SipHome built by LoggedIn.loggedIn. Balances are checked against
 * the pins.txt file that standInBalance reads, and purchases run through
 * InAppBillingStandIn.BuyActivity. A purchase click starts the billing activity;
 * purchaseScreenEnds builds it from the recorded intent and passes its result back to SipHome. The
 * app then posts, credits and consumes the purchase, or cancels it. Balances and billing support
 * arrive from other threads, so they are awaited with waitFor.
 */
package com.talrenex.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.talrenex.R;
import com.talrenex.billing.utils.InAppHelper;
import com.talrenex.ui.logs.CallLogDB;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Add Credit tab: balance, info popup, buying credit, pending recharges. */
public class AddCreditTest extends LoggedIn {

	@Test
	public void showsTheActivePinsBalanceAndTheInfoPopup() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		final ViewGroup credit = tab(ADD_CREDIT_TAB);
		final String expected = standInBalance("4412300011");
		// The tab must show exactly the balance text from the data file, so any difference in
		// formatting makes this wait fail.
		waitFor(() -> expected.equals(text(credit, R.id.curr_bal)));

		click(credit, R.id.addcredit_pop);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals(key(R.string.addcredtxt1), ((TextView) popup.findViewById(R.id.addcredit_header)).getText().toString());
		popup.findViewById(R.id.close_alert_btn).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void buyingWithoutAnActivePinShowsTheAppsMessage() throws Exception {
		// With two PINs and no active PIN stored, the buy buttons must refuse with a toast before
		// any billing flow starts.
		loggedIn(BOB, null, null); // two PINs, none chosen yet
		click(tab(ADD_CREDIT_TAB), R.id.my_cred_10);
		assertEquals("Should be active atleast one pin ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnpaidPurchaseIsCanceled() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		ViewGroup credit = tab(ADD_CREDIT_TAB);
		// Waiting for billing support first makes sure the click starts the purchase screen that
		// purchaseScreenEnds picks up.
		waitFor(InAppHelper::isBillingSupported);
		click(credit, R.id.my_cred_20);
		purchaseScreenEnds();
		assertEquals("Canceled Recharge", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPaidPurchaseIsPostedCreditedAndConsumed() throws Exception {
		loggedIn(BOB, "4412300021", "15550100021");
		final ViewGroup credit = tab(ADD_CREDIT_TAB);
		final String before = standInBalance("4412300021");
		waitFor(() -> before.equals(text(credit, R.id.curr_bal)) && InAppHelper.isBillingSupported());

		// Only the next purchase is paid, so the second buy at the end of this test is unpaid and
		// must be canceled.
		InAppBillingStandIn.payNextPurchase("test-signature");
		click(credit, R.id.my_cred_10);
		purchaseScreenEnds();
		// Example: if before were 12.50, adding TEN gives 22.50, because BigDecimal keeps the
		// larger scale of 2; toPlainString then yields plain text to compare with the screen.
		final String after = new BigDecimal(before).add(BigDecimal.TEN).toPlainString();
		waitFor(() -> after.equals(text(credit, R.id.curr_bal)));
		assertEquals(after, standInBalance("4412300021"));

		// consumed: the same credit can be bought again (the stand-in is unpaid now)
		click(credit, R.id.my_cred_10);
		purchaseScreenEnds();
		assertEquals("Canceled Recharge", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRechargeTheServerDidNotGetStaysPendingAndIsSentOnATabChange() throws Exception {
		loggedIn(BOB, "4412300022", "15550100022");
		final ViewGroup credit = tab(ADD_CREDIT_TAB);
		final String before = standInBalance("4412300022");
		waitFor(() -> before.equals(text(credit, R.id.curr_bal)) && InAppHelper.isBillingSupported());

		InAppBillingStandIn.payNextPurchase("test-signature");
		click(credit, R.id.my_cred_50);
		// the network drops while the purchase screen is in front
		controller.pause().stop();
		// The network is dropped while SipHome is stopped, so the app meets it when it resumes and
		// handles the purchase result.
		online(false);
		controller.restart().resume();
		purchaseScreenEnds();
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No network connection. Please Contact Support Team", shadowOf(alert).getMessage().toString());
		// The recharge the server never got is kept as one pending row in CallLogDB, and the
		// service's balance is unchanged.
		assertEquals(1, new CallLogDB(home).open().getPendingRechargeCount());
		assertEquals(before, standInBalance("4412300022"));

		online(true);
		// Any tab change sends pending recharges; tab 0 only triggers that. The Add Credit view
		// held in credit must still update once the send succeeds.
		tab(0);
		final String after = new BigDecimal(before).add(new BigDecimal(50)).toPlainString();
		waitFor(() -> after.equals(text(credit, R.id.curr_bal)));
		// Zero pending rows shows the recharge was sent and removed, not left waiting for another
		// tab change.
		assertEquals(0, new CallLogDB(home).open().getPendingRechargeCount());
	}

	@Test
	public void myPinsAreShownAgainAfterARecreationAndBackLeavesOneAddCreditScreen() throws Exception {
		loggedIn(ANN, "4412300011", "15550100011");
		click(tab(ADD_CREDIT_TAB), R.id.mypins);
		// recreate destroys and rebuilds SipHome, so home is re-read from the controller and the
		// tab's views are looked up again.
		controller.recreate();
		home = controller.get();
		idle();
		ViewGroup credit = tab(ADD_CREDIT_TAB);
		assertTrue(credit.findViewById(R.id.listview_pins) != null);
		home.onBackPressed();
		idle();
		// After back from My PINs the creditfrag frame must hold a single child; a second Add
		// Credit screen left behind by the recreation would make two.
		assertEquals(1, credit.getChildCount());
	}

	/** Google Play's purchase screen (the billing stand-in) runs and hands its result to SipHome. */
	void purchaseScreenEnds() throws Exception {
		// getNextStartedActivity takes the oldest start not yet consumed, so each purchase click
		// must be matched by exactly one call here.
		Intent screen = shadowOf(home.getApplication()).getNextStartedActivity();
		Activity buy = Robolectric.buildActivity(InAppBillingStandIn.BuyActivity.class, screen).create().get();
		// The result is read right after create, so BuyActivity must have set it by then; SipHome
		// receives it under request code 10001.
		shadowOf(home).callOnActivityResult(10001, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
		idle();
	}

	static String text(ViewGroup in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
