/*
 * Shows a searchable list of calling card access numbers and an info popup. onCreateView parses a
 * string array resource into mList, snapshots it into unfilteredNumbers and binds the adapter; the
 * text watcher then rebuilds mList from that snapshot on each edit. Background bitmaps are decoded
 * once the layout has a measured size, with quality chosen by the app's heap class. onDestroyView
 * clears the backgrounds, empties all three lists and detaches drawable callbacks through the view
 * tree.
 */
package com.talrenex.ui.more;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to display the call card access numbers
 * 
 */
public class CallingCardAccessFragment extends Fragment implements OnClickListener {
	
	private static final String TAG="CallingCardAccessActivity";
	/**
	 * The adapter reads this list directly, so searches change its contents in place instead of
	 * replacing the list, and then notify the adapter.
	 */
	private List<CountryNamesNumbers> mList =  new ArrayList<CountryNamesNumbers>();
	private MyAccessNumbersList mlistAdapter;
	private ListView listView;
	private EditText searchContact;
	/**
	 * Scratch list that filterSearchText appends matches to and returns, so the caller must clear
	 * it before each search or old matches would pile up.
	 */
	private List<CountryNamesNumbers> temp = new ArrayList<CountryNamesNumbers>();
	/**
	 * Full parsed set that searches are restored from. It is static, so every instance of this
	 * fragment shares it; it is refilled in onCreateView and emptied in onDestroyView.
	 */
	private static final List<CountryNamesNumbers> unfilteredNumbers = new ArrayList<CountryNamesNumbers>();
	private ImageView accessnums_popup;
	/**
	 * Created anew by each call to showAlertCCAPopup; the close button that dismisses it exists
	 * only inside this dialog, so it is set before that click can happen.
	 */
	private Dialog popup;
	private ImageButton close_alert_btn;
	private ImageButton searchDel;
	private ProgressDialog progressDialog;
	private LinearLayout bg;
	private LinearLayout app_comn;
	private Button back;
	
	/**
	 * Adapter showing the access numbers with their country and access type
	 */
	private class MyAccessNumbersList extends BaseAdapter {
		/**
		 * Holds the row item last bound by getView; it is overwritten on every call.
		 */
		CountryNamesNumbers countryNamesNumbers;
		MyAccessNumbersList(CallingCardAccessFragment c){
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one, inflating a new row only when none
			// is available.
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.myaccess_num_row, null);
			}
			TextView countryNumber = (TextView) v.findViewById(R.id.number);
			TextView countryName = (TextView) v.findViewById(R.id.calling_from);
			countryNamesNumbers = mList.get(position);
			countryNumber.setText(countryNamesNumbers.getNumber());
			// The second text view shows the country and access type joined by one space.
			countryName.setText(countryNamesNumbers.getCountry() + " "
					+ countryNamesNumbers.getAccessType());
			return v;
		}

	}
	
	/**
	 * One parsed access number entry; the constructor takes country, access type, then number,
	 * which differs from the field order.
	 */
	private class CountryNamesNumbers{
		String country;
		String number;
		String accessType;

		public CountryNamesNumbers(String country, String accessType, String number) {
			this.country=country;
			this.number=number;
			this.accessType=accessType;
		}

		public String getCountry() {
			return country;
		}

		public String getNumber() {
			return number;	
		}
		public String getAccessType(){
			return accessType;
		}
	}

	/**
	 * Shared handler for the close button inside the popup, the search clear button and the info
	 * icon, dispatched on view id.
	 */
	@Override
	public void onClick(View v) {
		/*check the button clicked and proceed with the operation*/
		switch (v.getId()) {
		case R.id.close_alert_btn:
			popup.dismiss();
			break;
		case R.id.searchccadel:
			// Clearing the text fires the text watcher, which restores the full list and hides
			// this button.
			searchContact.setText("");
			break;
		case R.id.accessnums_popup:
			showAlertCCAPopup();
			break;
		}
	}

	/**
	 * To show the pop up for calling card access numbers
	 */
	@SuppressWarnings("deprecation")
	private void showAlertCCAPopup(){
		popup = new Dialog(getActivity());
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(R.layout.accessnum_alert);
		popup.setCancelable(true); 
		// A transparent window background lets the layout's own drawable, set once layout
		// completes, show through.
		popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		final LinearLayout alertview = (LinearLayout) popup.findViewById(R.id.accessalertview);

		/*capturing layout changes*/
		ViewTreeObserver vto = alertview.getViewTreeObserver(); 
		// The background can only be sized after layout, so this waits for the first global layout
		// pass.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 

			public void onGlobalLayout(){
				// The listener removes itself first so it runs once; API 16 and above use the
				// newer method name, older versions the deprecated one.
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					alertview.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
				}
				else{
					alertview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				Log.i(TAG, "screen w:"+alertview.getWidth()+" screen h:"+alertview.getHeight()); 

				/*get application instance*/
				MTAApp app = (MTAApp) getActivity().getApplication();
				/*to set the background programmitically*/
				LinearLayout bg = (LinearLayout) popup.findViewById(R.id.precalling_alertdialog);
				// The application object applies the dialog background to the given layout.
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
		/*initialize close button*/
		close_alert_btn = (ImageButton) popup.findViewById(R.id.close_alert_btn);
		/*set listener*/
		close_alert_btn.setOnClickListener(this);
		popup.show(); 
	} 

	/**
	 * Returns null when there is no container, so nothing is inflated for a headless attach.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		if(container == null){
			return null;
		}
		/*inflate my accessnumber layout*/
		final View  myAccesNumbers = inflater.inflate(R.layout.myaccessnumbers,container,false);
		app_comn = (LinearLayout)myAccesNumbers.findViewById(R.id.callingcard_cmn_header);
		// Each entry holds three fields separated by a pipe, split with an escaped regex because a
		// bare pipe means alternation. For "A|B|C", A becomes the country, B the access type and C
		// the number; an entry with fewer than three fields throws.
		String AccessNos[] = getResources().getStringArray(R.array.country_access_numbers);

		// Entries are appended, so this relies on onDestroyView having cleared mList to avoid
		// duplicates when the view is recreated.
		for (int i = 0; i < AccessNos.length; i++) {
			/*split the string to get country, access type an number type separatly*/
			String[] temp = AccessNos[i].split("\\|");
			/*adding the entry to the list*/
			CountryNamesNumbers countryNamesNumbers = new CountryNamesNumbers(
					temp[0], temp[1], temp[2]);
			mList.add(countryNamesNumbers);

		}
		/*take instance of progress bar*/
		progressDialog = new ProgressDialog(getActivity());
		/*set to indeterminate mode*/
		progressDialog.setIndeterminate(true);
		/*to set the progress bar cancelable false*/
		progressDialog.setCancelable(false);
		/*set the message*/
		progressDialog.setMessage("Please wait...");

		/*initialize the AccessNumberPopup to show alert*/
		accessnums_popup = (ImageView)myAccesNumbers.findViewById(R.id.accessnums_popup);

		searchContact = (EditText) myAccesNumbers.findViewById(R.id.cca_contact);
		searchDel=(ImageButton) myAccesNumbers.findViewById(R.id.searchccadel);
		back = (Button) myAccesNumbers.findViewById(R.id.cca_back);
		/*back button returns to the previous screen*/
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(getActivity());
				// Hides the keyboard before popping, so it does not stay up over the previous
				// screen.
				getFragmentManager().popBackStack();
			}
		});
		
				bg = (LinearLayout) myAccesNumbers.findViewById(R.id.callingcardview);
				// The backgrounds are decoded to the views' measured sizes, which are only known
				// after layout.
				ViewTreeObserver vto = bg.getViewTreeObserver(); 
				vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
							bg.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
						}
						else{
							bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);

						}
						Log.i(TAG, "screen w:"+bg.getWidth()+" screen h:"+bg.getHeight()); 
						// Runs once, after the self-removal above, so the bitmaps are decoded a
						// single time per view creation.
						setCallingCardFragmentDrawables(myAccesNumbers);
					} 
				});
		
		accessnums_popup.setOnClickListener(this);
		searchDel.setOnClickListener(this);
		listView = (ListView) myAccesNumbers.findViewById(R.id.list_MyAccessNumbers);
		mlistAdapter = new MyAccessNumbersList(this);
		listView.setAdapter(mlistAdapter);
		listView.setFastScrollEnabled(true);

		// Snapshot taken after parsing, before any search edits mList.
		unfilteredNumbers.clear();
		unfilteredNumbers.addAll(mList);

		// Adding text listener for search 
		searchContact.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable prefix) {
				// Runs after every edit, including the programmatic clear from the clear button.
				String text = prefix.toString();
				Log.e(TAG, " Search text :"+text);

				// temp is cleared because filterSearchText appends to it, and mList is reset to
				// the full set because the filter scans mList. Typing "a" then "ab" therefore
				// searches the whole list both times, not the previous result.
				temp.clear();
				mList.clear();
				mList.addAll(unfilteredNumbers);

				temp = filterSearchText(text);

				// An empty query shows every entry and hides the clear button; otherwise only the
				// matches show and the button appears.
				if(text.length()==0){
					mList.clear();
					mList.addAll(unfilteredNumbers);
					mlistAdapter.notifyDataSetChanged();
					searchDel.setVisibility(View.GONE);
				}else{
					mList.clear();
					mList.addAll(temp);
					mlistAdapter.notifyDataSetChanged();
					searchDel.setVisibility(View.VISIBLE);
				}

			}
		});
		return myAccesNumbers;
	}

	/**
	 * To search for the country in ListView
	 */
	private List<CountryNamesNumbers> filterSearchText(String s) {
		/*text search converted to lowercase*/
		s = s.toLowerCase().substring(0, s.length());

		// An entry matches when its country starts with the query or its access type contains it,
		// both ignoring case, or its number contains the lowercased query as is. For "in", a
		// country "India" matches by prefix.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getCountry().toLowerCase().startsWith(s)	|| mList.get(i).getAccessType().toLowerCase().contains(s) 
					|| mList.get(i).getNumber().contains(s)) {
				String country = mList.get(i).getCountry();
				String accType = mList.get(i).getAccessType();
				String number = mList.get(i).getNumber();
				/*collect the matching entries*/
				temp.add(new CountryNamesNumbers(country, accType, number));
			}
		}
		// Returns the temp field itself, not a copy, so the caller's list and temp are the same
		// object.
		return temp;
	}
	/**
	 * To change the image qulaity according to the memory class 
	 */
	@SuppressWarnings("deprecation")
	protected void setCallingCardFragmentDrawables(View myAccesNumbers){

		// The memory class is the app's per-process heap limit in megabytes.
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:"+memoryClass);

		// Chooses decode quality by heap size: 64 takes the high branch, 40 the medium one and 24
		// the low one. Each branch decodes the same three drawables to their views' current sizes
		// and only differs in the decode method.
		if (memoryClass >= 48) {
			/*  Heap size above 48MB make high quality images*/ 
			Log.v(TAG,"Heap size above 48MB make high quality images");
			// API 16 and above use setBackground; older versions use the deprecated
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){

				bg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.bg,bg.getWidth(),bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmap(getResources(),R.drawable.comn_trans_header, app_comn.getWidth(),app_comn.getHeight()));
				back.setBackground(MTAUtils.decodeBitmap(getResources(),R.drawable.back, back.getWidth(),back.getHeight()));
				
			}
			else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.bg,bg.getWidth(),bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),R.drawable.comn_trans_header, app_comn.getWidth(),app_comn.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),R.drawable.back, back.getWidth(),back.getHeight()));
			}}else if(memoryClass >= 32){
				/*  Heap size below 48MB and above 32MB make medium quality images*/
				Log.v(TAG,"Heap size below 48MB make medium quality images");
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){

					bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg,bg.getWidth(),bg.getHeight()));
					app_comn.setBackground(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.comn_trans_header, app_comn.getWidth(),app_comn.getHeight()));
					back.setBackground(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.back, back.getWidth(),back.getHeight()));
					
				}
				else{
					bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg,bg.getWidth(),bg.getHeight()));
					app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.comn_trans_header, app_comn.getWidth(),app_comn.getHeight()));
					back.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.back, back.getWidth(),back.getHeight()));
				}
			}else{
				Log.v(TAG,"Heap size below 32MB  make low quality images");
				/* Heap size below 32MB make  low quality images */
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){

					bg.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg,bg.getWidth(),bg.getHeight()));
					app_comn.setBackground(MTAUtils.decodeBitmapLow(getResources(),R.drawable.comn_trans_header, app_comn.getWidth(),app_comn.getHeight()));
					back.setBackground(MTAUtils.decodeBitmapLow(getResources(),R.drawable.back, back.getWidth(),back.getHeight()));
					
				}
				else{
					bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg,bg.getWidth(),bg.getHeight()));
					app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),R.drawable.comn_trans_header, app_comn.getWidth(),app_comn.getHeight()));
					back.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),R.drawable.back, back.getWidth(),back.getHeight()));
				}
			}
	}
	
	
	/*
	 * 
	 * To clean the resources
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroyView() {
		// Backgrounds are dropped before the tree walk so the large decoded bitmaps are no longer
		// held by these views.
		super.onDestroyView();
		Log.e(TAG, "calling card ondestroy called...");
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			if(bg!=null){
				bg.setBackground(null);
			}
			if(app_comn!=null){
				app_comn.setBackground(null);
			}
		}else{
			if(bg!=null){
				bg.setBackgroundDrawable(null);
			}
			if(app_comn!=null){
				app_comn.setBackgroundDrawable(null);
			}
		}
		// Emptying mList is what keeps the append loop in onCreateView from duplicating entries on
		// the next view creation.
		if(mList!=null){
			mList.clear();
		}
		// Clearing the shared static list also empties it for any other live instance of this
		// fragment.
		if(unfilteredNumbers!=null){
			unfilteredNumbers.clear();
		}
		if(temp!=null){
			temp.clear();
		}

		// Walks the fragment's view tree to detach drawable callbacks and remove child views, then
		// asks for a garbage collection.
		unbindDrawables(getView());
		System.gc();
	}
	
	
	/**
	 * To unbind the views
	 */
	private void unbindDrawables(View view) {
		// Any exception during the walk ends it without being reported.
		try{
			if (view.getBackground() != null) {
				// Detaching the callback stops the drawable from referring back to its view.
				view.getBackground().setCallback(null);
			}
			// AdapterView subclasses are skipped because they do not support removeAllViews; other
			// groups are emptied after their children are handled.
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
	 * Hides the on screen keyboard
	 *
	 * @param activity The calling activity.
	 *
	 */

	public void hideSoftKeyboard(Activity activity) {

		// The decor view's token is used because getCurrentFocus returns null when nothing has
		// focus.
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The window's own token, since getCurrentFocus returns null when nothing has focus.
		inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);

	}
}
