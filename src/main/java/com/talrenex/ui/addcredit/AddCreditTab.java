package com.talrenex.ui.addcredit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrenex.R;
import com.talrenex.utils.Log;

public class AddCreditTab  extends Fragment {
	private static final String TAG = "AddCreditTab";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View v = null;
		// A null container means there is no parent to attach to, so no view is created.
		if (container == null) {
			return null;
		}
		v = inflater.inflate(R.layout.credittab, container, false);

		// A new AddCreditFragment replaces whatever is in creditfrag each time this view is
		// created, except on a restore, where the fragment manager brings back the screens that
		// were shown in creditfrag.
		if (savedInstanceState == null) {
			Fragment f = new AddCreditFragment();
			FragmentTransaction t=getFragmentManager().beginTransaction();
			t.replace(R.id.creditfrag, f);
			t.commit();
		}
		return v;
	}

}
