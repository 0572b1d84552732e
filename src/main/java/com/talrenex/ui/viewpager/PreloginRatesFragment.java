/*
 * Shows the list of country call rates before login: a searchable list, a spinning placeholder
 * while the list is empty, and an alert dialog about rates. The rows come from
 * LoginActivity.callRates, and the static updateView can later swap them for new data. The list,
 * its backup copy, the adapter and the placeholder views are static, so updateView can reach them
 * without an instance. onCreateView builds the screen and its listeners; each search rebuilds the
 * shown list from the backup; onDestroyView puts the full rows back and drops the static view
 * references. The background images are decoded only after layout, at a quality chosen from the
 * app's heap limit.
 */
package com.talrenex.ui.viewpager;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.model.CountryRates;
import com.talrenex.ui.MTAApp;
import com.talrenex.utils.FontUtils;
import com.talrenex.utils.MTAUtils;

import java.util.ArrayList;
import java.util.List;

public class PreloginRatesFragment extends Fragment {
	/**
	 * ratesList is the list the adapter reads on every call, so changing its contents or
	 * reassigning it and then notifying the adapter is enough to refresh the rows.
	 */
	private static List<CountryRates> ratesList,unfilteredRates;
	/**
	 * Reused buffer for search matches; filterSearchText appends to it and returns this same
	 * object.
	 */
	private List<CountryRates> temp;
	public static CountryRatesList mlistAdapter;
	public static ListView listView;
	private static ImageView animImg;
	private LinearLayout screenbg;
	private ImageView alert;
	private static LinearLayout animImgLayout;
	private Animation mRotateAnim;
	private ImageButton close_alert_btn,searchDel;
	private Dialog popup;
	private RelativeLayout ratescmnHeader;
	/**
	 * Stays null if the host activity is not a LoginActivity, because the failed cast is caught
	 * and only logged.
	 */
	public LoginActivity loginactivity;
	private EditText searchRates;
	
	private static final String TAG = "RatesFragment";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			loginactivity = (LoginActivity) activity;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		
		unfilteredRates = new ArrayList<CountryRates>();
		temp = new ArrayList<CountryRates>();
		// Without a container, no view is made, but unfilteredRates and temp have already been reset.
		if (container == null) {
			return null;
		}
		final View rootView = inflater.inflate(R.layout.countryrates, container, false);
		screenbg = (LinearLayout) rootView.findViewById(R.id.loginrates_bg);
		ratescmnHeader = (RelativeLayout)rootView.findViewById(R.id.login_rates_cmn_header);
		// Sizes are only known after the first layout pass, so the backgrounds are decoded from a
		// one-shot layout listener.
		ViewTreeObserver vto = screenbg.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener( new OnGlobalLayoutListener() { 
            @Override 
            public void onGlobalLayout() { 
            	// removeOnGlobalLayoutListener exists from API 16 on, which is the first level
            	// above ICE_CREAM_SANDWICH_MR1; older levels use the deprecated name. The listener
            	// is removed first so it does not run again on later layouts.
            	if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
           		 screenbg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
           		}else{
           		 screenbg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
           		}
            	Log.i(TAG, "screen w:"+screenbg.getWidth()+" screen h:"+screenbg.getHeight());
                setBackgroundDrawables(rootView);
            } 
        });
		searchRates = (EditText)rootView.findViewById(R.id.searchcont_rates);
		searchDel = (ImageButton)rootView.findViewById(R.id.contratesdel);
		alert = (ImageView) rootView.findViewById(R.id.countryrates_popup);
		animImgLayout=(LinearLayout)rootView.findViewById(R.id.precall_anim_layout);
		animImg =(ImageView) rootView.findViewById(R.id.call_anim_image);
		mRotateAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.rotate_and_scale);
		// The animation always starts, but its layout is only shown when the list is empty below.
		animImg.startAnimation(mRotateAnim);

		// This takes a reference, not a copy, so each search clears and refills
		// LoginActivity.callRates itself. callRates must not be null here, since size() is called
		// on it.
		ratesList = LoginActivity.callRates;
		Log.i(TAG, "ratesList size: " + ratesList.size());
		listView = (ListView) rootView.findViewById(R.id.countryrates_list);

		mlistAdapter = new CountryRatesList();
		listView.setAdapter(mlistAdapter);
		listView.setFastScrollEnabled(true);
		// An empty list at creation shows the placeholder in place of the list; updateView
		// switches them back once data arrives.
		if (ratesList.size() == 0) {
			animImgLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		
		// unfilteredRates is the copy that every search starts from. ratesList is the shown
		// list that gets overwritten with the matches.
		unfilteredRates.clear();
		unfilteredRates.addAll(ratesList);
		
		alert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertPopUp();

			}
		});
		searchDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					searchRates.setText("");
			}
		});
		// Any touch on the list hides the keyboard, and returning false lets the list still scroll
		// and handle the touch.
		listView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchRates.getWindowToken(), 0);
				return false;
			}
		});
		
		searchRates.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

				// The text is trimmed, so input made only of spaces counts as empty and restores
				// the full list.
				String search_text = searchRates.getText().toString().trim();
				Log.e(TAG, " Search text :"+search_text);				
				temp.clear();
				if (search_text.length() > 0) {
					temp = filterSearchText(search_text);
					ratesList.clear();
					ratesList.addAll(temp);
					mlistAdapter.notifyDataSetChanged();
					searchDel.setVisibility(View.VISIBLE);
				} else {
					searchDel.setVisibility(View.GONE);
					// Only the sizes are compared, so the list is refilled only when a search has
					// left it with a different number of rows than the backup.
					if (ratesList.size() != unfilteredRates.size()) {
						ratesList.clear();
						ratesList.addAll(unfilteredRates);
						mlistAdapter.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		return rootView;
	}
	
	// Matches against the full, unfiltered list so that shortening the search widens the results again
	private List<CountryRates> filterSearchText(String search_text) {		
		// Only the search text is lowercased. Rates are compared as they are, so typing "5"
		// matches a rate of "1.5", and typing "ind" matches "India" through its lowercased name.
		search_text = search_text.toLowerCase().substring(0,search_text.length());
		for(int i=0;i<unfilteredRates.size();i++){
			if( unfilteredRates.get(i).getCountryName().toLowerCase().startsWith(search_text)
				|| unfilteredRates.get(i).getCountryName().toLowerCase().contains(search_text) || unfilteredRates.get(i).getRate().contains(search_text)){
				String countryName=unfilteredRates.get(i).getCountryName();
				String rate=unfilteredRates.get(i).getRate();
				// Each match is a new CountryRates built from the name and rate, not the backup's
				// own object.
				temp.add(new CountryRates(countryName,rate));
			}
		}
		return temp;
	}

	/**
	 * Rows are numbered by their position in ratesList, which also serves as the item id.
	 */
	private class CountryRatesList extends BaseAdapter {
		/**
		 * Holds the row bound last; each getView overwrites it.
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
			final View view;
			// A recycled row view is reused when the list offers one, and a new one is inflated
			// only otherwise.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.rates_row, null);
			} else {
				view = convertView;
			}
			final TextView country = (TextView) view.findViewById(R.id.country);
			final TextView rate = (TextView) view.findViewById(R.id.rate);

			countryRates = ratesList.get(position);

			country.setText(countryRates.getCountryName());
			// "FREE" in any letter case is shown as it is; any other rate gets a cent sign and a
			// space, so "2.9" shows as "¢ 2.9".
			if(countryRates.getRate().equalsIgnoreCase("FREE")){
				rate.setText(countryRates.getRate());
			}else{
				rate.setText("\u00A2 " + countryRates.getRate());
			}

			return view;
		}

	}

	// Show Alert pop up
	private void showAlertPopUp() {
		@SuppressWarnings("unused")
		MTAApp application = ((MTAApp) getActivity().getApplication());
		// Each tap builds a new dialog; the field keeps only the latest one, which is the one
		// onDestroyView dismisses.
		popup = new Dialog(getActivity());
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(R.layout.rates_alert);
		popup.setCancelable(true);
		popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		final LinearLayout alertview = (LinearLayout)popup.findViewById(R.id.ratesalertview); 
		ViewTreeObserver vto = alertview.getViewTreeObserver(); 
        // The dialog's background is applied from the same one-shot layout listener pattern, once
        // the dialog has been laid out.
        vto.addOnGlobalLayoutListener( new OnGlobalLayoutListener() { 
            @SuppressWarnings("deprecation")
			@Override 
            public void onGlobalLayout() { 
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            		alertview.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
            	}else{
            		alertview.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
            	}
            	Log.i(TAG, "screen w:"+alertview.getWidth()+" screen h:"+alertview.getHeight());
            	MTAApp app = (MTAApp)getActivity().getApplication();
            	LinearLayout bg =(LinearLayout) popup.findViewById(R.id.rates_alertdialog);
            	app.setDialogBackgroundDrawable(bg);
            }
        });
		
		TextView ratesTxt = (TextView) popup.findViewById(R.id.ratetxt);
		FontUtils.setFontTitle(ratesTxt, getActivity());

		// The dialog closes on an outside touch, on back, or through its close button.
		popup.setCanceledOnTouchOutside(true);
		close_alert_btn = (ImageButton) popup.findViewById(R.id.close_alert_btn);
		close_alert_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		popup.show();
	}

	/**
	 * This works through the static fields, so it only affects the most recently created view. The
	 * adapter sees the new list only once onCreateView has run. unfilteredRates is cleared before the
	 * copy, so list must not be unfilteredRates itself or it ends up empty. After this, ratesList
	 * refers to the caller's list, and searching mutates it.
	 */
	public static void updateView(List<CountryRates> list) {
		// The placeholder is hidden only while it is showing, and listView is then used without a
		// null check.
		if((animImgLayout !=null) && (animImgLayout.isShown()) && (animImg != null)){
			animImgLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		if (mlistAdapter != null && listView != null && ratesList!= null) {
			// Reassigning the field is enough for the adapter, since getCount and getView read
			// ratesList on every call.
			ratesList = list;
			mlistAdapter.notifyDataSetChanged();
			Log.i(TAG, "notify data set changed..");
		}
		if(unfilteredRates != null){
			unfilteredRates.clear();
			unfilteredRates.addAll(list);
		}
	}
	private void setBackgroundDrawables(View v){
		// The memory class is the app's heap limit in megabytes. At 48 or more the high-quality
		// decoder is used, from 32 to 47 the medium one, and below 32 the low one; at 40, for
		// example, decodeBitmapMedium is chosen. Each call takes the view's laid-out width and
		// height.
		int memoryClass = ((ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		Log.v(TAG, "MemoryClass:" +memoryClass);
	if(memoryClass>=48){
			Log.v(TAG, "Heap size above "  +"48MB" + " make high quality images");
			// setBackground is available from API 16 on; older levels fall back to
			// setBackgroundDrawable, and this split repeats in every tier.
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				screenbg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.bg,screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header,ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}
			else{
				screenbg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.bg,screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header,ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}  
			
		}else if(memoryClass>=32){
			Log.v(TAG, "Heap size below "  +"48MB" +" make medium quality images");
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				screenbg.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg,screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header,ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}
			else{
				screenbg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg,screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header,ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}
		}else{
			Log.v(TAG, "Heap size below "  +"32MB" + "  make low quality images");
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				screenbg.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg,screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header,ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}
			else{
				screenbg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg,screenbg.getWidth(), screenbg.getHeight()));
				ratescmnHeader.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header,ratescmnHeader.getWidth(), ratescmnHeader.getHeight()));
			}
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "PreLoginRates onDestroy called...");
		// Clearing the backgrounds drops the views' hold on the decoded bitmaps.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			if(screenbg!=null){screenbg.setBackground(null);}
			if(ratescmnHeader!= null){ratescmnHeader.setBackground(null);}
		}
		else{
			if(screenbg!=null){screenbg.setBackgroundDrawable(null);}
			if(ratescmnHeader!=null){ratescmnHeader.setBackgroundDrawable(null);}
		}
		// This refills whatever list ratesList refers to, which is LoginActivity.callRates unless
		// updateView has replaced it, with the unfiltered rows, so a recreated view shows them again.
		if(ratesList!= null){
			ratesList.clear();
			ratesList.addAll(unfilteredRates);
		}
		// With these set to null, updateView skips the list and placeholder until the next
		// onCreateView sets them again.
		listView = null;
		mlistAdapter = null;
		animImg = null;
		animImgLayout = null;
		// This must come after the refill above; clearing the backup first would leave ratesList
		// empty.
		if(unfilteredRates!= null){
			unfilteredRates.clear();
		}
		if(temp!= null){
			temp.clear();
		}
		if(popup!= null){
			popup.dismiss();
		}
		// This only asks the runtime for a collection; it does not make one happen.
		System.gc();
	}

}
