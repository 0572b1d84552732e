/*
 * Shows the stored SMS log as a list of conversations and lets the user open one, compose a new
 * message, or delete entries either in an edit mode with check boxes or by swiping a row to reveal
 * a delete button. onResume and each delete start a GetSMSHistory task, which reads the log on a
 * background thread and looks up contact names. On the UI thread the task then replaces mList and
 * rebinds the MessagesList adapter. The editClick and cancelClick flags, together with
 * selectedNumbers, carry the edit-mode state: the click handlers set it and getView reads it on
 * each row bind. After the first layout, background bitmaps are decoded at a quality picked from
 * the device's memory class, and onDestroyView drops them again.
 */
package com.talrenex.ui.messages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.model.Message;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.logs.SMSLogDB;
import com.talrenex.utils.MTAUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lint's NewApi check is silenced for the whole class; the calls that need newer view APIs sit
 * behind Build.VERSION.SDK_INT checks instead.
 */
@SuppressLint("NewApi")
public class MessagesFragment extends Fragment{

	private static final String TAG = "MessagesFragment";
	private  Button editBtn;
	private  Button cancelBtn;
	/**
	 * True while edit mode is on; getView then shows each row's check box and wires it to
	 * selectedNumbers.
	 */
	private  boolean editClick;
	private  ListView listView;
	/**
	 * Set by the Cancel button; getView then hides check boxes and clears each bound message's
	 * checked flag. Both flags are reset to false in onResume and after a confirmed delete.
	 */
	private  boolean cancelClick;
	private  MessagesList messageAdapter;
	private  ImageButton compose;
	private  ImageButton delBtn;
	private  TextView txtView;
	/**
	 * Backing list of the adapter, replaced only in GetSMSHistory.onPostExecute on the UI thread;
	 * row positions in tags and item clicks index into it.
	 */
	private  List<Message> mList = new ArrayList<Message>();
	/**
	 * Numbers whose check boxes are ticked in edit mode; being a set, two rows with the same
	 * number give one entry, and the delete button hands its contents to showAlert.
	 */
	private Set<String> selectedNumbers = new HashSet<String>();
	/**
	 * The last fragment whose view was created; getInstance returns it once set.
	 */
	private static MessagesFragment instance;
	/**
	 * Default shared preferences, used to hand the tapped row's number to SendMessage under the
	 * cont_num key.
	 */
	private static SharedPreferences mPref;
	/**
	 * Helper created in onCreate, opened by getSmsDB for deletes and closed after each delete and
	 * in onPause.
	 */
	public  SMSLogDB smsdb;
	private AlertDialog alert;
	/**
	 * One formatter shared by all rows that show a bare number, so those TextViews display it in
	 * phone-number formatting.
	 */
	private PhoneNumberFormattingTextWatcher digitFormater;

	/**
	 * Root background view; its first global layout triggers drawable decoding.
	 */
	private LinearLayout bg;
	private LinearLayout comn_header;

	/**
	 * Returns the fragment recorded by onCreateView, or a new one when no view has been created
	 * yet; the new one is not stored here.
	 */
	public static MessagesFragment getInstance()
	{
		return  (instance == null ? new MessagesFragment() : instance) ;
	}
	

	
	@Override
	public void onAttach(Activity activity)	{
		super.onAttach(activity);
		try	{
			// For any other host type the cast throws, the exception is only printed and
			// homeActivity stays null; contact lookups and GetSMSHistory use this field.
			homeActivity = (SipHome) activity;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Creates the fragment-wide SMS helper, which getSmsDB opens later, and the single number
	 * formatter the rows share.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		smsdb = new SMSLogDB(getActivity());
		digitFormater = new PhoneNumberFormattingTextWatcher();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		Log.i(TAG, "onCreateView");
		View v = null;
		// Without a container there is nothing to attach to, so no view is inflated and the view
		// fields below stay unset.
		if(container == null) return null;
		// The flag is set true while the view is shown and resumed, and false again on pause and
		// destroy.
		MTAUtils.setNotified(true);
		v = inflater.inflate(R.layout.messages, container, false);
		// Records this fragment for getInstance as soon as its view exists.
		instance = this;
		mPref =  PreferenceManager.getDefaultSharedPreferences(getActivity());
		txtView = (TextView) v.findViewById(R.id.msg_hist);
		bg = (LinearLayout) v.findViewById(R.id.msg_bg);
		comn_header = (LinearLayout)v.findViewById(R.id.msg_comn_header);
        
        editBtn = (Button) v.findViewById(R.id.edit_button);
        cancelBtn = (Button) v.findViewById(R.id.cancel_butt);
        compose = (ImageButton) v.findViewById(R.id.compose_btn);
        delBtn = (ImageButton) v.findViewById(R.id.remove_btn);
        // Edit mode starts off, so only Edit and Compose are visible.
        cancelBtn.setVisibility(View.GONE);
        delBtn.setVisibility(View.GONE);
        messageAdapter = new MessagesList(getActivity());
		listView = (ListView) v.findViewById(R.id.listview_message);
		// View sizes are zero until the first layout pass, so decoding waits for the global layout
		// callback. The callback removes itself, so the bitmaps are decoded once per view.
		ViewTreeObserver vto = bg.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
			@Override 
			public void onGlobalLayout() { 

				// removeOnGlobalLayoutListener exists from API 16; older versions use the earlier
				// name of the same method.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					bg.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
				} else {
					bg.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				}

				Log.i(TAG, "screen w:"+bg.getWidth() + " screen h:"+bg.getHeight());
				setMessageFragmentDrawables();
			} 
		}); 
        
		// Opening the composer puts the header back to its non-edit buttons; the edit flags
		// themselves are reset by onResume on return.
		compose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				editBtn.setVisibility(View.VISIBLE);
				delBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				startActivity(new Intent(getActivity(), NewMessageActivity.class));
			}
		});
		
		// Edit mode's buttons appear only when there is something to select; with an empty list
		// only the two flags change.
		editBtn.setOnClickListener(new OnClickListener() 	{
			@Override
			public void onClick(View v) {
				editClick = true;
				cancelClick = false;
				if(mList.size()!=0){
					cancelBtn.setVisibility(View.VISIBLE);
					delBtn.setVisibility(View.VISIBLE);
					compose.setVisibility(View.GONE);
					editBtn.setVisibility(View.GONE);
					// Rebinding the adapter and notifying makes each visible row run getView again
					// with editClick set, which shows the check boxes.
					listView.setAdapter(messageAdapter);
					updateListView();
				}
			}
		});
		
		// Clears the selection and sets cancelClick, so the next getView pass hides check boxes
		// and unchecks each bound message. cancelClick stays true until Edit or onResume resets
		// it.
		cancelBtn.setOnClickListener(new OnClickListener()	{
			@Override
			public void onClick(View v) {
				selectedNumbers.clear();
				cancelClick =true;
				editClick = false;
				cancelBtn.setVisibility(View.GONE);
				delBtn.setVisibility(View.GONE);
				compose.setVisibility(View.VISIBLE);
				editBtn.setVisibility(View.VISIBLE);
				updateListView();

			}
		});
		
		delBtn.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				// The selection is copied so the dialog works from a snapshot; an empty snapshot
				// makes showAlert ask for a selection instead of deleting.
				List<String> rList = new ArrayList<String>(selectedNumbers);

				mList.removeAll(rList); 
				showAlert(rList);
			}
		});

		 listView.setOnItemClickListener(new OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent,final View view,
					 int position,long id)	{
				 // The row's number reaches SendMessage through the cont_num preference, not an
				 // Intent extra; commit writes it synchronously before the activity starts.
				 Message msg = mList.get(position);
				 Editor edit = mPref.edit();
				 edit.putString(getString(R.string.cont_num), msg.getNumber());
				 edit.commit();
				 
				 startActivity(new Intent(getActivity(), SendMessage.class));
			 }
		 });
        // Swipe-to-dismiss is wired only from API 11 up, so older devices get no swipe gesture.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
           
            // Create a ListView-specific touch listener.
            SwipeDismissListViewTouchListener touchListener =
                    new SwipeDismissListViewTouchListener(
                            listView,
                            new SwipeDismissListViewTouchListener.DismissCallbacks() {
    						    private int childPosition;

                                @Override
                                public boolean canDismiss(int position) {
                                	// onDismiss uses the last position passed here, not
                                	// reverseSortedPositions, less the first visible position.
                                	childPosition = position;
                                    return true;
                                }

                			// The row is not removed here: its normal layout is hidden and its
                			// delete/undo layout shown, and the actual delete happens only through
                			// the row's delete button. getChildAt wants an index among visible
                			// children, so the first visible position is subtracted; for example,
                			// position 12 with first visible 9 gives child 3.
                			@Override
                			public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                				View v = listView.getChildAt(childPosition - listView.getFirstVisiblePosition());
                				RelativeLayout intial = (RelativeLayout) v.findViewById(R.id.initial_layout);
                				intial.setVisibility(View.GONE);
                				RelativeLayout delete_layout = (RelativeLayout) v.findViewById(R.id.delete_layout);
                				delete_layout.setVisibility(View.VISIBLE);
                			}
                            });

            // Each touch on the list goes to the swipe listener, and its return value decides
            // whether the event counts as consumed.
            listView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return touchListener.onTouch(view, motionEvent);
                }
            });
            // The scroll listener comes from the swipe helper, so it also sees the list's scroll
            // events.
            listView.setOnScrollListener(touchListener.makeScrollListener());
        }
		return v;
	}

	/**
	 * Each return to the screen leaves edit mode, drops any selection and reloads the log in the
	 * background; the rows appear once the task posts them.
	 */
	@Override
	public void onResume()	{
		super.onResume();

		MTAUtils.setNotified(true);

		editClick = false;
		cancelClick = false;
		selectedNumbers.clear();
        cancelBtn.setVisibility(View.GONE);
        delBtn.setVisibility(View.GONE);
        compose.setVisibility(View.VISIBLE);
        editBtn.setVisibility(View.VISIBLE);
		
		GetSMSHistory getsmsHistory = new GetSMSHistory();
		getsmsHistory.execute("");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MTAUtils.setNotified(false);
	}
	/**
	 * Closes the fragment's shared helper; getSmsDB reopens it on the next delete, and the
	 * background task uses its own helper.
	 */
	public void onPause()	{
		super.onPause();
		MTAUtils.setNotified(false);
		if(smsdb!=null){
			smsdb.close();
		}
	}

	/**
	 * Posts the notify to the main looper, so it runs on the UI thread whichever thread calls it;
	 * the adapter reads mList directly, so callers change mList first.
	 */
	private void updateListView(){

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {

				Log.i(TAG, "....Handler...");
				messageAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Loads all logs in the background. onPostExecute then puts them in mList, toggles the
	 * empty-history text and rebinds the list.
	 */
	public class GetSMSHistory extends AsyncTask<String, String, Boolean>{
		// Rows are read in the background and handed to the adapter's list on the UI thread.
		private final List<Message> rows = new ArrayList<Message>();

		@Override
		protected Boolean doInBackground(String... params) {

			// Column names read from the log cursor; getColumnIndex gives -1 for a name the cursor
			// lacks.
			final String SMS_NUMBER = "sms_number";
			final String SMS_MSG = "sms_msg";
			final String SMS_DATE = "sms_date";
			final String SMS_STATUS_CODE = "sms_status_code";

			// The task opens its own helper, so a pause or a delete that closes the fragment's
			// shared one does not close it under this loop, and closing it below closes only this one.
			SMSLogDB smsdb = new SMSLogDB(homeActivity).open();
			
			Cursor smsCursor = smsdb.getAllLogs();
			
			int numberIndex = smsCursor.getColumnIndex(SMS_NUMBER);
			int messageIndex = smsCursor.getColumnIndex(SMS_MSG);
			int dateIndex = smsCursor.getColumnIndex(SMS_DATE);
			int statusIndex = smsCursor.getColumnIndex(SMS_STATUS_CODE);
			
			// One Message per log row, in the order getAllLogs returns them.
			while (smsCursor.moveToNext()) {
				
				Message msg = new Message();
				String phNumber = smsCursor.getString(numberIndex);
				String msgText = smsCursor.getString(messageIndex);
				String smsDate = smsCursor.getString(dateIndex);
				int msgstatus = smsCursor.getInt(statusIndex);

				Log.e(TAG, "phNumber ====== "+phNumber);
				Log.e(TAG, "msgText ====== "+msgText);
				Log.e(TAG, "smsDate ====== "+smsDate);
				Log.e(TAG, "msgstatus ====== "+msgstatus);

				// Contact names are looked up only for non-empty numbers; other messages keep no
				// user name, so getView shows the number instead.
				if(phNumber != null && !phNumber.isEmpty()) {
					msg.setUserName(getNameDetailsByNumber(phNumber));
					Log.e(TAG, " calling  getNameDetailsByNumber");
					msg.setNumber(phNumber);
				}
				msg.setNumber(phNumber);
				msg.setMessage(msgText);
				msg.setDate( smsDate);
				// A status code of 200 or 202 marks the message as sent; any other code marks it
				// not sent.
				if (msgstatus == 200 || msgstatus == 202)
					msg.setSendSMS(true);
				else
					msg.setSendSMS(false);
				rows.add(msg);

				// Each listed non-empty number has its chat marked as not open in MTAUtils.
				if(phNumber != null && !phNumber.isEmpty())
					MTAUtils.setChatOpen(phNumber,false);
			}

			// The cursor and this task's own helper are both closed before returning; reaching the
			// end gives true, so onPostExecute only checks that the fragment is still attached.
			smsCursor.close();
			smsdb.close();

			return true;
		}

		/**
		 * Runs on the UI thread, so mList changes only here while the adapter reads it; when the
		 * fragment has no activity the rows are dropped.
		 */
		protected void onPostExecute(Boolean result)	{
			super.onPostExecute(result);
			if(result && getActivity()!= null){
				// A reload replaces the list rather than appending to it.
				mList.clear();
				mList.addAll(rows);
				// With no rows the empty-history text is shown in place of list content.
				if (mList.size() != 0) {
					txtView.setText("");
					txtView.setVisibility(View.GONE);
				} else {
					txtView.setVisibility(View.VISIBLE);
					txtView.setText(getString(R.string.msg_history));
				}
				// Setting the adapter again rebinds all rows, and the posted notify then refreshes
				// them.
				listView.setAdapter(messageAdapter);
				updateListView();
			}
		}
	}

	/**
	 * Returns the display name of the contact matching the number through the contacts PhoneLookup
	 * filter, with an extra exact-number selection. It takes the last row when several match, and
	 * returns an empty string when none match or the query returns null. It runs on the background
	 * thread from doInBackground and needs homeActivity set.
	 */
	private String getNameDetailsByNumber(String number) {

		String name = "";
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String[] projection = new String[] {PhoneLookup.DISPLAY_NAME};

		String selection = PhoneLookup.NUMBER + " = ?";
		Cursor cursor= homeActivity.getContentResolver().query(uri,projection, selection ,  new String[] { number }, null);            

	 	if( cursor != null && cursor.moveToLast() ) {
			int indexName = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
			name = cursor.getString(indexName);
			cursor.close();
		}else {
			if (cursor != null)
				cursor.close();
			Log.e(TAG, " Cursor is null ");
		}
		return name;
	}
	
	/**
	 * Public reload hook. The background task's rows replace the list when it ends.
	 */
	public void updateView(){
		Log.e(TAG, " updateView ");
		GetSMSHistory getsmsHistory = new GetSMSHistory();
		getsmsHistory.execute("");
	}

	/**
	 * Cancels notification id 1 through the system NotificationManager; getActivity is used
	 * directly, so the fragment must be attached.
	 */
	public void clearMsgNotifications() {

		NotificationManager notifManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.cancel(1);
	}
	/**
	 * Adapter over mList that binds one message_row per message. On each bind it also wires the
	 * row's check box, swipe delete and undo buttons, and contact-add icon, using the row position
	 * stored in view tags. Rows read the fragment's edit flags, so their look changes whenever the
	 * list is rebound after those flags change.
	 */
	private class MessagesList extends BaseAdapter {
		private LayoutInflater inflater = null;

		public MessagesList(Context context){
			// Creating the adapter also empties the shared selection.
			selectedNumbers.clear();
			inflater = (LayoutInflater) context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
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
			// Ids are plain positions, so they change after each reload.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			View v = convertView;
			// Rows are recycled: a reused view keeps its listeners and visibility, and the values
			// set below overwrite what it showed before.
			if (v == null) {
				v = inflater.inflate(R.layout.message_row, null);
			}
			TextView mFrom = (TextView) v.findViewById(R.id.msg_number);
			TextView mBody = (TextView) v.findViewById(R.id.msg_body);
			TextView mDate = (TextView) v.findViewById(R.id.date);
			final CheckBox cBox = (CheckBox)v.findViewById(R.id.msg_checkbox);
			final RelativeLayout intial = (RelativeLayout)v.findViewById(R.id.initial_layout);
			final RelativeLayout delete_layout = (RelativeLayout)v.findViewById(R.id.delete_layout);
			Button delete = (Button) v.findViewById(R.id.delete);
			Button undo = (Button)v.findViewById(R.id.undo);
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
			LinearLayout linear=(LinearLayout)v.findViewById(R.id.imgicon1);
			
			if (mList != null) {
				if(mList.size() > 0){
					Message m = mList.get(position);
					if (m != null){
						// The check box starts hidden; the editClick block below makes it visible
						// again in edit mode.
						cBox.setVisibility(View.GONE);
						// Positions go into tags so the click listeners read the position of the
						// row they are attached to at click time.
						cBox.setTag(position);
						// A recycled row shows this message's check state, not the last one it showed.
						cBox.setChecked(m.isChecked());
						linear.setTag(position);
						delete.setTag(position);
						// With no contact name, the raw number is shown through the shared
						// formatter.
						if(m.getUserName()==null || m.getUserName().isEmpty()){
				            mFrom.addTextChangedListener(digitFormater);
							mFrom.setText(m.getNumber());
						}
						else{
							mFrom.setText(m.getUserName());
						}
						mBody.setText(m.getMessage());
						mDate.setText(m.getDate());
					}
				}
			}
			// In edit mode each bind also shows the header Delete and Cancel buttons and installs
			// a listener that toggles the message's checked flag and its number in
			// selectedNumbers.
			if(editClick) {
				cBox.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
				delBtn.setVisibility(View.VISIBLE);
				cBox.setOnClickListener(new OnClickListener()	{
					@Override
					public void onClick(View v) {
						// The position comes from the tag set at bind time, not from the enclosing
						// getView parameter.
						int position = Integer.parseInt(v.getTag().toString());
						Message m = mList.get(position);
						System.out.println(m.getNumber()+"position: "+position);
						// Toggling flips the Message flag and keeps selectedNumbers in step;
						// because the set holds numbers, rows with the same number share one
						// entry.
						if (!m.isChecked()){
							selectedNumbers.add(m.getNumber());
							m.setChecked(true);
							System.out.println(position+""+m.isChecked());
						}else{
							selectedNumbers.remove(m.getNumber());
							m.setChecked(false);
							System.out.println("Else:"+position + m.isChecked());
						}
					}
				});
			}
			// After Cancel, each bound row hides its check box and its message is unchecked, so a
			// later edit mode starts with empty boxes.
			if (cancelClick) {
				cBox.setVisibility(View.GONE);
				if(mList != null)
					mList.get(position).setChecked(false);
			}

			// Undo only swaps the row back from the delete layout to its normal layout; nothing is
			// deleted.
			undo.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					intial.setVisibility(View.VISIBLE);
					delete_layout.setVisibility(View.GONE);
				}
			});

			// The swipe delete passes the row's number to deleteSmsLogs and then reloads.
			delete.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					final Message swipeMsg = mList.get(position);
	
					// Leaves edit mode first through the Cancel handler, which clears
					// selectedNumbers and sets cancelClick.
					cancelBtn.performClick();
					
					Log.e(TAG, "Number :" + swipeMsg.getNumber());
					if (swipeMsg != null) {
						// Uses the fragment's shared helper, opened by getSmsDB and closed right
						// after; the reload task opens its own.
						SMSLogDB smsdb = getSmsDB();
						smsdb.deleteSmsLogs(swipeMsg.getNumber());
						smsdb.close();
						GetSMSHistory getsmsHistory = new GetSMSHistory();
						getsmsHistory.execute("");
					}
					updateListView();
				}
			});
			
			// Tapping the row icon opens a contact insert screen filled in with the row's number
			// and user name.
			linear.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					Message msgDetails = mList.get(position);
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, msgDetails.getNumber());
					intent.putExtra(ContactsContract.Intents.Insert.NAME, msgDetails.getUserName());
					intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
					startActivity(intent);
				}
			});
			
			return v;
		}
	}
	/**
	 * Host activity set in onAttach, used for contact lookups and the background task's helper.
	 */
	SipHome homeActivity;
	/**
	 * Asks to confirm deleting the given numbers. With an empty list the same dialog only asks for
	 * a selection, and OK does nothing. On OK with numbers, it leaves edit mode, passes the
	 * numbers to deleteSmsLogs through the shared helper, closes that helper and starts a reload.
	 * The dialog is kept in alert and can be dismissed by Back or by a touch outside it.
	 */
	private void showAlert(List<String> rList) {
		boolean enableDelete = rList.size() > 0 ? true:false;
		String msg = (enableDelete) ? "Do you want to delete selected messages ?" : "Please select at least one message to delete";
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle("Alert");
		alertDialog.setMessage(msg);

		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if(enableDelete) {
					editClick = false;
					cancelClick = false;
					cancelBtn.setVisibility(View.GONE);
					delBtn.setVisibility(View.GONE);
					compose.setVisibility(View.VISIBLE);
					editBtn.setVisibility(View.VISIBLE);

					SMSLogDB smsdb =  getSmsDB();
					smsdb.deleteSmsLogs(rList);

					smsdb.close();

					GetSMSHistory getsmsHistory = new GetSMSHistory();
					getsmsHistory.execute("");
				}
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
	 * Sets the backgrounds after layout, choosing quality by the app's memory class in MB: 48 or
	 * more, 32 to 47, or below 32. For example, a class of 40 decodes the background and header at
	 * low quality, Edit, Cancel and Delete at medium, the compose selector at medium and the
	 * delete selector at full. Sizes come from the measured views, so this must run after layout.
	 * delBtn first gets a plain bitmap and then the pressed-state selector, so the selector is
	 * what it keeps. The top tier loads its selector images with getDrawable, unscaled.
	 */
	private void setMessageFragmentDrawables() {

		ActivityManager am = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		int MemClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:"+MemClass);

		StateListDrawable msgcomposeselector = new StateListDrawable();
		StateListDrawable removeAll = new StateListDrawable();
		if(MemClass >= 48){

			Log.v(TAG, "Heap size above 48MB make high quality images");
			removeAll.addState(new int[]{android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.delete_hover));
			removeAll.addState(new int[]{}, getResources().getDrawable(R.drawable.delete));
			msgcomposeselector.addState(new int[]{android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.compose_msg_hover));
			msgcomposeselector.addState(new int[]{}, getResources().getDrawable(R.drawable.compose_msg) );

			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				bg.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg
						.getHeight()));
				
				comn_header.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.comn_trans_header, comn_header.getWidth(), comn_header
						.getHeight()));

				editBtn.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.edit, editBtn.getWidth(), editBtn
						.getHeight()));

				cancelBtn.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.edit, cancelBtn.getWidth(), cancelBtn
						.getHeight()));

				delBtn.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.delete, delBtn.getWidth(), delBtn
						.getHeight()));

				compose.setBackground(msgcomposeselector);
				delBtn.setBackground(removeAll);
			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg
						.getHeight()));
				
				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.comn_trans_header, comn_header.getWidth(), comn_header
						.getHeight()));

				editBtn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.edit, editBtn.getWidth(), editBtn
						.getHeight()));

				cancelBtn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.edit, cancelBtn.getWidth(), cancelBtn
						.getHeight()));

				delBtn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.delete, delBtn.getWidth(), delBtn
						.getHeight()));

				compose.setBackgroundDrawable(msgcomposeselector);
				delBtn.setBackgroundDrawable(removeAll);
			}
		} else if(MemClass >= 32){

			Log.v(TAG, "Heap size below 48MB make medium quality images");

			msgcomposeselector.addState(new int[]{android.R.attr.state_pressed }, MTAUtils.decodeBitmapMedium(getResources(), R.drawable.compose_msg_hover, compose.getWidth(), compose.getHeight()) );
			msgcomposeselector.addState(new int[]{}, MTAUtils.decodeBitmapMedium(getResources(), R.drawable.compose_msg, compose.getWidth(), compose.getHeight()) );
			removeAll.addState(new int[]{android.R.attr.state_pressed }, MTAUtils.decodeBitmap(getResources(), R.drawable.delete_hover, delBtn.getWidth(), delBtn.getHeight()) );
			removeAll.addState(new int[]{}, MTAUtils.decodeBitmap(getResources(),  R.drawable.delete, delBtn.getWidth(), delBtn.getHeight()) );

			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg
						.getHeight()));
				
				comn_header.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.comn_trans_header, comn_header.getWidth(), comn_header
						.getHeight()));

				editBtn.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.edit, editBtn.getWidth(), editBtn
						.getHeight()));

				cancelBtn.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.edit, cancelBtn.getWidth(), cancelBtn
						.getHeight()));

				delBtn.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.delete, delBtn.getWidth(), delBtn
						.getHeight()));

				compose.setBackground(msgcomposeselector);
				delBtn.setBackground(removeAll);

			} else {

				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg
						.getHeight()));
				
				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.comn_trans_header, comn_header.getWidth(), comn_header
						.getHeight()));

				editBtn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.edit, editBtn.getWidth(), editBtn
						.getHeight()));

				cancelBtn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.edit, cancelBtn.getWidth(), cancelBtn
						.getHeight()));

				delBtn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.delete, delBtn.getWidth(), delBtn
						.getHeight()));

				compose.setBackgroundDrawable(msgcomposeselector);
				delBtn.setBackgroundDrawable(removeAll);
			}
		} else {

			Log.v(TAG, "Heap size below 32MB  make low quality images");

			msgcomposeselector.addState(new int[]{android.R.attr.state_pressed }, MTAUtils.decodeBitmapLow(getResources(), R.drawable.compose_msg_hover, compose.getWidth(), compose.getHeight()) );
			msgcomposeselector.addState(new int[]{}, MTAUtils.decodeBitmapLow(getResources(), R.drawable.compose_msg, compose.getWidth(), compose.getHeight()) );
			removeAll.addState(new int[]{android.R.attr.state_pressed }, MTAUtils.decodeBitmapMedium(getResources(), R.drawable.delete_hover, delBtn.getWidth(), delBtn.getHeight()) );
			removeAll.addState(new int[]{}, MTAUtils.decodeBitmapMedium(getResources(),  R.drawable.delete, delBtn.getWidth(), delBtn.getHeight()) );

			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg
						.getHeight()));
				
				comn_header.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.comn_trans_header, comn_header.getWidth(), comn_header
						.getHeight()));

				editBtn.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.edit, editBtn.getWidth(), editBtn
						.getHeight()));

				cancelBtn.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.edit, cancelBtn.getWidth(), cancelBtn
						.getHeight()));

				delBtn.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.delete, delBtn.getWidth(), delBtn
						.getHeight()));

				compose.setBackground(msgcomposeselector);
				delBtn.setBackground(removeAll);
			} else {
				
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg
						.getHeight()));
				
				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.comn_trans_header, comn_header.getWidth(), comn_header
						.getHeight()));

				editBtn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.edit, editBtn.getWidth(), editBtn
						.getHeight()));

				cancelBtn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.edit, cancelBtn.getWidth(), cancelBtn
						.getHeight()));

				delBtn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.delete, delBtn.getWidth(), delBtn
						.getHeight()));

				compose.setBackgroundDrawable(msgcomposeselector);
				delBtn.setBackgroundDrawable(removeAll);
			}
		}
	}
	/**
	 * Creates the shared helper if onCreate has not, opens it and keeps whatever open returns in
	 * the field. Callers close it when done, and onPause closes it as well.
	 */
	public SMSLogDB getSmsDB() {

		if(smsdb ==null){
			smsdb = new SMSLogDB(getActivity());
		}
		smsdb = smsdb.open();
		return smsdb;
	}

	/**
	 * Drops each background set by setMessageFragmentDrawables, then detaches drawable callbacks
	 * and removes child views across the tree, so views no longer hold the decoded bitmaps.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.v(TAG, "Message Fragment onDestroy view called...");

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			if(bg != null)
				bg.setBackground(null);
			if(comn_header != null)
				comn_header.setBackground(null);

			if (editBtn != null)
				editBtn.setBackground(null);

			if (cancelBtn != null)
				cancelBtn.setBackground(null);

			if (delBtn != null)
				delBtn.setBackground(null);

			if (compose != null)
				compose.setBackground(null);

		} else {
			if(bg != null)
				bg.setBackgroundDrawable(null);
			
			if(comn_header != null)
				comn_header.setBackgroundDrawable(null);

			if (editBtn != null)
				editBtn.setBackgroundDrawable(null);

			if (cancelBtn != null)
				cancelBtn.setBackgroundDrawable(null);

			if (delBtn != null)
				delBtn.setBackgroundDrawable(null);

			if (compose != null)
				compose.setBackgroundDrawable(null);

		}

		unbindDrawables(getView());
		// Only requests a collection; the runtime may ignore it.
		System.gc();
	}

	/**
	 * Walks the tree depth first, clearing each background's callback and emptying each ViewGroup
	 * once its children are handled. AdapterView is skipped because it rejects removeAllViews. Any
	 * exception, such as one from a null view, ends the walk silently.
	 */
	private void unbindDrawables(View view) {
		try{
			if (view.getBackground() != null)
				view.getBackground().setCallback(null);

			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				((ViewGroup) view).removeAllViews();
			}
		}
		catch(Exception e){}
	}
}
