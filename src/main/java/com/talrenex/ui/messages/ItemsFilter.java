/*
 * Filters a ContactsListAdapter by text, matching contacts from the adapter's full list and
 * writing the matches back into its shown list. Filter runs performFiltering on a worker thread
 * and publishResults on the UI thread, so the match list is built from a copy and handed over
 * through FilterResults.
 */
package com.talrenex.ui.messages;

import android.widget.Filter;

import com.talrenex.model.Contacts;

import java.util.ArrayList;
import java.util.List;

public  class ItemsFilter extends Filter {

	private ContactsListAdapter poiAdapter;
	private List<Contacts> valuesPoi;  
	private List<Contacts> filteredPoi;
	public ItemsFilter(ContactsListAdapter _poiAdapter) {
		this.poiAdapter =_poiAdapter;
		valuesPoi =poiAdapter.getValuesPoi();        
		filteredPoi =poiAdapter.getFilteredPoi();
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		String filterSeq;
		FilterResults result= new FilterResults();

		// A null constraint becomes a single space, so it keeps contacts whose name contains a
		// space; only an empty string takes the else branch and returns the whole list.
		filterSeq = 
				constraint != null ? constraint.toString().toLowerCase() : " ";
		System.out.println(" Search Txt :"+filterSeq);


		if (filterSeq != null && filterSeq.length() != 0) {     


			// The loop iterates a copy of the full list, because this code runs off the UI thread.
			ArrayList<Contacts> tempList=new ArrayList<Contacts>(valuesPoi) ;     


			ArrayList<Contacts> filterList=new ArrayList<Contacts>();  
			int count = tempList.size();

			for (int i = 0; i < count; i++) {
				Contacts p = tempList.get(i);
				String str_title = p.getName();

				
				// Name matching ignores case, and startsWith is already covered by contains; the
				// number is matched exactly as typed. For example, "an" keeps "Dana" and "Andy",
				// while "55" keeps any number that contains 55.
				if (str_title.toLowerCase().contains(filterSeq) || str_title.toLowerCase().startsWith(filterSeq) 
						|| p.getNumber().contains(filterSeq)) {
					String name = p.getName();
					String num = p.getNumber();
					// Each match becomes a new Contacts object holding only the name and the
					// number.
					filterList.add(new Contacts(name,num));
					System.out.println(filterList);
					System.out.println(name +"-----------"+num);
				} 
			}

			result.values = filterList;
			result.count = filterList.size();

		} else {    


			ArrayList<Contacts> list = new ArrayList<Contacts>(valuesPoi);
			result.values = list;
			result.count = list.size();

		}
		return result;
	}

	 
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		 
		
		// The field now points at the results list rather than the adapter's list, so clearing the
		// adapter below does not empty the list this loop reads.
		filteredPoi  =(List<Contacts>)results.values; 
		
		poiAdapter.notifyDataSetChanged();
		 
		poiAdapter.clear();
		if(filteredPoi != null)
		{
			if(filteredPoi.size() > 0)
			{
				
				int count = filteredPoi.size();
				for (int i = 0; i < count; i++) {
					Contacts p = filteredPoi.get(i);
					System.out.println("publishResults "+p.getName()+"-----------"+p.getNumber());
					// Each add notifies the adapter, so three matches give three separate
					// additions after the single clear.
					poiAdapter.addValuesOfPoi(p);
					poiAdapter.notifyDataSetInvalidated();
				}
			}
		}
		 
	}

}
