/*
 * Hosts the pre-login screens: a pager with four pages (login, call rates, SMS rates and a
 * calling-card page) driven by an icon indicator. onCreate starts the background service, resets
 * the shared static rate lists and builds the pager. When the stored login flag is false, or the
 * account map is non-null and empty, it also fetches call and SMS rates over HTTP with two
 * AsyncTasks. Each task downloads a JSON array on a worker thread. On the UI thread it then
 * rebuilds its static list with a leading free entry and pushes the list to the matching rates
 * fragment through that fragment's static updateView. onResume forwards a logged-in user to
 * SipHome, and onDestroy clears the shared lists.
 */
package com.talrenex.ui.viewpager;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.talrenex.R;
import com.talrenex.api.service.UCServiceApi;
import com.talrenex.model.CountryRates;
import com.talrenex.ui.MTAApp;
import com.talrenex.ui.SipHome;
import com.talrenex.utils.Log;
import com.talrenex.utils.MTAConstants;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.seldevan.mta.api.SipApi;
import net.seldevan.mta.utils.SipDBHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {

	private static final String TAG = "LoginActivity";
	private List<Fragment> fragments;
	private MyPageAdapter pageAdapter;
	private PageIndicator mIndicator;
	private SharedPreferences mPref;
	/**
	 * Static so the rate fragments and tasks share them; onCreate assigns fresh lists and
	 * onDestroy clears them.
	 */
	public static List<CountryRates> callRates, smsRates;
	private SipApi api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		startSipService();
		// Created before the tasks are started, since both tasks clear and refill these lists.
		callRates = new ArrayList<CountryRates>();
		smsRates = new ArrayList<CountryRates>();
		setContentView(R.layout.simple_icons);
		fragments = getFragments();
		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pageAdapter);
		mIndicator = (IconPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);

		// Holds the login flag and the first-launch marker; onResume also reads mPref, so it must
		// be set here.
		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		boolean isLoggedIn = mPref.getBoolean("PREF_LOGIN_FLAG_KEY",
				false);
		// Rates are fetched only in the else branch. Example: flag true and map null takes the
		// first branch with no fetch, while flag true and an empty map fetches. With limit 4, all
		// four pages stay instantiated alongside the current one.
		if (isLoggedIn
				&& (LoginFragment.myAccountMap == null || LoginFragment.myAccountMap
						.size() != 0)) {
			pager.setOffscreenPageLimit(1);
		} else {
			GetCallRatesAsyncTask callrates = new GetCallRatesAsyncTask();
			callrates.execute();
			GetSmsRatesAsyncTask smsrates = new GetSmsRatesAsyncTask();
			smsrates.execute();
			pager.setOffscreenPageLimit(4);
		}

		// The flag is committed synchronously before the database is seeded, so the dummy user
		// preferences are inserted only on the first launch.
		boolean alreadyLaunched = mPref.getBoolean("ALREADY_LAUNCHED", false);
		if (!alreadyLaunched) {
			mPref.edit().putBoolean("ALREADY_LAUNCHED", true).commit();

			SipDBHelper.getInstance(MTAApp.getInstance())
					.insertDummyValuesInUserPreferences(getApplicationContext());
			SipDBHelper.getInstance(MTAApp.getInstance()).closeDb();
		}
	}

	private void startSipService() {
		Intent i = new Intent(this, UCServiceApi.class);
		startService(i);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume. Once the flag is true, the user is sent to SipHome and this
		// activity finishes, so Back does not return here.
		boolean isLoggedIn = mPref.getBoolean("PREF_LOGIN_FLAG_KEY",
				false);

		if (isLoggedIn) {
			Intent intent = new Intent(LoginActivity.this, SipHome.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * List order is the pager order: 0 login, 1 call rates, 2 SMS rates, 3 calling card. Each page
	 * is created through its no-argument constructor with no arguments bundle.
	 */
	private List<Fragment> getFragments() {
		List<Fragment> fList = new Vector<Fragment>();
		fList.add(Fragment.instantiate(this,
				LoginFragment.class.getName()));
		fList.add(Fragment.instantiate(this,
				PreloginRatesFragment.class.getName()));

		fList.add(Fragment.instantiate(this,
				PreloginSmsRatesFragment.class.getName()));
		fList.add(Fragment.instantiate(this,
				PreCallingCardAccessFragment.class.getName()));

		return fList;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (api != null) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancelAll();

			Intent i = new Intent(this, UCServiceApi.class);
			stopService(i);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		android.util.Log.i(TAG, "login screen Ondestroy...");

		// The static lists outlive the activity, so besides releasing the dialog background they
		// are emptied here.
		MTAApp app = (MTAApp) getApplication();
		app.unloadBackground(MTAConstants.DIALOG_SCREEN_BG);

		if (callRates != null) {
			callRates.clear();
		}

		if (smsRates != null) {
			smsRates.clear();
		}
		if (fragments != null) {
			fragments.clear();
		}

		System.gc();
	}

	/*
	 * call rate async task
	 */

	public class GetCallRatesAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Runs on a worker thread. It returns the body only for HTTP 200; any other status or any
		 * exception yields null.
		 */
		@Override
		protected String doInBackground(String... params) {

			String responseString = null;
			callRates.clear();
			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet(
						"https://rest.service.example/account/callrates");
				HttpResponse response = httpclient.execute(request);
				int responceCode = response.getStatusLine().getStatusCode();
				Log.i(TAG, " rates response code:" + responceCode);
				if (responceCode == 200) {
					responseString = EntityUtils
							.toString(response.getEntity());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs on the UI thread, and a null result leaves callRates empty and the fragment
		 * untouched. Example: a two-element array gives three entries, the FREE row first and then
		 * one per element. Rate goes through toString, so numeric and string values both work.
		 */
		@Override
		protected void onPostExecute(String json) {
			if (json != null) {
				JSONArray list;
				try {
					list = new JSONArray(json);
					Log.i(TAG, "Json call response size: " + list.length());
					callRates.add(new CountryRates("Calls to other MyTravelApps",
							"FREE"));
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = (JSONObject) list.get(i);
						callRates.add(new CountryRates(item
								.getString("destination"), item.get("rate")
								.toString()));
					}
					android.util.Log.i(TAG, "call rate size: "
							+ callRates.size());
					PreloginRatesFragment.updateView(callRates);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/*
	 * SMS rate async task
	 */

	public class GetSmsRatesAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Same flow as the call-rate task, against the SMS endpoint and filling smsRates.
		 */
		@Override
		protected String doInBackground(String... params) {

			String responseString = null;
			smsRates.clear();
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet("https://rest.service.example/account/smsrates");
				HttpResponse response = httpclient.execute(request);

				int responceCode = response.getStatusLine().getStatusCode();
				Log.i(TAG, " rates response code:" + responceCode);
				if (responceCode == 200) {
					responseString = EntityUtils
							.toString(response.getEntity());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Adds the FREE row first and then one row per array element before handing smsRates to
		 * PreloginSmsRatesFragment. A JSON error aborts before updateView.
		 */
		@Override
		protected void onPostExecute(String json) {
			if (json != null) {
				JSONArray list;
				try {
					list = new JSONArray(json);
					Log.i(TAG, "Json sms response size: " + list.length());
					smsRates.add(new CountryRates("SMS to other MyTravelApps",
							"FREE"));
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = (JSONObject) list.get(i);
						smsRates.add(new CountryRates(item
								.getString("destination"), item.get("rate")
								.toString()));
					}
					android.util
							.Log.i(TAG, "sms rate size: " + smsRates.size());
					PreloginSmsRatesFragment.updateView(smsRates);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
