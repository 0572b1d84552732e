/*
 * Shows the user's PINs in a list, refreshes their balances over HTTP, and lets a long-press menu
 * make one PIN the active one in the default SharedPreferences. onCreateView first records whether
 * Wi-Fi or mobile data is up, then builds the MyPinsList adapter; the adapter's constructor reads
 * the PIN list from LoginFragment.myAccountMap and starts the balance fetch only when one of those
 * links was found. Activating a PIN writes its balance, the caller ID of its first DID and a small
 * JSON array into one shared editor, and may log the SIP API in again. Background images are
 * scaled to the device's memory class once layout gives real sizes, and their callbacks are
 * cleared when the view is destroyed.
 */
package com.talrenex.ui.addcredit;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrenex.R;
import com.talrenex.model.MyPins;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.viewpager.LoginFragment;
import com.talrenex.utils.MTAUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.seldevan.mta.api.SipApi;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

@SuppressLint("NewApi")
public class MyPinsFragment extends Fragment {

	/**
	 * Both preference fields are set in onCreateView; the editor is shared by the UI thread and
	 * the balance thread, and each path commits its own edits.
	 */
	private SharedPreferences mPref;
	private SharedPreferences.Editor editor;
	private Button back;
	/**
	 * Holds "WiFi", "3G" or stays empty when neither link is up; setSelectedPinAsActive and the
	 * adapter constructor branch on it without regard to case.
	 */
	private String currentConnection = "";

	private MyPinsList myPinsAdapter;
	private ListView listView;
	/**
	 * Filled by getListOfMyPINs and backs the adapter; the balance task sets balances on these
	 * same objects in place.
	 */
	private List<MyPins> mList;
	private List<String> listOfPins;
	/**
	 * Also overwritten by the adapter's getView for each row drawn, so setSelectedPinAsActive
	 * reads it fresh from the list before using it.
	 */
	private MyPins myPINsClass;
	private LinearLayout bg;
	private static final String TAG = "MyPinsActivity";
	private View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// With no parent container the fragment shows no view, and none of the setup below runs.
		if (container == null) {
			return null;
		} else {
			v = inflater.inflate(R.layout.mypins, container, false);

			ConnectivityManager conMan = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// Wi-Fi wins when both are up; either is null on a device without that radio.
			if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
				currentConnection = "WiFi";

			} else if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
					&& conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
				currentConnection = "3G";

			} else {
				// Neither link is up, so currentConnection stays empty and the user is offered the
				// Wi-Fi settings screen.
				enableWifiSettings();
			}
			mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			editor = mPref.edit();

			// The list and mPref must exist and currentConnection must be known before the adapter
			// is built, because its constructor clears mList, fills it and reads both.
			mList = new ArrayList<MyPins>();
			myPinsAdapter = new MyPinsList(getActivity());
			listView = (ListView) v.findViewById(R.id.listview_pins);
			listView.setAdapter(myPinsAdapter);
			back = (Button) v.findViewById(R.id.pinsbackbtn);

			registerForContextMenu(listView);

			bg = (LinearLayout) v.findViewById(R.id.mypinsview);
			ViewTreeObserver vto = bg.getViewTreeObserver();
			// Width and height are zero until the first layout pass, so image scaling waits for
			// this callback.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// removeOnGlobalLayoutListener exists from API 16; older releases only have
					// the earlier name. Removing it first makes the scaling run once, not on every
					// relayout.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

						bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {

						bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

					Log.i(TAG, "screen w:" + bg.getWidth() + " screen h:" + bg.getHeight());

					setMyPinsDrawables(v);
				}
			});

			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			return v;
		}
	}

	/**
	 * Called from the context menu with the adapter position of the long-pressed row.
	 */
	private void setSelectedPinAsActive(int position) {
		myPINsClass = (MyPins) listView.getItemAtPosition(position);

		Log.i(TAG, " myPINsClass.getPin(): " + myPINsClass.getPin() + "=="
		 +	mPref.getString(getString(R.string.pref_active_pin_key), 
					"Not Active"));
		// A PIN that is already active only raises a toast; no preference is written.
		if (myPINsClass.getPin().equals(mPref.getString(
				getString(R.string.pref_active_pin_key), ""))) {
			Toast.makeText(getActivity(),
					getString(R.string.already_active_pin), Toast.LENGTH_LONG)
					.show();
			Log.i(TAG, "--- Toast msg: This Pin is alredy in use");

		} else {

			editor.putString(getString(R.string.pref_active_pin_key),
					myPINsClass.getPin());

			// The online branch stores the PIN's balance; offline, an empty balance is stored
			// instead.
			if (currentConnection.equalsIgnoreCase("WIFI") || currentConnection.equalsIgnoreCase("3G")) {
				// A balance already fetched by the task is reused; otherwise a single request runs
				// on its own thread, and only a 200 reply stores a value.
				if (myPINsClass.getBalance() != null) {
					SipHome.setCurBalance(myPINsClass.getBalance());

				} else
					balanceRequest(myPINsClass.getPin());

				// This may store null when the balance is still unknown; SharedPreferences treats
				// a null string as removing the key, and the request thread writes the value
				// later.
				editor.putString(
						getString(R.string.pref_active_pin_balance),
						myPINsClass.getBalance());
			} else {
				editor.putString(getString(R.string.pref_active_pin_balance), "");
			}
			// Maps each PIN to its DID list; a PIN with no entry, or an empty list, leaves
			// username and caller ID unchanged.
			Map<String, List<String>> pinsDidMap = (Map<String, List<String>>) LoginFragment.myAccountMap
					.get("PINS_DIDS_MAP");
			List<String> dids = pinsDidMap.get(myPINsClass.getPin());
			Log.i(TAG, "dids----->" + dids);
			// Only the first DID is used; for a list ["111", "222"], "111" becomes both the
			// username and the caller ID.
			if (dids != null && dids.size() > 0) {
				String did = dids.get(0);
				Log.i(TAG, "dids----->did:" + did);
				editor.putString(getString(R.string.pref_username_key), did);
				editor.putString(getString(R.string.pref_mycaller_id_key), did);
				updateMycallerId(did);
			}
			// A fixed four-value array saved under the PIN itself as the preference key.
			JSONArray j = new JSONArray();
			j.put(true);
			j.put(false);
			j.put(false);
			j.put(true);

			editor.putString(myPINsClass.getPin(), j.toString());
			// One commit writes every edit made above at once.
			editor.commit();
		}
	}

	/**
	 * The caller ID becomes the login name only if it holds at least one digit: "4471234" is
	 * passed on, while "abc" leaves the name null. Login is skipped when there is no SipApi
	 * instance or no saved password.
	 */
	public void updateMycallerId(String myCallerId) {
		String userName = null;
		if (myCallerId.matches(".*\\d.*")) {
			userName = myCallerId;
		}
		SipApi api = SipApi.getInstance();
		String pwd = mPref.getString(getString(R.string.pref_passwd_key), null);
		if (api != null && pwd != null) {
			api.login(userName, pwd);
		}

	}

	/**
	 * The request runs on a plain thread. Only a 200 reply updates the balance, and the whole body
	 * is used as the balance text. Other codes and exceptions leave the old value. The preference
	 * key is read here, since the thread may end after this screen is closed.
	 */
	public void balanceRequest(final String pin) {
		final String balanceKey = getString(R.string.pref_active_pin_balance);

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet request = new HttpGet("https://api.example/talrenex/account/balance?pin="
							+ pin);

					HttpResponse response = httpclient.execute(request);


					int responceCode = response.getStatusLine().getStatusCode();
					if (responceCode == 200) {
						String responseString = EntityUtils.toString(response
								.getEntity());
						SipHome.setCurBalance(responseString);

						// The key string was read before the thread started, so this write does
						// not need the fragment's context.
						editor.putString(
								balanceKey,
								responseString).commit();

						Log.i("Balance Responce" + pin, responceCode
								+ responseString);
					}

				} catch (Exception e) {
					Log.e(TAG,
							"Error while getting balance:" + e);
				}
			}
		}).start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.my_pins_context_menu,
				menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The menu info carries the position of the row that opened the context menu.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.activate:

			setSelectedPinAsActive(info.position);
			// After activation the screen closes by popping the back stack.
			getFragmentManager().popBackStack();
			break;


		}
		// The superclass result is returned for every item, including the one handled above.
		return super.onContextItemSelected(item);
	}

	/**
	 * Fetches every PIN's balance in turn on a background thread and redraws the list once all are
	 * done.
	 */
	public class GetAllPinsBalanceAsyncTask extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Requests run one after another; a failure or a non-200 reply leaves that PIN's
			// balance null, so its row keeps showing the progress bar.
			for (MyPins pin : mList) {

				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet request = new HttpGet("https://api.example/talrenex/account/balance?pin="
							+ pin.getPin());

					HttpResponse response = httpclient.execute(request);

					int responceCode = response.getStatusLine().getStatusCode();

					Log.i(TAG,
							"   GetAllPinsBalanceAsyncTask > getbalance response code:"
									+ responceCode);
					if (responceCode == 200) {
						String responseString = EntityUtils.toString(response
								.getEntity());
						Log.i(TAG,
								"   GetAllPinsBalanceAsyncTask > PIN: "
										+ pin.getPin() + "  Balance :"
										+ responseString);
						// The whole reply body becomes the balance text.
						pin.setBalance(responseString);
					}

				} catch (Exception e) {
					Log.e(TAG,
							"Error while getting balance:" + e);
					e.printStackTrace();
				}
			}
			// Always true, since every failure is caught inside the loop.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean done) {

			// Runs on the UI thread, so the rows can be redrawn here with the new balances.
			myPinsAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Exceptions thrown while starting the task are printed and ignored.
	 */
	public void getAllPinsBalance() {

		try {
			GetAllPinsBalanceAsyncTask getBalanceTask = new GetAllPinsBalanceAsyncTask();
			getBalanceTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

  	public void enableWifiSettings() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		TextView lDialogTextView = new TextView(getActivity());
		lDialogTextView.setAutoLinkMask(Linkify.ALL);
		lDialogTextView.setPadding(10, 10, 10, 10);
		lDialogTextView.setText(getString(R.string.wifi_text));
		// The dialog cannot be dismissed by tapping outside; "yes" opens the system Wi-Fi settings
		// and "no" just closes it.
		builder.setCustomTitle(lDialogTextView)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								startActivity(new Intent(
										Settings.ACTION_WIFI_SETTINGS));
							}
						})
				.setNeutralButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog wifiDialog = builder.create();
		wifiDialog.show();
	}


	/**
	 * Adapter over mList; each row shows the PIN, whether it matches the active PIN, and either
	 * its balance or a progress bar.
	 */
	private class MyPinsList extends BaseAdapter {

		private LayoutInflater inflater = null;

		/**
		 * Building the adapter loads the PIN list at once and, when online, starts the balance
		 * task.
		 */
		public MyPinsList(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			getListOfMyPINs();

			Log.e(TAG, "currentConnection: " + currentConnection);
			// Offline, no balances are fetched, so every row keeps its progress bar.
			if (currentConnection.equalsIgnoreCase("WiFi") || currentConnection.equalsIgnoreCase("3G")) {
				getAllPinsBalance();
			} else {
				mPref.getString(
						getString(R.string.pref_active_pin_balance), "");

			}
		}

		/**
		 * Rebuilds mList from the "Pins" list, one MyPins per string; a missing list leaves it
		 * empty.
		 */
		private void getListOfMyPINs() {

			mList.clear();

			listOfPins = (List<String>) LoginFragment.myAccountMap.get("Pins");

			if (listOfPins != null) {
				for (int i = 0; i < listOfPins.size(); i++) {
					MyPins myPin = new MyPins(listOfPins.get(i));
					mList.add(myPin);
				}
			}
		}

		@Override
		public int getCount() {

			return mList.size();
		}

		@Override
		public Object getItem(int position) {

			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The position doubles as the ID, since rows have no other key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (convertView == null) {
				v = inflater.inflate(R.layout.mypins_row, null);
			}
			// Writes the shared field; see its declaration.
			myPINsClass = mList.get(position);

			if (myPINsClass != null) {
				TextView pin = (TextView) v
						.findViewById(R.id.tv_myPins_Row_list);
				TextView status = (TextView) v
						.findViewById(R.id.status_isactive);
				TextView bal = (TextView) v
						.findViewById(R.id.balance_corresponding_pin);
				ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.pins_progressbar);

				pin.setText(myPINsClass.getPin());

				// The active check ignores case, while setSelectedPinAsActive compares the same
				// values exactly.
				if (mPref
						.getString(getString(R.string.pref_active_pin_key), "")
						.equalsIgnoreCase(myPINsClass.getPin())) {
					String isAct = mPref.getString(getString(R.string.pref_active_pin_key), "");
					Log.i(TAG, " status: Active" + isAct);
					status.setVisibility(View.VISIBLE);
					status.setText("Active");
					status.setTextColor(getResources().getColor(
							R.color.green_my_travel));
				} else {
					Log.i(TAG, " status: InActive");
					status.setText("Set to active");
					status.setTextColor(getResources().getColor(
							R.color.black));
				}
				// A null balance means it has not arrived yet, so the spinner shows instead of the
				// text.
				if (myPINsClass.getBalance() != null) {
					progressBar.setVisibility(View.GONE);
					bal.setVisibility(View.VISIBLE);
					bal.setText(myPINsClass.getBalance());
					Log.i(TAG, "Progress is Invisible");
				} else {
					progressBar.setVisibility(View.VISIBLE);
					bal.setVisibility(View.GONE);
					Log.i(TAG, "Progress is visible");
				}
			}

			return v;
		}
	}
	/**
	 * Chooses the decoding quality from the heap limit in MB: 64 uses full quality, 40 uses medium
	 * and 24 uses low. Each image is decoded to the measured size of the view it fills.
	 */
	protected void setMyPinsDrawables(View v) {
		ActivityManager am = (ActivityManager) getActivity().getSystemService(
				Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();

		Log.v(TAG, "MemoryClass:" + memoryClass);

		LinearLayout mypins_cmn = (LinearLayout) v
				.findViewById(R.id.mypins_cmn_header);

		if (memoryClass >= 48) {
			Log.v(TAG,
					"Heap size above 48MB make high quality images");

			// setBackground exists from API 16; older releases fall back to setBackgroundDrawable.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				mypins_cmn.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.comn_trans_header, mypins_cmn.getWidth(),
						mypins_cmn.getHeight()));

				back.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.back, back.getWidth(), back.getHeight()));
			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				mypins_cmn.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.comn_trans_header,
						mypins_cmn.getWidth(), mypins_cmn.getHeight()));

				back.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.back, back.getWidth(),
						back.getHeight()));
			}

		} else if (memoryClass >= 32) {
			Log.v(TAG,
					"Heap size below 48MB make medium quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				mypins_cmn.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.comn_trans_header,
						mypins_cmn.getWidth(), mypins_cmn.getHeight()));

				back.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.back, back.getWidth(), back.getHeight()));
			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.bg, bg.getWidth(),
						bg.getHeight()));
				mypins_cmn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.comn_trans_header,
						mypins_cmn.getWidth(), mypins_cmn.getHeight()));

				back.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.back, back.getWidth(),
						back.getHeight()));
			}
		} else {
			Log.v(TAG,
					"Heap size below 32MB  make low quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				mypins_cmn.setBackground(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.comn_trans_header,
						mypins_cmn.getWidth(), mypins_cmn.getHeight()));

				back.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.back, back.getWidth(), back.getHeight()));
			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.bg, bg.getWidth(),
						bg.getHeight()));

				mypins_cmn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.comn_trans_header,
						mypins_cmn.getWidth(), mypins_cmn.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.back, back.getWidth(),
						back.getHeight()));

			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears drawable callbacks throughout the destroyed view tree, then asks for a garbage
		// collection.
		unbindDrawables(getView());
		System.gc();
	}
	
	
	/**
	 * Walks the tree depth first, unhooking each background's callback so the drawables no longer
	 * refer to their views. Any exception stops the walk without being reported.
	 */
	private void unbindDrawables(View view) {
	    try{
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView is skipped because it does not support removeAllViews, which throws
		// UnsupportedOperationException on it.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	    }catch(Exception e){		}
	}

}
