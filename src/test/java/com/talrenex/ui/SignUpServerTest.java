/*
 * Runs CreateNewAccount's ValidateSignature task with purchase JSON whose productId is a recharge
 * SKU, waits for the first dialog that is not the progress dialog, and checks its message. The
 * e-mail gets a nanoTime suffix so that each run sends an address not sent before.
 */
package com.talrenex.ui;

import static com.talrenex.StubWeb.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sign-up whose purchase is not the sign-up SKU is refused by the server (401) and the user told. */
@RunWith(RobolectricTestRunner.class)
public class SignUpServerTest {

	@Test
	public void aSignUpPayingForSomethingElseIsRefused() throws Exception {
		CreateNewAccount activity = Robolectric.setupActivity(CreateNewAccount.class);
		activity.new ValidateSignature(activity).execute("new" + System.nanoTime() + "@mail.example", "secret12",
				"signature", "{\"orderId\":\"1\",\"packageName\":\"com.talrenex\",\"productId\":\"net.telivo.mta.recharge10\","
						+ "\"purchaseTime\":1345678900000,\"purchaseState\":0,\"purchaseToken\":\"token\"}");
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so while the task runs the latest dialog is the
			// progress one; waiting past it reaches the result dialog.
			return d != null && !(d instanceof ProgressDialog);
		});
		assertEquals("UnAuthorized data found. Please make a valid purchase",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
