/*
 * Tests the login page by launching the app, filling the three login fields through signIn, and
 * checking where control goes next. Successful logins must start SipHome and finish the login
 * activity. They must also write the login flag, the active PIN and the SIP user name and password
 * to the default preferences, and fill the static LoginFragment.myAccountMap. Failed or incomplete
 * logins must instead show a dialog or field errors and start nothing. Help popups and the
 * forgot-password dialog are driven through their buttons.
 */
package com.talrenex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.ContactsContract;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.messages.TestContactsProvider;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.logs.EmailsDB;
import com.talrenex.ui.viewpager.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The login page: sign in by email or PIN against the web-service stand-in, errors, help, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StartedApp {

	/**
	 * The account's credentials plus the PIN and DID that a login must produce. A PIN-only login
	 * registers with the PIN's last four digits, so 4412300011 gives "0011".
	 */
	static final String EMAIL = "ann.lee@mail.example", PASSWORD = "secret11", PIN = "4412300011", DID = "15550100011";

	/**
	 * Each call launches a new login activity. An empty string leaves its field empty, and the
	 * sign-in button is always clicked.
	 */
	Activity signIn(String email, String password, String pin) {
		Activity a = launch();
		text(a, R.id.EmailId).setText(email);
		text(a, R.id.pwd).setText(password);
		text(a, R.id.pin_edit_text).setText(pin);
		a.findViewById(R.id.sign_in_btn).performClick();
		return a;
	}

	static EditText text(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	@Test
	public void emailAndPasswordReachSipHomeAndRegisterSip() {
		// The contacts provider is registered before signing in, so the login's background thread
		// finds Carl's email to copy.
		TestContactsProvider contacts = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
		String carl = String.valueOf(contacts.addContact("Carl Day", null, "carl.day@mail.example"));
		Activity a = signIn(EMAIL, PASSWORD, "");
		// nextStarted also destroys the finished login activity, yet isFinishing stays true
		// afterwards.
		assertEquals(SipHome.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertTrue(prefs.getBoolean("PREF_LOGIN_FLAG_KEY", false));
		assertEquals(PIN, prefs.getString(a.getString(R.string.pref_active_pin_key), null));
		assertEquals("Ann", LoginFragment.myAccountMap.get("FirstName"));
		// SipApi registered the first DID of the PIN with the account's password
		assertEquals(DID, prefs.getString("PREF_USER_NAME", null));
		assertEquals(PASSWORD, prefs.getString("PREF_USER_PWD", null));
		// the login's own thread copies the contacts' emails, after the login screen has finished
		EmailsDB emails = new EmailsDB(app).open();
		// The emails are looked up by the contact id that addContact returned.
		waitFor("the contact emails", () -> emails.getEmails(carl).getCount() == 1);
		emails.close();
	}

	@Test
	public void pinOnlyReachesSipHomeAndRegistersWithLastFourDigits() {
		Activity a = signIn("", "", PIN);
		assertEquals(SipHome.class.getName(), nextStarted(a).getComponent().getClassName());
		// A PIN-only login stores the PIN plus "@pinlogin.example" as its login user name.
		assertEquals(PIN + "@pinlogin.example", prefs.getString(a.getString(R.string.pref_login_username_key), null));
		assertEquals(DID, prefs.getString("PREF_USER_NAME", null));
		assertEquals("0011", prefs.getString("PREF_USER_PWD", null));
	}

	@Test
	public void aDeviceWithoutWifiSignsInOnMobileData() {
		// Removing the Wi-Fi network info leaves the device with mobile data only.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		Activity a = signIn(EMAIL, PASSWORD, "");
		assertEquals(SipHome.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsFailureDialog() {
		Activity a = signIn(EMAIL, "wrong99", "");
		// Passing null accepts any non-progress dialog as the failure dialog.
		ShadowAlertDialog d = dialogAfter(null);
		assertEquals(a.getString(R.string.errortext), d.getTitle().toString());
		assertEquals(a.getString(R.string.logintext), d.getMessage().toString());
		// contains() is checked rather than the value, so a failed login must not write the flag
		// at all.
		assertFalse(prefs.contains("PREF_LOGIN_FLAG_KEY"));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsShowFieldErrors() {
		// All fields empty stops at the email error only. The password error appears only after a
		// second click with the email filled, so the checks run one at a time.
		Activity a = signIn("", "", "");
		assertEquals(a.getString(R.string.username_required), text(a, R.id.EmailId).getError().toString());
		text(a, R.id.EmailId).setText(EMAIL);
		a.findViewById(R.id.sign_in_btn).performClick();
		assertEquals(a.getString(R.string.pwd_required), text(a, R.id.pwd).getError().toString());
		idle();
		// After idling, no alert exists, so a validation failure never starts a server request.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rememberedLoginPrefillsFields() {
		Activity a = signIn(EMAIL, PASSWORD, "");
		// This finishes the login and destroys the login activity before the relaunch.
		nextStarted(a);
		// sign-out (SipHome's menu) drops these; the remembered login stays
		prefs.edit().remove("PREF_LOGIN_FLAG_KEY").remove("PREF_MY_ACCOUNT_DATA_KEY").commit();
		LoginFragment.myAccountMap.clear();
		Activity again = launch();
		assertEquals(EMAIL, text(again, R.id.EmailId).getText().toString());
		assertEquals(PASSWORD, text(again, R.id.pwd).getText().toString());
		// with "remember login" off for the PIN, the password is not filled in
		prefs.edit().putString(PIN, "[true,true,true,false]").commit();
		Activity third = launch();
		assertEquals("", text(third, R.id.pwd).getText().toString());
		// The first sign-in set the active PIN, yet after this launch the preference is gone.
		assertEquals(null, prefs.getString(a.getString(R.string.pref_active_pin_key), null));
	}

	@Test
	public void forgotPasswordForKnownAndUnknownEmail() {
		Activity a = launch();
		assertEquals("We have sent password to your email address.", forgotPassword(a, EMAIL));
		assertEquals("This email address is not registered with MytravelApp.", forgotPassword(a, "nobody@mail.example"));
	}

	/**
	 * The forgot dialog's edit text is prefilled from the email field. After the positive button,
	 * dialogAfter(ask) waits for a newer dialog holding the server's answer.
	 */
	String forgotPassword(Activity a, String email) {
		text(a, R.id.EmailId).setText(email);
		a.findViewById(R.id.forgot_pwd_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(email, ((EditText) shadowOf(ask).getView()).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialogAfter(ask).getMessage().toString();
	}

	@Test
	public void fieldHelpPopupsOpenAndClose() {
		Activity a = launch();
		// Each row holds the help button, the text view inside its popup, and the text that view
		// must show.
		int[][] popups = { { R.id.email_pop, R.id.email_text1, R.string.emailtext1 },
				{ R.id.pwd_pop, R.id.pwd_text1, R.string.pwdtxt1 }, { R.id.pin_pop, R.id.pin_text1, R.string.pintxt1 } };
		Dialog last = null;
		for (int[] p : popups) {
			a.findViewById(p[0]).performClick();
			Dialog help = ShadowDialog.getLatestDialog();
			// assertNotSame makes sure each click opened a new dialog rather than finding the
			// previous one again.
			assertNotSame(last, help);
			assertTrue(help.isShowing());
			assertEquals(a.getString(p[2]), ((TextView) help.findViewById(p[1])).getText().toString());
			help.findViewById(R.id.close_alert_btn).performClick();
			assertFalse(help.isShowing());
			last = help;
		}
	}
}
