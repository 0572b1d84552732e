/*
 * Shows the device's contacts that have phone numbers in a list, with an autocomplete search field
 * above it, and hands the chosen number back through the default SharedPreferences under the key
 * from R.string.number before finishing. A tap on a list row or on a suggestion stores the String
 * held in that view's tag. OK stores the typed text only if it parses as a number, and Cancel
 * stores nothing. Backgrounds are decoded after the first layout pass, at a quality tier picked
 * from the app's heap limit. onDestroy detaches those drawables and releases the list cursor.
 */
package com.talrenex.ui.dialpad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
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
import com.talrenex.utils.MTAUtils;
import com.talrenex.utils.contacts.ContactsAutocompleteAdapter;
import com.talrenex.utils.contacts.ContactsWrapper;

public class ContactsActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ContactsActivity";

	private ListView listView;
	private AutoCompleteTextView searchContact;
	private ImageButton searchDel;
	private ContactAdapter contAdapter;
	private Button ok, cancel;
	private ContactsAutocompleteAdapter autoCompleteAdapter;
	/**
	 * Assigned in onCreate and read by every handler that writes the chosen number, so it must be
	 * set before any click can arrive.
	 */
	private static SharedPreferences mPref;

	private static final String SORT_ORDER = "lower(display_name) ASC";

	private LinearLayout bg;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);

		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		listView = (ListView) findViewById(R.id.listview_contacts);

		autoCompleteAdapter = new ContactsAutocompleteAdapter(getApplicationContext());

		// The adapter takes this cursor and keeps it until onDestroy, and ContactAdapter also
		// builds its AlphabetIndexer over the same cursor.
		Cursor c = ContactsWrapper.getInstance().getContactsPhones(getApplicationContext());
		contAdapter = new ContactAdapter(this, c);
		listView.setAdapter(contAdapter);
		searchContact = (AutoCompleteTextView) findViewById(R.id.search_contact);
		cancel = (Button) findViewById(R.id.cancel_button);
		ok = (Button) findViewById(R.id.ok_btn);
		searchDel = (ImageButton) findViewById(R.id.searchdel);

		bg = (LinearLayout) findViewById(R.id.contacts_bg);
		// Backgrounds are decoded once the layout has its final size
		ViewTreeObserver vto = bg.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists from JELLY_BEAN, the first level above
				// ICE_CREAM_SANDWICH_MR1, and older releases only offer
				// removeGlobalOnLayoutListener. Removing the listener first keeps later layout
				// passes from decoding the images again.
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else{
					bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				Log.i(TAG, "screen w:" + bg.getWidth()+" screen h:"+bg.getHeight());
				// By this point the views have their measured width and height, which
				// setContactsBackgroundDrawables passes on as target sizes, so zero sizes are
				// avoided.
				setContactsBackgroundDrawables();
			}
		});

		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		searchDel.setOnClickListener(this);

		listView.setTextFilterEnabled(true);

		searchContact.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The delete button is visible only while the field holds text, so clearing the
				// field through the searchdel button hides it again through this same callback.
				if (searchContact.getText().length() > 0) {
					searchDel.setVisibility(View.VISIBLE);
				} else {
					searchDel.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				hideKeyboard();
				// The cast expects the row's tag to be a String number. Rows are bound by
				// ContactsWrapper.bindContactPhoneView from bindView.
				String number = (String) v.getTag();
				SharedPreferences.Editor edit = mPref.edit();
				edit.putString(getString(R.string.number), number);
				// commit writes synchronously and returns only after the store, so the number is
				// saved before finish() closes the screen.
				edit.commit();
				Log.d(TAG, "Clicked contact " + number);
				finish();
			}
		});

		// AutoCompleteTextView applies a threshold of 1 for any value of 0 or less, so suggestions
		// start after the first typed character.
		searchContact.setThreshold(0);
		searchContact.setAdapter(autoCompleteAdapter);
		searchContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				hideKeyboard();
				// Same handoff as a list tap, but here the tag comes from the suggestion view
				// built by ContactsAutocompleteAdapter.
				String number = (String) v.getTag();
				SharedPreferences.Editor edit = mPref.edit();
				edit.putString(getString(R.string.number), number);
				edit.commit();
				Log.d(TAG, "Clicked contact " + number);
				finish();
			}

		});

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchdel:
			// Setting empty text fires onTextChanged, which hides this button.
			searchContact.setText("");
			break;
		case R.id.cancel_button:
			finish();
			break;
		case R.id.ok_btn:
			String number = searchContact.getText().toString();
			// Text that parseDouble rejects, including an empty field, is dropped and the screen
			// still closes. For example, "5551234" is stored, while "Ann" is not.
			if (isNumeric(number)) {
				SharedPreferences.Editor edit = mPref.edit();
				edit.putString(getString(R.string.number), number);
				edit.commit();
			}
			finish();
			break;
		}
	}

	/**
	 * Returns whether Double.parseDouble accepts the string. parseDouble trims surrounding
	 * whitespace and accepts a sign and a decimal point, so " 12.5 " gives true and "" gives
	 * false. A null argument throws NullPointerException, which this method does not catch.
	 */
	public boolean isNumeric(String value) {
		boolean Numeric = true;
		try {
			Double.parseDouble(value);
		} catch (NumberFormatException e) {
			Numeric = false;
		}
		return Numeric;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's token from this window works here, and the search field is used because it is
		// the view that brings up the keyboard.
		imm.hideSoftInputFromWindow(searchContact.getWindowToken(), 0);
	}

	/**
	 * The text is cleared before the insert, so the field ends up holding only the given digit.
	 */
	private void insertDigit(String digit) {
		final Editable text = searchContact.getText();
		text.clear();
		text.insert(searchContact.getSelectionStart(), digit);
	}

	@SuppressWarnings("deprecation")
	private void setContactsBackgroundDrawables() {
		// Image quality is chosen from the available heap size
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE); 
		// getMemoryClass gives the per-app heap limit in megabytes. For example, 64 selects
		// decodeBitmap, 40 selects decodeBitmapMedium, and 24 selects decodeBitmapLow.
		int memoryClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:" +memoryClass);

		RelativeLayout comn_header = (RelativeLayout) findViewById(R.id.contacts_comn_header);
		LinearLayout footer = (LinearLayout) findViewById(R.id.c_footer);
		// These locals hide the fields of the same name but find the same views by id.
		Button cancel = (Button) findViewById(R.id.cancel_button);
		Button ok = (Button) findViewById(R.id.ok_btn);

		if(memoryClass >= 48){
			Log.v(TAG, "Heap size above 48MB make high quality images");
			// View.setBackground was added in JELLY_BEAN, and older releases need the deprecated
			// setBackgroundDrawable. Each tier repeats this split.
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				bg.setBackground(MTAUtils.decodeBitmap(
						getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				comn_header.setBackground(MTAUtils.decodeBitmap(
						getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				footer.setBackground(MTAUtils.decodeBitmap(
						getResources(), R.drawable.footer, footer.getWidth(), footer.getHeight()));
				// Both buttons use R.drawable.edit, but each gets its own decode sized to that
				// button.
				cancel.setBackground(MTAUtils.decodeBitmap(
						getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
				ok.setBackground(MTAUtils.decodeBitmap(
						getResources(), R.drawable.edit, ok.getWidth(), ok.getHeight()));
			}else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				footer.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.footer, footer.getWidth(), footer.getHeight()));
				cancel.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
				ok.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.edit, ok.getWidth(), ok.getHeight()));
			}
		}
		else if(memoryClass >= 32){
			Log.v(TAG, "Heap size below 48MB make medium quality images");
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				bg.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				comn_header.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				footer.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.footer, footer.getWidth(), footer.getHeight()));
				cancel.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
				ok.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.edit, ok.getWidth(), ok.getHeight()));
			}else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				footer.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.footer, footer.getWidth(), footer.getHeight()));
				cancel.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
				ok.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.edit, ok.getWidth(), ok.getHeight()));
			}
		}
		else{
			Log.v(TAG, "Heap size below 32MB  make low quality images");
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				bg.setBackground(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				comn_header.setBackground(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				footer.setBackground(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.footer, footer.getWidth(), footer.getHeight()));
				cancel.setBackground(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
				ok.setBackground(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.edit, ok.getWidth(), ok.getHeight()));
			}else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.comn_trans_header, comn_header.getWidth(), comn_header.getHeight()));
				footer.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.footer, footer.getWidth(), footer.getHeight()));
				cancel.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
				ok.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.edit, ok.getWidth(), ok.getHeight()));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Starts at the root layout, so every background in the screen has its callback cleared.
		unbindDrawables(findViewById(R.id.contacts_bg));
		// changeCursor closes the contacts cursor the adapter holds.
		contAdapter.changeCursor(null);
		System.gc();
	}

	/**
	 * Walks the tree depth first. It clears each background's callback, then removes a ViewGroup's
	 * children after visiting them. AdapterView is skipped because its removeAllViews throws
	 * UnsupportedOperationException.
	 */
	private void unbindDrawables(View view){ 
		try{
			if (view.getBackground() != null) { 
				view.getBackground().setCallback(null); 
			}
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) { 
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { 
					unbindDrawables(((ViewGroup) view).getChildAt(i)); 
				} 
				((ViewGroup) view).removeAllViews(); 
			}
		}catch(Exception e){

		}
	}

	/**
	 * The empty from and to arrays leave SimpleCursorAdapter with no columns to bind, so row
	 * content comes wholly from ContactsWrapper.bindContactPhoneView. The SectionIndexer methods
	 * let the ListView map letters to rows.
	 */
	private class ContactAdapter extends SimpleCursorAdapter implements SectionIndexer {
		private AlphabetIndexer alphaIndexer;

		@SuppressWarnings("deprecation")
		public ContactAdapter(Context context, Cursor c) {
			super(context, R.layout.contact_phone_list_item, c, new String[] {}, new int[] {}, 0);
			// AlphabetIndexer searches the column chosen by ContactsWrapper and assumes the cursor
			// is sorted on it. The 26 letters become sections 0 to 25.
			alphaIndexer = new AlphabetIndexer(c, ContactsWrapper.getInstance().getContactIndexableColumnIndex(c),
					"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);

			ContactsWrapper.getInstance().bindContactPhoneView(view, context, cursor);

		}

		@Override
		public int getPositionForSection(int section) {
			// For example, section 2 ("C") gives the first row whose indexed value starts with C.
			// If no row starts with C, it gives the row where C would begin.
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
