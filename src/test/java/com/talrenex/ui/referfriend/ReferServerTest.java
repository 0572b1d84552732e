package com.talrenex.ui.referfriend;

import static com.talrenex.StubWeb.await;
import static com.talrenex.StubWeb.data;

import android.preference.PreferenceManager;

import com.talrenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Referrals reach the stand-in web service, which records them (the app never reads the answer). */
@RunWith(RobolectricTestRunner.class)
public class ReferServerTest {

	@Test
	public void sendEmailRecordsTheReferralForTheCustomer() throws Exception {
		// commit() writes synchronously, so the id is stored before the activity starts and
		// sendEmail runs.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(RuntimeEnvironment.getApplication().getString(R.string.cust_id), 1002).commit();
		RecommendActivity activity = Robolectric.setupActivity(RecommendActivity.class);
		activity.sendEmail("carol@mail.example,dan@mail.example");
		await(() -> data("referrals.txt").contains("1002\t[\"carol@mail.example\",\"dan@mail.example\"]"));
	}
}
