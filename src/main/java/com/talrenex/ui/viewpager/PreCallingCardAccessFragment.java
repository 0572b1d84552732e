/*
 * Shows a searchable list of calling card access numbers read from a string array resource, where
 * each entry holds a country, an access type and a number separated by pipes. onCreateView parses
 * the entries into mList and copies them into the static unfilteredNumbers master list. It also
 * attaches a TextWatcher that rebuilds mList from filterSearchText on every edit and tells the
 * adapter to redraw. The adapter reads mList directly, so every change to mList must be followed
 * by notifyDataSetChanged. Backgrounds are decoded after the first layout pass, once view sizes
 * are known, at a quality chosen by the heap memory class; onDestroyView releases them and empties
 * the lists.
 */
package com.talrenex.ui.viewpager;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.ui.MTAApp;
import com.talrenex.utils.FontUtils;
import com.talrenex.utils.MTAUtils;

import java.util.ArrayList;
import java.util.List;

public class PreCallingCardAccessFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "CallingCardAccessActivity";
	private ListView listView;
	private MyAccessNumbersList mlistAdapter;
	private List<CountryNamesNumbers> mList;
	/**
	 * Static, so it is shared by every instance of this fragment; each onCreateView replaces it
	 * with a new list before filling it.
	 */
	private static List<CountryNamesNumbers> unfilteredNumbers;
	private EditText searchContact;
	private ImageButton searchDel;
	/**
	 * Collects filter matches; filterSearchText appends to it and returns this same list, so it
	 * has to be cleared before each filter run or old matches would remain.
	 */
	private List<CountryNamesNumbers> temp;
	private ImageButton close_alert_btn;
	private ImageView accessnums_popup;
	private Dialog popup;
	private LinearLayout screenbg, ratescmnHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v;
		mList = new ArrayList<CountryNamesNumbers>();
		unfilteredNumbers = new ArrayList<CountryNamesNumbers>();
		temp = new ArrayList<CountryNamesNumbers>();
		Log.i(TAG, "onCreateView");
		// With no container nothing is inflated and the method falls through to return null, so
		// the fragment has no view and none of the fields below are set.
		if (container == null) {

		}
		else {
			v = inflater.inflate(R.layout.premyaccessnumbers, container, false);
			ratescmnHeader = (LinearLayout) v.findViewById(R.id.calling_comn_header);
			screenbg = (LinearLayout) v.findViewById(R.id.precallingview);
			ViewTreeObserver vto = screenbg.getViewTreeObserver();
			// Widths and heights are zero until layout has run, so background decoding waits for
			// this callback; the listener removes itself on the first call so the bitmaps are
			// decoded only once.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					// removeOnGlobalLayoutListener exists only from API 16, which is above
					// ICE_CREAM_SANDWICH_MR1 (API 15); older devices use the deprecated name.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						screenbg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					else {
						screenbg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					Log.i(TAG, "screen w:" + screenbg.getWidth() + " screen h:" + screenbg.getHeight());
					setBackgroundDrawables();
				}

			});
			String[] accessNumbers = getResources().getStringArray(
					R.array.country_access_numbers);
			for (int i = 0; i < accessNumbers.length; i++) {
				// split takes a regular expression, so the pipe is escaped; an entry such as
				// "A|B|C" yields country A, access type B and number C, and an entry with fewer
				// than three fields throws here.
				String[] fields = accessNumbers[i].split("\\|");
				CountryNamesNumbers countryNamesNumbers = new CountryNamesNumbers(
						fields[0], fields[1], fields[2]);
				mList.add(countryNamesNumbers);

			}

			accessnums_popup = (ImageView) v.findViewById(R.id.accessnums_popup);
			searchContact = (EditText) v.findViewById(R.id.cca_contact);

			searchDel = (ImageButton) v.findViewById(R.id.searchccadel);
			accessnums_popup.setOnClickListener(this);
			searchDel.setOnClickListener(this);

			listView = (ListView) v.findViewById(R.id.list_MyAccessNumbers);

			mlistAdapter = new MyAccessNumbersList();
			listView.setAdapter(mlistAdapter);
			listView.setFastScrollEnabled(true);

			// unfilteredNumbers is the master copy that every search starts from; mList is
			// what the adapter shows.
			unfilteredNumbers.clear();
			unfilteredNumbers.addAll(mList);
			searchContact.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable editable) {

					String text = editable.toString();
					Log.e(TAG, " Search text :" + text);

					temp.clear();

					// mList is reset to the full master list first because filterSearchText scans
					// mList; without this a new search would only see the results of the previous
					// one.
					mList.clear();
					mList.addAll(unfilteredNumbers);
					temp = filterSearchText(text);

					// For empty text the filter still matches every entry, because every country
					// starts with "", but the full master list is restored directly and the clear
					// button is hidden.
					if (text.length() == 0) {// Show the full list again
						mList.clear();

						mList.addAll(unfilteredNumbers);
						mlistAdapter.notifyDataSetChanged();

						searchDel.setVisibility(View.GONE);
					} else {

						mList.clear();
						mList.addAll(temp);
						mlistAdapter.notifyDataSetChanged();
						searchDel.setVisibility(View.VISIBLE);
					}

				}

			});
			return v;
		}

		return null;

	}

	@Override
	public void onClick(View v) {
		// A single handler serves the clear button, the help image and the close button inside the
		// help dialog.
		switch (v.getId()) {

		case R.id.close_alert_btn:
			// The close button exists only inside the dialog built by showAlertCCAPopup, so popup
			// has been assigned by the time this case runs.
			popup.dismiss();

			break;

		case R.id.searchccadel:
			// Setting empty text fires afterTextChanged, which restores the full list and hides
			// this button.
			searchContact.setText("");
			break;
		case R.id.accessnums_popup:
			showAlertCCAPopup();
			break;
		}
	}

	/**
	 * Show the access numbers help popup
	 */
	private void showAlertCCAPopup() {
		final MTAApp application = (MTAApp) getActivity().getApplication();
		// A new dialog is built on each click, and popup always refers to the most recent one.
		popup = new Dialog(getActivity());
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(R.layout.accessnum_alert);
		popup.setCancelable(true);
		popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		final LinearLayout alertview = (LinearLayout)popup.findViewById(R.id.accessalertview);
		ViewTreeObserver vto = alertview.getViewTreeObserver(); 
		// Same deferral as the screen background: the dialog background is sized only after the
		// dialog has been laid out.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					alertview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				else {
					alertview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				Log.i(TAG, "screen w:" + alertview.getWidth() + " screen h:" + alertview.getHeight());
				final MTAApp app = (MTAApp) getActivity().getApplication();
				LinearLayout bg = (LinearLayout)popup.findViewById(R.id.precalling_alertdialog);
				app.setDialogBackgroundDrawable(bg);
			}

		});

		TextView ccaHeader = (TextView) popup.findViewById(R.id.cca_header);
		FontUtils.setFontTitle(ccaHeader, getActivity());
		TextView ccaTxt1 = (TextView) popup.findViewById(R.id.cca_text1);
		FontUtils.setFontText(ccaTxt1, getActivity());
		TextView ccaTxt2 = (TextView) popup.findViewById(R.id.cca_text2);
		FontUtils.setFontText(ccaTxt2, getActivity());
		popup.setCanceledOnTouchOutside(true);

		close_alert_btn = (ImageButton) popup.findViewById(R.id.close_alert_btn);
		close_alert_btn.setOnClickListener(this);
		popup.show();

	}



	/**
	 * Filter search text
	 */
	private List<CountryNamesNumbers> filterSearchText(String text) {
		String country, accType, number, lowercase;
		// Country and access type are matched case-insensitively; the number is compared exactly
		// as typed.
		lowercase = text.toLowerCase().substring(0, text.length());
		for (int i = 0; i < mList.size(); i++) {

			// Country must start with the text, while access type and number only need to contain
			// it; "ger" matches a country named Germany but not Algeria, although "ger" does occur
			// inside Algeria.
			if (mList.get(i).getCountry().toLowerCase().startsWith(lowercase)
					|| mList.get(i).getAccessType().toLowerCase()
					.contains(lowercase)
					|| mList.get(i).getNumber().contains(lowercase)) {
				country = mList.get(i).getCountry();
				accType = mList.get(i).getAccessType();
				number = mList.get(i).getNumber();
				// Each match is a new copy appended to temp, so each search rebuilds the list
				// order from mList.
				temp.add(new CountryNamesNumbers(country, accType, number));
				System.out.println(country + " " + accType + number);
			}
		}
		// The temp field itself is returned, so the caller's assignment leaves temp pointing at
		// the same list object.
		return temp;
	}

	/**
	 * MyAccessNumbersList Adaptor Class
	 * 
	 */
	private class MyAccessNumbersList extends BaseAdapter {
		/**
		 * Reused as scratch by every getView call; it holds no state between rows.
		 */
		CountryNamesNumbers countryNamesNumbers;

		@Override
		public int getCount() {
			// Counts the live mList, so the row count follows the current filter.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so ids shift whenever the filter changes the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused and only its text is replaced; inflation happens only when
			// the list has none to offer.
			if (convertView == null) {

				LayoutInflater li = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = li.inflate(R.layout.myaccess_num_row, null);

			}

			TextView countryNumber = (TextView) convertView
					.findViewById(R.id.number);
			TextView countryName = (TextView) convertView
					.findViewById(R.id.calling_from);

			countryNamesNumbers = mList.get(position);
			countryNumber.setText(countryNamesNumbers.getNumber());
			// Row label is the country, a space, then the access type.
			countryName.setText(countryNamesNumbers.getCountry() + " "
					+ countryNamesNumbers.getAccessType());

			return convertView;

		}

	}

	/**
	 * Country Access Numbers details class
	 * 
	 */
	private class CountryNamesNumbers {
		String country, number, accessType;

		public CountryNamesNumbers(String country, String accessType,
				String number) {
			this.country = country;
			this.number = number;
			this.accessType = accessType;
		}

		public String getCountry() {
			return country;
		}

		public String getNumber() {
			return number;
		}

		public String getAccessType() {
			return accessType;
		}

	}

	/**
	 * getMemoryClass reports the app heap limit in megabytes: 48 or more decodes at full quality,
	 * 32 to 47 at medium and anything lower at low; for example 32 takes the medium branch. It
	 * relies on current view sizes, so it must run after layout.
	 */
	private void setBackgroundDrawables() {
		// Check for Heap size
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:" + memoryClass);
		if(memoryClass >= 48) {
			Log.v(TAG, "Heap size above 48MB make high quality images");
			// setBackground exists only from API 16; older devices use setBackgroundDrawable with
			// the same bitmap.
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				screenbg.setBackground(MTAUtils.decodeBitmap(getResources(),R.drawable.bg, screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackground(MTAUtils.decodeBitmap(getResources(),R.drawable.comn_trans_header, ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}
			else {
				screenbg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),R.drawable.bg, screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),R.drawable.comn_trans_header, ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}
		}
		else if(memoryClass >= 32) {
			Log.v(TAG, "Heap size below 48MB make medium quality images");
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				screenbg.setBackground(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.bg, screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackground(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.comn_trans_header, ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}
			else {
				screenbg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.bg, screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.comn_trans_header, ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}
		}
		else {
			Log.v(TAG, "Heap size below 32MB  make low quality images");
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				screenbg.setBackground(MTAUtils.decodeBitmapLow(getResources(),R.drawable.bg, screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackground(MTAUtils.decodeBitmapLow(getResources(),R.drawable.comn_trans_header, ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}
			else {
				screenbg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),R.drawable.bg, screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),R.drawable.comn_trans_header, ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.e(TAG, "Precalling card ondestroy called...");
		// Clearing both backgrounds drops the views' references to the decoded bitmaps.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if(screenbg != null)
				screenbg.setBackground(null);
			if(ratescmnHeader != null)
				ratescmnHeader.setBackground(null);
		} else { 
			if(screenbg != null)
				screenbg.setBackgroundDrawable(null);
			if(ratescmnHeader != null)
				ratescmnHeader.setBackgroundDrawable(null);
		}
		if(mList != null)
			mList.clear();
		// The list is static, so it is cleared here rather than left to outlive the view.
		if(unfilteredNumbers != null)
			unfilteredNumbers.clear();
		if(temp != null)
			temp.clear();
		// Dismisses any help dialog still showing so that it does not outlive the fragment's view.
		if(popup != null)
			popup.dismiss();
		
		System.gc();
	}
}
