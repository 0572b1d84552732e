/*
 * Shows a chat screen for one phone number, taken from default shared preferences, and lists its
 * sent and received messages. The history is loaded from the SMS log on a background task into a
 * static list, which an inner adapter renders. New messages are sent through SipApi and appended
 * locally. Incoming ones reach the static onMessageReceived, which appends to the same list and
 * refreshes through the static instance, so onCreate must have run before it. The screen can also
 * place a call, through SipApi or the cellular dialer, depending on per-pin settings kept as a
 * JSON array. It can fetch the account balance over HTTP. The chat-open flag in MTAUtils is set on
 * create and resume and cleared on pause and destroy.
 */
package com.talrenex.ui.messages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.talrenex.R;
import com.talrenex.model.Message;
import com.talrenex.model.UserSettings;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.addcredit.AddCreditFragment;
import com.talrenex.ui.dialpad.DialerFragment;
import com.talrenex.ui.dialpad.IncomingCallActivity;
import com.talrenex.ui.logs.SMSLogDB;
import com.talrenex.utils.MTAConstants;
import com.talrenex.utils.MTAUtils;
import com.talrenex.utils.contacts.QuickContactHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.seldevan.mta.api.SipApi;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class SendMessage extends Activity {

	private static final String TAG = "SendMessage";

	private ListView listView;
	private Button send, back, callContact;
	private EditText chatMsg;
	/**
	 * Stripped number of the open chat, set in onResume once it passes MTAUtils.isNumber; the
	 * adapter uses it for the thumbnail on received rows.
	 */
	private static String toContactNumber = "";

	private TextView contName, contNumber;
	/**
	 * Shared by the adapter, onMessageReceived, sendNewMsg and GetSMSHistory; each onCreate
	 * replaces it with a new empty list.
	 */
	private static List<Message> mList;
	private static SharedPreferences mPref;
	private SharedPreferences.Editor editor;
	/**
	 * Set in onCreate and returned by getInstance; updateListView dereferences it, so static
	 * callers depend on an activity having been created first.
	 */
	private static SendMessage instance;
	/**
	 * Read once in onCreate from the cont_num preference, with an empty default, so it is never
	 * null after onCreate; onResume strips it again and reuses it.
	 */
	String number;
	static MessageAdapter mAdapter;

	Map<String, Bitmap> map = new HashMap<String, Bitmap>();
	AlertDialog alert;

	/**
	 * Working copy of the active pin's four call settings, filled by placeCallWithOptions and
	 * written back one index at a time by updateSettings.
	 */
	JSONArray settings = new JSONArray();
	private UserSettings userSettings;
	private PhoneNumberFormattingTextWatcher digitFormater;
	/**
	 * Kept so getSmsByNumber can cancel a load still running before it starts a new one.
	 */
	private GetSMSHistory smsHistoryTask;

	public static SendMessage getInstance() {
		return instance;
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			Tracker track = EasyTracker.getInstance(this);
			track.set(Fields.SCREEN_NAME, TAG);
			track.send(MapBuilder.createAppView().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmsg);

		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = mPref.edit();
		// A number such as "(555) 010-0199" is stored with separators; stripSeparators below turns
		// it into "5550100199" before the chat-open flag is keyed on it.
		number = mPref.getString(getString(R.string.cont_num), "");

		if (number != null && !number.isEmpty()) {
			number = PhoneNumberUtils.stripSeparators(number);
			MTAUtils.setChatOpen(number, true);
		}

		instance = this;
		// A CopyOnWriteArrayList is used so that iteration works on a snapshot and cannot throw
		// ConcurrentModificationException. GetSMSHistory appends its rows on the UI thread.
		mList = new CopyOnWriteArrayList<Message>();

		contName =  (TextView) findViewById(R.id.send_cont_name);
		contNumber =  (TextView) findViewById(R.id.send_cont_number);
		callContact =  (Button) findViewById(R.id.call_contact);
		chatMsg = (EditText) findViewById(R.id.send_chat_input);
		send =  (Button) findViewById(R.id.send_send_message);
		back =  (Button) findViewById(R.id.send_back);


		digitFormater = new PhoneNumberFormattingTextWatcher();
		// The field reformats digits as they are shown, so callers that read it back (call button,
		// sendNewMsg) strip separators before use.
		contNumber.addTextChangedListener(digitFormater);

		final RelativeLayout msgview = (RelativeLayout) findViewById(R.id.msgview);
		ViewTreeObserver vto = msgview.getViewTreeObserver(); 
		// The drawables are sized from the views' measured width and height, which are only known
		// after the first layout pass; the listener removes itself so decoding happens once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@SuppressWarnings("deprecation")
			@Override 
			public void onGlobalLayout() { 
				// ICE_CREAM_SANDWICH_MR1 is API 15; removeOnGlobalLayoutListener exists from API
				// 16, and older releases only have the deprecated removeGlobalOnLayoutListener.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					msgview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					msgview.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				}
				Log.i(TAG, "screen w:" + msgview.getWidth() + " screen h:" + msgview.getHeight());
				setMessageFragmentDrawables();
			} 
		});

		// The adapter reads the static mList directly, so any change to that list shows up after
		// notifyDataSetChanged.
		mAdapter = new MessageAdapter(this);
		listView = (ListView) findViewById(R.id.send_list_msgs);
		listView.setAdapter(mAdapter);
		listView.setFastScrollEnabled(true);

		callContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String toCall = contNumber.getText().toString();
				// A blank number field makes the call button do nothing.
				if (toCall == null || toCall.length() == 0) return;
				placeCallWithOptions(toCall);
			}
		});

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendNewMsg();	
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		chatMsg.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter sends and is consumed, so the field gets no newline;
				// the matching key-up returns false.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					sendNewMsg();
					return true;
				}
				return false;
			}
		});
	}	


	/**
	 * Sizes the header and the input bar to a tenth of the screen height and decodes the button
	 * and header backgrounds at a quality chosen by the process memory class. The decoders receive
	 * the sizes from the layout pass that has just finished, before the new heights take effect.
	 */
	@SuppressWarnings("deprecation")
	protected void setMessageFragmentDrawables() {

		ActivityManager am = ( ActivityManager ) getSystemService( Context.ACTIVITY_SERVICE );
		int memoryClass = am.getMemoryClass();
		Log.v( TAG, "MemoryClass:" + memoryClass );

		LinearLayout comn_header =  (LinearLayout) findViewById(R.id.send_msg_header);
		LinearLayout msgField =  (LinearLayout) findViewById(R.id.msg_et_field);

		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);

		int deviceHeight = display.heightPixels;

		// For example, a 1280-pixel-high display gives 128 pixels for both the header and the
		// input bar.
		int commonHeaderHeight = (int) (deviceHeight*0.1f);

		comn_header.getLayoutParams().height = commonHeaderHeight;
		comn_header.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;

		msgField.getLayoutParams().height = commonHeaderHeight;
		msgField.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;

		// Memory class 64 takes this full-quality branch, 40 takes the medium branch and 24 takes
		// the low branch; each branch repeats the API 16 split for setBackground against
		// setBackgroundDrawable.
		if (memoryClass >= 48) { 
			Log.v( TAG, "Heap size above 48MB make high quality images" );

			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

				comn_header.setBackground(MTAUtils.decodeBitmap(this.getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				back.setBackground(MTAUtils.decodeBitmap(this.getResources(), R.drawable.back,  back.getWidth(), back.getHeight()));
				callContact.setBackground(MTAUtils.decodeBitmap(this.getResources(), R.drawable.edit,  callContact.getWidth(), callContact.getHeight()));
				send.setBackground(MTAUtils.decodeBitmap(this.getResources(), R.drawable.edit,  send.getWidth(), send.getHeight()));

			} else {

				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmap(this.getResources(), R.drawable.comn_trans_header,  comn_header.getWidth(), comn_header.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmap(this.getResources(), R.drawable.back,  back.getWidth(), back.getHeight()));
				callContact.setBackgroundDrawable(MTAUtils.decodeBitmap(this.getResources(), R.drawable.edit, callContact.getWidth(), callContact.getHeight()));
				send.setBackgroundDrawable(MTAUtils.decodeBitmap(this.getResources(), R.drawable.edit, send.getWidth(), send.getHeight()));
			}
		}else if(memoryClass >= 32) {

			Log.v( TAG, "Heap size below 48MB make medium quality images" );

			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

				comn_header.setBackground(MTAUtils.decodeBitmapMedium(this.getResources(), R.drawable.comn_trans_header,  comn_header.getWidth(), comn_header.getHeight()));
				back.setBackground(MTAUtils.decodeBitmapMedium(this.getResources(), R.drawable.back,  back.getWidth(), back.getHeight()));
				callContact.setBackground(MTAUtils.decodeBitmapMedium(this.getResources(), R.drawable.edit,  callContact.getWidth(), callContact.getHeight()));
				send.setBackground(MTAUtils.decodeBitmapMedium(this.getResources(), R.drawable.edit,  send.getWidth(), send.getHeight()));

			} else {

				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(this.getResources(), R.drawable.comn_trans_header,  comn_header.getWidth(), comn_header.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(this.getResources(), R.drawable.back,  back.getWidth(), back.getHeight()));
				callContact.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(this.getResources(), R.drawable.edit, callContact.getWidth(), callContact.getHeight()));
				send.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(this.getResources(), R.drawable.edit, send.getWidth(), send.getHeight()));
			}

		}else {
			Log.v( TAG, "Heap size below 32MB  make low quality images" );

			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

				comn_header.setBackground(MTAUtils.decodeBitmapLow(this.getResources(), R.drawable.comn_trans_header,  comn_header.getWidth(), comn_header.getHeight()));
				back.setBackground(MTAUtils.decodeBitmapLow(this.getResources(), R.drawable.back,  back.getWidth(), back.getHeight()));
				callContact.setBackground(MTAUtils.decodeBitmapLow(this.getResources(), R.drawable.edit,  callContact.getWidth(), callContact.getHeight()));
				send.setBackground(MTAUtils.decodeBitmapLow(this.getResources(), R.drawable.edit,  send.getWidth(), send.getHeight()));

			} else {

				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapLow(this.getResources(), R.drawable.comn_trans_header,  comn_header.getWidth(), comn_header.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmapLow(this.getResources(), R.drawable.back,  back.getWidth(), back.getHeight()));
				callContact.setBackgroundDrawable(MTAUtils.decodeBitmapLow(this.getResources(), R.drawable.edit, callContact.getWidth(), callContact.getHeight()));
				send.setBackgroundDrawable(MTAUtils.decodeBitmapLow(this.getResources(), R.drawable.edit, send.getWidth(), send.getHeight()));
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is emptied on every resume so the history reload below does not append to rows
		// that are already shown.
		mList.clear();
		Log.i(TAG, "onResume");
		String name = mPref.getString(getString(R.string.cont_name), "");
		String msg = mPref.getString("msg", "");

		Log.e(TAG, "Name :" + name + " Number :" + number);

			// When both name and number were handed over, the name and number preferences are
			// cleared so a later launch does not reopen this contact; the number field member
			// keeps its value.
			if(!name.isEmpty()  && !number.isEmpty()) {
				contName.setText(name);
				contNumber.setText(number);
				editor.putString(getString(R.string.cont_num), ""); 
				editor.putString(getString(R.string.cont_name), "");
				editor.commit();

				MTAUtils.setChatOpen(number, true);
			}
			if(!number.isEmpty()) {
				contNumber.setText(number);
				Log.e(TAG, " onResume Number: " + number);

				// The shown name comes from the contacts provider rather than the preference, with
				// "UnKnown" when no contact matches.
				String contactName = getContactDetailsByNumber(contNumber.getText().toString());

				if(contactName != null && !contactName.isEmpty()) {
					contName.setText(contactName);
				} else {
					contName.setText("UnKnown");
				}

				// A pending message left under the "msg" preference is shown once as a sent row
				// dated today, then cleared by the commit below.
				if(!msg.isEmpty()) {
					
					System.out.println(" Send msg onResume contains msg : " + msg);
					DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
					Date date = new Date();

					mList.add(new Message(number, msg, dateFormat.format(date), MTAConstants.SEND_MESG_FLAG));
					editor.putString("msg", "");
				}

				editor.putString(getString(R.string.cont_name), "");
				editor.commit();

				number = PhoneNumberUtils.stripSeparators(number);

				// History is loaded, and the number remembered for the adapter, only when the
				// stripped number is non-empty and passes MTAUtils.isNumber.
				if(!TextUtils.isEmpty(number) && MTAUtils.isNumber(number)) {
					toContactNumber  = number;
					getSmsByNumber(number);
					// setChatOpen(number, true) here is paired with setChatOpen(number, false) in onPause
					// and onDestroy.
					MTAUtils.setChatOpen(number, true);
				}
			}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (number != null && !number.isEmpty()) {
			// Clears the flag set in onCreate and onResume; onPause has usually cleared it
			// already, so this call repeats it.
			MTAUtils.setChatOpen(number, false);
		}

		if (mList != null) {
			mList.clear();
		}

		// Background drawables are detached and child views removed so the views no longer hold
		// the decoded bitmaps.
		unbindDrawables(findViewById(R.id.msgview));
		System.gc();

	}

	/**
	 * Walks the view tree depth-first and clears each background's callback. Children of
	 * AdapterView are not removed, because AdapterView throws UnsupportedOperationException from
	 * removeAllViews. Any exception stops the walk silently.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup && !(view instanceof AdapterView<?>)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (number != null && !number.isEmpty()) {
			MTAUtils.setChatOpen(number, false);
		}
	}

	private void getSmsByNumber(String number) {
		// A load still running from an earlier resume is cancelled, so its rows are not appended
		// to the list that has since been rebuilt.
		if (smsHistoryTask != null) {
			smsHistoryTask.cancel(false);
		}
		// A new task is created each time because an AsyncTask can be executed only once.
		smsHistoryTask = new GetSMSHistory();
		smsHistoryTask.execute(new String[] { number });
	}

	@SuppressWarnings("deprecation")
	private String getContactDetailsByNumber(String number) {

		String name = "";

		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER };

		Cursor people = getContentResolver().query(uri, projection, ContactsContract.PhoneLookup.NUMBER + " = ?", new String[] {number}, null);

		int indexName = people.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);

		if (people.getCount() > 0) {
			people.moveToFirst();
			do {
				name = people.getString(indexName);
			} while (people.moveToNext());
			people.close();
		} else {
			people.close();
			Log.e(TAG, " Cursor is null ");
		}
		return name;
	}


	/**
	 * Static entry for an incoming message. Its millisecond date is formatted as dd/MM/yyyy, it is
	 * appended as a received row and the list is refreshed. It needs mList and instance to have
	 * been set by onCreate.
	 */
	public static void onMessageReceived(net.seldevan.mta.api.Message m) {

		Date date = new Date(m.getDate());
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

		mList.add(new Message(m.getFrom(), m.getMsg(), dateFormat.format(date), MTAConstants.RECEIVE_MSG_FLAG));

		updateListView();
	}

	private void sendNewMsg() {

		try {
			Tracker track = EasyTracker.getInstance(this);
			track.set(Fields.SCREEN_NAME, TAG);
			track.send(MapBuilder.createEvent(TAG, "Press", " Message Sended ", null).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		String msg = chatMsg.getText().toString();
		String sendTo = contNumber.getText().toString();

		String num = PhoneNumberUtils.stripSeparators(sendTo);
		sendTo = PhoneNumberUtils.stripSeparators(sendTo);

		// Nothing happens when the number is empty or fails MTAUtils.isNumber, or when the text is
		// empty.
		if(!TextUtils.isEmpty(sendTo) && MTAUtils.isNumber(sendTo)) {
			if(!TextUtils.isEmpty(msg)) {
				SipApi api = SipApi.getInstance();
				if (api != null) {
					// The message goes to SipApi before the connection check below. The local row
					// is appended and the input cleared only when SipHome reports a non-empty
					// connection; otherwise a toast is shown and the text stays.
					api.sendInstantMessage(sendTo, msg);

					DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
					Date date = new Date();

					if(!SipHome.getCurrCon().equalsIgnoreCase("")) {
						mList.add(new Message(num, msg, dateFormat.format(date), MTAConstants.SEND_MESG_FLAG));
						chatMsg.setText("");
					} else {
						Toast.makeText(SendMessage.this, " No Network Connection ", Toast.LENGTH_LONG).show();
					}
				}
				updateListView();
			}
		}
	}

	/**
	 * Starts a GetBalanceAsyncTask for the given pin; a null pin is passed on as it is.
	 */
	public void getCurrentBalance(final String pin) {
		try {
			GetBalanceAsyncTask getBalanceTask = new GetBalanceAsyncTask();
			getBalanceTask.execute(new String[] {pin});
		} catch (Exception e) {
			Log.e("Exception Get balance before/after call", "" + e);
			e.printStackTrace();
		}
	}

	public void updateBalance() {

		// The balance is requested only while SipHome reports a connection. Because the request is
		// asynchronous, the balance logged below is the value held before this request returns.
		if(!SipHome.getCurrCon().equalsIgnoreCase("")) {
			getCurrentBalance(mPref.getString(getString(R.string.pref_active_pin_key), null));
		}

		Log.e(TAG, " Balance : " + SipHome.getCurBalance());
	}

	/**
	 * Fetches the balance for one pin over HTTP off the UI thread. On status 200 it stores the
	 * body in SipHome and in the pin-balance preference, then tells the dialer and add-credit
	 * fragments to refresh. Any other status or an exception leaves the result at "0.00" and
	 * stores nothing.
	 */
	public class GetBalanceAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(final String... params) {
			String balance = "0.00";
			try {
				final String pin = params[0];
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet("https://rest.service.example/account/balance?pin=" + pin);
				HttpResponse response = httpclient.execute(request);
				final int responceCode = response.getStatusLine().getStatusCode();
				Log.i(TAG, "   GetBalanceAsyncTask > getbalance response code:" + responceCode);
				if (200 == responceCode) {
					balance = EntityUtils.toString(response.getEntity());
					SipHome.setCurBalance(balance);

					// The editor field belongs to the enclosing activity, so the balance
					// preference is committed from the background thread.
					editor.putString(getString(R.string.pref_active_pin_balance),balance).commit();
				}
			} catch (Exception e) {
				Log.e(TAG, "Error while getting balance:" + e);
				e.printStackTrace();
			}
			return balance;
		}

		@Override
		protected void onPostExecute(final String balance) {
			Log.i(TAG, "   GetBalanceAsyncTask.onPostExecute()  Balance :" + balance);
			if(balance != null ) {
				if(getApplicationContext() != null) {
					DialerFragment.updateBalance();
					AddCreditFragment.updateBalance();
				}
			}
		}
	}

	/**
	 * Refreshes the adapter on the main thread. The runnable is queued onto the UI thread and then
	 * posted again to the main looper, so notifyDataSetChanged runs on a later turn of the main
	 * loop than the caller's list change.
	 */
	public static void updateListView() {
		getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mAdapter != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG,"Handler...send...");
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	/**
	 * Places a call to the given number after loading the active pin's settings. When SipApi is
	 * online, it calls over SIP, unless 3G calling is off and the connection is "3G", in which
	 * case a dialog asks to enable it first. When SipApi is missing or offline, it uses the
	 * cellular dialer if fallback is on, or asks to enable fallback first. Each dialog's Ok saves
	 * the changed setting and then places the call.
	 */
	private void placeCallWithOptions(final String toCall) {

		try {
			Tracker track = EasyTracker.getInstance(this);
			track.set(Fields.SCREEN_NAME, TAG);
			track.send(MapBuilder.createEvent(TAG, "Press", " Used Call Functionality in SMS Screen ", null).build());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		String activepin = mPref.getString(getString(R.string.pref_active_pin_key), null);
		// The number is saved as the last called number before any check, so it is recorded even
		// when no call follows.
		editor.putString(getString(R.string.lastcall_number), toCall).commit();

		try {
			// The per-pin settings are a JSON array of four booleans stored under the active pin,
			// all true when nothing is saved. They are copied into a fresh settings array so
			// updateSettings can overwrite one index and save the whole array.
			JSONArray ja = new JSONArray(mPref.getString(activepin, "[true, true, true, true]"));
			userSettings = new UserSettings(ja.getBoolean(0),ja.getBoolean(1),ja.getBoolean(2),ja.getBoolean(3));
			settings = new JSONArray();
			settings.put(ja.getBoolean(0));
			settings.put(ja.getBoolean(1));
			settings.put(ja.getBoolean(2));
			settings.put(ja.getBoolean(3));

		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed saved value, or one with fewer than four entries, falls back to all
			// settings on; settings then keeps whatever entries were copied before the failure.
			userSettings = new UserSettings(true, true, true, true);
		}

		// Balance fetching is marked as not done so the balance can be read again once this call
		// has been handled.
		SipHome.setIsGotBalance(false);

		final String s = PhoneNumberUtils.stripSeparators(toCall);

		if(!TextUtils.isEmpty(s) && MTAUtils.isNumber(s)) {
			final SipApi api = SipApi.getInstance();
			if (api != null && api.isOnline()) {

				if ((userSettings != null && !userSettings.isCallingOn3g()) && SipHome.getCurrCon().trim().equalsIgnoreCase("3G") ) {

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(true);
					builder.setTitle("change setting to allow 3g calls in the application");
					builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int id ) {
							System.out.println( "Cancel" );
							dialog.dismiss();
						}
					} );

					builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int id ) {
							System.out.println( "Ok" );
							// Index 1 is the same position placeCallWithOptions reads into the 3G
							// calling flag of UserSettings.
							updateSettings(1, true);

							{
								api.makeCall(s);

								// The call screen opens with the stripped number and OUTGOING_TYPE
								// 0. NEW_TASK is added because the intent is built from the
								// application context.
								Intent call = new Intent(getApplicationContext(), IncomingCallActivity.class );
								call.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
								call.putExtra( "NUMBER", s );
								call.putExtra( "OUTGOING_TYPE", 0 );
								startActivity( call );
							}
						}
					} );
					alert = builder.create();
					alert.show();
					alert.setCancelable(true);
					alert.setCanceledOnTouchOutside(true);

				}
				else if(api.isOnline()) {

					api.makeCall( s );
					Intent call = new Intent( this, IncomingCallActivity.class );
					call.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
					call.putExtra( "NUMBER", s );
					call.putExtra( "OUTGOING_TYPE", 0 );
					startActivity( call );
				}
			}else {
				if (userSettings != null && userSettings.isCellularFallbak()) {
					Intent dial = new Intent(Intent.ACTION_CALL);
					// ACTION_CALL dials at once through the phone app instead of opening the
					// dialer for confirmation.
					dial.setData(Uri.parse("tel:" + s ));
					startActivity(dial);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(true);
					builder.setTitle("change setting to Cellular Fallback in the application");
					builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int id ) {
							System.out.println( "Cancel" );
							dialog.dismiss();
						}
					} );
					builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int id ) {
							System.out.println( "Ok" );
							// Index 2 is the position read into the cellular fallback flag of
							// UserSettings.
							updateSettings(2, true);
							Intent dial = new Intent(Intent.ACTION_CALL);
							dial.setData( Uri.parse( "tel:" + s ) );
							startActivity( dial );
						}
					} );
					alert = builder.create();
					alert.show();
					alert.setCancelable(true);
					alert.setCanceledOnTouchOutside(true);
				}
			}
		}
	}

	/**
	 * Overwrites one entry of the settings array filled by placeCallWithOptions and saves the
	 * whole array under the active pin. For example, [true,false,true,true] with updateSettings(1,
	 * true) is stored as [true,true,true,true]. Nothing is saved when no active pin is set.
	 */
	private void updateSettings( int position, boolean isChecked ) {

		try {
			String activepin = mPref.getString(getString(R.string.pref_active_pin_key), null);
			if(activepin != null && !activepin.isEmpty()) {
				settings.put(position, isChecked);
				editor.putString(activepin, settings.toString());
				editor.commit();
				Log.i(TAG, "position: " + position + "checked change: " + isChecked);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a focused view in the given activity, since the window token is taken from
	 * getCurrentFocus.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Empties the list and reloads the history for the current number; with no number the list
	 * simply stays empty.
	 */
	public void updateView() {
		mList.clear();
		Log.i(TAG, " Number : " + number);
		if (number != null && !number.isEmpty()) {
			getSmsByNumber(number);
		}
	}

	/**
	 * Loads the stored log for one number on a background thread and appends the rows to mList.
	 * The list refresh happens in onPostExecute on the UI thread.
	 */
	public class GetSMSHistory extends AsyncTask<String, Void, Boolean> {
		// Rows are read in the background and handed to the adapter's list on the UI thread.
		private final List<Message> rows = new CopyOnWriteArrayList<Message>();

		/**
		 * Opens the SMS log, reads every row for the number in params[0] into rows and closes both
		 * the cursor and the database. Status 200 or 202 sets setSendSMS(true) and any other
		 * status sets it false. The stored send/receive flag is kept so the adapter can choose the
		 * row layout.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			final String SMS_NUMBER = "sms_number";
			final String SMS_MSG = "sms_msg";
			final String SMS_DATE = "sms_date";
			final String SMS_STATUS_CODE = "sms_status_code";
			final String SMS_SEND_RECEIVE = "sms_send_receive";

			SMSLogDB smsdb  = new SMSLogDB(getApplicationContext()).open();
			Cursor smsCursor = smsdb.getSmsLogs(params[0]);

			int numberIndex = smsCursor.getColumnIndex(SMS_NUMBER);
			int messageIndex = smsCursor.getColumnIndex(SMS_MSG);
			int dateIndex = smsCursor.getColumnIndex(SMS_DATE);
			int statusIndex = smsCursor.getColumnIndex(SMS_STATUS_CODE);
			int sendReceiveIndex = smsCursor.getColumnIndex(SMS_SEND_RECEIVE);

			while (smsCursor.moveToNext()) {
				Message msg = new Message();

				String phNumber = smsCursor.getString(numberIndex);
				String msgText  = smsCursor.getString(messageIndex);
				String smsDate  = smsCursor.getString(dateIndex);
				int msgstatus = smsCursor.getInt(statusIndex);
				int send_flag = smsCursor.getInt(sendReceiveIndex);
				msg.setNumber(phNumber);
				msg.setMessage(msgText);
				msg.setDate(smsDate);

				if (msgstatus == 200 || msgstatus == 202) {
					msg.setSendSMS(true);
				} else {
					msg.setSendSMS(false);
				}
				msg.setSend_receive_flag(send_flag);
				rows.add(msg);
			}

			smsCursor.close();
			smsdb.close();
			return true;
		}

		/**
		 * For a task cancelled by getSmsByNumber, AsyncTask calls onCancelled instead of this
		 * method, so its rows never reach mList.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(result  ) {
				if(getApplicationContext() != null) {

					// The adapter is set again before notifying, so the list redraws with the rows
					// read in the background.
					mList.addAll(rows);
					listView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Adapter over the static mList. Positions are list indexes, and getItemId returns the
	 * position itself.
	 */
	class MessageAdapter extends BaseAdapter {

		public MessageAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mList.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A recycled row keeps the visibility set for its previous message, so both branches
			// below set every part they use.
			if(convertView == null) {
				v = getLayoutInflater().inflate(R.layout.msg_row, null);
			} else {
				v = convertView;
			}

			final TextView tomsg =  (TextView) v.findViewById(R.id.tomsg);
			final TextView todate =  (TextView) v.findViewById(R.id.todate);

			final TextView frommsg =  (TextView) v.findViewById(R.id.frommsg);
			final TextView fromdate =  (TextView) v.findViewById(R.id.fromdate);

			final TextView emptyview =  (TextView) v.findViewById(R.id.emptyview);

			final RelativeLayout tolayout =  (RelativeLayout) v.findViewById(R.id.tolayout);
			final RelativeLayout fromlayout =  (RelativeLayout) v.findViewById(R.id.fromlayout);

			final TextView emptyfromview =  (TextView) v.findViewById(R.id.emptyfromview);

			final QuickContactBadge fromContactImg = (QuickContactBadge) v.findViewById(R.id.quickContactBadge1);
			final QuickContactBadge toContactmg = (QuickContactBadge) v.findViewById(R.id.quickContactBadge2);

			Message message = mList.get(position);
			if(message != null) {
				Log.e(TAG, " MSg Num:" + message.getNumber() + " To num : " + toContactNumber);
				// Rows flagged SEND_MESG_FLAG are drawn in the "from" layout with the message's
				// own number for the badge. Every other flag uses the "to" layout, and its badge
				// is keyed on toContactNumber.
				if(message.getSend_receive_flag() == MTAConstants.SEND_MESG_FLAG) {

					emptyview.setVisibility(View.VISIBLE);
					tolayout.setVisibility(View.GONE);
					fromlayout.setVisibility(View.VISIBLE);
					emptyfromview.setVisibility(View.GONE);
					emptyview.setVisibility(View.VISIBLE);

					frommsg.setText(message.getMessage());
					fromdate.setText(message.getDate());

					Log.e(TAG, " From MSg txt :" + message.getMessage());

					new QuickContactHelper(SendMessage.this, fromContactImg, message.getNumber()).addThumbnail();

				} else {

					emptyview.setVisibility(View.GONE);
					tolayout.setVisibility(View.VISIBLE);
					fromlayout.setVisibility(View.GONE);
					emptyfromview.setVisibility(View.VISIBLE);
					tomsg.setText(message.getMessage());
					todate.setText(message.getDate());

					Log.e(TAG, " To MSg txt :" + tomsg.getText().toString());
					new QuickContactHelper(SendMessage.this, toContactmg, toContactNumber).addThumbnail();

				}
			}
			return v;
		}
	}
}
