package com.talrenex.ui.messages;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.talrenex.R;
import com.talrenex.ui.SipHome;
import com.talrenex.utils.MTAUtils;
import com.talrenex.utils.contacts.ContactsAutocompleteAdapter;

import net.seldevan.mta.api.SipApi;

/**
 * @ingroup MSG
 * @ingroup uiegroup
 * @class NewMessageActivity Extends Activity
 * @brief Class used to compose new messages to the contacts
 */
public class NewMessageActivity extends Activity implements OnClickListener {
	
	private static final String TAG = "NewMessageActivity";

	/**
	 * Static, so every instance shares it, and each onCreate reassigns it.
	 */
	private static SharedPreferences mPref;
	
	private RelativeLayout bg;
	
	private Button send;
	
	private ImageButton contacts;
	
	private EditText chatMsg;
	
	public AutoCompleteTextView searchTxt;
	
	private ImageButton searchDel;

	private ContactsAutocompleteAdapter autoCompleteAdapter;
	
	private Editor editor;

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics failures are caught so they never stop the screen from starting.
		try {
		    Tracker tracker = EasyTracker.getInstance(this);
		    tracker.set(Fields.SCREEN_NAME, "NewMessageActivity");
			tracker.send(MapBuilder.createAppView().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sendmsgscreen);

		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// One editor is kept for the activity's lifetime and reused by sendNewMsg and onResume.
		editor = mPref.edit();

		bg = (RelativeLayout) findViewById(R.id.newmsgview);
		
		send = (Button) findViewById(R.id.send_new_message);
		contacts = (ImageButton) findViewById(R.id.search_contbtn);
		searchTxt = (AutoCompleteTextView) findViewById(R.id.edit_txt);
		chatMsg = (EditText) findViewById(R.id.new_chat_msg);
		searchDel = (ImageButton) findViewById(R.id.searchmsgdel);
		
		/**
		 * Clears all the previous values in search field
		 */
		searchTxt.setText("");
		
		/**
		 * This is the listener event to check for the screen drawing complete
		 * So when ever the view is loaded the images which are loaded should be
		 * set to the particular host view
		 */
		ViewTreeObserver vto = bg.getViewTreeObserver();
		// Backgrounds are decoded to the view's measured size, and before the first layout pass
		// the width and height read as 0. Waiting for this callback makes the sizes real.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				/**
				 * Code which is written below is to remove the listener after
				 * getting the complete event.
				 * removeGlobalOnLayoutListener is deprecated, so
				 * removeOnGlobalLayoutListener is used from jelly bean (API Level 16)
				 */
				if (VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					// The listener is removed on its first call, so the decode runs only once.
					// Later layouts, such as the keyboard opening, do not decode again.
					bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				Log.i(TAG, "screen w:" + bg.getWidth() + " screen h:"
						+ bg.getHeight());
				setMessageFragmentDrawables();
			}
		});

		
		/**
		 * onKey listener is used to capture the device keyboard enter and send message
		 */
		chatMsg.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN of Enter sends, and returning true consumes it so no newline is
				// inserted. The matching ACTION_UP falls through.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					sendNewMsg();
					return true;
				}
				return false;
			}
		});
		
		
		/**
		 * This event is raised when the user presses enter in search field,
		 * to move the focus from the search field to the message field.
		 */
		searchTxt.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter in the recipient field only moves focus to the message field and never
				// sends.
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					searchTxt.clearFocus();
					chatMsg.requestFocus();
					return true;
				}
				return false;
			}
		});
		
		/**
		 * This text watcher is used to display the delete button in the search field so that we can
		 * flush out all the text in search field when we click, and to hide it when the search
		 * field is empty.
		 */
		searchTxt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field itself rather than s, and the result is the same. Clearing the
				// text here hides the delete button again.
				if(searchTxt.getText().length() > 0) {
					searchDel.setVisibility(View.VISIBLE);
				} else {
					searchDel.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		

		autoCompleteAdapter = new ContactsAutocompleteAdapter(getApplicationContext());
		searchTxt.setAdapter(autoCompleteAdapter);
		// The platform treats a threshold of 0 or less as 1, so suggestions start after the first
		// typed character.
		searchTxt.setThreshold(0);

		searchTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				hideSoftKeyboard();
				// Each suggestion row must carry the number as a String tag. Any other tag type
				// throws ClassCastException here.
				String number = (String) v.getTag();

				SharedPreferences.Editor edit = mPref.edit();
				edit.putString(getString(R.string.cont_num), number);
				// commit() writes synchronously, so the number is stored before SendMessage is
				// started.
				edit.commit();
				System.out.println("clicked Contact: " + number);

				Intent intent = new Intent(getApplicationContext(), SendMessage.class);
				startActivity(intent);
				// Finishing removes the compose screen from the back stack once a contact is
				// chosen.
				finish();
			}
		});
		
		searchDel.setOnClickListener(this);
		contacts.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_contbtn:
				try {
					startActivity(new Intent(this, ContactDetailsActivity.class));
					// This screen is closed, so going back from the contact list does not return
					// here.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
	
			case R.id.send_new_message:
				sendNewMsg();
				break;
				
			case R.id.searchmsgdel:
				// Setting empty text fires the watcher, which hides this delete button.
				searchTxt.setText("");
				break;
			default:
				break;
		}
	}

	private void sendNewMsg() {
		try {
			Tracker tracker = EasyTracker.getInstance(getApplicationContext());
			tracker.set(Fields.SCREEN_NAME, "NewMessageActivity");
			/** MapBuilder.createEvent().build() returns a Map of event fields and values
			 * that are set and sent with the hit.
			 */
			tracker.send(MapBuilder.createEvent(TAG, "Press", " Message Sended ", null).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String msg = chatMsg.getText().toString();
		String sendTo = searchTxt.getText().toString();
		
		// The raw recipient and message are saved before any check, so they are stored even when
		// nothing is sent.
		editor.putString(getString(R.string.cont_num), sendTo);
		editor.putString("msg", msg);
		editor.commit();
		// Keeps only dialable characters, for example "+1 (555) 123-4567" becomes "+15551234567".
		sendTo = PhoneNumberUtils.stripSeparators(sendTo);
		// An empty or non-numeric recipient, or an empty message, returns without any feedback to
		// the user.
		if (!TextUtils.isEmpty(sendTo)) {
			if (MTAUtils.isNumber(sendTo)) {
				if (!TextUtils.isEmpty(msg)) {
					// Send message only if message as well as destination are valid.
					SipApi api = SipApi.getInstance();
					// If there is no SipApi instance, nothing is sent and the screen stays as it
					// is.
					if (api != null) {
						api.sendInstantMessage(sendTo, msg);
						// This check runs after sendInstantMessage, so the toast appears after the
						// message was already handed over. An empty value keeps the user here with
						// the text intact.
						if(!SipHome.getCurrCon().equalsIgnoreCase("")) {
							chatMsg.setText("");
							startActivity(new Intent(this, SendMessage.class));
							finish();
						} else {
							Toast.makeText(this, " No Network Connection ", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		searchTxt.setText("");
		// A number stored under tonumber prefills the recipient. Any text left in the field is
		// cleared first.
		String tempNum = mPref.getString(getString(R.string.tonumber), "");
		Log.i(TAG, "onResume");

		if (tempNum != "") {
			searchTxt.setText(tempNum);
			Log.e(TAG, " onResume Number: " + searchTxt.getText().toString());
			// The stored number is reset so the prefill applies on one resume only.
			editor.putString(getString(R.string.tonumber), "");
			editor.commit();
			tempNum = MTAUtils.formateNumber(tempNum);
			if (!TextUtils.isEmpty(tempNum)) {
				if (MTAUtils.isNumber(tempNum)) {
				} else {
				}
			} else {
			}
		}
	}

	/**
	 * This method is used to get the device internal heap and set images based
	 * on the heap memory information provided by android OS. So made three
	 * different qualities of images so that they can be set based on the OS
	 * provided heap memory, as we take all these methods from MtaUtils as common
	 * methods
	 */
	@SuppressWarnings("deprecation")
	protected void setMessageFragmentDrawables() {
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();

		Log.v(TAG, "MemoryClass:" + memoryClass);

		RelativeLayout comn_header = (RelativeLayout) findViewById(R.id.msg_cmn_header);

		// memoryClass is the per-app heap limit in MB. For example, 64 picks high quality, 40
		// picks medium and 24 picks low.
		if (memoryClass >= 48) {
			Log.v(TAG, "Heap size above 48MB make high quality images");
			// setBackground exists only from API 16, and older versions need the deprecated
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				
				comn_header.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				
				send.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.edit, send.getWidth(), send.getHeight()));
			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				
				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				
				send.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.edit, send.getWidth(), send.getHeight()));
			}
		} else if (memoryClass >= 32) {
			Log.v(TAG, "Heap size below 48MB make medium quality images");
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				
				comn_header.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));

				send.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.edit, send.getWidth(), send.getHeight()));
			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				
				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));

				send.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.edit, send.getWidth(), send.getHeight()));
			}
		} else {
			Log.v(TAG, "Heap size below 32MB  make low quality images");
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
			
				comn_header.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));

				send.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.edit, send.getWidth(), send.getHeight()));
			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
			
				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));

				send.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.edit, send.getWidth(), send.getHeight()));
			}
		}
	}

	/**
	 * This method is used to hide the soft keyboard as it is done when ever the
	 * calling activity moves to other activity
	 */
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching drawable callbacks stops the backgrounds from keeping a reference to this
		// destroyed activity.
		unbindDrawables(findViewById(R.id.newmsgview));
		System.gc();
	}

	/**
	 * This method is used to unbind all the drawables in the particular layout
	 * so that when ever the activity is moved to onDestroy(), it unbinds all views and decrement the
	 * activity reference from Drawable
	 */
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			// AdapterView does not support removeAllViews and throws, so it is not recursed into
			// or cleared.
			if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
		}
	}
}
