/*
 * Drives the sign-in screen: onCreateView either jumps straight to SipHome when a saved login flag
 * and account data exist, or inflates the form and pre-fills it from SharedPreferences. login()
 * chooses between e-mail/password and PIN sign-in and hands the three fields to LoginAsyncTask. In
 * the background that task configures the SipApi server and calls checkLogin, which posts the
 * credentials, writes preferences and fills the static myAccountMap from the response.
 * onPostExecute then logs in to SipApi with the stored caller id and password, sets the login
 * flag, starts a contact e-mail import thread and opens SipHome, so checkLogin's preference writes
 * must land before that step reads them. A forgot-password dialog, three help popups and
 * memory-sized background bitmaps complete the screen.
 */
package com.talrenex.ui.viewpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.talrenex.R;
import com.talrenex.api.service.UCServiceApi;
import com.talrenex.model.UserSettings;
import com.talrenex.ui.CreateNewAccount;
import com.talrenex.ui.MTAApp;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.apptour.MainTour;
import com.talrenex.ui.logs.EmailsDB;
import com.talrenex.utils.FontUtils;
import com.talrenex.utils.MTAUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.seldevan.mta.api.MtaStatus;
import net.seldevan.mta.api.SipApi;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The fragment is the click listener for every form button and also for the close button inside
 * whichever help popup is open; onClick tells them apart by view id.
 */
@SuppressLint("NewApi")
public class LoginFragment extends Fragment implements OnClickListener {
	

	/**
	 * Also used as the Analytics screen name and event category, so renaming it changes reported
	 * data.
	 */
	final private String TAG = "LoginFragment";

	private SipApi api;
	/**
	 * Emptying this field also empties pwd through its text watcher.
	 */
	private EditText emialId;
	private Button what_mtp;
	/**
	 * A non-empty pin switches login() to PIN sign-in unless e-mail and password are both filled
	 * as well.
	 */
	private EditText pwd,pin;
	/**
	 * One dialog shared by LoginAsyncTask and ForgotPwdAsyncTask; each shows it in onPreExecute
	 * and dismisses it once its result arrives.
	 */
	private ProgressDialog progressDialog;
	// Declare Variables
	private String userName, userPwd,userPin;
	private Button signIn;

	/**
	 * Kept as a field so login() can re-read network state at the moment of the click.
	 */
	private ConnectivityManager conMan;
	/**
	 * is3g is only written when mobile network info exists, so on a device without it the flag
	 * keeps its last value, initially false.
	 */
	boolean isWifi, is3g;

	/**
	 * Stays null until the form is inflated; the early redirect in onCreateView returns it as it
	 * is.
	 */
	private View v;
	/**
	 * Set in onAttach and cleared in onDetach; supplies the application context for SipApi lookups
	 * and starts the service.
	 */
	private Activity mActivity;
	private boolean isLoggedIn;
	private SharedPreferences mPref;
	private Button getstarted;
	private Button forgot;
	private ImageView email_pop,pwd_pop,pin_pop;
	private ImageButton alertClose;
	private ImageButton clearUserName,clearPin;
	private LinearLayout screenBg;
	private LinearLayout headerBg;
	private ImageView logo;
	/**
	 * Static, so it outlives the fragment; checkLogin fills FirstName, LastName, Pins,
	 * InBoundNumbers (every did in one flat list) and PINS_DIDS_MAP (each pin to its own dids),
	 * and onCreateView rebuilds it from stored JSON when it is empty after a restart.
	 */
	public static  HashMap<String, Object > myAccountMap = new HashMap<String, Object >(); 
	/**
	 * Set true by a PIN sign-in and false when a different e-mail user signs in; a repeat sign-in
	 * by the same e-mail user leaves it unchanged.
	 */
	public static   boolean isPinLogin = false;
	/**
	 * Holds the most recent help popup so the shared onClick can dismiss it from its close button.
	 */
	private Dialog popup;
	/**
	 * Loaded from the JSON array stored under the active pin; only its remember-login value is
	 * read on this screen.
	 */
	private UserSettings userSettings;

	/**
	 * Reports one Analytics screen view each time the fragment starts; any failure is only
	 * printed, so tracking never blocks the screen.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try{
			Tracker track = EasyTracker.getInstance(getActivity());
			track.set(Fields.SCREEN_NAME, TAG);
			// Send a screen view.
			track.send(MapBuilder.createAppView().build());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	/**
	 * Decides between redirecting a logged-in user and building the form, then restores saved
	 * credentials and wires every listener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i(TAG, "onCreateView");
		// Without a parent container there is nowhere to attach the layout, so no view is built.
		if (container == null) {

			return null;
		}
		
		
		//Log Level 5  for running mta app
		com.talrenex.utils.Log.setLogLevel(5);
		
		// The instance can be null while the background service is not running, so UCServiceApi is
		// started here, before any login attempt needs it.
		api = SipApi.getInstance(mActivity.getApplicationContext());

		Log.e(TAG, "api === "+api );

		if (api == null) {
			startSipService();
		}

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please wait...");

		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		conMan = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Both the null check and the connected-or-connecting test must pass; a device without
		// Wi-Fi hardware yields false instead of throwing.
		isWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
				&& conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			is3g = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.isConnectedOrConnecting();

		}

		Log.i(TAG, "onStart up network isWifi: " + isWifi + ", is3g: " + is3g);

		// The flag is set by LoginAsyncTask after a successful login and removed after a failed
		// one.
		isLoggedIn = mPref.getBoolean("PREF_LOGIN_FLAG_KEY",
				false);
		Log.e(TAG, "isLoggedIn : " + isLoggedIn +" myAccountMap size: "+myAccountMap.size());
		
		// The static map is empty after the process restarts, so it is rebuilt from the raw
		// response JSON that checkLogin saved.
		if (isLoggedIn && myAccountMap.size() == 0) { // NEED TO RESTORE MYACCOUNTMAP BACK
		    Log.i(TAG, "Need to restore myaccount details back");
			String jsonString = mPref.getString("PREF_MY_ACCOUNT_DATA_KEY", null);
			if (jsonString != null) {
				myAccountMap = MTAUtils.pushAccountsMapDetails(jsonString);
			}
		}   

		if (isLoggedIn) {
			// An empty map after the restore attempt falls through to showing the form instead of
			// redirecting.
			if (myAccountMap !=null && myAccountMap.size() == 0) { //Account details could not be restored, so show the login page again
				
			} else {
				
				// When the activity was only brought to front it is finished here, yet execution
				// continues and SipHome is still started below.
				int flags = getActivity().getIntent().getFlags();
	            if((flags&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0) {
	                Log.i("LoginActivity", "hello iam comming from launcher so i am going  finishing");
	                getActivity().finish();
	            }

				if (api == null) {
					startSipService();
				}

				Intent intent = new Intent(getActivity(), SipHome.class);
				startActivity(intent);
				getActivity().finish();
				// The activity is finishing, so the return value only matters to the framework; it
				// is null unless a view was inflated earlier.
				return v;
			}
		}
		
		

		// Get the view from login_activity.xml
		v = inflater.inflate(R.layout.login_activity, container, false);

		screenBg = (LinearLayout) v.findViewById(R.id.login_bg);
		headerBg = (LinearLayout) v.findViewById(R.id.header_layout);
		getstarted = (Button) v.findViewById(R.id.getstarted);
		logo = (ImageView) v.findViewById(R.id.login_logo);
		
		email_pop = (ImageView) v.findViewById(R.id.email_pop);
		pwd_pop = (ImageView) v.findViewById(R.id.pwd_pop);
		pin_pop = (ImageView) v.findViewById(R.id.pin_pop);
		signIn = (Button) v.findViewById(R.id.sign_in_btn);
		emialId = (EditText) v.findViewById(R.id.EmailId);
		pwd = (EditText) v.findViewById(R.id.pwd);
		// Ensure we always see Password dots, otherwise Password Transformation
		// Method is not shown correctly
		pwd.setTypeface(Typeface.DEFAULT);
		pwd.setTransformationMethod(new PasswordTransformationMethod());
		
		pin = (EditText) v.findViewById(R.id.pin_edit_text);
		forgot = (Button) v.findViewById(R.id.forgot_pwd_btn);
		clearUserName = (ImageButton) v.findViewById(R.id.emaildel);
		clearPin = (ImageButton) v.findViewById(R.id.pinldel);
		
		// Background bitmaps are decoded to the measured view sizes, so decoding waits for the
		// first layout pass; the listener removes itself so decoding runs once.
		final LinearLayout loginView = (LinearLayout) v.findViewById(R.id.login_bg);
		ViewTreeObserver vto = loginView.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			    // removeOnGlobalLayoutListener exists from API 16, the release after
			    // ICE_CREAM_SANDWICH_MR1; older releases only offer removeGlobalOnLayoutListener.
			    if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			    	loginView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			    } else {
			    	loginView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    }
			    Log.i(TAG, "screen w:"+loginView.getWidth()+ " screen h:"+loginView.getHeight());
			    LoadBackgroundDrawables();
			}
		});
		
		what_mtp = (Button) v.findViewById(R.id.what_mtp);

		// read last saved details
		String lUserName = mPref.getString(getString(R.string.pref_last_login_user),null);
		// Only whether a pin exists is logged below, never its value.
		String lPin =  mPref.getString(getString(R.string.pref_last_login_pin),null);
		String savedPwd = mPref.getString(getString(R.string.pref_save_pwd_key),null);
		// Defaults to true, so a saved password is restored unless the user switched account
		// saving off.
		boolean isAccSaved = mPref.getBoolean(getString(R.string.pref_save_account_info_key), true);
		Log.e("Acc Details :"," un: "+lUserName+" pin saved: "+(lPin != null)+" Acc : "+isAccSaved);
		
		// The active pin's value is itself used as the preference key of that pin's settings
		// array.
		String activepin = mPref.getString(getString(R.string.pref_active_pin_key), null);
		try {

			// With no stored entry the default array applies; the order written by
			// setUserSettingValues is receive calls, calling on 3G, cellular fallback, remember
			// login, and a malformed entry also falls back to all true.
			JSONArray ja = new JSONArray(mPref.getString(activepin, "[true, true, true, true]"));
			userSettings = new UserSettings(ja.getBoolean(0), ja.getBoolean(1), ja.getBoolean(2), ja.getBoolean(3));

			Log.i(TAG, "initial call settings... active pin: "+activepin);
		} catch (JSONException e) {
			e.printStackTrace();
			userSettings = new UserSettings(true, true, true, true);
		}
		
		if(lUserName != null){
			emialId.setText(lUserName);
		}

		// Remember-login on restores password and pin; off clears the active pin key, so the next
		// start reads the default settings, and empties both fields.
		if(userSettings != null && userSettings.isRememberLogin()){

			if(savedPwd != null && isAccSaved ){
				pwd.setText(savedPwd);
			}

			if(lPin != null){
				pin.setText(lPin);
			}
		}else{
			Editor edit = mPref.edit();
			edit.putString(getString(R.string.pref_active_pin_key), null);
			edit.commit();
			
			pwd.setText("");
			pin.setText("");
		}

		// All of these go through onClick, which dispatches on the view id.
		signIn.setOnClickListener(this);
		clearUserName.setOnClickListener(this);
		clearPin.setOnClickListener(this);
		email_pop.setOnClickListener(this);
		pwd_pop.setOnClickListener(this);
		pin_pop.setOnClickListener(this);
		getstarted.setOnClickListener(this);
		what_mtp.setOnClickListener(this);
		forgot.setOnClickListener(this);
		
		// Shows the clear button while text exists; clearing the e-mail also clears the password
		// so a stale password never pairs with a new user.
		emialId.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if(emialId.length() > 0){
					emialId.setError(null);
					clearUserName.setVisibility(View.VISIBLE);
				}else{
					pwd.setText("");
					clearUserName.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		// Focus on the e-mail field always hides the pin clear button, keeping at most one clear
		// button visible.
		emialId.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	clearPin.setVisibility(View.GONE);
				if(emialId.length() != 0){
					emialId.setError(null);
					clearUserName.setVisibility(View.VISIBLE);
				}else{
					clearUserName.setVisibility(View.GONE);
				}
            }
        });
		
		// The password field has no clear button, so focusing it hides both.
		pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	clearUserName.setVisibility(View.GONE);
            	clearPin.setVisibility(View.GONE);
            }
        });
		
		// Mirrors the e-mail watcher for the pin field, without touching the password.
		pin.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				
				if(pin.length() > 0){
					pin.setError(null);
					clearPin.setVisibility(View.VISIBLE);
				}else{
					clearPin.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		// Rechecks on focus change, because the watcher only fires on edits and the pin may have
		// been restored from preferences.
		pin.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
				if(pin.length() > 0){
					pin.setError(null);
					clearPin.setVisibility(View.VISIBLE);
				}else{
					clearPin.setVisibility(View.GONE);
				}
            }
        });
		
		
		
		// Enter on key-down submits; returning true consumes the event so the key is not also
		// inserted as text. Key-up returns false.
		pwd.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) { 

					login();
					return true;
				}
				return false;
			}
		});

		pin.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) { 

					login();
					return true;
				}
				return false;
			}
		});
		return v;
	}

	/**
	 * Refreshes the network flags when the screen returns, for example after the user comes back
	 * from Wi-Fi settings.
	 */
	@Override
	public void onResume() {
		super.onResume();

		conMan = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		isWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
				&& conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			is3g = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.isConnectedOrConnecting();
		}
		

		Log.i(TAG, "network on LoginFragment: "+MTAUtils.getNetworkClass(getActivity()));
	}

	/**
	 * close_alert_btn lives inside the popup, not the form; what_mtp finishes the activity while
	 * getstarted leaves it on the back stack.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_in_btn:
			login();
			break;

		case R.id.pinldel:
			pin.setText("");
			break;
		case R.id.emaildel:
			emialId.setText("");
			break;

		case R.id.email_pop:
			showAlertEmailPopup();
			break;

		case R.id.pwd_pop:
			showAlertPwdPopup();
			break;

		case R.id.pin_pop:
			showAlertPinPopup();
			break;

		case R.id.close_alert_btn:
			popup.dismiss();
			break;

		case R.id.getstarted:
			hideKeyboard();
			Intent intent = new Intent(getActivity(), CreateNewAccount.class);
			startActivity(intent);
			break;
		case R.id.what_mtp:
			hideKeyboard();
			Intent tourIntent = new Intent(getActivity(),MainTour.class);
			startActivity(tourIntent);
			getActivity().finish();
			break;
			
		case R.id.forgot_pwd_btn:
			// The current e-mail text pre-fills the forgot-password dialog.
			String email=emialId.getText().toString();
			hideKeyboard();
			forgotPasswordDialog(email);
		default:
			break;
		}

	}



	/**
	 * Builds a one-field dialog; only a non-blank address starts ForgotPwdAsyncTask, otherwise a
	 * short message asks for one.
	 */
	private void forgotPasswordDialog(String email) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		final EditText input = new EditText(getActivity());
		input.setHint("Email-you previously registered with");
		
		// The new field is empty, so inserting at its cursor simply pre-fills it with the given
		// address.
		Editable text = input.getText(); 
		text.insert(input.getSelectionStart(), email); 
		
		alert.setTitle("Forgot Password");
		alert.setView(input);

		alert.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Trimmed first, so an address made only of spaces counts as empty.
				String value = input.getText().toString().trim();

				if (value.length() != 0) {
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					ForgotPwdAsyncTask forgotPwdTask = new ForgotPwdAsyncTask(LoginFragment.this,progressDialog);
					forgotPwdTask.execute(new String[]{value});
				} else {
					showAlertDialog ("Please enter email address.");
				}

			}
		});

		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();
		alert.setCancelable(false);
	}

	 
	/**
	 * Help popup for the e-mail field: a transparent, untitled dialog closed by its button, by
	 * back or by touching outside.
	 */
	private void showAlertEmailPopup(){
		
		
		popup = new Dialog(getActivity());
	    popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    popup.setContentView(R.layout.email_alert);
	    popup.setCancelable(true);
	    popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    
	    final LinearLayout alertview = (LinearLayout) popup.findViewById(R.id.loginalertview);
		ViewTreeObserver vto = alertview.getViewTreeObserver(); 
		// The themed background is applied by MTAApp only after the first layout, once the dialog
		// has a size; the listener removes itself after one run.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			    if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			    	alertview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			    } else {
			    	alertview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    }
			    Log.i(TAG, "screen w:"+alertview.getWidth()+ " screen h:"+alertview.getHeight());
			    MTAApp app = (MTAApp)getActivity().getApplication();
			    LinearLayout emailpopupbg = (LinearLayout) popup.findViewById(R.id.login_emaildialog);
			    app.setDialogBackgroundDrawable(emailpopupbg);
			}
		});
	    
	    // Header and body text get the app's title and text fonts through FontUtils.
	    TextView emailHeader = (TextView) popup.findViewById(R.id.email_header);
	    FontUtils.setFontTitle(emailHeader, getActivity());
	    
	    TextView emailTxt1 = (TextView) popup.findViewById(R.id.email_text1);
	    FontUtils.setFontText(emailTxt1, getActivity());
	    
	    TextView emailTxt2 = (TextView) popup.findViewById(R.id.email_text2);
	    FontUtils.setFontText(emailTxt2, getActivity());
	    
	    popup.setCanceledOnTouchOutside(true);
	    alertClose = (ImageButton) popup.findViewById(R.id.close_alert_btn);
	    alertClose.setOnClickListener(this);
	    popup.show();
	}
	
	/**
	 * Same build as the e-mail popup, using the password layout and its own view ids.
	 */
	private void showAlertPwdPopup(){
		
		popup = new Dialog(getActivity());
	    popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    popup.setContentView(R.layout.pwd_alert);
	    popup.setCancelable(true);
	    popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    popup.setCanceledOnTouchOutside(true);
	    
	    final LinearLayout alertview = (LinearLayout) popup.findViewById(R.id.pwdalertview);
		ViewTreeObserver vto = alertview.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			    if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			    	alertview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			    } else {
			    	alertview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    }
			    Log.i(TAG, "screen w:"+alertview.getWidth()+ " screen h:"+alertview.getHeight());
			    MTAApp app = (MTAApp)getActivity().getApplication();
			    LinearLayout emailpopupbg = (LinearLayout) popup.findViewById(R.id.pwd_alertdialog);
			    app.setDialogBackgroundDrawable(emailpopupbg);
			}
		});
	    
	    TextView pwdHeader = (TextView) popup.findViewById(R.id.pwd_header);
	    FontUtils.setFontTitle(pwdHeader, getActivity());
	    
	    TextView pwdTxt1 = (TextView) popup.findViewById(R.id.pwd_text1);
	    FontUtils.setFontText(pwdTxt1, getActivity());
	    
	    alertClose = (ImageButton) popup.findViewById(R.id.close_alert_btn);
	    alertClose.setOnClickListener(this);
	    popup.show();
	}
	
	/**
	 * Same build as the e-mail popup, using the pin layout and its own view ids.
	 */
	private void showAlertPinPopup(){
		
		
		popup = new Dialog(getActivity());
	    popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    popup.setContentView(R.layout.pin_alert);
	    popup.setCancelable(true);
	    popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    
	    final LinearLayout alertview = (LinearLayout) popup.findViewById(R.id.pinalertview);
		ViewTreeObserver vto = alertview.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			    if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			    	alertview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			    } else {
			    	alertview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    }
			    Log.i(TAG, "screen w:"+alertview.getWidth()+ " screen h:"+alertview.getHeight());
			    MTAApp app = (MTAApp)getActivity().getApplication();
			    LinearLayout emailpopupbg = (LinearLayout) popup.findViewById(R.id.pin_alertdialog);
			    app.setDialogBackgroundDrawable(emailpopupbg);
			}
		});
	    
	    TextView pinHeader = (TextView) popup.findViewById(R.id.pin_header);
	    FontUtils.setFontTitle(pinHeader, getActivity());
	    
	    TextView pinTxt1 = (TextView) popup.findViewById(R.id.pin_text1);
	    FontUtils.setFontText(pinTxt1, getActivity());
	    
	    popup.setCanceledOnTouchOutside(true);
	    alertClose = (ImageButton) popup.findViewById(R.id.close_alert_btn);
	    alertClose.setOnClickListener(this);
	    popup.show();
	}
	
	/**
	 * Any view in the fragment window gives the same window token, so pwd's token closes the
	 * keyboard whatever field has focus.
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(pwd.getWindowToken(), 0);
	}

	/**
	 * Validates the three fields, nulls the ones the chosen sign-in mode must not send, and starts
	 * LoginAsyncTask only when a complete set remains.
	 */
	private void login() {
		isWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
				&& conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			is3g = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.isConnectedOrConnecting();
		}
		// With neither Wi-Fi nor mobile connected, the user is offered Wi-Fi settings and no
		// request is made.
		if (!isWifi && (!is3g)) {
			enableWifiSettings();
		} else {
		try{
			Tracker track=EasyTracker.getInstance(getActivity());
			track.set(Fields.SCREEN_NAME, TAG);
			track.send(MapBuilder.createEvent(TAG, "Press", "LoginButton", null).build());
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Get Email Edit View Value
	    userName = emialId.getText().toString();
		// Get Password Edit View Value
		userPwd = pwd.getText().toString();
		userPin = pin.getText().toString();

		// Traced cases: e-mail plus password sends (e-mail, password, null); pin only sends (null,
		// null, pin); e-mail plus pin without password also sends the pin alone; all three filled
		// sends e-mail and password only.
		if ((userName.length() > 0  && userName != null)||(userPin.length() > 0)) {
			// E-mail without password flags the password field; userPwd stays empty, so the gate
			// below blocks the request.
			if(userName.length() > 0 && userPin.length() <=0){
				if(userPwd.length() >0 ){
					userPin = null;
				}else{
					pwd.requestFocus();
					pwd.setError(getString(R.string.pwd_required));
					pwd.setCursorVisible(true);
					pwd.setFocusable(true);
				}
			}else if(userName.length() <=0 && userPin.length() > 0){
				userName = null;
				userPwd = null;
			}else if(userName.length() > 0 && userPwd.length() <=0 && userPin.length() > 0){
				userName = null;
				userPwd = null;
			}else if(userName.length() > 0 && userPwd.length() > 0 && userPin.length() > 0){
				// just pwd do the LOGIN and not pin...
				userPin = null;
			}
		} else {
			// Nothing entered at all: the e-mail field is flagged and no task starts.
			emialId.requestFocus();
			emialId.setError(getString(R.string.username_required));
			emialId.setCursorVisible(true);
		}

		// Final gate: either a non-empty pin or both a non-empty user name and password must
		// remain after the nulling above.
		if ((userPin != null && userPin.length() > 0 ) || (userName != null && userName.length() > 0 && userPwd != null && userPwd.length() > 0)) {
			hideKeyboard();
			
			Log.i(TAG, "LoginAsyncTask");
			LoginAsyncTask loginTask = new LoginAsyncTask(LoginFragment.this,
					progressDialog);
			// Order matters: doInBackground passes params[0..2] unchanged to checkLogin as user
			// name, password and pin.
			loginTask.execute(new String[] { userName, userPwd,userPin});
		}
	}
	}

	/**
	 * Non-cancellable prompt shown when no network is up; Yes opens system Wi-Fi settings, No only
	 * closes the dialog.
	 */
	public void enableWifiSettings() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		TextView lDialogTextView = new TextView(getActivity());
		// Linkify.ALL turns any link, address or number in the message text into a tappable link.
		lDialogTextView.setAutoLinkMask(Linkify.ALL);
		lDialogTextView.setPadding(10, 10, 10, 10);
		lDialogTextView.setText(getString(R.string.wifi_text));

		builder.setCustomTitle(lDialogTextView)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								startActivity(new Intent(
										android.provider.Settings.ACTION_WIFI_SETTINGS));
							}
						})
				.setNeutralButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();
							}
						});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
		
		
		
	/**
	 * Writes the all-true settings array under the pin's own key only the first time that pin
	 * signs in, so settings the user changed later are kept.
	 */
	public  void setUserSettingValues(String activepin){
		Editor edit = mPref.edit();
		
		if(activepin!= null){
			String existingPin_settings = mPref.getString(activepin, null);
			if(existingPin_settings == null){
				Log.i(TAG , "set the defualt settings at first time login.");
				JSONArray j = new JSONArray();
				UserSettings userSettings =  new UserSettings(true, true, true, true);
				j.put(userSettings.isReceiveCalls());
				j.put(userSettings.isCallingOn3g());
				j.put(userSettings.isCellularFallbak());
				j.put(userSettings.isRememberLogin());
				
				edit.putString(activepin, j.toString());
				edit.commit();
			}
		}
	}

	/**
	 * Runs on the background thread; returns true only after a 200 response and the preference
	 * commit, and on any exception logs it and returns whatever the flag held by then.
	 */
	public boolean checkLogin(String lUserName, String password, String loginPin) {
		boolean isValidLogin=false;
		// Read before setDefaultValues may clear the key, so the did comparison below uses the pin
		// active before this login.
		String activePin = mPref.getString(getString(R.string.pref_active_pin_key), null);
		try {
			// http post
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					"https://api.service.example/talrenex/account/login");
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", lUserName));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("pin", loginPin));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httpPost);

			int responceCode = response.getStatusLine().getStatusCode();
			Log.i(TAG,"responceCode: "+responceCode);
			String responseString = EntityUtils.toString(response.getEntity());

			// Any other status, including server errors, leaves the result false and stores
			// nothing.
			if (responceCode == 200) {

				Editor edit = mPref.edit();
				// The raw body is kept so onCreateView can rebuild myAccountMap after a restart.
				edit.putString("PREF_MY_ACCOUNT_DATA_KEY",responseString);

				// The password is stored only for an e-mail sign-in with account saving on; a PIN
				// sign-in erases any stored password.
				if(loginPin == null && (mPref.getBoolean(getString(R.string.pref_save_account_info_key), true))) {
					edit.putString(getString(R.string.pref_save_pwd_key),password);
				} else {
					edit.putString(getString(R.string.pref_save_pwd_key),null);
				}
				
			    edit.putBoolean(getString(R.string.pref_registration_status_key), false);
				
			    
			    // A PIN sign-in derives a user name by appending a fixed suffix to the pin and
			    // resets defaults when it differs from the stored login user name.
			    if(lUserName == null && password == null && loginPin !=null){
			    	
					userName = loginPin+"@pinlogin.example";
					if (!mPref.getString(getString(R.string.pref_login_username_key), "").equalsIgnoreCase(userName)) {
						setDefaultValues(edit); // need to set defualt settings
					} 
					// The SIP password is the pin's last four characters: pin 12345678 gives 5678;
					// a pin shorter than four makes substring throw, and the catch below turns
					// that into a failed login.
					password = loginPin.substring(loginPin.length() - 4);
					lUserName = "";
			    	isPinLogin = true;
			    	
			    } else {

					// A different e-mail user (case-insensitive) gets default settings and an
					// emptied last pin; the same user keeps both.
					if (!mPref.getString(getString(R.string.pref_last_login_user), "").equalsIgnoreCase(lUserName)) {
						setDefaultValues(edit);
						loginPin = "";
						isPinLogin = false;
					}
					
			    }
			    
			    edit.putString(getString(R.string.pref_last_login_pin), loginPin);
			    edit.putString(getString(R.string.pref_last_login_user), lUserName);	
				// For an e-mail sign-in userName is still the value login() read from the form.
				edit.putString(getString(R.string.pref_login_username_key), userName);
				edit.putString(getString(R.string.pref_passwd_key), password);

				edit.commit();
				// Set before parsing the body, so a JSON error below still yields a successful
				// login with the preferences already committed.
				isValidLogin = true;
				
				JSONObject json = (JSONObject) new JSONTokener( responseString ).nextValue();
				
				
				String mFirstName = json.getString("firstName");
				myAccountMap.put("FirstName", mFirstName);
				Log.i(TAG,"mFirstName: "+mFirstName);
				
				int custId = json.getInt("custId");
				Log.i(TAG, "Cust Id: "+json.getInt("custId"));
				
				edit.putInt(getString(R.string.cust_id), custId);
				edit.commit();
								
				String mLastName = json.getString("lastName");
				myAccountMap.put("LastName", mLastName);
				Log.i(TAG,"mLastName: "+mLastName+"objHashMap: "+myAccountMap.put("LastName", mLastName));
				
				// The response carries pins either as an array of objects or as one object;
				// optJSONArray returns null for the single-object form.
				JSONArray  jsonPins = json.optJSONArray("pins");
		   		List<String> pins = new ArrayList<String>();
		   		List<String> dids = new ArrayList<String>();
		   		
				Map<String, List<String>> pinsDidMap = new HashMap<String, List<String>>();  
		   		if (jsonPins != null) {  // multiple pins
		   			for (int i=0;i<jsonPins.length();i++){
		   				List<String> didsForPin = new ArrayList<String>();
		   				JSONObject  tempJson =  (JSONObject)jsonPins.get(i);
		   				String pin = tempJson.getString("pin");
		   				pins.add(pin);
		   				
		   				// A did may be an array of strings, a JSON object (kept as its text) or a
		   				// plain string; every form ends up in both the flat list and this pin's
		   				// list.
		   				JSONArray jsonDids = tempJson.optJSONArray("did");
		   				String tempDid;
		   				if(jsonDids != null){
		   					for (int j=0;j<jsonDids.length();j++){
		   						tempDid = jsonDids.getString(j);
		   						Log.i(TAG,"tempDid"+tempDid);
		   						dids.add(tempDid);
		   						didsForPin.add(tempDid);
		   					}
		   				}else{
		   					JSONObject jsonDid =  tempJson.optJSONObject("did");
		   					if(jsonDid != null){
		   						tempDid=jsonDid.toString();
		   					}else{
		   						tempDid = tempJson.getString("did");
		   					}
		   					
		   					Log.i(TAG, "multiple pins tempDid: "+tempDid);
		   					dids.add(tempDid);
		   					didsForPin.add(tempDid);
		   				}
		   				pinsDidMap.put(pin, didsForPin);
		   				
		   				// if active pin saved in preference and received in response again then compare dids....
		   				if(activePin != null && activePin.equalsIgnoreCase(pin)){
		   					checkingIsDidChanged(didsForPin);
		   					Log.i(TAG, "active pin alreday set");
		   				}else{
		   					edit.putString(getString(R.string.pref_mycaller_id_summary), null);
		   				}
		   				
		   			}
		   			edit.commit();
		   		}else{ // just one pin
		   			
		   			// Only the single-pin form makes that pin active; the multi-pin form leaves
		   			// the active pin key as it was.
		   			JSONObject  jsonPin =  json.optJSONObject("pins");   			
	   				String pin = jsonPin.getString("pin");
	   				edit.putString(getString(R.string.pref_active_pin_key), pin); 
	   				
	   				pins.add(pin);
	   				String tempDid;
	   				JSONArray jsonDids = jsonPin.optJSONArray("did");
	   				if(jsonDids != null){
	   					for (int i=0;i<jsonDids.length();i++){
	   						tempDid = jsonDids.getString(i);
	   						Log.i(TAG,"tempDid"+tempDid);
	   						// The first did of the array becomes the caller id and its summary;
	   						// the object or string form below sets the caller id only.
	   						if(i==0){
	   							edit.putString(getString(R.string.pref_mycaller_id_key), tempDid);
	   							edit.putString(getString(R.string.pref_mycaller_id_summary), tempDid);
	   						}
	   						dids.add(tempDid);
	   					}
	   				}else{
	   					JSONObject jsonDid =  jsonPin.optJSONObject("did");
	   					
	   					if(jsonDid != null){
	   						tempDid = jsonDid.toString();
	   					}else{
	   						tempDid = jsonPin.getString("did");
	   					}
	   						
	   					Log.i(TAG, "single pin Did: "+tempDid);
	   					dids.add(tempDid);
	   					edit.putString(getString(R.string.pref_mycaller_id_key), tempDid);
	   				}
	   				// With one pin the flat did list is that pin's list, so the map entry and
	   				// InBoundNumbers share the same list.
	   				pinsDidMap.put(pin, dids);
	   				
	   				edit.commit();
		   				
		   		} 
						
				myAccountMap.put("Pins", pins);
				myAccountMap.put("InBoundNumbers", dids);
				myAccountMap.put("PINS_DIDS_MAP", pinsDidMap);
			}
			

		} catch (Exception e) {
			Log.e(TAG, ">>> Exception:+ checkLogin(,,)" + e);
			e.printStackTrace();

		}
		return isValidLogin;
	}


	/**
	 * When the stored caller id is no longer among the pin's dids, both the caller id and the user
	 * name key move to the first did: stored 111 with dids [222, 333] gives 222 for both; a null
	 * caller id changes nothing.
	 */
	public void checkingIsDidChanged(List<String> dids){

		String myCallerId  = mPref.getString(getString(R.string.pref_mycaller_id_key), null);
		
		if(myCallerId != null && dids != null){
			if (!dids.contains(myCallerId)){
				String did = dids.get(0);
				Log.i("LoginFragment", "new did: "+did);
				
				Editor edit = mPref.edit();
				edit.putString(getString(R.string.pref_username_key), did);
				edit.putString(getString(R.string.pref_mycaller_id_key), did);
				edit.commit();	
			}
		}
	
	}

	/**
	 * Commits the caller's editor, so every put already queued on it in checkLogin is committed at
	 * the same time.
	 */
	private void setDefaultValues(Editor edit) {
		
		edit.putBoolean(getString(R.string.pref_show_caller_id_key), true);
		edit.putBoolean(getString(R.string.pref_accept_inbound_calls_key), true);
		edit.putBoolean(getString(R.string.pref_show_caller_id_key), true);
		edit.putBoolean(getString(R.string.pref_use_3G_when_no_wify_key), true);
		edit.putBoolean(getString(R.string.pref_cellular_fallback_key), true);
		// Clearing the active pin and caller id makes the later parsing choose them again for the
		// new user.
		edit.putString(getString(R.string.pref_active_pin_key), null);
		edit.putString(getString(R.string.pref_mycaller_id_key), null);
		
		edit.commit();
	}
	
	/**
	 * Generic failure alert with the error title and icon, shown when checkLogin returns false.
	 */
	public void showAlertDialog() {

		String message = getString(R.string.logintext);
		
		Log.e(TAG, "Login Failed");
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		alertDialog.setTitle(getString(R.string.errortext));
		alertDialog.setIcon(R.drawable.exclamation);
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}
	/**
	 * Plain message alert used by the forgot-password flow, including the blank-address case.
	 */
	public void showAlertDialog(String msg) {
		
		
		Log.e(TAG, "Forgot password");
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		alertDialog.setMessage(msg);

		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * Starts UCServiceApi through the attached activity; called whenever SipApi has no instance.
	 */
	private void startSipService() {

		Intent service = new Intent(getActivity(), UCServiceApi.class);
		mActivity.startService(service);

	}

	
	/**
	 * Posts the address to the forgot-password endpoint and maps the status code to a message.
	 */
	private  class ForgotPwdAsyncTask extends AsyncTask<String, Void, Integer> {

		private ProgressDialog progressDialog;

		public ForgotPwdAsyncTask(LoginFragment fragment,
				ProgressDialog progress) {
			progressDialog = progress;
		}
		
		 @Override
            protected Integer doInBackground(String... param) {
                 // Starts at 400 so a network or encoding exception reports a non-success code.
                 Integer statusCode = 400;
                 try {
                	 HttpClient httpclient = new DefaultHttpClient();
 					HttpPost httpPost = new HttpPost(
 							"https://api.service.example/talrenex/account/forgotpassword");
                     List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                     nameValuePairs.add(new BasicNameValuePair("email", param[0].toString()));
                     
                     httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                     HttpResponse response = httpclient.execute(httpPost);
                     statusCode = response.getStatusLine().getStatusCode();
                     Log.i(TAG, "forget pwd response code: "+statusCode);
                      
                 } catch (Exception e) {
                     e.printStackTrace();
                 } 
                 
                 return statusCode;
            }

		@Override
		protected void onPreExecute() {

			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Only 200 and 404 show a message; any other code, including the 400 from an
			// exception, just closes the progress dialog.
			if(result == 200){
				showAlertDialog("We have sent password to your email address.");
			}else if(result == 404){
				showAlertDialog("This email address is not registered with MytravelApp.");
			}
		}
	}
	
	/**
	 * Runs configAPIKey and checkLogin off the main thread, then finishes the SIP login and
	 * navigation on it.
	 */
	private class LoginAsyncTask extends AsyncTask<String, Void, Boolean> {

		private LoginFragment fragment;
		private ProgressDialog progressDialog;

		public LoginAsyncTask(LoginFragment fragment, ProgressDialog progress) {
			this.fragment = fragment;
			progressDialog = progress;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isValidLogin = false;

			// Fetched again because the service may have started since onCreateView.
			SipApi api = SipApi.getInstance(mActivity.getApplicationContext());
			
			if (api != null) {
				String result = api.configAPIKey("https://api.service.example",
						"YOUR_API_KEY");
				Log.i(TAG, " configAPIKey: "+result);

				// An empty server result stops the attempt before credentials are sent, and the
				// task reports failure.
				if (!result.isEmpty()) {
					mPref.edit()
							.putString("PREF_SIP_SERVER_KEY", result)
							.commit();

					// Logs only whether a pin was given, never its value.
					Log.i(TAG, " userName: " + params[0]+ " pin given: "+(params[2] != null));

					isValidLogin = checkLogin(params[0], params[1], params[2]);
					Log.i(TAG, " isValidLogin " + isValidLogin);
				}
			} else {

				// With no SipApi instance the service is started and this attempt reports failure;
				// the user must sign in again.
				startSipService();
			}
			return isValidLogin;
		}

		@Override
		protected void onPreExecute() {

			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {

				// result is a boxed Boolean, so the null check comes before unboxing.
				if (result != null && result) {

					SipApi api = SipApi.getInstance(mActivity
							.getApplicationContext());

					
					if (api != null) {

						String activePin = mPref.getString(getString(R.string.pref_active_pin_key), null);
						Log.i(TAG, "activePin: "+activePin);
	
						// Without an active pin, which happens after a multi-pin login for a new
						// user, the SIP login is skipped but the app still proceeds to SipHome.
						if(activePin != null){
							String userName = null;
							String myCallerId = mPref.getString(getString(R.string.pref_mycaller_id_key), null);
							// The caller id is used as SIP user name only if it holds at least one
							// digit: 5551234 is used, abc leaves it null.
							if(myCallerId != null && myCallerId.matches ( ".*\\d.*" )){
								userName = myCallerId;
							}
							Log.i(TAG, "myCallerId: "+userName);
							
							// For a PIN sign-in this is the pin's last four characters stored by
							// checkLogin.
							String pwd = mPref.getString(getString(R.string.pref_passwd_key), "");
							MtaStatus status = api.login( userName,pwd);
							Log.i(TAG, " login status : " + status);
							
							// Runs after the SIP login so first-time default settings exist for
							// the pin before SipHome opens.
							setUserSettingValues(activePin);
						}
						
						// Both flags commit before SipHome starts; onCreateView reads the login
						// flag on the next launch to skip this screen.
						Editor edit= mPref.edit();
						edit.putBoolean("PREF_LOGIN_FLAG_KEY", true);
						edit.putBoolean("IS_FIRST_TIME_LOGIN", true);
						edit.commit();
						// The contact import runs on its own thread and takes the activity as
						// context before finish() is called.
						insertContactEmails(getActivity());
						Intent i1 = new Intent(getActivity(), SipHome.class);
						startActivity(i1);
						getActivity().finish();
				    }

				} else {
					// Removing the flag stops a later launch from redirecting on a stale login.
					mPref.edit().remove("PREF_LOGIN_FLAG_KEY").commit();
						fragment.showAlertDialog();
				}
				// Inside the try, so an exception thrown earlier in this method leaves the dialog
				// showing and only logs.
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.e(TAG,"Error while closing dialog");
			}
		}
	}
	
	/**
	 * Chooses bitmap quality from the app's heap limit; it runs after the first layout because it
	 * sizes every bitmap to the view's measured width and height.
	 */
	private void LoadBackgroundDrawables(){
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Activity.ACTIVITY_SERVICE);  
		int memoryClass = am.getMemoryClass();  
		Log.v(TAG,"MemoryClass:"+memoryClass); 
		
		// Tiers: 48 MB or more decodes everything at full quality; 32 to 47 MB uses medium except
		// the header at full; below 32 MB uses low except the header at medium.
		if(memoryClass >= 48){
			Log.v(TAG, "Heap size above 48MB make high quality images");
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	            screenBg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.bg, screenBg.getWidth(), screenBg.getHeight()));
	        } else {
	            screenBg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.bg, screenBg.getWidth(), screenBg.getHeight()));
	        }
			
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				headerBg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.header, headerBg.getWidth(), headerBg.getHeight()));
	        } else {
	            headerBg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.header, headerBg.getWidth(), headerBg.getHeight()));
	        }
			
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				getstarted.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.header_btn, getstarted.getWidth(), getstarted.getHeight()));
	        } else {
	            getstarted.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.header_btn, getstarted.getWidth(), getstarted.getHeight()));
	        }
			
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				logo.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.logo, logo.getWidth(), logo.getHeight()));
	        } else {
	            logo.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.logo, logo.getWidth(), logo.getHeight()));
	        }
			 // The pressed state is added first because a StateListDrawable uses the first
			 // matching entry, and the empty state set matches every state.
			 StateListDrawable signInbg = new StateListDrawable();

			 signInbg.addState(new int[] {android.R.attr.state_pressed},MTAUtils.decodeBitmap(getResources(), R.drawable.signin_hover, signIn.getWidth(), signIn.getHeight()));
			 signInbg.addState(new int[]{},MTAUtils.decodeBitmap(getResources(), R.drawable.signin_bg, signIn.getWidth(), signIn.getHeight()));
			 
			 
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				signIn.setBackground(signInbg);
	        } else {
	            signIn.setBackgroundDrawable(signInbg);
	        }
		}else if(memoryClass >= 32){
			Log.v(TAG, "Heap size below 48MB make medium quality images");
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	            screenBg.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg, screenBg.getWidth(), screenBg.getHeight()));
	        } else {
	            screenBg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg, screenBg.getWidth(), screenBg.getHeight()));
	        }
			
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				headerBg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.header, headerBg.getWidth(), headerBg.getHeight()));
	        } else {
	            headerBg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.header, headerBg.getWidth(), headerBg.getHeight()));
	        }
			
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				getstarted.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.header_btn, getstarted.getWidth(), getstarted.getHeight()));
	        } else {
	            getstarted.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.header_btn, getstarted.getWidth(), getstarted.getHeight()));
	        }
			
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				logo.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.logo, logo.getWidth(), logo.getHeight()));
	        } else {
	            logo.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.logo, logo.getWidth(), logo.getHeight()));
	        }
			 StateListDrawable signInbg1 = new StateListDrawable();
			 signInbg1.addState(new int[] {android.R.attr.state_pressed},MTAUtils.decodeBitmapMedium(getResources(), R.drawable.signin_hover, signIn.getWidth(), signIn.getHeight()));
			 signInbg1.addState(new int[]{},MTAUtils.decodeBitmapMedium(getResources(), R.drawable.signin_bg, signIn.getWidth(), signIn.getHeight()));
			 
			 
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				signIn.setBackground(signInbg1);
	        } else {
	            signIn.setBackgroundDrawable(signInbg1);
	        }
		}else{
			Log.v(TAG, "Heap size below 32MB  make low quality images");
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	            screenBg.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg, screenBg.getWidth(), screenBg.getHeight()));
	        } else {
	            screenBg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg, screenBg.getWidth(), screenBg.getHeight()));
	        }
			
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				headerBg.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.header, headerBg.getWidth(), headerBg.getHeight()));
	        } else {
	            headerBg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.header, headerBg.getWidth(), headerBg.getHeight()));
	        }
			
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				getstarted.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.header_btn, getstarted.getWidth(), getstarted.getHeight()));
	        } else {
	            getstarted.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.header_btn, getstarted.getWidth(), getstarted.getHeight()));
	        }
			
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				logo.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.logo, logo.getWidth(), logo.getHeight()));
	        } else {
	            logo.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.logo, logo.getWidth(), logo.getHeight()));
	        }
			 StateListDrawable signInbg1 = new StateListDrawable();
			 signInbg1.addState(new int[] {android.R.attr.state_pressed},MTAUtils.decodeBitmapLow(getResources(), R.drawable.signin_hover, signIn.getWidth(), signIn.getHeight()));
			 signInbg1.addState(new int[]{},MTAUtils.decodeBitmapLow(getResources(), R.drawable.signin_bg, signIn.getWidth(), signIn.getHeight()));
			 
			 
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				signIn.setBackground(signInbg1);
	        } else {
	            signIn.setBackgroundDrawable(signInbg1);
	        }
		}
		
			
	}

	
	/**
	 * Copies every contact e-mail address into EmailsDB on a background thread, using the passed
	 * context rather than the fragment.
	 */
	public void insertContactEmails(final Context ctxt){
		Log.i("LoginFragment", "start email insertion....");
		Thread t =  new Thread() { 
			public void run() {

		 EmailsDB emailDB = new EmailsDB(ctxt); // getActivity() is null once the login screen has finished
		emailDB.open();
 	   // deleteCallLogs runs before any insert, so rows from an earlier import are not kept
 	   // alongside the new ones.
 	   emailDB.deleteCallLogs();
 	   
 	   
 	   final ContentResolver cr =ctxt.getContentResolver();
 	   final Cursor groupCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
 	   try {
			while (groupCursor != null && groupCursor.moveToNext()) {
			    final String id = groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Contacts._ID));
			    final String name = groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			    String email="";
			    // Phone.CONTACT_ID and Email's contact id name the same data column, so this
			    // selects every e-mail row of one contact.
			    final Cursor childCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
			            null,
			            Phone.CONTACT_ID + " = ?",
			            new String[] { id }, null);
			    try {
				        while (childCursor != null && childCursor.moveToNext()) {
				        	 email = childCursor.getString(childCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				        	 // Entries without an @ are skipped; a contact with two addresses
				        	 // gives two rows that share the same _id.
				        	 if(email.contains("@")){
				        		ContentValues cv = new ContentValues();
								cv.put("_id", id);
								cv.put("display_name", name);
								cv.put("data1", email);
								emailDB.insertValues("email_ids", cv);
				        	 }
				        }
			    } finally {
			        if (childCursor != null) childCursor.close();
			    }
			}
		} finally {
			 // The contact cursor and database are closed even when a query or insert throws; each
			 // e-mail cursor is closed by its own finally.
			 if (emailDB != null) {
		            if (groupCursor != null) {
		            	groupCursor.close();
		            }
		            emailDB.close();
		        }
		}
		}
		};
		t.start();
	}
	

	/**
	 * Logs the current network class when the screen is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();

		Log.i(TAG, "network on LoginFragment: "+MTAUtils.getNetworkClass(getActivity()));
	}
	
	/**
	 * Detaches the decoded background bitmaps from their views so they can be reclaimed once the
	 * view is gone, using the API call that matches the release.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "login fragment ondestroy called...");
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			if (screenBg != null) screenBg.setBackground(null);
			if (headerBg != null) headerBg.setBackground(null);
			if (getstarted != null) getstarted.setBackground(null);
			if (logo != null) logo.setBackground(null);
			if (signIn != null) signIn.setBackground(null);
			
		}else{
			if (screenBg != null) screenBg.setBackgroundDrawable(null);
			if (headerBg != null) headerBg.setBackgroundDrawable(null);
			if (getstarted != null) getstarted.setBackgroundDrawable(null);
			if (logo != null) logo.setBackgroundDrawable(null);
			if (signIn != null) signIn.setBackgroundDrawable(null);
		}
		// Only asks the VM to run a collection after the bitmaps are released; it does not force
		// one.
		System.gc();
	}


}
