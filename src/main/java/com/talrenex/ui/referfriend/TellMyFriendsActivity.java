/*
 * Shows e-mail contacts from the local EmailsDB store in an expandable list, lets the user tick
 * addresses, and passes the chosen ones to RecommendActivity. onCreate opens the store and binds
 * its cursor to an EmailContactsAdapter. It also gives the adapter the shared emailSet and check
 * collections, which the activity later reads on invite and clears on deselect. Search text, and a
 * single refresh 5 seconds after creation, swap the adapter's cursor. Select-all expands groups in
 * batches through selectHandler, deselect collapses them through deSelectHandler, and onDestroy
 * cancels the refresh before closing the cursors and the store. Backgrounds are decoded once,
 * after the first layout pass, at a quality chosen from the heap size.
 */
package com.talrenex.ui.referfriend;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrenex.R;
import com.talrenex.model.Child;
import com.talrenex.model.Parent;
import com.talrenex.ui.logs.EmailsDB;
import com.talrenex.utils.MTAUtils;
import com.talrenex.utils.contacts.EmailContactsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lets the user pick e-mail contacts to invite.
 */
public class TellMyFriendsActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "TellMyFriendsActivity"; 

	private Button selectAll, inviteConts, deSelectAll;

	private List<Parent> groupList = new ArrayList<Parent>();
	private Map<Parent, List<Child>> emailsMap = new HashMap<Parent, List<Child>>();
	/**
	 * Chosen addresses, kept as a set so ticking the same address twice sends it once. It is
	 * handed to the adapter, read by the invite button and emptied by deselect-all.
	 */
	private Set<String> emailSet = new HashSet<String>();
	
	private EmailContactsAdapter emailAdapter;
	
	private EditText searchContact;
	private ImageButton searchDel;

	private SharedPreferences mPref;
	private SharedPreferences.Editor edit;
	
	private ProgressDialog progressDialog;
	
	private ExpandableListView expListView;

	private LinearLayout bg;

	EmailsDB emailDB;
	/**
	 * Cursor from the first getAllLogs call; onDestroy closes it after detaching the adapter from
	 * its current cursor.
	 */
	Cursor emailcursor;
	
	/**
	 * Static, so the value outlives this activity instance; onDestroy resets both flags to false
	 * so a new instance does not start with stale selection state.
	 */
	private static boolean isAllSelected = false;
	private static boolean isDeAllSelected = false ;
	
	/**
	 * Index of the next group to expand in emailSelection; select-all sets it to 10 before the
	 * remaining groups are expanded.
	 */
	public static int count = 0;

	/**
	 * Per-key boolean map handed to the adapter; deselect-all clears it together with emailSet.
	 */
	Map<String, Boolean> check = new HashMap<String, Boolean>();	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		setContentView(R.layout.tellmyfriends);

		bg = (LinearLayout)findViewById(R.id.tellmy_bg);
		
			selectAll = (Button)findViewById(R.id.selectall_btn);
			inviteConts = (Button)findViewById(R.id.invite_btn);
			deSelectAll = (Button)findViewById(R.id.deselectall_btn);
			
			// Backgrounds are decoded once the layout size is known
			ViewTreeObserver vto = bg.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// View sizes are zero until layout has run, so decoding waits for this
					// callback. The listener removes itself first so the bitmaps are decoded only
					// once. API levels above 15 use the newer removal method name, and older ones
					// use the earlier spelling.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) 
						bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					else 
						bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					Log.i(TAG, "screen w:"+bg.getWidth() +" screen h:"+bg.getHeight());
					setTellMyFriendBackgroundDrawables();
				}
			});
			
			progressDialog = new ProgressDialog(this);

			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.setMessage("Please wait...");

			emailDB = new EmailsDB(getApplicationContext());			

			mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Editor kept for the invite button, which writes the joined address string through
			// it.
			edit = mPref.edit();

			searchContact = (EditText) findViewById(R.id.searching_contact);
			searchDel = (ImageButton)findViewById(R.id.searchtodel);
			expListView = (ExpandableListView) findViewById(R.id.listview_myemails);

			selectAll.setOnClickListener(this);
			inviteConts.setOnClickListener(this);

			searchDel.setOnClickListener(this);
			deSelectAll.setOnClickListener(this);
			
			emailDB.open();
		
			emailcursor = emailDB.getAllLogs();
			
			emailAdapter = new EmailContactsAdapter(getApplicationContext(), emailDB, emailSet, check, emailcursor,
					R.layout.group_item,R.layout.child_item);

			expListView.setAdapter(emailAdapter);

			expListView.setFastScrollEnabled(true);
			
			searchContact.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					// A non-empty query shows the clear button, and clearing the text hides it
					// again. The clear button itself sets the text to "", which fires this watcher
					// and restores the full list through searchName("").
					String search = searchContact.getText().toString();					

					if(search.length() > 0) 
						searchDel.setVisibility(android.view.View.VISIBLE);
					else
						searchDel.setVisibility(android.view.View.GONE);
					
				    Cursor searchCursor = emailDB.searchName(search);
					
					// A null result leaves the current cursor in place, so a failed search keeps
					// showing the previous list.
					if(searchCursor != null) {
						emailAdapter.changeCursor(searchCursor);
					}
				}				
			});
			expListView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching the list hides the keyboard. Returning false does not consume the
					// event, so scrolling and clicks still reach the list.
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchContact.getWindowToken(), 0);
					return false;
				}
			});
			// A one-time reload of the cursor 5 seconds after creation; onDestroy removes this
			// message if the activity ends first.
			refreshHandler.sendEmptyMessageDelayed(0, 5000);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.selectall_btn:				
			progressDialog.show();

			setAllSelected(true);	
			
			setDeAllSelected(false);

			final int toatalCount = emailAdapter.getGroupCount();		

			// For a small list, for example 7 groups, every group is expanded here and the dialog
			// closes at once. Above 10, for example 25 groups, groups 0 to 9 expand now and
			// emailSelection expands 10 to 24 about 500 ms later, then closes the dialog.
			if(toatalCount <= 10) {
				for (int groupPosition = 0; groupPosition < toatalCount; groupPosition++) {
					expListView.expandGroup(groupPosition);
				}
				progressDialog.dismiss();
			}
			else {
				// Expand the first ten groups now, the rest after a short delay
				count = 10;
				for (int groupPosition = 0; groupPosition < count; groupPosition++) {
					expListView.expandGroup(groupPosition);
				}
				
				selectHandler.sendEmptyMessageDelayed(0, 500);
			}

			selectAll.setVisibility(View.GONE);
			deSelectAll.setVisibility(View.VISIBLE);
			break;

		case R.id.deselectall_btn:

			// Selections are dropped immediately, but the groups are collapsed only after a 1
			// second delay by deSelectHandler, which also resets the deselect flag.
			emailSet.clear();
			check.clear();
			
			setAllSelected(false);	

			setDeAllSelected(true);

			deSelectHandler.sendEmptyMessageDelayed(0, 1000);

			selectAll.setVisibility(View.VISIBLE);			
			break;

		case R.id.searchtodel:
			searchContact.setText("");
			break;

		case R.id.invite_btn:

			List<String> emailsList = new ArrayList<String>(emailSet);

			Log.i(TAG, " Email Set size :" + emailsList.size());

			// At least one address is required. This also guarantees the non-empty list that
			// convertObjectToString needs.
			if(emailsList == null || emailsList.size() == 0) {
				Toast.makeText(this, " Select Atleast One Contact ", Toast.LENGTH_LONG).show();

				return;
			}
			progressDialog.show();			
			
			String toAddresses = convertObjectToString(emailsList);
			
			// Stored under a key taken from a string resource, so the reading side must use the
			// same resource. commit writes synchronously, so the value is saved before
			// RecommendActivity starts.
			edit.putString(getString(R.string.toaddress), toAddresses);	

			edit.commit();

			progressDialog.dismiss();

			Intent intent = new Intent(this, RecommendActivity.class);
			startActivity(intent);

			break;

		default:
			break;
		}
	}


	/**
	 * Joins the addresses with " ," and then cuts the string at the last separator. For example,
	 * ["a@x", "b@y"] builds "a@x ,b@y ," and ends as "a@x ,b@y". Order follows the list, which
	 * here comes from a HashSet, so it is not the order of ticking. The list must be non-empty:
	 * lastIndexOf would return -1 and substring would throw.
	 */
	private String convertObjectToString(List<String> emails) {
		final Object [] emailList = emails.toArray();		

		final String [] emailArray = new String [emailList.length];

		String toAddess = "";

		for(int i = 0; i < emailArray.length; i++) {
			emailArray[i] = emailList[i].toString();			
			toAddess += emailArray[i] +" ,";
		}

		int pos = toAddess.lastIndexOf(" ,");

		toAddess = toAddess.substring(0, pos);

		return toAddess;
	}

	private void createCollectionOFEmails() {
		// preparing collections data
		for (int i = 0; i < groupList.size(); i++) {
			List<Child> emails = getEmailIdByName(groupList.get(i).getName());
			if(emails == null || emails.size() == 0) {
				Log.e(TAG, " emailsMap Empty  ");
				continue;
			}
			emailsMap.put(groupList.get(i), emails);
			Log.e(TAG, " Name: " + groupList.get(i).getName()
					+ emails.size());
		}
	}

	/**
	 * Returns the e-mail addresses of the contacts with the given display name.
	 * 
	 * @param name
	 * @return the e-mail addresses, or null if there are none
	 */
	private List<Child> getEmailIdByName(String name) {
		Set<Child> emails = new HashSet<Child>();		
		emails.clear();

		ContentResolver cr = this.getContentResolver();

		final Cursor cur = cr.query(Email.CONTENT_URI, null,
				Email.DISPLAY_NAME + " = ?", new String[]{name}, null);

		if(cur != null) {

			while(cur.moveToNext()) {
				String emailId = cur.getString(cur.getColumnIndex(Email.DATA));

				emails.add(new Child(name, emailId));

				System.out.println(" Email Id: " + emailId
						+ " Name: " + name);
			}
			cur.close();
		}

		return (emails == null || emails.size() == 0)?null : new ArrayList<Child>(emails);
	}

	/**
	 * Created on the thread that builds the activity, so messages are handled there and the list
	 * can be changed directly.
	 */
	private Handler selectHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			emailSelection();
		}
	};
	
	public static boolean isAllSelected() {
		return isAllSelected;
	}

	public static void setAllSelected(boolean AllSelected) {
		isAllSelected = AllSelected;
	}

	/**
	 * Expands the remaining groups starting at {@link #count}.
	 */
	public void emailSelection() {

		// All remaining groups are expanded in this single call, starting at count. Any exception
		// stops the loop but is only printed.
		final int totalCount = emailAdapter.getGroupCount();

		try {
			while(count < totalCount) {
					expListView.expandGroup(count);
					count++;
			}
			
		} catch (Exception e) {
			e.printStackTrace();			
		}

		// The progress dialog shown by select-all is dismissed only here, once count has reached
		// the group count.
		if(count >= totalCount) {
			// If the loop stopped early, count stays below totalCount and the dialog is left open.
			progressDialog.dismiss();
		}
	}
	
	private Handler deSelectHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Uses the group count at the moment the delayed message runs, which may differ from
			// the count when deselect was pressed if the cursor has been swapped since.
			int deselectCount = emailAdapter.getGroupCount();

			for (int groupPosition =0; groupPosition < deselectCount; groupPosition++) {
				Log.i(TAG, "group position: "+groupPosition+" group count: "+deselectCount);
				expListView.collapseGroup(groupPosition);
			}
			setDeAllSelected(false);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The static flags are reset here because they would otherwise carry over to the next
		// instance of this activity.
		setAllSelected(false);
		setDeAllSelected(false);

		// The delayed cursor refresh must not run on the destroyed activity.
		refreshHandler.removeMessages(0);
		
		// The adapter is detached from its cursor before emailcursor is closed, and the store is
		// closed after both.
		if(emailAdapter != null)
			emailAdapter.changeCursor(null);
		
		if (emailcursor != null) 
			emailcursor.close();
		emailDB.close();
			
		
		unbindDrawables(findViewById(R.id.tellmy_bg));
		System.gc();
	}

	/**
	 * Walks the view tree, clearing each background's callback so the drawables no longer point
	 * back at their views, and empties every ViewGroup. AdapterView subclasses are not emptied,
	 * because AdapterView does not support removeAllViews. Any exception during the walk is
	 * swallowed.
	 */
	private void unbindDrawables(View view)
	{
		try {
			if (view.getBackground() != null)
			{
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup && !(view instanceof AdapterView))
			{
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				{
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
		}
	}


	public static boolean isDeAllSelected() {
		return isDeAllSelected;
	}

	public static void setDeAllSelected(boolean DeAllSelected) {
		isDeAllSelected = DeAllSelected;
	}

	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// This local cursor shadows the field, so the emailcursor field still refers to the
			// first cursor from onCreate.
			Cursor emailcursor = emailDB.getAllLogs();
			emailAdapter.changeCursor(emailcursor);
		}
	};

	private void setTellMyFriendBackgroundDrawables() {

		final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		
		// Memory class is the per-app heap limit in megabytes. For example, 40 falls in the 32 to
		// 47 band and gets the medium decoders, while 64 gets full quality and 24 gets low
		// quality.
		final int memoryClass = am.getMemoryClass();
		
		Log.v(TAG,"MemoryClass:"+memoryClass);
		
		final LinearLayout comn_header = (LinearLayout)findViewById(R.id.tell_comn);
						   LinearLayout comn_footer = (LinearLayout)findViewById(R.id.tell_footer);

	
		if(memoryClass >= 48) {
			Log.v(TAG, "Heap size above 48MB make high quality images");
			
			// setBackground exists only from API 16, so API 15 and below use
			// setBackgroundDrawable. Each image is decoded to the measured width and height of the
			// view it fills.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			
				bg.setBackground(MTAUtils.decodeBitmap(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
				comn_header.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				comn_footer.setBackground(MTAUtils.decodeBitmap(getResources(),R.drawable.footer,comn_footer.getWidth(),comn_footer.getHeight()));
				selectAll.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.selectall, selectAll.getWidth(), selectAll.getHeight()));
				inviteConts.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.next, inviteConts.getWidth(), inviteConts.getHeight()));
				deSelectAll.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.selectall, deSelectAll.getWidth(), deSelectAll.getHeight()));
	        }
			else  {
	        	bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
	        	comn_header.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				comn_footer.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),R.drawable.footer,comn_footer.getWidth(),comn_footer.getHeight()));
				selectAll.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.selectall, selectAll.getWidth(), selectAll.getHeight()));
				inviteConts.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.next, inviteConts.getWidth(), inviteConts.getHeight()));
				deSelectAll.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.selectall, deSelectAll.getWidth(), deSelectAll.getHeight()));
	         }
			
			
		} else if (memoryClass >= 32) {
Log.v(TAG, "Heap size below 48MB make medium quality images");
			
			// Same six views and images as the first band, decoded with the medium-quality method.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			
				bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
				comn_header.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				comn_footer.setBackground(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.footer,comn_footer.getWidth(),comn_footer.getHeight()));
				selectAll.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.selectall, selectAll.getWidth(), selectAll.getHeight()));
				inviteConts.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.next, inviteConts.getWidth(), inviteConts.getHeight()));
				deSelectAll.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.selectall, deSelectAll.getWidth(), deSelectAll.getHeight()));
	        }
			else  {
	        	bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
	        	comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				comn_footer.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.footer,comn_footer.getWidth(),comn_footer.getHeight()));
				selectAll.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.selectall, selectAll.getWidth(), selectAll.getHeight()));
				inviteConts.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.next, inviteConts.getWidth(), inviteConts.getHeight()));
				deSelectAll.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.selectall, deSelectAll.getWidth(), deSelectAll.getHeight()));
	         }
			
		} else {
Log.v(TAG, "Heap size below 32MB  make low quality images");
			
			// Lowest band: the same views again, decoded with the low-quality method.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
				comn_header.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				comn_footer.setBackground(MTAUtils.decodeBitmapLow(getResources(),R.drawable.footer,comn_footer.getWidth(),comn_footer.getHeight()));
				selectAll.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.selectall, selectAll.getWidth(), selectAll.getHeight()));
				inviteConts.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.next, inviteConts.getWidth(), inviteConts.getHeight()));
				deSelectAll.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.selectall, deSelectAll.getWidth(), deSelectAll.getHeight()));
	        }
			else  {
	        	bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
	        	comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				comn_footer.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),R.drawable.footer,comn_footer.getWidth(),comn_footer.getHeight()));
				selectAll.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.selectall, selectAll.getWidth(), selectAll.getHeight()));
				inviteConts.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.next, inviteConts.getWidth(), inviteConts.getHeight()));
				deSelectAll.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.selectall, deSelectAll.getWidth(), deSelectAll.getHeight()));
	         }
			
		}

		
	}
}
