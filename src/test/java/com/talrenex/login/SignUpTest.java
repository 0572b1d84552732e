/*
 * Tests the sign-up screen reached from the login page. openSignUp opens it and declines the
 * offered email, then fill types the three fields, accepts the terms and presses sign up. Emails
 * built from System.nanoTime are new to the server, so its taken-email check passes. After a
 * passing check the app starts a purchase, and playPurchaseScreen runs that screen and returns its
 * result. Whether the purchase was paid decides between a cancel toast and a logged-in SipHome.
 */
package com.talrenex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.vending.billing.InAppBillingStandIn;
import com.talrenex.R;
import com.talrenex.ui.CreateNewAccount;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.TermsAndConditions;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating an account from the login page: field checks, a taken email, the purchase (the app's billing
 * reaches the Google Play stand-in declared in the manifest), terms.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends StartedApp {

	Activity openSignUp() {
		Activity login = launch();
		// The getstarted button on the login page must start CreateNewAccount.
		login.findViewById(R.id.getstarted).performClick();
		Intent i = nextStarted(login);
		assertEquals(CreateNewAccount.class.getName(), i.getComponent().getClassName());
		Activity a = start(i);
		// the app first offers the Google account's email; no
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.email_confirm_text), shadowOf(offer).getMessage().toString());
		// The negative button declines the offered email.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return a;
	}

	/** Types into the fields in order (the last one typed keeps the focus), accepts the terms, signs up. */
	static void fill(Activity a, String email, String pwd, String confirm) {
		int[] ids = { R.id.email_adress, R.id.signup_Password, R.id.confirm_password };
		String[] texts = { email, pwd, confirm };
		for (int f = 0; f < 3; f++) {
			EditText field = (EditText) a.findViewById(ids[f]);
			// Only non-empty fields take focus. For example, fill(a, "x", "abc", "") leaves the
			// focus on the password field.
			if (texts[f].length() > 0)
				field.requestFocus();
			field.setText(texts[f]);
		}
		((CheckBox) a.findViewById(R.id.checkTerms)).setChecked(true);
		a.findViewById(R.id.btnSignUp).performClick();
	}

	static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	@Test
	public void fieldChecks() {
		Activity a = openSignUp();
		// Each call shows the first failing check: an empty email, then the short password "abc",
		// then a mismatched confirmation.
		fill(a, "", "", "");
		assertEquals(a.getString(R.string.email_addr_required), error(a, R.id.email_adress));
		fill(a, "new.user@mail.example", "abc", "");
		assertEquals(a.getString(R.string.password_required_min), error(a, R.id.signup_Password));
		fill(a, "new.user@mail.example", "secret12", "secret13");
		assertEquals(a.getString(R.string.password_mismatch), error(a, R.id.confirm_password));
	}

	@Test
	public void takenEmailShowsFieldError() {
		Activity a = openSignUp();
		fill(a, "ann.lee@mail.example", "secret12", "secret12");
		// The taken-email check runs in the background, so the test waits for the field error to
		// appear.
		waitFor("the email check", () -> a.getString(R.string.email_exist).equals(error(a, R.id.email_adress)));
	}

	@Test
	public void emailCheckThatCannotConnectStartsNoPurchase() {
		Activity a = openSignUp();
		// The shared default factory's verifier is replaced by one that always throws, so every
		// HTTPS connection made through it fails. The finally block restores it for the tests that
		// follow.
		SSLSocketFactory https = SSLSocketFactory.getSocketFactory();
		X509HostnameVerifier verifier = https.getHostnameVerifier();
		// the connection fails, as on a network error
		https.setHostnameVerifier(new AbstractVerifier() {
			public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
				throw new SSLException("connection failed");
			}
		});
		try {
			fill(a, "new" + System.nanoTime() + "@mail.example", "secret12", "secret12");
			// The progress bar goes GONE when the email check has ended.
			waitFor("the email check", () -> a.findViewById(R.id.email_progressbar).getVisibility() == View.GONE);
		} finally {
			https.setHostnameVerifier(verifier);
		}
		// Idling first lets any late start take place before the test checks that no purchase was
		// launched.
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void unpaidPurchaseCancelsSignUp() {
		Activity a = openSignUp();
		fill(a, "new" + System.nanoTime() + "@mail.example", "secret12", "secret12");
		playPurchaseScreen(a);
		// Without payNextPurchase, the purchase screen's result cancels the sign-up.
		waitFor("the toast", () -> "canceled SignUp".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void paidPurchaseSignsUpAndLogsIn() {
		Activity a = openSignUp();
		String email = "new" + System.nanoTime() + "@mail.example";
		// This is set before fill, so the purchase that the sign-up starts is the one paid.
		InAppBillingStandIn.payNextPurchase("test-signature");
		fill(a, email, "secret12", "secret12");
		playPurchaseScreen(a);
		assertEquals(SipHome.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals(email, prefs.getString(a.getString(R.string.pref_last_login_user), null));
		assertTrue(prefs.getBoolean("PREF_LOGIN_FLAG_KEY", false));
		// The new account's map holds exactly one PIN.
		assertEquals(1, ((java.util.List<?>) CreateNewAccount.myAccountMap.get("Pins")).size());
	}

	/** Google Play's purchase screen: runs what the app launched and hands its result back. */
	void playPurchaseScreen(Activity a) {
		Intent buy = nextStarted(a);
		Activity screen = start(buy);
		assertTrue(screen.isFinishing());
		// The screen's result code and intent are handed back under request code 10001, as
		// onActivityResult would receive them.
		shadowOf(a).callOnActivityResult(10001, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void termsAndConditionsOpensItsPage() {
		Activity a = openSignUp();
		a.findViewById(R.id.btn_terms_conditions).performClick();
		Intent terms = nextStarted(a);
		assertEquals(TermsAndConditions.class.getName(), terms.getComponent().getClassName());
		WebView page = (WebView) start(terms).findViewById(R.id.webView_layout);
		assertEquals("https://rest.service.example/terms.html", shadowOf(page).getLastLoadedUrl());
	}
}
