package com.talrenex.ui.apptour;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talrenex.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/**
 * The app tour pages, with one indicator icon per page (the indicator selects the current one).
 */
public class MyTourAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private List<Fragment> fragments;

	public MyTourAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.slidericon;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
