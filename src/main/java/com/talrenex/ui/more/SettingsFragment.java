/*
 * Shows the account settings screen: formatted caller ID, current connection type, a registration
 * status dot, and four call-behaviour checkboxes. The checkbox flags live in the default shared
 * preferences as a JSON boolean array, stored under a key equal to the active pin value.
 * onCreateView reads those preferences and sets the boxes, then attaches listeners that send every
 * toggle through updateSettings, which writes the array back. A one-shot layout listener waits for
 * measured view sizes, then decodes backgrounds at a quality chosen from the heap size. The static
 * updateView refreshes the label and dot through static view fields set by the latest
 * onCreateView, and onDestroyView detaches drawables from the view tree.
 */
package com.talrenex.ui.more;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.model.UserSettings;
import com.talrenex.ui.SipHome;
import com.talrenex.utils.Log;
import com.talrenex.utils.MTAUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "SettingsFragment";
	/**
	 * Single shared instance handed out by newInstance, so every caller gets the same fragment
	 * object.
	 */
	private static SettingsFragment settingfrag;
	private TextView active_telephone;
	private LinearLayout bg;
	/**
	 * Static so the static updateView can reach it; it stays null until the first onCreateView
	 * runs.
	 */
	private static ImageView appReg;
	private static TextView curr_conn;
	private Button back;
	private SharedPreferences mPref;
	/**
	 * One editor obtained in onCreateView and reused for every commit in updateSettings.
	 */
	private SharedPreferences.Editor edit;
	private CheckBox receivecall;
	private CheckBox callon3g;
	private CheckBox cellular;
	private CheckBox rememberLogin;
	/**
	 * Set only when an active pin is found and its array parses; the checkbox listeners null-check
	 * it and still save through updateSettings.
	 */
	private UserSettings userSettings;
	/**
	 * Mirror of the stored flags in fixed order: 0 receive calls, 1 calling on 3G, 2 cellular
	 * fallback, 3 remember login. It is refilled whenever there is an active pin.
	 */
	JSONArray settings = new JSONArray();
	/**
	 * Holds "WiFi", "3G" or null, and is shown as is in curr_conn.
	 */
	private String currentConnection;

	/** Reuse SettingsFragment instance */
	public final static SettingsFragment newInstance() {
		if (settingfrag == null) {
			settingfrag = new SettingsFragment();
		}
		return settingfrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		View v;
		if (container == null) {
			// With no container nothing is inflated, so no views, listeners or preferences are
			// touched.
			return null;
		}

		v = inflater.inflate(R.layout.myaccount_settings, container, false);

		ConnectivityManager conMan = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network infos are null-checked, and if neither is connected the label is left null.
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
			currentConnection = "WiFi";
		} else if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
			currentConnection = "3G";
		}

		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		edit = mPref.edit();
		back = (Button) v.findViewById(R.id.back);
		active_telephone = (TextView) v.findViewById(R.id.active_telephone);
		curr_conn = (TextView) v.findViewById(R.id.curr_conn);
		receivecall = (CheckBox) v.findViewById(R.id.recv_calls);
		callon3g = (CheckBox) v.findViewById(R.id.threeg_if_no_wifi);
		cellular = (CheckBox) v.findViewById(R.id.cellular_fallback);
		rememberLogin = (CheckBox) v.findViewById(R.id.remm_login);
		appReg = (ImageView) v.findViewById(R.id.app_reg);
		bg = (LinearLayout)v.findViewById(R.id.settingsview);
		
		// Widths and heights read as zero before layout, so decoding backgrounds sized to the
		// views has to wait for the first layout pass.
		ViewTreeObserver vto = bg.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
        	@SuppressLint("NewApi")
			@Override 
            public void onGlobalLayout() { 
                // Above ICE_CREAM_SANDWICH_MR1 means API 16 or later, where
                // removeOnGlobalLayoutListener exists. Removing the listener before setting
                // backgrounds keeps the decode to a single run, even though new backgrounds can
                // trigger more layout passes.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                	bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else{
                	bg.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                }
                Log.i(TAG, "screen w:" + bg.getWidth()+" screen h:"+bg.getHeight());
                setSettingsFragmentDrawables(v);
            } 
        });

		// A stored caller ID is formatted for display; with none stored the label reads "Not
		// Active".
		String callId = mPref.getString(getString(R.string.pref_mycaller_id_key), null);
		if (callId != null) {
			callId = PhoneNumberUtils.formatNumber(callId);
			active_telephone.setText(callId);
		} else
			active_telephone.setText("Not Active");

		curr_conn.setText(currentConnection);

		back.setOnClickListener(this);
		String activepin = mPref.getString(getString(R.string.pref_active_pin_key), null);
		// Settings load only if an active pin is set; a pin with no stored value gets all four
		// flags on, as the rest of the app reads it. Otherwise the boxes keep their layout defaults.
		if(activepin != null){
			try {
				// If the stored text is not an array with four boolean entries, getBoolean throws
				// before any box is set, so the boxes keep their layout state. For example, a
				// stored "[true,false,true,true]" checks every box except calling on 3G.
				JSONArray ja = new JSONArray(mPref.getString(activepin, "[true, true, true, true]"));

				userSettings = new UserSettings(ja.getBoolean(0), ja.getBoolean(1), ja.getBoolean(2), ja.getBoolean(3));
				Log.i(TAG, "call: " + userSettings.isReceiveCalls());
				receivecall.setChecked(userSettings.isReceiveCalls());
				callon3g.setChecked(userSettings.isCallingOn3g());
				cellular.setChecked(userSettings.isCellularFallbak());
				rememberLogin.setChecked(userSettings.isRememberLogin());
				// Copy the loaded flags into a fresh array so later single-flag updates save the
				// other three unchanged.
				settings = new JSONArray();
				settings.put(ja.getBoolean(0));
				settings.put(ja.getBoolean(1));
				settings.put(ja.getBoolean(2));
				settings.put(ja.getBoolean(3));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The listeners are attached only after setChecked above, so loading the stored values
		// does not fire writes back to preferences.
		receivecall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (userSettings != null)
					userSettings.setReceiveCalls(isChecked);
				// The index passed matches the slot order of settings: 0 here, then 1, 2 and 3 in
				// the listeners below.
				updateSettings(0, isChecked);
			}
		});
		callon3g.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (userSettings != null)
					userSettings.setCallingOn3g(isChecked);
				updateSettings(1, isChecked);
			}
		});
		cellular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (userSettings != null)
					userSettings.setCellularFallbak(isChecked);
				updateSettings(2, isChecked);
			}
		});
		rememberLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (userSettings != null)
					userSettings.setRememberLogin(isChecked);
				updateSettings(3, isChecked);
			}
		});

		// The dot is green when the status equals "Online" ignoring case, and orange for any other
		// status.
		String statusKey = SipHome.getRegStatus();
		if (statusKey.equalsIgnoreCase("Online"))
			appReg.setBackgroundResource(R.drawable.green);
		else
			appReg.setBackgroundResource(R.drawable.orange);

		return v;
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view in this file registered with this listener, and it
		// returns to the previous back-stack entry.
		switch (v.getId()) {
		case R.id.back:
			getFragmentManager().popBackStack();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void enableWifiSettings() {

		// The dialog cannot be dismissed by back or by tapping outside. Its linkified text view
		// serves as the title, "yes" opens the system Wi-Fi settings and "no" cancels.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		TextView lDialogTextView = new TextView(getActivity());
		lDialogTextView.setAutoLinkMask(Linkify.ALL);
		lDialogTextView.setPadding(10, 10, 10, 10);
		lDialogTextView.setText(getString(R.string.wifi_text));

		builder.setCustomTitle(lDialogTextView)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				}).setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Writes the whole four-flag array under the active pin key. Without an active pin the change
	 * stays in memory only.
	 */
	public void updateSettings(int position, boolean isChecked) {
		
		try {
			String activepin = mPref.getString(getString(R.string.pref_active_pin_key), null);
			// An empty pin string is treated the same as a missing one, so nothing is saved.
			if (activepin == null || activepin.isEmpty()) {
				return;
			}
			// The flag is replaced in place and the full array is saved. For example, position 1
			// set to false on [true,true,true,true] stores "[true,false,true,true]". commit writes
			// synchronously.
			settings.put(position, isChecked);
			edit.putString(activepin, settings.toString());
			edit.commit();
			android.util.Log.i(TAG, "position: " + position + "checked change: " + isChecked);
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Callable without an instance; each view is null-checked because no screen may have been
	 * built yet.
	 */
	public static void updateView() {

		if (curr_conn != null)
			curr_conn.setText(SipHome.getCurrCon());

		String statusKey = SipHome.getRegStatus();

		// The same status rule as in onCreateView: green only for "Online" ignoring case,
		// otherwise orange.
		if ((appReg != null) && statusKey.equalsIgnoreCase("Online"))
			appReg.setBackgroundResource(R.drawable.green);
		else if (appReg != null)
			appReg.setBackgroundResource(R.drawable.orange);
	}
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void setSettingsFragmentDrawables(View v) {
		ActivityManager am = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is the per-app heap limit in megabytes. For example, 64 takes the
		// high-quality branch, 40 the medium one, and 24 the low one.
		int memoryClass = am.getMemoryClass();

		Log.v(TAG, "MemoryClass:" + memoryClass);
		
		LinearLayout app_comn = (LinearLayout)v.findViewById(R.id.settings_cmn_header);
		
		if(memoryClass >= 48 ){	//Heap size >= 48MB make high quality images
			Log.v(TAG, "Heap size above 48MB make high quality images");
			// Each branch decodes the same three drawables at the views' measured sizes and
			// differs only in the decoder used. setBackground is used on API 16 and later, and the
			// deprecated setBackgroundDrawable below that.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				bg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
					back.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
			}
			else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
					back.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
			}
		}
		else if (memoryClass >= 32 ){	//Heap size >= 32MB make medium quality images
			Log.v(TAG, "Heap size below 48MB make medium quality images");
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
					app_comn.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
						back.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
				}
				else{
					bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
					app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
						back.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
				}
		}
		else{	//Heap size < 32MB make low quality images to avoid Out Of Memory
			Log.v(TAG, "Heap size below 32MB  make low quality images");
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					bg.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
					app_comn.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
						back.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
				}
				else{
					bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
					app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
						back.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
				}
		}
	}
	@Override
    public void onDestroyView() {
		super.onDestroyView();
        // Drops the callback links from every background drawable in the tree before the views go
        // away.
        unbindDrawables(getView());
        // Requests a collection after the bitmaps are unlinked; the VM may ignore the request.
        System.gc();
           }
	    private void unbindDrawables(View view) {
	    	try{
		    	if (view.getBackground() != null) {
		    		view.getBackground().setCallback(null);
		        }
		    	// AdapterView is skipped because it throws UnsupportedOperationException on
		    	// removeAllViews. Children are unbound first, then removed from their parent.
		    	if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
		            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		                unbindDrawables(((ViewGroup) view).getChildAt(i));
		            }
		            ((ViewGroup) view).removeAllViews();
		        }
	    	}catch(Exception e){}
	    }
}
