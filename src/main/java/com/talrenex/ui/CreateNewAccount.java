/*
 * Runs the sign-up screen: it checks the typed email and password on the device, asks the server
 * whether the email is free, charges an in-app purchase, and then creates, logs in and stores the
 * account before opening SipHome. Control passes along a chain of AsyncTasks and billing
 * callbacks: signUp, CheckEmail, launchPurchaseFlow, mPurchaseFinishedListener, validatePurchase,
 * ValidateSignature, LoginAsyncTask, and finally checkLogin on a worker thread. The emailAdress
 * and pwdString fields are written in signUp and read by the later steps, so the chain only works
 * when started from signUp. Account data is saved to the default SharedPreferences and to the
 * static myAccountMap. If the item is already owned, an inventory query consumes it and restarts
 * the purchase.
 */
package com.talrenex.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.talrenex.R;
import com.talrenex.api.service.UCServiceApi;
import com.talrenex.billing.utils.InAppHelper;
import com.talrenex.billing.utils.InAppResult;
import com.talrenex.billing.utils.Inventory;
import com.talrenex.billing.utils.PurchaseItem;
import com.talrenex.model.UserSettings;
import com.talrenex.ui.logs.EmailsDB;
import com.talrenex.ui.viewpager.LoginActivity;
import com.talrenex.utils.MTAUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.seldevan.mta.api.SipApi;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * NewApi is suppressed because setBackground and removeOnGlobalLayoutListener need newer APIs;
 * every call site checks SDK_INT first and uses the older method on API 15 and below.
 */
@SuppressLint("NewApi")
public class CreateNewAccount extends Activity {
	private final String TAG = "CreateNewAccount";
	private Button emailAdressDelete, pwdDelete, confirmPwdDelete;
	private EditText emailAddressEditText, passwordEditText, confirmPassword;
	private Button signUp, regback;
	private Button termsandconditions;
	private ConnectivityManager conMan;
	/**
	 * A snapshot of connectivity that is refreshed only in onCreate and onResume; signUp and
	 * validatePurchase both read it, so a network change while the screen stays open is not seen
	 * until the next resume.
	 */
	boolean isWifi, is3g;
	private CheckBox checkTerms;
	private ProgressBar progressBar;
	private ProgressDialog progressDialog;
	/**
	 * signUp writes these, and the email text watcher also writes emailAdress; the purchase
	 * listener and the login task read them later, so they must still hold the submitted values
	 * when those callbacks run.
	 */
	private String emailAdress, pwdString, confirmPwdString;

	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
	/**
	 * Holds the purchase that succeeded; sendDataToServer reads its order id and SKU after the
	 * server accepts the sign-up.
	 */
	PurchaseItem jsonresponse;
	InAppHelper mHelper;
	public static boolean isSingoutClk = false;
	public static boolean isPinLogin = false;
	/**
	 * Filled by checkLogin with the keys FirstName, LastName, Pins, InBoundNumbers and
	 * PINS_DIDS_MAP; it is static, so the values outlive this activity and can be read elsewhere.
	 */
	public static HashMap<String, Object> myAccountMap = new HashMap<String, Object>();
	private SharedPreferences mPref;
	public static int httpResponseCode = 401;
	private LinearLayout bg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate is calling");
		setContentView(R.layout.register_form);
		// All persisted state in this class (login flags, pins, caller id, passwords, per-pin
		// settings) goes into this one preferences file.
		mPref = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());

		// A single dialog is shared by CheckEmail, ValidateSignature, LoginAsyncTask and the
		// owned-item path; each one sets its message before calling show, because the text left by
		// the previous step would otherwise stay.
		progressDialog = new ProgressDialog(CreateNewAccount.this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please wait...");

		progressBar = (ProgressBar) findViewById(R.id.email_progressbar);
		conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null for a network type the device lacks; in that case the flag
		// keeps its default of false.
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			isWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.isConnectedOrConnecting();
		}
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			is3g = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.isConnectedOrConnecting();
		}
		signUp = (Button) findViewById(R.id.btnSignUp);
		checkTerms = (CheckBox) findViewById(R.id.checkTerms);
		termsandconditions = (Button) findViewById(R.id.btn_terms_conditions);
		emailAddressEditText = (EditText) findViewById(R.id.email_adress);
		passwordEditText = (EditText) findViewById(R.id.signup_Password);
		confirmPassword = (EditText) findViewById(R.id.confirm_password);

		passwordEditText.setTypeface(Typeface.DEFAULT);
		passwordEditText.setTransformationMethod(new PasswordTransformationMethod());

		confirmPassword.setTypeface(Typeface.DEFAULT);
		confirmPassword.setTransformationMethod(new PasswordTransformationMethod());

		emailAdressDelete = (Button) findViewById(R.id.email_adress_delete);
		pwdDelete = (Button) findViewById(R.id.pwd_delete);
		confirmPwdDelete = (Button) findViewById(R.id.confirm_pwd_delete);
		regback = (Button) findViewById(R.id.regback);
		bg = (LinearLayout) findViewById(R.id.register_form);
		// View sizes are zero until the first layout pass, and LoadBackgroundDrawables decodes
		// bitmaps to the measured sizes, so decoding waits for this callback; the listener removes
		// itself so the decode runs only once.
		ViewTreeObserver vto = bg.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			 @Override
			 public void onGlobalLayout() { 
				   // The listener is removed before decoding, so a layout triggered by the new
				   // backgrounds does not call this method again.
				   if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					   bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					   }
					   else{
					    bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				   } 
				   Log.i(TAG,"screen w:"+bg.getWidth()+" screen h:"+bg.getHeight());
				   LoadBackgroundDrawables(); 
				   }
			 });
		regback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Keeps emailAdress in step with the trimmed field text and shows the clear button only
		// when that text is non-empty; for example, a field holding only spaces hides it.
		emailAddressEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				emailAdress = emailAddressEditText.getText().toString().trim();
				if (emailAdress.length() > 0) {
					emailAddressEditText.setError(null);
					emailAdressDelete.setVisibility(View.VISIBLE);
				} else {
					emailAdressDelete.setVisibility(View.GONE);
				}
			}
		});
		// Returns false so the EditText still handles the touch itself (focus, cursor); the
		// listener only clears a stale error once the field has text.
		emailAddressEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (emailAddressEditText.getError() != null
						&& emailAddressEditText.length() > 0) {
					emailAddressEditText.setError(null);
					emailAdressDelete.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		// hasFocus is not checked, so this runs on both gaining and losing focus; it hides the
		// other fields' clear buttons so that at most this one stays visible.
		emailAddressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				pwdDelete.setVisibility(View.GONE);
				confirmPwdDelete.setVisibility(View.GONE);
				if (emailAddressEditText.length() != 0) {
					emailAddressEditText.setError(null);
					emailAdressDelete.setVisibility(View.VISIBLE);
				} else {
					emailAdressDelete.setVisibility(View.GONE);
				}
			}
		});
		passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				confirmPwdDelete.setVisibility(View.GONE);
				emailAdressDelete.setVisibility(View.GONE);
				if (passwordEditText.length() != 0) {
					passwordEditText.setError(null);
					pwdDelete.setVisibility(View.VISIBLE);
				} else {
					pwdDelete.setVisibility(View.GONE);
				}
			}
		});
		confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				emailAdressDelete.setVisibility(View.GONE);
				pwdDelete.setVisibility(View.GONE);
				if (confirmPassword.length() != 0) {
					confirmPassword.setError(null);
					confirmPwdDelete.setVisibility(View.VISIBLE);
				} else {
					confirmPwdDelete.setVisibility(View.GONE);
				}
			}
		});
		// Same clear-button logic as the email watcher, but the length includes spaces because
		// password text is never trimmed.
		passwordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (passwordEditText.length() > 0) {
					passwordEditText.setError(null);
					pwdDelete.setVisibility(View.VISIBLE);
				} else {
					pwdDelete.setVisibility(View.GONE);
				}
			}
		});
		passwordEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (passwordEditText.getError() != null
						&& passwordEditText.length() > 0) {
					passwordEditText.setError(null);
					pwdDelete.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		confirmPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (confirmPassword.length() > 0) {
					confirmPassword.setError(null);
					confirmPwdDelete.setVisibility(View.VISIBLE);
				} else {
					confirmPwdDelete.setVisibility(View.GONE);
				}

			}
		});
		confirmPassword.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (confirmPassword.getError() != null
						&& confirmPassword.length() > 0) {
					confirmPassword.setError(null);
					confirmPwdDelete.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		// Clearing the text fires the field's TextWatcher, and that watcher hides this button
		// again.
		emailAdressDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emailAddressEditText.getText().clear();

			}
		});
		pwdDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordEditText.getText().clear();

			}
		});
		confirmPwdDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmPassword.getText().clear();

			}
		});
		// With neither connection flag set, no request is made and the user is offered the Wi-Fi
		// settings instead.
		signUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isWifi || is3g) {

					signUp();
				} else {
					enableWifiSettings();

				}
			}
		});

		termsandconditions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						TermsAndConditions.class);
				startActivity(i);
			}
		});
		// Hides the keyboard only when the box becomes checked; unchecking does nothing.
		checkTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					hideKeyboard();
				}
			}
		});
		// The billing helper must exist before launchPurchaseFlow or onActivityResult use it; both
		// call it without a null check.
		mHelper = SipHome.startSetUpInAppHelper(getApplicationContext());
		// Shown on every creation, so the offer to prefill the email appears before the user
		// types.
		showPlayStoreAlert();
	}

	/**
	 * Cannot be dismissed with Back; Yes opens the system Wi-Fi screen, and onResume re-reads
	 * connectivity when the user returns.
	 */
	public void enableWifiSettings() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView lDialogTextView = new TextView(this);
		lDialogTextView.setAutoLinkMask(Linkify.ALL);
		lDialogTextView.setPadding(10, 10, 10, 10);
		lDialogTextView.setText(getString(R.string.wifi_text));
		builder.setCustomTitle(lDialogTextView)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

								startActivity(new Intent(
										Settings.ACTION_WIFI_SETTINGS));
							}
						})
				.setNeutralButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showPlayStoreAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Alert");
		alertDialog.setMessage(getString(R.string.email_confirm_text));
		alertDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					// Takes the first Google account on the device and inserts its name at
					// position 0, so any text already typed stays after it; with no accounts
					// nothing changes. The insert fires the email TextWatcher, which updates
					// emailAdress.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AccountManager manager = (AccountManager) AccountManager
								.get(getApplicationContext());
						Account[] accounts = manager
								.getAccountsByType("com.google");
						if (accounts.length != 0) {
							Account account = accounts[0];
							Editable value = emailAddressEditText.getText();
							value.insert(0, account.name);
						}
					}
				});
		alertDialog.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		final AlertDialog alert = alertDialog.create();
		alert.show();
	}

	private void signUp() {
		Log.e(TAG, "signUp is called");
		emailAdress = emailAddressEditText.getText().toString().trim();
		pwdString = passwordEditText.getText().toString();
		confirmPwdString = confirmPassword.getText().toString();
		// Both passwords need at least 6 characters; "12345" in both fields falls to the else-if
		// chain, which reports only the first failing field in the order email, password,
		// confirmation.
		if (emailAdress.length() > 0 && pwdString.length() >= 6
				&& confirmPwdString.length() >= 6) {
			if (emailAdress.matches(emailPattern)) {
				if (pwdString.equals(confirmPwdString)) {
					if (checkTerms.isChecked()) {
						hideKeyboard();
						// The only place the network chain starts; nothing is sent until every
						// local check has passed.
						CheckEmail email = new CheckEmail();
						email.execute(emailAdress);
					} else {
						showAlert("Please select the Accept Terms");
					}

				} else {
					confirmPwdDelete.setVisibility(View.GONE);
					confirmPassword.setError(getString(R.string.password_mismatch));
					confirmPassword.requestFocus();
				}
			} else {
				emailAdressDelete.setVisibility(View.GONE);
				emailAddressEditText.setError(getString(R.string.invalid_email));
				emailAddressEditText.requestFocus();
			}

		} else if (emailAdress.length() <= 0) {
			emailAddressEditText.setError(getString(R.string.email_addr_required));
			emailAddressEditText.requestFocus();
		} else if (pwdString.length() < 6) {
			pwdDelete.setVisibility(View.GONE);
			passwordEditText.setError(getString(R.string.password_required_min));
			passwordEditText.requestFocus();

		} else if (confirmPwdString.length() < 6) {
			confirmPwdDelete.setVisibility(View.GONE);
			confirmPassword.setError(getString(R.string.password_required_min));
			confirmPassword.requestFocus();
		}
	}

	private void showAlert(String msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				CreateNewAccount.this);
		alertDialog.setTitle("Alert");
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();

	}

	/**
	 * Returns the HTTP status of the availability check, or 0 if the request throws. onPostExecute
	 * handles only 402 (shown as an email-taken error), 200 (go on to purchase) and 400 (alert);
	 * any other code, including 0, just closes the progress UI with no message.
	 */
	public class CheckEmail extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			int responceCode = 0;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet(
						"https://rest.signup-api.example/talrenex/account/checkemail?email="
								+ params[0]);
				HttpResponse response = httpclient.execute(request);
				responceCode = response.getStatusLine().getStatusCode();
				Log.i(TAG, "responceCode: " + responceCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responceCode;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Please wait...");
			progressDialog.show();
			progressBar.setVisibility(View.VISIBLE);
			// The clear button is hidden while the request runs; the 200 and 400 branches show it
			// again, while the 402 branch leaves it hidden next to the error.
			emailAdressDelete.setVisibility(View.GONE);

		}

		@Override
		protected void onPostExecute(Integer code) {
			progressDialog.dismiss();
			progressBar.setVisibility(View.GONE);
			if (code == 402) {
				Log.i(TAG, "email status: exis");
				emailAddressEditText.requestFocus();
				emailAddressEditText.setError(getString(R.string.email_exist));
			} else if (code == 200) {
				emailAdressDelete.setVisibility(View.VISIBLE);
				launchPurchaseFlow();
			} else if (code == 400) {
				emailAdressDelete.setVisibility(View.VISIBLE);
				showAlert("Bad Request While validating email");
			}

		}

	}

	/**
	 * Posts the email, password, purchase signature and raw purchase JSON as one JSON body, with
	 * 20-second connect and read timeouts. The params order must match the call in
	 * validatePurchase, and the method returns 0 when an exception is thrown.
	 */
	public class ValidateSignature extends AsyncTask<String, Void, Integer> {
		Activity ctx;

		public ValidateSignature(CreateNewAccount newAccount) {
			ctx = newAccount;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Validating purchase...");
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int responseCode = 0;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				JSONObject json = new JSONObject();
				int timeoutConnection = 20000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 20000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(
						"https://rest.signup-api.example/talrenex/account/signup");
				json.put("email", params[0]);
				json.put("password", params[1]);
				json.put("signature", params[2]);
				json.put("purchasedData", params[3]);
				httpPost.addHeader("content-type", "application/json");
				httpPost.setEntity(new StringEntity(json.toString()));
				HttpResponse response = httpclient.execute(httpPost);
				responseCode = response.getStatusLine().getStatusCode();
				Log.i(TAG, "responseCode: " + responseCode);
			} catch (Exception e) {
				Log.e(TAG, ">>> Exception:+ checkPlanCode(,,)" + e);
				e.printStackTrace();
			}
			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer responseCode) {
			progressDialog.dismiss();
			// 201 means the server created the account: the login task then runs with the same
			// email and password and a null pin, and the purchase goes to analytics. A 0 caused by
			// an exception falls through to "Unknown Error".
			if (responseCode == 201) {
				progressDialog.setMessage("Please wait...");
				LoginAsyncTask loginTask = new LoginAsyncTask(
						CreateNewAccount.this, progressDialog);
				// The null third argument sends checkLogin into its email branch instead of its
				// pin branch.
				loginTask.execute(emailAdress, pwdString, null);
				sendDataToServer();

			} else if (responseCode == 401) {
				showAlert("UnAuthorized data found. Please make a valid purchase");

			} else if (responseCode == 500) {
				showAlert("Internal server error. Please contact Support Team");
			} else {
				showAlert("Unknown Error");
			}
		}
	}

	/**
	 * Re-reads connectivity on every resume, for example after the user returns from the Wi-Fi
	 * settings opened by enableWifiSettings.
	 */
	@Override
	protected void onResume() {
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			isWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.isConnectedOrConnecting();
		}
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			is3g = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.isConnectedOrConnecting();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper needs the result of the purchase screen started with request code
		// 10001 so that mPurchaseFinishedListener gets called.
		mHelper.handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Its arguments become ValidateSignature params 0 to 3 in this order; when neither connection
	 * flag is set, nothing is posted.
	 */
	private void validatePurchase(String username, String pwd, String sig,
			String purchasejson) {
		if (isWifi || is3g) {
			ValidateSignature recharge = new ValidateSignature(
					CreateNewAccount.this);
			recharge.execute(username, pwd, sig, purchasejson);
		} else {
			showAlert("No network connection. Please Contact Support Team");
		}
	}

	/**
	 * doInBackground sets up SipApi, saves the SIP server it returns and calls checkLogin off the
	 * main thread. If SipApi has no instance, it starts the background service and returns false,
	 * and that shows the login-failed dialog.
	 */
	private class LoginAsyncTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressDialog;
		private CreateNewAccount activity;

		public LoginAsyncTask(CreateNewAccount newAccount,
				ProgressDialog progress) {
			activity = newAccount;
			progressDialog = progress;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isValidLogin = false;
			SipApi api = SipApi.getInstance();
			if (api != null) {
				String sipServer = api
						.configAPIKey(
								"https://rest.signup-api.example",
								"YOUR_API_KEY");
				// An empty server string skips the login entirely, so the task returns false.
				if (!sipServer.isEmpty()) {// Adding sipServer
					SharedPreferences.Editor mEditor = mPref.edit();
					mEditor.putString("PREF_SIP_SERVER_KEY", sipServer).commit();
					isValidLogin = checkLogin(params[0], params[1], params[2]);
					Log.i(TAG, " isValidLogin " + isValidLogin);
					// The password is stored under pref_passwd_key only after the server accepted
					// it.
					if (isValidLogin) {
						mEditor.putString(
								getString(R.string.pref_passwd_key),
								params[1]).commit();
					}
				}
			} else {
				startService();
			}
			return isValidLogin;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();

		}

		/**
		 * On success, if a pin is active, SipApi logs in with the stored caller id and password,
		 * and the pin's default settings are created. The login flags are set, contact emails are
		 * copied, and SipHome replaces this screen. On failure the login flag is removed and an
		 * error dialog is shown; any exception is logged and the dialog may stay open.
		 */
		@Override
		protected void onPostExecute(Boolean isValidLogin) {

			try {
				if (isValidLogin != null && isValidLogin) {
					SipApi api = SipApi.getInstance();
					if (api != null) {

						String activePin = mPref.getString(
								getString(R.string.pref_active_pin_key), null);
						Log.i(TAG, "activePin: " + activePin);
						if (activePin != null) {
							String myCallerId = mPref.getString(
									getString(R.string.pref_mycaller_id_key),
									null);
							String pwd = mPref.getString(
									getString(R.string.pref_passwd_key), null);
							String userName = null;
							// The caller id is used as the username only if it has at least one
							// digit: "15551234" is used, while "abc" leaves the username null.
							if (myCallerId != null
									&& myCallerId.matches(".*\\d.*")) {
								userName = myCallerId;
							}
							Log.i(TAG, "myCallerId: " + userName);
							api.login(userName, pwd);
							setUserSettingValues(activePin);
						}
						SharedPreferences.Editor edit = mPref.edit();
						edit.putBoolean("PREF_LOGIN_FLAG_KEY", true);
						edit.putBoolean("IS_FIRST_TIME_LOGIN", true);
						edit.commit();
						insertContactEmails(getApplicationContext());
						Intent i = new Intent(getApplicationContext(),
								SipHome.class);
						startActivity(i);
						finish();
					}
				} else {
					mPref.edit().remove("PREF_LOGIN_FLAG_KEY").commit();
					activity.showAlertDialog();
				}
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.e(TAG, "Error while closing dialog");
			}
		}
	}

	/**
	 * Blocking network call, so it must run off the main thread. Only a 200 response writes
	 * preferences and parses the JSON, and isValidLogin turns true after the first commit, before
	 * parsing, so a malformed body is logged but still counts as a successful login.
	 */
	public boolean checkLogin(String lUserName, String password, String loginPin) {
		boolean isValidLogin = false;
		String activePin = mPref.getString(
				getString(R.string.pref_active_pin_key), null);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					"https://rest.signup-api.example/talrenex/account/login");
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", lUserName));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("pin", loginPin));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httpPost);
			int responceCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, "responceCode: " + responceCode);
			String responseString = EntityUtils.toString(response.getEntity());
			if (responceCode == 200) {

				SharedPreferences.Editor edit = mPref.edit();
				edit.putString("PREF_MY_ACCOUNT_DATA_KEY", responseString);
				// The password is kept for later only on an email login when the save-account-info
				// preference is on (default true); a pin login always clears it.
				if (loginPin != null
						|| !mPref.getBoolean(
								getString(R.string.pref_save_account_info_key),
								true)) {
					edit.putString(getString(R.string.pref_save_pwd_key), null);
				} else {
					edit.putString(getString(R.string.pref_save_pwd_key),
							password);
				}
				edit.putBoolean(getString(R.string.pref_registration_status_key),
						false);
				// A pin-only login builds the username from the pin plus a fixed domain suffix and
				// uses the pin's last four characters as the password. For example, pin "12345678"
				// gives password "5678"; a pin shorter than 4 makes substring throw, and the catch
				// then returns false.
				if (lUserName == null && password == null && loginPin != null) {
					String logInUserName = loginPin + "@pinlogin.example";
					if (!mPref.getString(
							getString(R.string.pref_login_username_key), "")
							.equalsIgnoreCase(logInUserName)) {
						// setDefaultValues commits the editor itself, so every edit queued so far
						// is written at this point, not at the commit further down.
						setDefaultValues(edit);
					}
					String pwd = loginPin.substring(loginPin.length() - 4);
					edit.putString(getString(R.string.pref_login_username_key),
							logInUserName);
					edit.putString(getString(R.string.pref_passwd_key), pwd);
					edit.putString(getString(R.string.pref_last_login_user),
							"");
					edit.putString(getString(R.string.pref_last_login_pin),
							loginPin);
					isPinLogin = true;
				} else {
					// Defaults and credentials are reset only when the email differs from the last
					// logged-in user, ignoring case; the same user logging in again keeps the
					// stored values. The username stored is the emailAdress field, which holds the
					// same value as lUserName on this activity's call path.
					if (!mPref.getString(
							getString(R.string.pref_last_login_user), "")
							.equalsIgnoreCase(lUserName)) {
						setDefaultValues(edit);
						edit.putString(getString(R.string.pref_last_login_user),
								lUserName);
						edit.putString(getString(R.string.pref_login_username_key),
								emailAdress);
						edit.putString(getString(R.string.pref_passwd_key),
								password);
						edit.putString(getString(R.string.pref_last_login_pin),
								"");
						isPinLogin = false;
					}
				}
				edit.commit();
				isValidLogin = true;
				JSONObject json = (JSONObject) new JSONTokener(responseString)
						.nextValue();
				String mFirstName = json
						.getString("firstName");
				myAccountMap.put("FirstName", mFirstName);
				Log.i(TAG, "mFirstName: " + mFirstName);
				String mLastName = json
						.getString("lastName");
				myAccountMap.put("LastName", mLastName);
				// The put inside the log message stores LastName again and logs the value it
				// replaces, which is the same string.
				Log.i(TAG,
						"mLastName: "
								+ mLastName
								+ "objHashMap: "
								+ myAccountMap.put(
										"LastName",
										mLastName));

				// "pins" can be an array or a single object; optJSONArray returns null for an
				// object, and that selects the single-pin branch below. Within a pin, "did" can be
				// an array, an object (kept as its JSON text) or a plain string.
				JSONArray jsonPins = json.optJSONArray("pins");
				List<String> pins = new ArrayList<String>();
				List<String> dids = new ArrayList<String>();
				Map<String, List<String>> pinsDidMap = new HashMap<String, List<String>>();
				if (jsonPins != null) {
					for (int i = 0; i < jsonPins.length(); i++) {
						List<String> didsForPin = new ArrayList<String>();
						JSONObject tempJson = (JSONObject) jsonPins.get(i);
						String pin = tempJson
								.getString("pin");
						Log.i(TAG, "temppin-->" + pin);
						Log.i(TAG, "jsonPin-->" + tempJson);
						pins.add(pin);
						JSONArray jsonDids = tempJson.optJSONArray("did");
						if (jsonDids != null) {
							for (int j = 0; j < jsonDids.length(); j++) {
								String tempDid = jsonDids.getString(j);
								Log.i(TAG, "tempDid" + tempDid);
								dids.add(tempDid);
								didsForPin.add(tempDid);
							}
						} else {
							String did;
							JSONObject jsonDid = tempJson.optJSONObject("did");
							if (jsonDid != null) {
								did = jsonDid.toString();
							} else {
								did = tempJson.getString("did");
							}
							Log.i(TAG, "multiple pins tempDid: " + did);
							dids.add(did);
							didsForPin.add(did);
						}

						pinsDidMap.put(pin, didsForPin);
						// Runs for each pin in turn. With active pin "A" and pins [A, B], pin A
						// checks the stored caller id against A's DIDs, and pin B then sets the
						// caller-id summary to null.
						if (activePin != null
								&& activePin.equalsIgnoreCase(pin)) {
							checkingIsDidChanged(didsForPin);
							Log.i(TAG, "active pin alreday set");
						} else {
							edit.putString(
									getString(R.string.pref_mycaller_id_summary),
									null);
						}
					}
					edit.commit();
				} else {

					// A single pin always becomes the active pin. Only the first entry of a DID
					// array becomes the caller id and its summary, while every DID is added to the
					// lists.
					JSONObject jsonPin = json.optJSONObject("pins");
					String pin = jsonPin
							.getString("pin");
					edit.putString(getString(R.string.pref_active_pin_key), pin);
					Log.i(TAG, "temppin-->" + pin);
					Log.i(TAG, "jsonPin-->" + jsonPin);
					pins.add(pin);
					JSONArray jsonDids = jsonPin.optJSONArray("did");
					if (jsonDids != null) {
						for (int i = 0; i < jsonDids.length(); i++) {
							String tempDid = jsonDids.getString(i);
							Log.i(TAG, "tempDid" + tempDid);
							if (i == 0) {
								edit.putString(
										getString(R.string.pref_mycaller_id_key),
										tempDid);
								edit.putString(
										getString(R.string.pref_mycaller_id_summary),
										tempDid);
							}
							dids.add(tempDid);
						}
					} else {
						String did;
						JSONObject jsonDid = jsonPin.optJSONObject("did");
						if (jsonDid != null) {
							did = jsonDid.toString();
						} else {
							did = jsonPin.getString("did");
						}
						Log.i(TAG, "single pin Did: " + did);
						dids.add(did);
						edit.putString(getString(R.string.pref_mycaller_id_key),
								did);
					}

					// Here the pin maps to the shared dids list, which in this branch holds only
					// that pin's numbers.
					pinsDidMap.put(pin, dids);
					edit.commit();
				}
				myAccountMap.put("Pins", pins);
				myAccountMap.put("InBoundNumbers", dids);
				myAccountMap.put("PINS_DIDS_MAP",
						pinsDidMap);
			}

		} catch (Exception e) {
			Log.e(TAG, ">>> Exception:+ checkLogin(,,)" + e);
			e.printStackTrace();
		}
		return isValidLogin;
	}

	/**
	 * When a caller id is stored and is not among this pin's DIDs, both the caller id and the
	 * username switch to the pin's first DID. An empty list makes get(0) throw; from checkLogin
	 * that exception is caught and the login returns false.
	 */
	public void checkingIsDidChanged(List<String> dids) {
		String myCallerId = mPref.getString(
				getString(R.string.pref_mycaller_id_key), null);
		if (myCallerId != null && dids != null && !dids.contains(myCallerId)) {
			String did = dids.get(0);
			SharedPreferences.Editor edit = mPref.edit();
			edit.putString(getString(R.string.pref_username_key), did);
			edit.putString(getString(R.string.pref_mycaller_id_key), did);
			edit.commit();
		}
	}

	/**
	 * Request code 10001 is what onActivityResult forwards to the helper; the result comes back
	 * through mPurchaseFinishedListener.
	 */
	public void launchPurchaseFlow() {
		if (InAppHelper.isBillingSupported()) {
			mHelper.launchPurchaseFlow(this,
					"net.telivo.mytravelapp", 10001,
					mPurchaseFinishedListener);
		} else {
			Toast.makeText(this, "This device is not supporting to inApp purchase", Toast.LENGTH_SHORT).show();
		}
	}

	InAppHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new InAppHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(InAppResult result, PurchaseItem purchase) {

			// Failure codes without a branch here show nothing. Response 7 does not tell the user
			// anything; it consumes the owned item and, through ownedConsumeFinishedListener,
			// starts the purchase again.
			if (result.isFailure()) {
				if (result.getResponse() == -1005) {
					Toast.makeText(getApplicationContext(), "canceled SignUp", Toast.LENGTH_SHORT).show();
				} else if (result.getResponse() == 7) {
					// item already owned: consume it and start over
					progressDialog.setMessage("Please wait...");
					progressDialog.show();
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} else if (result.getResponse() == -1008) {
					Toast.makeText(getApplicationContext(), "UnKnown Error.", Toast.LENGTH_SHORT).show();
				} else if (result.getResponse() == -1003) {
					Toast.makeText(getApplicationContext(), "Signature verification failed for sku: " + purchase, Toast.LENGTH_SHORT).show();
				} else if (result.getResponse() == -1002) {
					Toast.makeText(getApplicationContext(), "Failed to parse purchase data.", Toast.LENGTH_SHORT).show();
				} else if (result.getResponse() == -1006) {
					Toast.makeText(getApplicationContext(), "Unknown purchase response.", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Only response 0 sends the purchase to the server, but any non-failure result is
				// consumed; consuming is what lets the same item be bought again for the next
				// sign-up.
				if (result.getResponse() == 0) {
					Log.d(TAG, "PurchaseItem successful.");
					validatePurchase(emailAdress, pwdString,
							purchase.getSignature(), purchase.getOriginalJson());
					jsonresponse = purchase;
				}
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	InAppHelper.OnConsumeFinishedListener mConsumeFinishedListener = new InAppHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(PurchaseItem purchase, InAppResult result) {

			if (result.isFailure()) {
				if (result.getResponse() == -1010) {
					Toast.makeText(getApplicationContext(), "" + result.getMessage(), Toast.LENGTH_SHORT).show();
				} else if (result.getResponse() == -1007) {
					Toast.makeText(getApplicationContext(), "" + result.getMessage(), Toast.LENGTH_SHORT).show();
				} else if (result.getResponse() == -1001) {
					Toast.makeText(getApplicationContext(), "" + result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.d(TAG, "ConsumeItem successful.");
			}
		}
	};

	// Listener that's called when we finish querying the items we own
	InAppHelper.QueryInventoryFinishedListener mGotInventoryListener = new InAppHelper.QueryInventoryFinishedListener() {
		// A failed query only closes the dialog. On success the owned purchase of the sign-up SKU,
		// if present, is consumed, and that consume's listener restarts the purchase flow.
		public void onQueryInventoryFinished(InAppResult result, Inventory inv) {
			if (result.isFailure()) {
				progressDialog.dismiss();
			} else {
				PurchaseItem jsonPurchase = inv.getPurchase("net.telivo.mytravelapp");
				if (jsonPurchase != null) {
					mHelper.consumeAsync(jsonPurchase,
							ownedConsumeFinishedListener);

				}
			}
		}
	};
	/**
	 * Closes the dialog left open by the response-7 branch. After a successful consume the
	 * purchase flow starts again, and that fresh purchase is the one whose signature goes to the
	 * server.
	 */
	InAppHelper.OnConsumeFinishedListener ownedConsumeFinishedListener = new InAppHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(PurchaseItem purchase, InAppResult result) {
			progressDialog.dismiss();
			if (result.isFailure()) {
				if (result.getResponse() == -1010) {
					Toast.makeText(getApplicationContext(), "" + result.getMessage(), Toast.LENGTH_SHORT)
							.show();
				} else if (result.getResponse() == -1007) {
					Toast.makeText(getApplicationContext(), "" + result.getMessage(), Toast.LENGTH_SHORT)
							.show();
				} else if (result.getResponse() == -1001) {
					Toast.makeText(getApplicationContext(), "" + result.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				launchPurchaseFlow();
				Log.d(TAG, "ConsumeItem successful.");
			}
		}
	};
	/**
	 * Back always returns to LoginActivity and finishes this screen, rather than going back to
	 * whatever came before it.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Any view in this window gives the same token; the confirmation field is used so the
		// keyboard hides whichever field has focus.
		imm.hideSoftInputFromWindow(confirmPassword.getWindowToken(), 0);
	}

	/**
	 * Resets the call options to on and clears the active pin and caller id, then commits the
	 * editor it was given, which writes every change queued by the caller so far.
	 */
	private void setDefaultValues(SharedPreferences.Editor edit) {
		edit.putBoolean(getString(R.string.pref_show_caller_id_key), true);
		edit.putBoolean(getString(R.string.pref_accept_inbound_calls_key), true);
		edit.putBoolean(getString(R.string.pref_show_caller_id_key), true);
		edit.putBoolean(getString(R.string.pref_use_3G_when_no_wify_key), true);
		edit.putBoolean(getString(R.string.pref_cellular_fallback_key), true);
		edit.putString(getString(R.string.pref_active_pin_key), null);
		edit.putString(getString(R.string.pref_mycaller_id_key), null);
		edit.commit();
	}

	/**
	 * Per-pin settings are stored under a key equal to the pin string, as a JSON array of four
	 * booleans in the order receive calls, 3G calling, cellular fallback, remember login, for
	 * example "[true,true,true,true]". They are written only when that key is absent, so later
	 * logins keep the user's changes.
	 */
	public void setUserSettingValues(String activepin) {
		SharedPreferences.Editor edit = mPref.edit();
		if (activepin != null) {
			if (mPref.getString(activepin, null) == null) {
				Log.i(TAG, "set the defualt settings at first time login.");
				JSONArray j = new JSONArray();
				UserSettings userSettings = new UserSettings(true, true, true,
						true);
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
	 * Called from doInBackground when SipApi has no instance; it clears all notifications and
	 * starts UCServiceApi.
	 */
	private void startService() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		Intent service = new Intent(this, UCServiceApi.class);
		startService(service);
	}

	public void showAlertDialog() {
		String message = getString(R.string.logintext);
		Log.e(TAG, "Login Failed");

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getString(R.string.errortext));
		alertDialog.setIcon(R.drawable.exclamation);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * Rebuilds the local email table on a separate thread: it empties it first and then, for every
	 * contact, inserts each email containing "@" along with the contact id and display name. Each
	 * contact's email cursor is closed in its own finally block, and the contacts cursor and
	 * database are closed in the outer one.
	 */
	public void insertContactEmails(final Context ctxt) {
		Log.i(TAG, "start email insertion....");
		Thread starter = new Thread() {
			public void run() {
				EmailsDB emailDB = new EmailsDB(getApplicationContext());
				emailDB.open();
				emailDB.deleteCallLogs();
				ContentResolver cr = ctxt.getContentResolver();
				Cursor groupCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
						null, null);
				try {
					while (groupCursor != null && groupCursor.moveToNext()) {
						String id = groupCursor.getString(groupCursor
								.getColumnIndex(ContactsContract.Contacts._ID));
						String name = groupCursor.getString(groupCursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						Cursor childCursor = cr.query(
								ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id },
								null);
						try {
							while (childCursor != null
									&& childCursor.moveToNext()) {
								String email = childCursor
										.getString(childCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								if (email.contains("@")) {
									ContentValues cv = new ContentValues();
									cv.put(ContactsContract.Contacts._ID, id);
									cv.put(ContactsContract.Contacts.DISPLAY_NAME, name);
									cv.put(ContactsContract.CommonDataKinds.Email.DATA, email);
									emailDB.insertValues(
											"email_ids", cv);
								}
							}
						} finally {
							if (childCursor != null) {
								childCursor.close();
							}
						}
					}
				} finally {
					if (emailDB != null) {
						if (groupCursor != null) {
							groupCursor.close();
						}
						emailDB.close();
					}
				}
			}
		};
		starter.start();
	}

	/**
	 * Records the purchase in analytics as a transaction with zero revenue, tax and shipping in
	 * USD, plus one item line priced 2.0 with quantity 1. If jsonresponse is null, the resulting
	 * exception is caught and only its stack trace is printed.
	 */
	private void sendDataToServer() {
		try {
			EasyTracker easyTracker = EasyTracker.getInstance(this);

			if (easyTracker != null) {
				easyTracker.send(MapBuilder.createTransaction(
						jsonresponse.getOrderId(), "Google-app Store", 0.0, 0.0,
						0.0, "USD").build());
				easyTracker.send(MapBuilder.createItem(jsonresponse.getOrderId(),
						"android." + jsonresponse.getSku(), jsonresponse.getSku(),
						"android signup", 2.0, // this is the price of individual item.
						1L, "USD").build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the decode variant from the app's heap class in MB: 48 or more uses decodeBitmap, 32
	 * to 47 uses decodeBitmapMedium, and anything lower uses decodeBitmapLow; a memory class of
	 * 40, for example, gives medium. Each bitmap is decoded to its view's measured size, which is
	 * why this runs only after the first layout.
	 */
	protected void LoadBackgroundDrawables() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:" + memoryClass);
		LinearLayout app_comn = (LinearLayout) findViewById(R.id.register_cmn_header);
		if (memoryClass >= 48) {
			// Code for high quality images
			Log.v(TAG, "Heap size above 48MB make high quality images");
			// setBackground needs API 16; API 15 and below use the deprecated
			// setBackgroundDrawable with the same bitmaps.
			if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				bg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.bg,
						bg.getWidth(), bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.comn_trans_header, app_comn.getWidth(),
						app_comn.getHeight()));
				regback.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.back, regback.getWidth(), regback.getHeight()));
			}
			else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.bg,
						bg.getWidth(), bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.comn_trans_header, app_comn.getWidth(),
						app_comn.getHeight()));
				regback.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.back, regback.getWidth(), regback.getHeight()));
			}
			
		} else if (memoryClass >= 32) {
			// code for medium quality images
			Log.v(TAG, "Heap size below 48MB make medium quality images");
			if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg,
						bg.getWidth(), bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.comn_trans_header, app_comn.getWidth(),
						app_comn.getHeight()));
				regback.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.back, regback.getWidth(), regback.getHeight()));
			}
			else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg,
						bg.getWidth(), bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.comn_trans_header, app_comn.getWidth(),
						app_comn.getHeight()));
				regback.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.back, regback.getWidth(), regback.getHeight()));
			}
		} else {
			// Code for low quality images
			Log.v(TAG, "Heap size below 32MB  make low quality images");
			if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg,
						bg.getWidth(), bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.comn_trans_header, app_comn.getWidth(),
						app_comn.getHeight()));
				regback.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.back, regback.getWidth(), regback.getHeight()));
			}
			else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg,
						bg.getWidth(), bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.comn_trans_header, app_comn.getWidth(),
						app_comn.getHeight()));
				regback.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.back, regback.getWidth(), regback.getHeight()));
			}
		}
	}
}
