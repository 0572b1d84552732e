/*
 * Shows the call log stored in CallLogDB as a list and lets the user redial an entry, clear every
 * entry after a confirmation, or swipe a row to reveal an undo/delete pair for it. updateView
 * reopens the database and swaps a fresh cursor into CallHistoryAdapter on the UI thread, and
 * onPause and onDestroy close the database again. Tapping a row calls placeCallWithOptions, which
 * reads per-PIN flags stored in shared preferences as a four-boolean JSON array. It then places a
 * SIP call or a cellular ACTION_CALL, or first shows a dialog that turns one flag on. Background
 * images are decoded after the first layout pass, since their target sizes come from the measured
 * views, and their quality depends on the device's heap memory class.
 */
package com.talrenex.ui.logs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.talrenex.R;
import com.talrenex.model.CallHistory;
import com.talrenex.model.UserSettings;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.dialpad.IncomingCallActivity;
import com.talrenex.ui.messages.SwipeDismissListViewTouchListener;
import com.talrenex.utils.Log;
import com.talrenex.utils.MTAUtils;

import net.seldevan.mta.api.CallLog;
import net.seldevan.mta.api.SipApi;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity that owns the call-history list, its adapter and the database handle shared by
 * getCursor, showAlert and the lifecycle callbacks.
 */
@SuppressLint("NewApi")
public class CallHistoryActivity extends Activity   {
	
	Button back;
	TextView txtView;
	public ListView listView;
	public boolean firstTime=  true;
	public CallLogDB callDB;
	private UserSettings userSettings;
	private final static String TAG = "CallHistoryActivity";
	private LinearLayout bg, commn, footer;
	private ImageButton  removeAllBtn;
	private CallHistoryAdapter callHistoryAdapter;
	private SharedPreferences mPref;
	private SharedPreferences.Editor editor;
	private AlertDialog alert;
	/**
	 * Set in onCreate and returned by getInstance, so other code can reach the most recently
	 * created screen, for example to call updateView.
	 */
	private static CallHistoryActivity instance;
	/**
	 * Holds the four flags last parsed in placeCallWithOptions, so updateSettings can change one
	 * slot and write the whole array back under the active PIN key.
	 */
	JSONArray settings = new JSONArray();
	private SwipeDismissListViewTouchListener swipeDismissTouchListener;
	
	
	/**
	 * Returns null until onCreate has run at least once.
	 */
	public static CallHistoryActivity getInstance() {
		return instance;
	}
	
	/**
	 * Reports a screen view under TAG to analytics; any failure is only printed so it cannot stop
	 * the activity from starting.
	 */
	@Override 
	public void onStart() {
		super.onStart(); 
		try {
			Tracker track = EasyTracker.getInstance(getApplicationContext());					
			track.set("&cd", TAG);
			track.send(MapBuilder.createAppView().build());		
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		callDB = new CallLogDB(this);
		instance = this;
		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = mPref.edit();
		// Sets the missed-call flag while this screen exists; onResume sets it again and onDestroy
		// clears it.
		MTAUtils.setMissedCall(true);
		bg = (LinearLayout) findViewById(R.id.callbg);
		commn = (LinearLayout) findViewById(R.id.comn_header_bg);
		footer = (LinearLayout) findViewById(R.id.comn_footer_bg);
		
		removeAllBtn = (ImageButton)findViewById(R.id.histoty_btn);
		
		back = (Button) findViewById(R.id.historyback);
		txtView = (TextView) findViewById(R.id.call_hist);
		listView = (ListView) findViewById(R.id.hlistview);
		// The adapter starts with no cursor; updateView, which runs from onResume, supplies the
		// first one.
		callHistoryAdapter = new CallHistoryAdapter(this, null);
		listView.setAdapter(callHistoryAdapter);
		
		// bg has zero width and height until it is laid out, and LoadBackgroundDrawables passes
		// these sizes to the decoders, so decoding waits for the first global layout. The listener
		// removes itself so it runs only once. Only API 16 and above have
		// removeOnGlobalLayoutListener, hence the split at ICE_CREAM_SANDWICH_MR1.
		final ViewTreeObserver vto = bg.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else {
					bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				
				Log.i(TAG, "screen w:"+bg.getWidth()+" screen h:"+bg.getHeight());
				LoadBackgroundDrawables();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CallHistoryActivity.this.finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// bindView stores the row's phone number as the row's plain tag, while the
				// ViewHolder sits under the keyed tag VIEW_HOLDER_ID, so the two do not overwrite
				// each other.
				String num = (String) arg1.getTag();
				placeCallWithOptions(num);
			}
		});
		
		removeAllBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens a throwaway cursor only to test whether any log exists; the confirmation
				// appears only when at least one row is present, and the probe cursor is closed
				// either way.
				Cursor all = getCursor();
				if(all.moveToNext()){
					showAlert();
				}
				all.close();
			}
		});

		addSwiprControler();
	}
	
	/**
	 * Creates the database helper on first use and reopens it on every call, because onPause
	 * closes it. open() returns the helper, which is stored back into callDB.
	 */
	private Cursor getCursor() {
		if(callDB==null) {
			callDB = new CallLogDB(this);
		}
		callDB = callDB.open();
		return callDB.getAllLogs();
	}
	
	
	/**
	 * Sends an analytics event, remembers the number as the last call, and loads the active PIN's
	 * flags, defaulting to all true. It then strips the number and chooses one path: a SIP call, a
	 * dialog that enables 3G calling (slot 1), a cellular call, or a dialog that enables cellular
	 * fallback (slot 2).
	 */
	private void placeCallWithOptions(String toCall) {
		try {
    		Tracker track = EasyTracker.getInstance(this);					
			track.set("&cd", TAG);
    		track.send(MapBuilder.createEvent(TAG, "Press", "Used Calling Functionality", null).build());
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
		
		String activepin = mPref.getString(getString(R.string.pref_active_pin_key), null);
		// commit() writes synchronously, so the saved last-call number is in place before any call
		// is started.
		editor.putString(getString(R.string.lastcall_number), toCall).commit();
		
		try {
	    	// A PIN with no stored entry gets the default "[true, true, true, true]"; a malformed
	    	// stored value goes to the catch below, which also uses all true.
	    	JSONArray ja = new JSONArray(mPref.getString(activepin, "[true, true, true, true]"));
	    	userSettings = new UserSettings(ja.getBoolean(0), ja
											.getBoolean(1), ja.getBoolean(2),
											ja.getBoolean(3));
	    	// Rebuilt from the parsed values so a later updateSettings call persists the current
	    	// flags with just one slot changed.
	    	settings = new JSONArray();
	    	settings.put(ja.getBoolean(0));
	    	settings.put(ja.getBoolean(1));
	    	settings.put(ja.getBoolean(2));
	    	settings.put(ja.getBoolean(3));
		}catch(JSONException jex) {
			jex.printStackTrace();
			userSettings = new UserSettings(true, 
											true, true, 
											true);
		}
		
		SipHome.setIsGotBalance(false);
		// Separators are stripped, so "(555) 123-4567" becomes "5551234567"; nothing happens when
		// the result is empty or MTAUtils.isNumber rejects it.
		final String s = PhoneNumberUtils.stripSeparators(toCall);
		if (!TextUtils.isEmpty(s) && MTAUtils.isNumber(s)) {
			final SipApi api = SipApi.getInstance();
			if(api!=null && api.isOnline()) {
				// When the SIP stack is online, 3G calling is off and SipHome reports the current
				// connection as "3G", the call waits for the user to allow 3G in a dialog.
				if(userSettings!=null && !userSettings.isCallingOn3g() && SipHome.getCurrCon().trim().equalsIgnoreCase("3G")) {
					final String numberToCall = s;
					AlertDialog.Builder builder = new AlertDialog.Builder(CallHistoryActivity.this);
					builder.setCancelable(true);					
					builder.setTitle("change setting to allow 3g calls in the application");			    
				    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.out.println("Cancel");
							dialog.dismiss();
						}
				    });
				    
				    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.out.println("Ok");
							// Persists slot 1 as true before dialing, so the next call over 3G
							// skips this dialog.
							updateSettings(1, true);
							api.makeCall(numberToCall);
							// Both SIP paths open IncomingCallActivity with the number and
							// OUTGOING_TYPE 0 right after makeCall.
							Intent call = new Intent(CallHistoryActivity.this, IncomingCallActivity.class);
							call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							call.putExtra("NUMBER", numberToCall);
							call.putExtra("OUTGOING_TYPE", 0);
							startActivity(call );
						}
					});
				        
					alert = builder.create();
					alert.show();
					alert.setCancelable(true);
					alert.setCanceledOnTouchOutside(true);
				} else if(api.isOnline()){
					api.makeCall(s);
					Intent call = new Intent(this, IncomingCallActivity.class);
					call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					call.putExtra("NUMBER", s);
					call.putExtra("OUTGOING_TYPE", 0);
					startActivity(call );
				}
			} else {
				// SIP is unavailable: the call goes over the cellular network via ACTION_CALL if
				// fallback is enabled, otherwise only after the user agrees to enable it.
				final String numberToCall = s;
				if (userSettings != null && userSettings.isCellularFallbak()) {
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + s));
					startActivity(intent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CallHistoryActivity.this);
					builder.setCancelable(true);
					builder.setTitle("change setting to Cellular Fallback in the application");
					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									System.out.println("Cancel");
									dialog.dismiss();
								}
							});

					builder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									System.out.println("Ok");
									// Turns on slot 2 before the cellular call, so later offline
									// calls dial straight away.
									updateSettings(2, true);
									Intent intent = new Intent(Intent.ACTION_CALL);
									intent.setData(Uri.parse("tel:" + numberToCall));
									startActivity(intent);												
								}
							});
					alert = builder.create();
					alert.show();

					alert.setCancelable(true);
					alert.setCanceledOnTouchOutside(true);
				}
			}
		}
	}
	
	/**
	 * Does nothing without an active PIN key. JSONArray.put(int, boolean) replaces the value at
	 * that index, so for settings [true,false,true,true], updateSettings(1, true) stores
	 * "[true,true,true,true]" under the PIN key. put throws JSONException for a negative index,
	 * which is only printed.
	 */
	private void updateSettings(int position, boolean isChecked) {
		try {
			String activepin = mPref.getString(getString(R.string.pref_active_pin_key), null);
			if(activepin==null || activepin.isEmpty()) {return;}
			settings.put(position, isChecked);
			editor.putString(activepin, settings.toString());
			editor.commit();
			android.util.Log.i(TAG, "position: "+position+"checked change: "+isChecked);
		}catch(JSONException jex) {
			jex.printStackTrace();
		}
	}
	
	/**
	 * Reloads the list every time the screen returns to the front, because onPause closed the
	 * database and the log may have changed meanwhile.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MTAUtils.setMissedCall(true);
		android.util.Log.i(TAG, "Call history on Resume");
		updateView();
	}

	/**
	 * changeCursor(null) lets the adapter close its current cursor before the database itself is
	 * closed; the background drawables are then detached from the view tree.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		MTAUtils.setMissedCall(false);
		if(callHistoryAdapter!=null)
			callHistoryAdapter.changeCursor(null);
		if(callDB!=null)
			callDB.close();
		unbindDrawables(findViewById(R.id.callbg));
		System.gc();
	}
	
	/**
	 * Walks the view tree and clears each background's callback so the drawables no longer
	 * reference their views. AdapterView is skipped because its removeAllViews throws
	 * UnsupportedOperationException. Any exception is swallowed so teardown always finishes.
	 */
	private void unbindDrawables(View view) {
		try {
		    if (view.getBackground() != null) {
		    	view.getBackground().setCallback(null);
		    }
		    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
		        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		            unbindDrawables(((ViewGroup) view).getChildAt(i));
		        }
		        ((ViewGroup) view).removeAllViews();
		    }
		} catch (Exception e) {}
	}
	
	
	/**
	 * Cancels the notification posted with id 0 by this app.
	 */
	public void clearCallNotifications() {
		Log.e(TAG, " clearCallNotifications ");
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(0);
	}

	/**
	 * Posted through runOnUiThread so it may be called from any thread. moveToNext on a fresh
	 * cursor tests for at least one row; when there are none, the empty-history text is shown.
	 * changeCursor closes the cursor it replaces.
	 */
	public void updateView(){
		runOnUiThread(new Runnable() {
			public void run() {
				Cursor cur = getCursor();
				
						if (cur != null && !cur.moveToNext()) {
							
							txtView.setVisibility(View.VISIBLE);
							txtView.setText(getString(R.string.call_history));
						}else{
							
							txtView.setText("");
							txtView.setVisibility(View.GONE);
						}
						
						callHistoryAdapter.changeCursor(cur);
					
			}
		});
	}
	
	
	/**
	 * Asks before deleting; OK reopens the database, deletes every call log and refreshes the
	 * list, and Cancel only closes the dialog.
	 */
	private void showAlert(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Alert"); 
		alertDialog.setMessage(" Do you want to delete call history ?"); 
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		  			public void onClick(DialogInterface dialog, int which) { 
		  				if(callDB==null){
		  					callDB = new CallLogDB(getApplicationContext());
		  				}
		  				callDB = callDB.open();
		  				callDB.deleteCallLogs();
		  				updateView();
		  			} 
		  		}); 
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
			  			public void onClick(DialogInterface dialog, int which) { 
			  				dialog.dismiss(); 
			  			} 
			  		}); 
		alert = alertDialog.create();
		alert.show();
		alert.setCancelable(true);
		alert.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Built once per inflated row in newView and kept under the keyed tag VIEW_HOLDER_ID. The
	 * column indexes are cached from the cursor that created the row, so bindView reads columns
	 * without looking them up again.
	 */
	static class ViewHolder {
		Integer call_id;
		Integer indexNumber;
		Integer indexDate;
		Integer indexType;
		TextView mFromNumber;
		TextView mDate;
		TextView mName;
		LinearLayout linear;
		Button undo, del;
		RelativeLayout initial, delete;
		public ImageView callType;
	}
	
	/**
	 * Swipe handling exists only on Honeycomb and above. A finished swipe does not remove the row;
	 * it sets DELETE_POS, so the next bindView shows that row's undo/delete layout in place of its
	 * normal content.
	 */
	private void addSwiprControler() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
			// Swipe on a row marks it for deletion
			swipeDismissTouchListener = new SwipeDismissListViewTouchListener(
					listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
						// The last position passed to canDismiss; onDismiss uses it rather than
						// the positions array it receives.
						int childPosition;
						@Override
						public boolean canDismiss(int position) {
							
							childPosition=position;
							
							return true;
						}
						
						@Override
						public void onDismiss(ListView listView,
								int[] reverseSortedPositions) {
							Log.e(TAG, "onDismiss: childPosition====="+childPosition);
							
							int wantedPosition = childPosition;
							int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount(); // This is the same as child #0
							int wantedChild = wantedPosition - firstPosition;
							// Say, first visible position is 8, you want position 10, wantedChild will now be 2
							// So that means your view is child #2 in the ViewGroup:
							if (wantedChild < 0 || wantedChild >= listView.getChildCount()) {
							  Log.w(TAG, "Unable to get view for desired position, because it's not being displayed on screen.");
							} else {
							  View v = listView.getChildAt(wantedChild);
							  Log.i(TAG, "wantedChild ===== "+wantedChild);
							  if(v!=null){
								  // Only one row can show its delete layout at a time;
								  // notifyDataSetChanged rebinds the visible rows so the
								  // previously marked row returns to normal.
								  callHistoryAdapter.DELETE_POS = childPosition;
								  callHistoryAdapter.notifyDataSetChanged();
								}else{
									callHistoryAdapter.DELETE_POS=callHistoryAdapter.INVALID;
								}
							}
						}
					});
			// The list's touch events go to the swipe listener, and its scroll listener is also
			// installed on the list.
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return swipeDismissTouchListener.onTouch(v, event);
				}
			});
			listView.setOnScrollListener(swipeDismissTouchListener.makeScrollListener());
		}
		
	}
	
	/**
	 * Called from every bindView, so the buttons of a recycled row always act on the CallHistory
	 * currently bound to it. Undo only flips the two layouts back and clears DELETE_POS. Delete
	 * passes the row's date to deleteCallLogs through its own helper, which it opens and closes
	 * here, and then reloads the list.
	 */
	private void addSwipeController(View v, final RelativeLayout initial,final RelativeLayout delete, final CallHistory call) {
		Button undo, del;
		
		undo = (Button) v.findViewById(R.id.callundo);
		del = (Button) v.findViewById(R.id.calldelete);
		
		
		undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initial.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
				callHistoryAdapter.DELETE_POS = callHistoryAdapter.INVALID;
			}
		});
		
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row without a date deletes nothing but still refreshes and clears the mark.
				if (call.getDate() != null) {
					CallLogDB callLogDb = new CallLogDB(getApplicationContext());
					callLogDb = callLogDb.open();
					callLogDb.deleteCallLogs(call.getDate());
					callLogDb.close();
				}
				updateView();
				callHistoryAdapter.DELETE_POS = callHistoryAdapter.INVALID;
			}
		});
		
	}
	
	
	/**
	 * Picks a decoding tier from the memory class in megabytes: 48 or more uses decodeBitmap, 32
	 * to 47 uses decodeBitmapMedium, and below 32 uses decodeBitmapLow, each at the measured size
	 * of its view. A memory class of 32, for example, takes the medium branch. setBackground
	 * exists only from API 16, so older devices use setBackgroundDrawable.
	 */
	private void LoadBackgroundDrawables() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		int memoryClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:" + memoryClass);
		
		StateListDrawable removeAll = new StateListDrawable();
		if (memoryClass >= 48) {
			Log.v(TAG, "Heap size above 48MB make high quality images");
			removeAll.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.delete_hover));
			removeAll.addState(new int[] {}, getResources().getDrawable(R.drawable.delete));
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.bg,  bg.getWidth(), bg.getHeight()));
				commn.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header,  commn.getWidth(),  commn.getHeight()));
				footer.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.footer,  footer.getWidth(),  footer.getHeight()));
				back.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.back,  back.getWidth(),  back.getHeight()));
			}else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.bg,  bg.getWidth(), bg.getHeight()));
				commn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header,  commn.getWidth(),  commn.getHeight()));
				footer.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.footer,  footer.getWidth(),  footer.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.back,  back.getWidth(),  back.getHeight()));
			}
		} else if(memoryClass >= 32 ) {
			Log.v(TAG, "Heap size below 48MB make medium quality images");
			
			removeAll.addState(new int[] { android.R.attr.state_pressed }, MTAUtils.decodeBitmap(getResources(), R.drawable.delete_hover,  removeAllBtn.getWidth(), removeAllBtn.getHeight()));
			removeAll.addState(new int[] {}, MTAUtils.decodeBitmap(getResources(), R.drawable.delete,  removeAllBtn.getWidth(), removeAllBtn.getHeight()));
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg,  bg.getWidth(), bg.getHeight()));
				commn.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header,  commn.getWidth(),  commn.getHeight()));
				footer.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.footer,  footer.getWidth(),  footer.getHeight()));
				back.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.back,  back.getWidth(),  back.getHeight()));
			}else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg,  bg.getWidth(), bg.getHeight()));
				commn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header,  commn.getWidth(),  commn.getHeight()));
				footer.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.footer,  footer.getWidth(),  footer.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.back,  back.getWidth(),  back.getHeight()));
			}
		} else {
			Log.v(TAG, "Heap size below 32MB  make low quality images");
			
			removeAll.addState(new int[] { android.R.attr.state_pressed }, MTAUtils.decodeBitmapMedium(getResources(), R.drawable.delete_hover,  removeAllBtn.getWidth(), removeAllBtn.getHeight()));
			removeAll.addState(new int[] {}, MTAUtils.decodeBitmapMedium(getResources(), R.drawable.delete,  removeAllBtn.getWidth(), removeAllBtn.getHeight()));
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg,  bg.getWidth(), bg.getHeight()));
				commn.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header,  commn.getWidth(),  commn.getHeight()));
				footer.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.footer,  footer.getWidth(),  footer.getHeight()));
				back.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.back,  back.getWidth(),  back.getHeight()));
			}else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg,  bg.getWidth(), bg.getHeight()));
				commn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header,  commn.getWidth(),  commn.getHeight()));
				footer.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.footer,  footer.getWidth(),  footer.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.back,  back.getWidth(),  back.getHeight()));
			}
		}
	}
	
	/**
	 * Releases the database whenever the screen leaves the foreground; getCursor reopens it on the
	 * next refresh.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		if(callDB!=null) {
			callDB.close();
		}
	}
	
	/**
	 * The empty from and to arrays mean super.bindView binds no columns, so every field is filled
	 * by hand in bindView. Flags 0 turn off automatic requery; the list changes only when
	 * updateView swaps in a new cursor.
	 */
	public class CallHistoryAdapter extends SimpleCursorAdapter {
		int layout;
		/**
		 * Cursor positions start at 0, so -1 never matches a row.
		 */
		private final int INVALID = -1;
		protected int DELETE_POS = INVALID;
		
		public CallHistoryAdapter(Context context, Cursor c){
			super(context,  R.layout.history_row, c, new String[0], new int[0], 0);
			layout = R.layout.history_row;
		}
		
		/**
		 * Fills a row from the cursor's number, type and date. The contact's display name is
		 * looked up through PhoneLookup, and the last matching contact wins. The row's plain tag
		 * becomes the number, its contact-add tap target and its undo/delete layouts are set, and
		 * the swipe buttons are wired last.
		 */
		@Override
		public void bindView(View rowView, Context ctx, Cursor callCursor) {
			super.bindView(rowView, ctx, callCursor);
			int position = callCursor.getPosition();
			ViewHolder viewHolder = (ViewHolder) rowView.getTag(R.id.VIEW_HOLDER_ID);
			final CallHistory call = new CallHistory();
			String phNumber = callCursor.getString(viewHolder.indexNumber);
			int call_type = callCursor.getInt(viewHolder.indexType);
			String callDate = callCursor.getString(viewHolder.indexDate);
			
			if(phNumber!=null){
				String name = "";
				Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phNumber));
				String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME };
				String selection = ContactsContract.PhoneLookup.NUMBER + " = ?";
				Cursor people = ctx.getContentResolver().query(uri, projection,
						selection, new String[] { phNumber }, null);

				if (people != null && people.moveToLast()) {
					int indexName = people.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
					name = people.getString(indexName);
				} else {
					Log.e(TAG, " Cursor is null ");
				}
				if (people != null) {
					people.close();
				}
				call.setName(name);
			}

			call.setNumber(phNumber);
			call.setcallType(call_type);
			call.setDate(callDate);
			
			// An empty name shows "Unknown" next to the formatted number.
			String mName = call.getName().trim();
			try {
				if (mName != null && !mName.isEmpty()) {
					viewHolder.mFromNumber.setText(PhoneNumberUtils.formatNumber(phNumber));
					viewHolder.mName.setText(mName);
				}else {
					viewHolder.mFromNumber.setText(PhoneNumberUtils.formatNumber(phNumber));
					viewHolder.mName.setText("Unknown");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			viewHolder.mDate.setText(callDate);	
			rowView.setTag(phNumber);
			
			// Incoming, outgoing and missed calls each get their own icon. Any other value keeps
			// whatever icon the recycled row had.
			if(call.getcallType()==CallLog.INCOMING_TYPE){
				viewHolder.callType.setBackgroundResource(R.drawable.downarrow);
			}else if(call.getcallType()==CallLog.OUTGOING_TYPE){
				viewHolder.callType.setBackgroundResource(R.drawable.uparrow);
			}else if(call.getcallType()==CallLog.MISSED_TYPE){
				viewHolder.callType.setBackgroundResource(R.drawable.close_btn);
			}
			
			// Tapping the row's image area opens the system insert-contact screen filled with this
			// row's number and looked-up name.
			viewHolder.linear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.putExtra(ContactsContract.Intents.Insert.PHONE,call.getNumber());
					intent.putExtra(ContactsContract.Intents.Insert.NAME,call.getName());
					intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
					startActivity(intent);
					
				}
			});
			
			// Rows are recycled, so both branches are needed to reset the layouts for rows that
			// are not marked for deletion.
			if(DELETE_POS == position){
				viewHolder.delete.setVisibility(View.VISIBLE);
				viewHolder.initial.setVisibility(View.GONE);
			}else{
				viewHolder.delete.setVisibility(View.GONE);
				viewHolder.initial.setVisibility(View.VISIBLE);
			}
			addSwipeController(rowView, viewHolder.initial, viewHolder.delete, call);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(layout, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mFromNumber = (TextView) v.findViewById(R.id.history_from);
			viewHolder.linear = (LinearLayout) v.findViewById(R.id.call_img);
			viewHolder.mName = (TextView) v.findViewById(R.id.type);
			viewHolder.mDate = (TextView) v.findViewById(R.id.history_date);
			viewHolder.initial = (RelativeLayout)v.findViewById(R.id.callinitial_layout);
			viewHolder.delete = (RelativeLayout)v.findViewById(R.id.calldelete_layout);
			viewHolder.callType = (ImageView) v.findViewById(R.id.call_type_img);
			// getColumnIndex returns -1 when the cursor lacks the column, and that index is then
			// used for every bind of this row.
			viewHolder.indexNumber = cursor.getColumnIndex("number");
			viewHolder.indexType = cursor.getColumnIndex("type");
			viewHolder.indexDate = cursor.getColumnIndex("date");
			v.setTag(R.id.VIEW_HOLDER_ID, viewHolder);
			return v;
		}

	}

}
