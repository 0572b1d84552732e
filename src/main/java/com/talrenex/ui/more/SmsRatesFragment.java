/*
 * Shows a searchable list of per-destination SMS rates fetched from a REST endpoint, in a fragment
 * that scales its background images to the device heap. onCreateView builds the views, starts
 * GetSmsRatesAsyncTask and attaches a text watcher. The task fills ratesList on the UI thread and
 * copies it into unfilteredRates. Each keystroke restores ratesList from that copy, narrows it
 * through filterSearchText into temp, and copies the result back into ratesList, which
 * CountryRatesList reads for every row. Background drawables are decoded once after the first
 * layout, when view sizes are known, and released again in onDestroyView.
 */
package com.talrenex.ui.more;

import android.app.ActivityManager;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.utils.MTAUtils;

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

public class SmsRatesFragment extends Fragment {
	
	private static final String TAG  = "SmsRatesFragment";
	
	private ImageButton alert,close_alert_btn;
	private ListView listView;
	private CountryRatesList mlistAdapter;
	private CountryRates countryRates;
	private EditText searchRates;
	private Button back;
	private ImageButton searchDel;
	/**
	 * Rows currently shown; the adapter reads this list directly, so any change must be followed
	 * by notifyDataSetChanged on the UI thread.
	 */
	private List<CountryRates> ratesList = new ArrayList<SmsRatesFragment.CountryRates>();
	/**
	 * Buffer that filterSearchText appends matches to and then returns; callers clear it first,
	 * otherwise matches from the previous keystroke would stay.
	 */
	private List<CountryRates> temp = new ArrayList<SmsRatesFragment.CountryRates>();
	/**
	 * Full fetched list that every search restarts from; being static, it is shared by every
	 * instance of this fragment.
	 */
	private static final List<CountryRates> unfilteredRates =new ArrayList<SmsRatesFragment.CountryRates>(); 
	public ProgressDialog progressDialog ;
	private LinearLayout bg,app_comn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(true);
		View rootView = null;
		// With no container there is nothing to attach to, so no view is built and no fetch is
		// started.
		if (container == null) {
			
			return null;
		}
		rootView = inflater.inflate(R.layout.smsrates, container, false);		
		app_comn=(LinearLayout)rootView.findViewById(R.id.innersms_cmn_header);
		searchRates = (EditText) rootView.findViewById(R.id.smssearch_rates);
		searchDel=(ImageButton)rootView.findViewById(R.id.smsratesdel);
		listView = (ListView) rootView.findViewById(R.id.smsrates_list);
		back = (Button) rootView.findViewById(R.id.smsratesbackbtn);
		mlistAdapter = new CountryRatesList();
		listView.setAdapter(mlistAdapter);
		listView.setFastScrollEnabled(true);
		bg = (LinearLayout)rootView.findViewById(R.id.innersmsratesview);
		final View root = rootView;
		ViewTreeObserver vto = bg.getViewTreeObserver(); 
        // Decoding waits for the first layout pass because the decode calls take the views'
        // measured width and height as the target size, and these are zero before layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
        	@Override 
	        public void onGlobalLayout() { 
        		// removeOnGlobalLayoutListener exists from API 16, the level above
        		// ICE_CREAM_SANDWICH_MR1, and older levels only have the deprecated spelling;
        		// removing the listener makes the decode run once rather than on every layout.
        		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        			bg.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
        		}else {
        			bg.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
        		}
        		
	        	Log.i(TAG, "screen w:"+bg.getWidth()+" screen h:"+bg.getHeight());  
	        	setSmsRatesFragmentDrawables(root); 
	        } 
	    });
		// The fetch runs asynchronously, so the lines below run before any fetched rows arrive;
		// those are added later in onPostExecute.
		GetSmsRatesAsyncTask smsrates = new GetSmsRatesAsyncTask();
		smsrates.execute();
		// Hides the keyboard when the list is touched; returning false leaves the event to the
		// list so scrolling and taps still work.
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    		imm.hideSoftInputFromWindow(searchRates.getWindowToken(), 0);
				return false;
			}
		});
		
		// Copies whatever ratesList holds now into the shared full list; onPostExecute replaces
		// that copy once the fetch delivers.
		unfilteredRates.clear();
		unfilteredRates.addAll(ratesList);
		searchDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				searchRates.setText("");
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		searchRates.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Each edit restores ratesList from the full list before filtering, because
			// filterSearchText scans ratesList; without that, typing would narrow the previous
			// result and deleting characters could never widen it again. Example: with rows India,
			// Indonesia and Iran, "ind" keeps India and Indonesia, while clearing the box restores
			// all three and hides the delete button.
			@Override
			public void afterTextChanged(Editable s) {
				
				String text = s.toString();
				temp.clear();
				ratesList.clear();
				ratesList.addAll(unfilteredRates);
				temp = filterSearchText(text);
				if (text.length() == 0) {
					
					ratesList.clear();
					ratesList.addAll(unfilteredRates);
					mlistAdapter.notifyDataSetChanged();
					searchDel.setVisibility(View.GONE);
				}else {
					
					ratesList.clear();
					ratesList.addAll(temp);
					mlistAdapter.notifyDataSetChanged();
					searchDel.setVisibility(View.VISIBLE);
				}
			}
		});
		
		return rootView;
	}
	
	/**
	 * Collects the rows whose lowercased country name contains the lowercased text, or whose rate
	 * string contains it, and returns the same temp list it appended to. Example: "0.5" matches a
	 * row with rate "0.50" whatever its country, while "IR" matches "Iran" through the name.
	 */
	private List<CountryRates> filterSearchText(String text) {
		
		String textFilter = text.toLowerCase().substring(0,text.length());
		for (int i = 0; i < ratesList.size(); i++) {
			String mcountryName = ratesList.get(i).getCountryName();
			String mrateList= ratesList.get(i).getRate();
			if ((mcountryName.toLowerCase().startsWith(textFilter))||(mcountryName.toLowerCase().contains(textFilter))||mrateList.contains(textFilter)) {
				
				temp.add(new CountryRates(mcountryName, mrateList));
			}
		}
		return temp;
	}
	
	/**
	 * Adapter over ratesList; positions index straight into it and each item id is its position.
	 */
	private class CountryRatesList extends BaseAdapter{
		
		
		CountryRatesList(){}
		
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
		public View getView(int position, View view, ViewGroup parent) {
			
			// Reuses the recycled row when the list supplies one and inflates smsrates_row only
			// otherwise.
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.smsrates_row, null);
			}
			TextView country = (TextView) view.findViewById(R.id.country);
			TextView rate = (TextView) view.findViewById(R.id.rate);
			countryRates = ratesList.get(position);
			country.setText(countryRates.getCountryName());
			String mrate = countryRates.getRate();
			// A FREE rate is shown as is; any other value gets a cent sign prefix, so a rate of
			// "5" reads "¢ 5".
			if(mrate.equalsIgnoreCase("FREE")){
				rate.setText(mrate);
			}else{
				rate.setText("¢ "+mrate);
			}
			
			return view;
		}
	}
	
	/**
	 * Pair of display strings; the rate stays text so the FREE marker and numeric rates share one
	 * field.
	 */
	public class CountryRates {
		private String countryName;
		private String rate;
		
		public CountryRates(String countryName, String rate) {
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
	
	 public class GetSmsRatesAsyncTask extends AsyncTask<String, Void, String>{

			@Override
			protected String doInBackground(String... urls) {
				String responseString = null;
				ratesList.clear();
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet request = new HttpGet("https://rest.service.example/talrenex/account/smsrates");	
					HttpResponse response = httpclient.execute(request);
					int responceCode = response.getStatusLine().getStatusCode();
					Log.i(TAG, " rates response code:"+responceCode);
					if(responceCode == 200){
						responseString = EntityUtils.toString(response.getEntity());
					}									
			    } catch (Exception e) {			    	
			    	e.printStackTrace();
			    }
				return responseString;
			}
			
			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}
			
			/**
			 * Runs on the UI thread, so ratesList and the adapter can be changed here.
			 */
			@Override
			protected void onPostExecute(String json) {				
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (json!=null) {
					try {
						// Expects a JSON array of objects with destination and rate keys; the rate
						// is read with get().toString(), so a numeric value becomes its text form.
						// A fixed FREE row is placed first.
						JSONArray list = new JSONArray(json);
						ratesList.add(new CountryRates("SMS to other MyTravelApps", "FREE"));
						for (int i = 0; i < list.length(); i++) {
							JSONObject rate = (JSONObject) list.get(i);
							ratesList.add(new CountryRates(rate.getString("destination"), rate.get("rate").toString()));							
						}
						Log.i(TAG, "sms rate size: "+ratesList.size());
						if (mlistAdapter != null && listView != null) {
							mlistAdapter.notifyDataSetChanged();
						}
						// The full list is refreshed only after the whole array parses; a
						// JSONException partway leaves the rows read so far in ratesList but
						// neither notifies the adapter nor updates the full list.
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
	  * Picks a decode quality from the per-app heap limit in megabytes: 48 or more uses
	  * decodeBitmap, 32 to 47 decodeBitmapMedium, and below 32 decodeBitmapLow, so a memory class
	  * of 40 takes the medium branch. Each image is decoded to its view's current size, so this
	  * must run after layout. The argument is not read; the views come from fields set in
	  * onCreateView.
	  */
	 protected void setSmsRatesFragmentDrawables(View v) {
			ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			int memoryClass = am.getMemoryClass();
			Log.v(TAG, "MemoryClass:" + memoryClass);
			if(memoryClass>=48){//if Heap size is at least 48MB make high quality images
				Log.v(TAG, "Heap size above 48MB make high quality images");
				// setBackground exists from API 16; lower levels use setBackgroundDrawable.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					bg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				    app_comn.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
				    back.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
				} else {
				    bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				    app_comn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
				    back.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
				}
			}else if(memoryClass>=32){//if Heap size is above 32MB make medium quality images
				Log.v(TAG, "Heap size below 48MB make medium quality images");
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				    app_comn.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
				    back.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
				} else {
				    bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				    app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
				    back.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
				}			
			}else{//if Heap size is below 32MB make low quality images
				Log.v(TAG, "Heap size below 32MB  make low quality images");
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					bg.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));							
				    app_comn.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
				    back.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
				} else {
				    bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
				    app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
				    back.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
				}		
			}
		}
		
		/**
		 * Drops the decoded backgrounds and empties all three lists, including the shared static
		 * one. It then detaches the view tree so the bitmaps can be reclaimed; System.gc only
		 * requests a collection.
		 */
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			
			Log.e(TAG, "smsRates onDestroy called...");
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					if(bg != null){
						bg.setBackground(null);
					}
					if(app_comn != null){
						app_comn.setBackground(null);
					}
				} else {
					if(bg != null){
						bg.setBackgroundDrawable(null);
					}
					if(app_comn != null){
						app_comn.setBackgroundDrawable(null);
					}
				}			
				if(ratesList != null)
					ratesList.clear();
				if(unfilteredRates != null)
					unfilteredRates.clear();
				if(temp != null)
					temp.clear();
				unbindDrawables(getView());
				System.gc();
		}
		
		
	    /**
	     * Walks the tree depth first, detaching each background's callback and removing a group's
	     * children only after they are processed. AdapterView subclasses are not descended into
	     * because they do not support removeAllViews. Any exception, including one from a null
	     * view, is swallowed, so the call never fails.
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
	        } catch (Exception e) {
	        	
	        }
	    }
}
