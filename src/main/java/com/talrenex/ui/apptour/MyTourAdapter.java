/*
 * Adds nothing to MyPageAdapter: the tour pages get the same pager behaviour and the same
 * indicator icon for every page.
 */
package com.talrenex.ui.apptour;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talrenex.ui.viewpager.MyPageAdapter;

import java.util.List;

/**
 * The app tour pages, paged and marked by the indicator as the pre-login pages are.
 */
public class MyTourAdapter extends MyPageAdapter {

	public MyTourAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
