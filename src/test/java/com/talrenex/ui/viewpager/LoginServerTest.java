/*
 * Logs in through LoginFragment.checkLogin as an account with two PINs and checks what the login
 * leaves behind. In preferences, the customer id is set and no active PIN is stored. In the static
 * myAccountMap, it checks the PIN list, every inbound number, and the numbers belonging to each
 * PIN.
 */
package com.talrenex.ui.viewpager;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.talrenex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The login answer for an account with two PINs: "pins" comes as an array (LoginTest covers the one-PIN object). */
@RunWith(RobolectricTestRunner.class)
public class LoginServerTest {

	@After
	public void forgetTheAccount() {
		// myAccountMap is static and outlives the test, so it is emptied to keep this account out
		// of later tests.
		LoginFragment.myAccountMap.clear();
	}

	@Test
	public void anAccountWithTwoPinsGetsBothAndNoActivePin() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		LoginFragment login = new LoginFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, login).commit();
		// Running the pending transaction attaches the fragment before checkLogin, which is given
		// the activity's context through it.
		activity.getSupportFragmentManager().executePendingTransactions();
		// Emptied before the login as well, so entries left by earlier tests cannot pass the
		// asserts.
		LoginFragment.myAccountMap.clear();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);

		assertTrue(login.checkLogin("bob.ray@mail.example", "secret22", null));
		assertEquals(1002, pref.getInt(activity.getString(R.string.cust_id), 0));
		assertEquals(Arrays.asList("4412300021", "4412300022"), LoginFragment.myAccountMap.get("Pins"));
		assertEquals(Arrays.asList("15550100021", "15550100022", "15550100023"),
				LoginFragment.myAccountMap.get("InBoundNumbers"));
		// The second PIN owns two of the three inbound numbers.
		assertEquals(Arrays.asList("15550100022", "15550100023"),
				((Map<?, List<?>>) LoginFragment.myAccountMap.get("PINS_DIDS_MAP")).get("4412300022"));
		assertNull(pref.getString(activity.getString(R.string.pref_active_pin_key), null));
	}
}
