/*
 * Shows the account's inbound numbers, which it reads from the login account map, and marks as
 * Active the one that matches the saved caller id. A long-press menu lets the user make another
 * number the caller id. The adapter is built in onCreateView after the layout and preferences
 * exist, because its constructor fills dList once and reads both. Choosing a number saves the
 * caller id and username preferences, then looks the number up in PINS_DIDS_MAP to update the
 * active PIN. Backgrounds are decoded at a quality chosen from the heap memory class after the
 * first layout, and their callbacks are detached when the view is destroyed.
 */
package com.talrenex.ui.addcredit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrenex.R;
import com.talrenex.model.MyDids;
import com.talrenex.ui.viewpager.LoginFragment;
import com.talrenex.utils.MTAUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallMeNumbersFragment extends Fragment {
	private static final String TAG = "CallMeNumbersActivity";
	private SharedPreferences mPref;
	private SharedPreferences.Editor editor;
	private ListView listView;
	private MyDidsList myDidsAdapter;
	private List<String> listOfDids;
	private LinearLayout bg;
	private List<MyDids> dList;
	/**
	 * Shared by getView and onContextItemSelected, and overwritten by each, so it only holds the
	 * last row touched.
	 */
	private MyDids objMyDids;
	private Button back;
	/**
	 * Kept as a field because the adapter constructor and the layout listener both reach the root
	 * view through it.
	 */
	private View v;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		if (container == null) {
			return null;
		}
		v = inflater.inflate(R.layout.callmenums, container, false);
		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = mPref.edit();

		// Must exist before the adapter is created, since the adapter's constructor adds to it.
		dList = new ArrayList<MyDids>();
		// The constructor reads mPref and the field v, so it has to come after those are set. If
		// the saved caller id fails MTAUtils.isNumber, the list stays empty and no_did_register is
		// shown.
		myDidsAdapter = new MyDidsList(getActivity());

		listView = (ListView) v.findViewById(R.id.listview_dids);
		back=(Button)v.findViewById(R.id.didsbackbtn);
		listView.setAdapter(myDidsAdapter);
		// Makes a long press on a row open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		bg=(LinearLayout)v.findViewById(R.id.callmeview);
		// backgrounds are decoded once the layout has real sizes
		ViewTreeObserver vto = bg.getViewTreeObserver(); 
		// Runs once the layout has real sizes, so the decoders get non-zero widths and heights.
		// The listener removes itself on its first call, so decoding happens once per created
		// view.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			public void onGlobalLayout() { 
				ViewTreeObserver obs = bg.getViewTreeObserver(); 
				// removeOnGlobalLayoutListener exists only from API 16, which is above
				// ICE_CREAM_SANDWICH_MR1. Older devices use the deprecated name.
				if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					obs.removeOnGlobalLayoutListener(this); 
				}else {
					obs.removeGlobalOnLayoutListener(this);
				}

				Log.i(TAG,"screen w:"+bg.getWidth()+" screen h:"+bg.getHeight());
				setCallMeDrawables(v);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops the back stack to leave this screen.
				getFragmentManager().popBackStack();

			}
		});



		return v;
	}


	/**
	 * Lists the MyDids entries in dList. The data is loaded only in the constructor, so
	 * notifyDataSetChanged redraws the status labels but never reloads numbers.
	 */
	private class MyDidsList  extends BaseAdapter{
		private LayoutInflater inflater=null;
		public MyDidsList(Context context) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			if(MTAUtils.isNumber(mPref.getString(getString(R.string.pref_mycaller_id_key), null))){
				getListOfNumbers();
			}else{
				v.findViewById(R.id.no_did_register).setVisibility(View.VISIBLE);
			}
		}

		private void getListOfNumbers() {
			dList.clear();
			// Unchecked cast of the account map entry. A missing entry leaves dList empty.
			listOfDids=(List<String>) LoginFragment.myAccountMap.get("InBoundNumbers");
			if(listOfDids!=null){
				for(int i=0;i<listOfDids.size();i++)
				{
					System.out.println(listOfDids.get(i));
					// Keeps any entry with at least one digit anywhere. For example, "none" is
					// dropped and "441234" is kept.
					if(listOfDids.get(i).matches(".*\\d.*")){
						MyDids temp=new MyDids(listOfDids.get(i));
						dList.add(temp);
					}
				}
			}


		}

		@Override
		public int getCount() {
			return dList.size();
		}

		@Override
		public Object getItem(int position) {
			return dList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list supplies one, and inflates a new one only
			// otherwise.
			View v=convertView;
			if(v==null)
				v=inflater.inflate(R.layout.callmenums_row, null);
			objMyDids=dList.get(position);
			if(objMyDids!=null){
				TextView did=(TextView)v.findViewById(R.id.did_num);
				TextView status=(TextView)v.findViewById(R.id.did_status);
				did.setText("+"+PhoneNumberUtils.formatNumber(objMyDids.getDid()));
				// The comparison ignores case and defaults to "", so no row is Active when no
				// caller id is saved.
				if(mPref.getString(getString(R.string.pref_mycaller_id_key),"").equalsIgnoreCase(objMyDids.getDid()))
				{
					status.setText("Active");
					status.setTextColor(getResources().getColor(R.color.green_my_travel));
				}else {
					status.setText("Set to active");
					status.setTextColor(getResources().getColor(R.color.black));
				}
			}
			return v;
		}

	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.my_numbers_context_menu, menu);


	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the row that was long-pressed.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId()) {
		case R.id.setCallerId:

			objMyDids = (MyDids)listView.getItemAtPosition(info.position);

			// Choosing the number that is already active only shows a toast and writes nothing.
			if(objMyDids.getDid().equals(mPref.getString(getString(R.string.pref_mycaller_id_key),""))) {
				Toast.makeText(getActivity(), "This Number is already active", Toast.LENGTH_LONG).show();
			}else {
				// The caller id and username preferences both take the chosen number. commit
				// writes them synchronously before the PIN lookup below reads preferences again.
				editor.putString(getString(R.string.pref_mycaller_id_key),objMyDids.getDid());
				editor.putString(getString(R.string.pref_username_key),objMyDids.getDid());
				editor.commit();
				
				// update active pin
				Map<String, List<String>> pinsDidMap = (Map<String, List<String>>) LoginFragment.myAccountMap.get("PINS_DIDS_MAP");
				// Each PIN's list is scanned, and the break leaves only the inner loop. Because
				// the active PIN is re-read on each match, when the number appears under several
				// PINs, the last one visited that differs from the stored value is the one kept.
				Set<String> keys = pinsDidMap.keySet();
				for (String key : keys) {
					List<String>  dids = pinsDidMap.get(key);
					for(int j = 0; j < dids.size(); j++) {
						String did = dids.get(j);
						if(did.equals(objMyDids.getDid())){
							String activePin = mPref.getString(getString(R.string.pref_active_pin_key),"");
							if(key.equals(activePin) == false){
								Log.i(TAG, "Number not  related to same PIN so changing corresponding PIN");
								editor.putString(getString(R.string.pref_active_pin_key),key);
								editor.commit();
								break;
							} else {
								Log.i(TAG, "Number related to same PIN");
							}
						}
						
					}
				}

				// Redraws the rows so the Active label moves to the newly chosen number.
				myDidsAdapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "Number has been changed to "+objMyDids.getDid(), Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Picks a decoder from the memory class: 48 or more uses decodeBitmap, 32 to 47 uses
	 * decodeBitmapMedium, and anything lower uses decodeBitmapLow. A class of 40, for example,
	 * takes the medium path. The target sizes are each view's current width and height, which is
	 * why this is called from the layout listener.
	 */
	protected void setCallMeDrawables(View v) {
		ActivityManager  am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE); 
		int memoryClass =am.getMemoryClass();
		Log.v(TAG,"MemoryClass:"+memoryClass);
		LinearLayout callme_cmn=(LinearLayout)v.findViewById(R.id.callme_cmn_header);
		
		if(memoryClass >=48){
			
			Log.v(TAG,"Heap size above 48MB make high quality images");
			// View.setBackground exists only from API 16, so older devices use
			// setBackgroundDrawable.
			if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {   
				bg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.bg,bg.getWidth(),bg.getHeight()));
				callme_cmn.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header,callme_cmn.getWidth(),callme_cmn.getHeight()));
				back.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.back,back.getWidth(),back.getHeight()));
				
				
			}else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.bg,bg.getWidth(),bg.getHeight()));
				callme_cmn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header,callme_cmn.getWidth(),callme_cmn.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.back,back.getWidth(),back.getHeight()));
			}
			
		}else if(memoryClass >=32 ){ 
			
			Log.v(TAG,"Heap size below 48MB make medium quality images");
				if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {   
					bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg,bg.getWidth(),bg.getHeight()));
					callme_cmn.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header,callme_cmn.getWidth(),callme_cmn.getHeight()));
					back.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.back,back.getWidth(),back.getHeight()));
					
				}else {
					bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg,bg.getWidth(),bg.getHeight()));
					callme_cmn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header,callme_cmn.getWidth(),callme_cmn.getHeight()));
					back.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.back,back.getWidth(),back.getHeight()));
				}
			
		}else {
			
			Log.v(TAG,"Heap size below 32MB  make low quality images");
			if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {   
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg,bg.getWidth(),bg.getHeight()));
				callme_cmn.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header,callme_cmn.getWidth(),callme_cmn.getHeight()));
				back.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.back,back.getWidth(),back.getHeight()));
				
			}else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg,bg.getWidth(),bg.getHeight()));
				callme_cmn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header,callme_cmn.getWidth(),callme_cmn.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.back,back.getWidth(),back.getHeight()));
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the drawable callbacks across the view tree so the views no longer hold
		// references to the decoded bitmaps.
		unbindDrawables(getView());
		System.gc();
	}
	/**
	 * Walks the tree depth-first, clearing each background's callback and then emptying each
	 * ViewGroup. AdapterView is skipped because it does not support removeAllViews. Any exception
	 * ends the walk silently, leaving the rest of the tree unvisited.
	 */
	private void unbindDrawables(View view) {
		try {
			if(view.getBackground()!= null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}catch(Exception e){}
	}


}
