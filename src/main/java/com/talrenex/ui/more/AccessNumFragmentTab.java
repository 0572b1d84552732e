package com.talrenex.ui.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrenex.R;
import com.talrenex.utils.Log;

/**
 * Tab container that hosts the MyAccountFragment
 * 
 */
public class AccessNumFragmentTab extends Fragment{

	private static final String TAG="MoreFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		
		// A null container means the fragment has no view slot, so no layout is inflated and no
		// child fragment is placed.
		if(container == null){
			return null;
		}
		
		/*inflate access tab layout*/
		View v =  inflater.inflate(R.layout.accesstab,container,false);
		
		// On a restore the host's fragment manager brings back what was shown in accesstab.
		if (savedInstanceState == null) {
			Fragment fragment = new MyAccountFragment();

			FragmentTransaction  fragmentTransaction = getFragmentManager().beginTransaction();
			// MyAccountFragment fills the accesstab view through the host's fragment manager.
			fragmentTransaction.replace(R.id.accesstab, fragment);
			fragmentTransaction.commit();
		}
		/*and return containing fragment view*/
		return v;

	}


}
