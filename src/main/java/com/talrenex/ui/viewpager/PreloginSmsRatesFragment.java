/*
 * Shows the country SMS rate list before login, with a search box that narrows it as the user
 * types. The adapter reads the static ratesList, which starts as the same list object as
 * LoginActivity.smsRates, so filtering rewrites that shared list in place. unfilteredRates keeps a
 * full copy, and each keystroke rebuilds the shown rows from that copy. Background images are
 * decoded once the first layout has given the views their sizes. The static updateView lets other
 * code push new rates, and onDestroyView restores the full list and drops the static view
 * references.
 */
package com.talrenex.ui.viewpager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.model.CountryRates;
import com.talrenex.utils.MTAUtils;

import java.util.ArrayList;
import java.util.List;

public class PreloginSmsRatesFragment extends Fragment {

	private final String TAG = "SmsRatesFragment";
	private EditText searchRates;
	/**
	 * The list the adapter shows. After onCreateView it is the same object as
	 * LoginActivity.smsRates, so clear and addAll here change that list too. updateView may point
	 * it at another list.
	 */
	private static List<CountryRates> ratesList;
	private CountryRates countryRates;
	/**
	 * A full copy of the rows that every search scans. It is static so updateView can refill it
	 * without an instance.
	 */
	private static List<CountryRates> unfilteredRates;
	/**
	 * A scratch list that filterSearchText fills and returns. It must be cleared before each
	 * search, or old matches pile up.
	 */
	private List<CountryRates> temp;
	/**
	 * Static so updateView can reach the adapter. It is nulled in onDestroyView, which makes
	 * updateView skip the refresh until the view is built again.
	 */
	private static CountryRatesList mlistAdapter;
	static ListView listView;
	private ImageButton searchDel, alert, close_alert_btn;
	private LinearLayout screenbg, ratescmnHeader;
	public LoginActivity loginactivity;

	public PreloginSmsRatesFragment() {

	}

	// keeps a reference to the hosting login activity
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that is not a LoginActivity throws ClassCastException here, which is caught,
			// so loginactivity stays null.
			loginactivity = (LoginActivity) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		unfilteredRates = new ArrayList<CountryRates>();
		temp = new ArrayList<CountryRates>();

		// unfilteredRates and temp are already recreated even when no view is built.
		if (container == null) {
			return null;
		}

		// Inflate pre_smsrates.xml layout screen
		View view = inflater.inflate(R.layout.pre_smsrates, container, false);
		screenbg = (LinearLayout) view.findViewById(R.id.pre_sms_ratesbg);
		ratescmnHeader = (LinearLayout) view.findViewById(R.id.pres_sms_cmn);

		// Fill with background once the layout has been measured
		ViewTreeObserver vto = screenbg.getViewTreeObserver();
		// Sizes are only known after layout, and setBackgroundDrawables decodes to those sizes.
		// The listener removes itself first so the decode runs only once.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener only exists on API levels above
				// ICE_CREAM_SANDWICH_MR1, so older devices use the earlier spelling.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					screenbg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					screenbg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				Log.i(TAG, "screen w:" + screenbg.getWidth() + " screen h:" + screenbg.getHeight());
				setBackgroundDrawables(view);

			}
		});

		searchRates = (EditText) view.findViewById(R.id.smssearch_rates);
		searchDel = (ImageButton) view.findViewById(R.id.smsratesdel);

		// LoginActivity.smsRates must already be non-null here, because size() is called on it
		// right away.
		ratesList = LoginActivity.smsRates;
		Log.i(TAG, "ratesList size: " + ratesList.size());

		listView = (ListView) view.findViewById(R.id.smsrates_list);
		mlistAdapter = new CountryRatesList(this);
		listView.setAdapter(mlistAdapter);
		listView.setFastScrollEnabled(true);
		// A touch on the list hides the keyboard. Returning false leaves the touch to the list, so
		// scrolling still works.
		listView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchRates.getWindowToken(), 0);
				return false;
			}
		});

		// Takes a snapshot of the full rows before any filtering, so an empty search can restore
		// them.
		unfilteredRates.clear();
		unfilteredRates.addAll(ratesList);

		// listener to clear the search text
		searchDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchRates.setText("");
			}
		});

		searchRates.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = searchRates.getText().toString();
				Log.e(TAG, " Search text :" + text);
				temp.clear();
				// Searches unfilteredRates, so deleting a character widens the result again.
				if (text.length() > 0) {
					// Example: typing "in" keeps "India" and "Argentina", because each name
					// contains "in" once lowercased.
					temp = filterSearchText(text);
					ratesList.clear();
					ratesList.addAll(temp);
					mlistAdapter.notifyDataSetChanged();
					searchDel.setVisibility(View.VISIBLE);
				} else {
					searchDel.setVisibility(View.GONE);
					// Comparing sizes skips a needless refresh when the list is already
					// unfiltered.
					if (ratesList.size() != unfilteredRates.size()) {
						ratesList.clear();
						ratesList.addAll(unfilteredRates);
						mlistAdapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		return view;
	}

	/**
	 * Reads the static ratesList on every call, so whatever list that field points to is what gets
	 * shown. The constructor ignores its argument.
	 */
	private class CountryRatesList extends BaseAdapter {

		CountryRates countryRates;

		CountryRatesList(PreloginSmsRatesFragment rates) {
		}

		@Override
		public int getCount() {

			return ratesList.size();
		}

		@Override
		public Object getItem(int position) {

			return ratesList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// Reuses a recycled row when the list offers one and only inflates when there is none.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.smsrates_row, null);
			}

			TextView country, rate;

			country = (TextView) v.findViewById(R.id.country);
			rate = (TextView) v.findViewById(R.id.rate);
			countryRates = ratesList.get(position);

			country.setText(countryRates.getCountryName());
			// "FREE" in any letter case is shown as given. Other rates get a cent sign, so a rate
			// "5" displays as "¢ 5".
			if (countryRates.getRate().equalsIgnoreCase("FREE")) {
				rate.setText(countryRates.getRate());
			} else {
				rate.setText("\u00A2 " + countryRates.getRate());
			}

			return v;

		}

	}

	/**
	 * Adds copies of matching rows to temp and returns temp itself. A row matches when its
	 * lowercased country name contains the text, or its rate string, not lowercased, contains it.
	 */
	private List<CountryRates> filterSearchText(String text) {
		String lowercase;
		String inputStr = text.toLowerCase();
		// Takes the whole lowercased string when lowercasing keeps the length.
		lowercase = inputStr.substring(0, text.length());

		for (int i = 0; i < unfilteredRates.size(); i++) {

			if (unfilteredRates.get(i).getCountryName().toLowerCase().startsWith(lowercase)
					|| unfilteredRates.get(i).getCountryName().toLowerCase().contains(lowercase)
					|| unfilteredRates.get(i).getRate().contains(lowercase))
			{
				temp.add(new CountryRates(unfilteredRates.get(i).getCountryName(), unfilteredRates.get(i).getRate()));
				System.out.println(unfilteredRates.get(i).getCountryName() + " " + unfilteredRates.get(i).getRate());
			}

		}

		return temp;
	}

	
	/**
	 * Replaces the shown list only once the view exists, and the adapter then displays the
	 * caller's list object. unfilteredRates is refilled whenever it exists.
	 */
	public static void updateView(List<CountryRates> list) {

		if (mlistAdapter != null && listView != null && ratesList != null) {
			// From here on ratesList is the caller's list, so later filtering and onDestroyView
			// clear and refill that list.
			ratesList = list;
			mlistAdapter.notifyDataSetChanged();
			Log.i("SmsRatesFragment", "notify data set changed..");
		}

		// Runs even with no view, so a search after the view is rebuilt starts from the new rows.
		if (unfilteredRates != null) {
			unfilteredRates.clear();
			unfilteredRates.addAll(list);
		}

	}

	/**
	 * Chooses the decoder by heap memory class in megabytes: 48 or more decodes at full quality,
	 * 32 to 47 at medium, and below 32 at low. For example, a memory class of 32 gets medium. Each
	 * decoder gets the view's measured width and height.
	 */
	private void setBackgroundDrawables(View view) {
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:" + memoryClass);

		if (memoryClass >= 48) {

			Log.v(TAG, "Heap size above 48MB make high quality images");

			// setBackground only exists on API levels above ICE_CREAM_SANDWICH_MR1. Older devices
			// use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				screenbg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.bg, screenbg.getWidth(),
						screenbg.getHeight()));
				ratescmnHeader.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header,
						ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));

			} else {
				screenbg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.bg,
						screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.comn_trans_header, ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}

		} else if (memoryClass >= 32) {
			Log.v(TAG, "Heap size below 48MB make medium quality images");

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				screenbg.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg, screenbg.getWidth(),
						screenbg.getHeight()));
				ratescmnHeader.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header,
						ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			} else {
				screenbg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg,
						screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.comn_trans_header, ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}

		} else {
			Log.v(TAG, "Heap size below 32MB  make low quality images");

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				screenbg.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg, screenbg.getWidth(),
						screenbg.getHeight()));
				ratescmnHeader.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header,
						ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			} else {
				screenbg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg,
						screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.comn_trans_header, ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}

		}

	}

	/**
	 * Dropping the backgrounds releases the decoded bitmaps. ratesList, which is also
	 * LoginActivity.smsRates, gets the unfiltered rows back, so a recreated view shows them again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "PreLoginSmsRates ondestroy called...");
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if (screenbg != null) {
				screenbg.setBackground(null);
			}
			if (ratescmnHeader != null) {
				ratescmnHeader.setBackground(null);
			}
		} else {
			if (screenbg != null) {
				screenbg.setBackgroundDrawable(null);
			}
			if (ratescmnHeader != null) {
				ratescmnHeader.setBackgroundDrawable(null);
			}
		}

		// Needs unfilteredRates to still hold the full rows. It is cleared only after this.
		if (ratesList != null) {
			ratesList.clear();
			ratesList.addAll(unfilteredRates);
		}
		// With these null, updateView only refills unfilteredRates until a new view is created.
		listView = null;
		mlistAdapter = null;

		if (unfilteredRates != null) {
			unfilteredRates.clear();
		}

		if (temp != null) {
			temp.clear();
		}

		// Asks the runtime for a collection so the dropped bitmaps can be reclaimed. The runtime
		// may ignore the request.
		System.gc();
	}

}
