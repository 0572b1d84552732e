/*
 * Backs a contacts dropdown with two private copies of the given list: valuesPoi, the full set,
 * and filteredPoi, the rows shown. getCount, getItem and getView read only filteredPoi, and
 * ItemsFilter replaces its contents by clearing the adapter and re-adding each match through
 * addValuesOfPoi. The caller's list is copied here, so later changes to it are not seen.
 */
package com.talrenex.ui.messages;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.model.Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends ArrayAdapter<Contacts>  implements Filterable{

	private Context ctx;
	private List<Contacts> valuesPoi;
	private List<Contacts> filteredPoi;
	private  ItemsFilter mFilter;
	private String number;
	private SharedPreferences mPref;
	private SharedPreferences.Editor editor;

	public ContactsListAdapter(Context context, List<Contacts> valuesPoi) {
		super(context, R.layout.dropdownlist);
		this.ctx = context;
		this.valuesPoi = new ArrayList<Contacts>(valuesPoi);      
		this.filteredPoi = new ArrayList<Contacts>(valuesPoi);
		this.mFilter = new ItemsFilter(this);
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		editor = mPref.edit();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println(" getView ");
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.dropdownlist, null);
		}

		System.out.println(" filteredPoi "+filteredPoi);

		TextView name = (TextView) v.findViewById(R.id.name);
		TextView type = (TextView) v.findViewById(R.id.sourcetype);
		TextView number = (TextView) v.findViewById(R.id.sourcenumber);
		Contacts p = filteredPoi.get(position);
		System.out.println(" filteredPoi " +p.getName()+" "+p.getNumber());

		if (p != null) {

			name.setText(p.getName());
			type.setText("Mobile");
			number.setText(p.getNumber());

		}
		return v;
	}

	@Override
	public Filter getFilter() {
		// Returns one shared ItemsFilter, so the list references it took when it was built are
		// reused for every search.
		if(mFilter == null){
			mFilter =  new ItemsFilter(this);
		}
		return mFilter;
	}


	public List<Contacts> getValuesPoi() {
		return valuesPoi;
	}


	public List<Contacts> getFilteredPoi() {
		return filteredPoi;
	}

	/**
	 * Adds only to the shown list and not to valuesPoi, so the row is lost on the next filter run.
	 */
	public void addValuesOfPoi(Contacts p) {
		filteredPoi.add(p);
		System.out.println(" addValuesOfPoi "+filteredPoi);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filteredPoi.size();
	}

	@Override
	public Contacts getItem(int position) {
		return filteredPoi.get(position);
	}


	@Override
	public void clear() {
		// super.clear empties ArrayAdapter's own list, which stays empty because the constructor
		// passes no items, and notifies; filteredPoi is then emptied as well.
		super.clear();
		filteredPoi.clear();
	}
	
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
