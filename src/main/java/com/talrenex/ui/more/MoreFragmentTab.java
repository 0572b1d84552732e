/*
 * Hosts the "More" tab: it inflates the myaccount layout and places a MoreFragment into
 * R.id.myaccount without a back-stack entry. The screens opened from that menu then replace the
 * same container.
 */
package com.talrenex.ui.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrenex.R;
import com.talrenex.utils.Log;

public class MoreFragmentTab extends Fragment
{
	private static final String TAG = "MoreFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = null;
		Log.i(TAG, "onCreateView");
		if (container == null)
		{
			return null;
		}
		v = inflater.inflate(R.layout.myaccount, container, false);
		
		Fragment f = new MoreFragment();
		FragmentTransaction t = getFragmentManager().beginTransaction();
		t.replace(R.id.myaccount, f);
		t.commit();
		
		return v;
	}

}
