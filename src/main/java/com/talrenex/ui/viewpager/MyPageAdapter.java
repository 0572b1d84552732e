package com.talrenex.ui.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talrenex.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/**
 * The pre-login pages, with one indicator icon per page (the indicator selects the current one).
 */
public class MyPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private List<Fragment> fragments;

	public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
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
