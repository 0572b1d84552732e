/*
 * Shows a searchable list of per-country call rates inside a fragment. onCreateView inflates the
 * layout and wires the search box and the delete, back and alert buttons. It also starts
 * GetCallRatesAsyncTask, which downloads a JSON array on a background thread and fills ratesList
 * on the UI thread, with a fixed FREE row first. CountryRatesList draws ratesList, while
 * unfilteredRates keeps the full downloaded set so each search edit can refilter from it into temp
 * and copy the matches back. Backgrounds are decoded once after the first layout pass, at a
 * quality chosen by the heap memory class, and onDestroyView drops them and empties the lists.
 */
package com.talrenex.ui.more;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatesFragment extends Fragment {

	private LinearLayout app_comn;
	private EditText searchRates;
	private ImageButton searchDel;
	private ImageView alert;
	private Dialog popup;
	private static final String TAG = "RatesActivity";
	private ImageButton close_alert_btn;
	/**
	 * Rows the adapter shows right now: either the full download or the current search matches.
	 */
	private List<CountryRates> ratesList = new ArrayList<CountryRates>();
	private CountryRatesList mlistAdapter;
	/**
	 * Scratch list for search matches; filterSearchText appends into it and returns the same
	 * object, so it must be cleared before every search.
	 */
	private List<CountryRates> temp = new ArrayList<CountryRates>();
	/**
	 * Static, so one list is shared by every instance of this fragment; it holds the full row set
	 * that each search restarts from.
	 */
	private static final List<CountryRates> unfilteredRates = new ArrayList<CountryRates>();
	ListView listView;
	public ProgressDialog progressDialog;
	private Button back;
	private LinearLayout bg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// Created before the container check so the task's onPreExecute has a dialog to show;
		// touching outside cancels the dialog without stopping the download.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(true);
		// With no container nothing is inflated, and none of the listeners below or the download
		// are set up.
		if (container == null) {
			return null;
		}
		View v = inflater.inflate(R.layout.rates, container, false);
		app_comn = (LinearLayout) v.findViewById(R.id.innerates_cmn_header);
		searchRates = (EditText) v.findViewById(R.id.search_rates);
		searchDel = (ImageButton) v.findViewById(R.id.ratesdel);
		alert = (ImageView) v.findViewById(R.id.rates_popup);
		listView = (ListView) v.findViewById(R.id.rates_list);
		back = (Button) v.findViewById(R.id.ratesbackbtn);
		mlistAdapter = new CountryRatesList();
		listView.setAdapter(mlistAdapter);
		listView.setFastScrollEnabled(true);
		bg = (LinearLayout) v.findViewById(R.id.inneratesview);
		ViewTreeObserver vto = bg.getViewTreeObserver();
		final View view1 = v;
		// View sizes are zero until the first layout pass, so background decoding waits for it.
		// The listener removes itself at once, so decoding runs only on the first pass. API 16
		// onward uses the newer remove method and older releases use the deprecated one.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				Log.i(TAG, "screen w:" + bg.getWidth() + " screen h:"
						+ bg.getHeight());
				setRatesFragmentDrawables(view1);
			}
		});
		// Each onCreateView starts a fresh download; the task clears ratesList and refills it when
		// the response arrives.
		GetCallRatesAsyncTask callrates = new GetCallRatesAsyncTask();
		callrates.execute();

		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchRates.getWindowToken(), 0);
				return false;
			}
		});
		// Snapshot of whatever ratesList holds now; onPostExecute replaces it with the full parsed
		// set once the download finishes.
		unfilteredRates.clear();
		unfilteredRates.addAll(ratesList);
		searchDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty string, which restores
				// the full list and hides this button.
				searchRates.setText("");

			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		alert.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertPopUp();
			}
		});
		searchRates.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Each edit starts over from unfilteredRates, so deleting characters widens the
				// results again. For example, typing "in" and then deleting the "n" filters the
				// full set by "i", not the earlier "in" matches.
				String text = editable.toString();
				temp.clear();
				ratesList.clear();
				ratesList.addAll(unfilteredRates);
				temp = filterSearchText(text);
				// Empty text shows every row and hides the delete button; any other text shows
				// only the matches in temp and shows the button.
				if (text.length() == 0) {
					ratesList.clear();
					ratesList.addAll(unfilteredRates);
					mlistAdapter.notifyDataSetChanged();
					searchDel.setVisibility(View.GONE);
				} else {
					ratesList.clear();
					ratesList.addAll(temp);
					mlistAdapter.notifyDataSetChanged();
					searchDel.setVisibility(View.VISIBLE);
				}
			}
		});
		return v;
	}

	/**
	 * Keeps the rows of ratesList whose lowercased country name contains the lowercased text, or
	 * whose rate string contains the text. Each match is copied into a new CountryRates appended
	 * to temp. For example, "in" matches "India" and "Argentina", and "5" matches a rate of "0.5".
	 * Callers must clear temp and reset ratesList to the full set first.
	 */
	private List<CountryRates> filterSearchText(String text) {

		text = text.toLowerCase().substring(0, text.length());
		for (int i = 0; i < ratesList.size(); i++) {
			if (ratesList.get(i).getCountryName().toLowerCase().startsWith(text)
					|| ratesList.get(i).getCountryName().toLowerCase()
							.contains(text)|| ratesList.get(i).getRate().contains(text)) {
				String countryName = ratesList.get(i).getCountryName();
				String rate = ratesList.get(i).getRate();
				temp.add(new CountryRates(countryName,rate));
			}
		}
		return temp;
	}

	/**
	 * Builds a new untitled, cancelable dialog on each call, with a transparent window so the
	 * layout's own background shows. Its background is set after its first layout, the same way as
	 * the fragment's.
	 */
	private void showAlertPopUp() {
		MTAApp application = (MTAApp) getActivity().getApplication();
		popup = new Dialog(getActivity());
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(R.layout.rates_alert);
		popup.setCancelable(true);
		popup.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		final LinearLayout alertview = (LinearLayout) popup
				.findViewById(R.id.ratesalertview);
		ViewTreeObserver vto = alertview.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					alertview.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					alertview.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}

				Log.i(TAG, "screen w:" + alertview.getWidth() + " screen h:"
						+ alertview.getHeight());
				// Hands the dialog's inner layout to the application object once its size is
				// known.
				MTAApp app = (MTAApp) getActivity().getApplication();
				LinearLayout bg = (LinearLayout) popup
						.findViewById(R.id.rates_alertdialog);
				app.setDialogBackgroundDrawable(bg);

			}
		});
		TextView ratesTxt = (TextView) popup.findViewById(R.id.ratetxt);
		FontUtils.setFontTitle(ratesTxt, getActivity());
		popup.setCanceledOnTouchOutside(true);
		close_alert_btn = (ImageButton) popup
				.findViewById(R.id.close_alert_btn);
		close_alert_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();

			}
		});
		popup.show();
	}

	/**
	 * Pair of a country name and its rate text, taken from the JSON or from the fixed FREE row;
	 * neither field is changed after construction.
	 */
	public class CountryRates {
		private String countryName;
		private String rate;

		public CountryRates(String countryName, String rate) {
			super();
			this.countryName = countryName;
			this.rate = rate;

		}
		
		public String getRate() {
			return rate;
		}
		public String getCountryName() {
			return countryName;
		}
	}

	/**
	 * Draws ratesList directly, so any change to that list must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private class CountryRatesList extends BaseAdapter {
		
		/**
		 * Holds only the row most recently bound in getView.
		 */
		CountryRates countryRates;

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
			View view = convertView;

			// Recycled rows are reused as they are; only a missing row is inflated, and it is
			// inflated without a parent.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.rates_row, null);
			}
			TextView country = (TextView) view.findViewById(R.id.country);
			TextView rate = (TextView) view.findViewById(R.id.rate);
			countryRates = ratesList.get(position);
			country.setText(countryRates.getCountryName());
			// The word FREE, in any letter case, is shown as it is; any other rate gets a cent
			// sign, so "2.5" shows as "¢ 2.5".
			if (countryRates.getRate().equalsIgnoreCase("FREE")) 
				rate.setText(countryRates.getRate());
			else
			    rate.setText("¢ "+countryRates.getRate());

			return view;
		}

	}
	
 /**
  * Fetches the rates with one HTTP GET. doInBackground returns the body only for status 200, and
  * null on any other status or on any exception. onPostExecute then parses it on the UI thread.
  */
 public  class GetCallRatesAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			// Cleared before the request, so a failed download leaves an empty list rather than
			// old rows.
			ratesList.clear();
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet(
						"https://rest.rates.example/talrenex/account/callrates");
				try {
					HttpResponse response = httpclient.execute(request);
					int responceCode = response.getStatusLine().getStatusCode();
                    Log.i(TAG, " rates response code:" +responceCode );
                    if ( responceCode == HttpURLConnection.HTTP_OK )
                    	responseString = EntityUtils.toString(response.getEntity()); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String json) {
			// The dialog is dismissed before parsing, so it closes whether or not the response is
			// usable.
			if ( progressDialog != null  )
			    progressDialog.dismiss();
			if (json != null) {
				JSONArray list;
				try {
					list = new JSONArray(json);
					// A fixed FREE row always comes first, so a JSON array of 3 entries gives 4
					// rows.
					ratesList.add(new CountryRates("Calls to other MyTravelApps", "FREE"));
					for (int i = 0; i < list.length(); i++) {
						JSONObject object = (JSONObject) list.get(i);
						// "rate" is read with get().toString(), so numeric or string JSON values
						// both work. A missing "destination" throws and stops the loop, and
						// unfilteredRates is then not refreshed.
						ratesList.add(new CountryRates(object
								.getString("destination"), object.get("rate").toString()));
					}
					Log.i(TAG, "call rate size: "+ ratesList.size());
					// The adapter is refreshed before unfilteredRates is copied, so the full set
					// becomes the search base only after a complete parse.
					if (mlistAdapter != null && listView != null) {
						mlistAdapter.notifyDataSetChanged();
					}
					if (unfilteredRates != null) {
						unfilteredRates.clear();
						unfilteredRates.addAll(ratesList);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
 /**
  * Picks decode quality by the heap memory class in megabytes: 48 or more gives high, 32 to 47
  * medium, and below 32 low, so 40 takes the medium branch. Each branch decodes the same three
  * drawables at the views' measured sizes, which is why this runs from the layout listener.
  * setBackground is used on API 16 onward and setBackgroundDrawable before that.
  */
 protected void setRatesFragmentDrawables(View v) {
		ActivityManager am = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:" + memoryClass);
		if (memoryClass >= 48) {
			Log.v(TAG, "Heap size above 48MB make high quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.comn_trans_header, app_comn.getWidth(),
						app_comn.getHeight()));
				back.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.back, back.getWidth(), back
								.getHeight()));
			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.comn_trans_header,
						app_comn.getWidth(), app_comn.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.back, back.getWidth(),
						back.getHeight()));
			}
		} else if (memoryClass >= 32) {
			Log.v(TAG, "Heap size below 48MB make medium quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.comn_trans_header,
						app_comn.getWidth(), app_comn.getHeight()));
				back.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.back, back.getWidth(),
						back.getHeight()));
			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.bg, bg.getWidth(),
						bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.comn_trans_header,
						app_comn.getWidth(), app_comn.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.back, back.getWidth(),
						back.getHeight()));
			}
		} else {
			Log.v(TAG, "Heap size below 32MB  make low quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.comn_trans_header, app_comn.getWidth(),
						app_comn.getHeight()));
				back.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.back, back.getWidth(), back
								.getHeight()));
			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.comn_trans_header, app_comn.getWidth(),
						app_comn.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.back, back.getWidth(),
						back.getHeight()));
			}
		}

	}

 @Override
	public void onDestroyView() {
		// Drops the backgrounds and empties every list before unbinding, so the decoded bitmaps
		// and rows are no longer reachable through this fragment once its view is gone.
		super.onDestroyView();
		Log.e(TAG, "Rates fragment onDestroy called...");
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if(bg != null)
			bg.setBackground(null);
			if(app_comn != null)
			app_comn.setBackground(null);
		} else {
			if(bg != null)
			bg.setBackgroundDrawable(null);
			if(app_comn != null)
			app_comn.setBackgroundDrawable(null);
		}
		if(ratesList != null)
			ratesList.clear();
		// unfilteredRates is static and would otherwise keep this fragment's rows after the view is
		// gone.
		if(unfilteredRates != null)
			unfilteredRates.clear();
		if(temp != null)
			temp.clear();
		// Walks the fragment's view tree; a null view is absorbed by the catch in unbindDrawables.
		unbindDrawables(getView());
		System.gc();

	}
		/**
		 * Recursively clears each background's callback and empties every ViewGroup below the
		 * given view. AdapterView children are skipped because removeAllViews throws on an
		 * AdapterView. Any exception, including one from a null view, is caught and ignored, which
		 * leaves the tree partly unbound.
		 */
		private void unbindDrawables(View view) 
	     {
	     	try{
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
	     	}catch(Exception e){}
	     }



}
