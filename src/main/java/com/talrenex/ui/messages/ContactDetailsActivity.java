/*
 * Lists phone contacts from a cursor and offers a search box with autocomplete. Picking a row in
 * either list stores its number in the default shared preferences under the cont_num string key,
 * then starts SendMessage and finishes. The OK button instead stores the raw search text and
 * finishes without opening another screen, while Cancel just finishes. Background images are
 * decoded only after the first layout pass, when view sizes are known, at a quality chosen from
 * the heap memory class. onDestroy releases the list cursor and detaches background drawables from
 * the view tree.
 */
package com.talrenex.ui.messages;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;

import com.talrenex.R;
import com.talrenex.model.Contacts;
import com.talrenex.utils.MTAUtils;
import com.talrenex.utils.contacts.ContactsAutocompleteAdapter;
import com.talrenex.utils.contacts.ContactsWrapper;

import java.util.List;

public class ContactDetailsActivity extends Activity implements View.OnClickListener  {
	
	private static final String TAG = "ContactsActivity";
	private ListView listView;
	private ContactsAutocompleteAdapter autoCompleteAdapter;
	private AutoCompleteTextView searchContact;
	private Button ok, cancel;
	private List<Contacts> cList;
	private ContactAdapter contAdapter;
	private static final String SORT_ORDER = "lower(display_name) ASC";
	/**
	 * Static, so every instance shares it and each onCreate reassigns it; the click handlers read
	 * it, so it must be set before any click can arrive.
	 */
	private static SharedPreferences mPref;
	private LinearLayout bg;
	private ImageButton searchDel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);
		
		bg = (LinearLayout) findViewById(R.id.contacts_bg);
		ViewTreeObserver vto = bg.getViewTreeObserver();
		// Decoding waits for layout because getWidth and getHeight return 0 before the views are
		// measured, and the decoders are sized from those values.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so the bitmaps are decoded once
				// rather than on every later layout pass; removeOnGlobalLayoutListener exists only
				// above API 15, so older releases use the older method name.
				if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else{
					bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				Log.i(TAG, "screen w:"+bg.getWidth()+" screen h:"+bg.getHeight());
				setContactsBackgroundDrawables();
			}
		});
		
		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		listView = (ListView)findViewById(R.id.listview_contacts);
		//setting up adapter and array
		autoCompleteAdapter = new ContactsAutocompleteAdapter(getApplicationContext());
		// contAdapter owns this cursor from here on, and it is released in onDestroy through
		// changeCursor(null).
		Cursor c = ContactsWrapper.getInstance().getContactsPhones(getApplicationContext());
		contAdapter = new ContactAdapter(this, c);
		listView.setAdapter(contAdapter);
		
		searchContact = (AutoCompleteTextView)findViewById(R.id.search_contact);
		cancel = (Button)findViewById(R.id.cancel_button);
		ok = (Button)findViewById(R.id.ok_btn);
		searchDel = (ImageButton)findViewById(R.id.searchdel);
		
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		searchDel.setOnClickListener(this);

		listView.setTextFilterEnabled(true);

		searchContact.addTextChangedListener(new TextWatcher() {
		

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear button only while the box holds text: typing "a" shows it, and
				// deleting that character or pressing clear hides it again.
				if(searchContact.getText().length()>0){
					searchDel.setVisibility(View.VISIBLE);
				}
				else{
					searchDel.setVisibility(View.GONE);
				}
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable e) {
			}
		});
		
	   //when a ListView item is clicked
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				hideKeyboard();
				// The row's tag must hold a String or the cast throws ClassCastException; a null
				// tag stores null under the key.
				String number = (String)v.getTag();
				SharedPreferences.Editor edit = mPref.edit();
				edit.putString(getString(R.string.cont_num),number);
				// commit writes synchronously, so the number is saved before SendMessage starts
				// and this screen finishes.
				edit.commit();
				System.out.println("clicked Contact: "+number);
				//on selecting start sending messages activity to process the message
				Intent intent = new Intent(getApplicationContext(), SendMessage.class);
				startActivity(intent);
				finish();
	        }
		});
		
		//auto complete list item clicked
		searchContact.setThreshold(0);
		searchContact.setAdapter(autoCompleteAdapter);
		searchContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	
	        	hideKeyboard();
	        	
	        	// This follows the same path as the main list's click handler (tag, then
	        	// preferences, then SendMessage), so both handlers must change together if the
	        	// stored key changes.
	        	String number = (String)v.getTag();
				SharedPreferences.Editor edit = mPref.edit();
				edit.putString(getString(R.string.cont_num),number);
				edit.commit();
				System.out.println("clicked Contact: "+number);
				//on selecting start sending messages activity to process the message
				Intent intent = new Intent(getApplicationContext(), SendMessage.class);
				startActivity(intent);
				
				finish();
	        }
	    });
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchdel:
			// Emptying the text fires onTextChanged, which hides this clear button again.
			searchContact.setText("");
			break;
		case R.id.ok_btn:
			// Stores whatever was typed, even an empty string, and unlike a list pick it does not
			// start SendMessage.
			String number = searchContact.getText().toString();
			SharedPreferences.Editor edit = mPref.edit();
			edit.putString(getString(R.string.cont_num),number);
			edit.commit();
			finish();
			break;
		case R.id.cancel_button:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void hideKeyboard() {
		// Uses the search box's window token, which works because the box shares its window with
		// every other view on this screen.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchContact.getWindowToken(), 0);
	}

	private void insertDigit(String digit) {
		Editable digits = searchContact.getText();
		digits.clear();
		digits.insert(searchContact.getSelectionStart(), digit);
	}
	
	private void setContactsBackgroundDrawables(){
		ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		// getMemoryClass is the per-app heap limit in megabytes; a value of 40 fails the first
		// test and passes the >= 32 test, so the medium-quality decoders are used.
		int memoryClass = am.getMemoryClass();
		Log.v(TAG,"MemoryClass:"+memoryClass);
		
		// These views are looked up here because only bg and the buttons are fields; the local
		// cancel and ok shadow the fields but find the same views.
		RelativeLayout comn_header = (RelativeLayout) findViewById(R.id.contacts_comn_header);
		LinearLayout footer = (LinearLayout) findViewById(R.id.c_footer);
		
		Button cancel = (Button)findViewById(R.id.cancel_button);
		Button ok = (Button)findViewById(R.id.ok_btn);
		
		// Pick the image quality by the available heap size
		// to avoid out of memory errors on smaller devices.
		
		if(memoryClass >= 48){
			Log.v(TAG,"Heap size above 48MB make high quality images");
			
			// setBackground exists only from API 16; older releases take the same drawable through
			// setBackgroundDrawable.
			if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				bg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				comn_header.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				footer.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.footer, footer.getWidth(), footer.getHeight()));
				
				// Both buttons use the same edit image, each decoded at its own measured size.
				cancel.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
				ok.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.edit, ok.getWidth(), ok.getHeight()));
			}else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				footer.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.footer, footer.getWidth(), footer.getHeight()));
				
				cancel.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
				ok.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.edit,  ok.getWidth(), ok.getHeight()));
			}
		} else if (memoryClass >= 32) { 
			Log.v(TAG,"Heap size below 48MB make medium quality images");
			if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				comn_header.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				footer.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.footer, footer.getWidth(), footer.getHeight()));
				
				cancel.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
				ok.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.edit, ok.getWidth(), ok.getHeight()));
			}else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				footer.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.footer, footer.getWidth(), footer.getHeight()));
				
				cancel.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
				ok.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.edit, ok.getWidth(), ok.getHeight()));
			}
		}else {
			Log.v(TAG,"Heap size below 32MB  make low quality images");
			if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				comn_header.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				footer.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.footer, footer.getWidth(), footer.getHeight()));
				
				cancel.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
				ok.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.edit, ok.getWidth(), ok.getHeight()));
			}else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				footer.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.footer, footer.getWidth(), footer.getHeight()));
				
				cancel.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
				ok.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.edit, ok.getWidth(), ok.getHeight()));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter closes the contacts cursor as it lets go of it.
		contAdapter.changeCursor(null);
		// Starts from the root layout so that every nested background loses its callback, which
		// would otherwise keep a link from the drawable back to its view and this activity.
		unbindDrawables(findViewById(R.id.contacts_bg));
		// This is only a request, and the runtime may ignore it.
		System.gc();
	} 
	
	private void unbindDrawables(View view) {
		// Any exception ends the walk silently, leaving the rest of the tree as it was.
		try{
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			// AdapterView subclasses are skipped because AdapterView throws
			// UnsupportedOperationException from removeAllViews.
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
		catch (Exception e) {
		}
	}
	
	//List Adapter
	
	private class ContactAdapter extends SimpleCursorAdapter implements SectionIndexer{
		
        /**
         * Maps 27 sections, a space followed by A to Z, to cursor positions for fast scrolling;
         * AlphabetIndexer binary-searches, so the cursor must be sorted on the indexed column.
         */
        private AlphabetIndexer alphaIndexer;

		public ContactAdapter(Context context, Cursor c) {
			// The empty from and to arrays mean the base class binds no columns itself;
			// bindContactPhoneView fills each row instead.
			super(context, R.layout.contact_phone_list_item, c, new String[]{}, new int[]{});
			alphaIndexer = new AlphabetIndexer(c, ContactsWrapper.getInstance().getContactIndexableColumnIndex(c), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		
		@Override
		public void bindView(final View view, final Context context, Cursor c) {
			super.bindView(view, context, c);
			ContactsWrapper.getInstance().bindContactPhoneView(view, context, c);
		}

		@Override
		public int getPositionForSection(int section) {
			// Section 1 is "A", for example, and yields the first row whose indexed column starts
			// with A, or the position where such a row would be if none exists.
			return alphaIndexer.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return alphaIndexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return alphaIndexer.getSections();
		}
	}
}
