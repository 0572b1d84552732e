/*
 * Adds the indicator icon interface to PagerAdapter; pages and their count come straight from the
 * fragment list.
 */
package com.talrenex.ui.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talrenex.R;
import com.talrenex.ui.PagerAdapter;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/**
 * The pre-login pages, with one indicator icon per page (the indicator selects the current one).
 */
public class MyPageAdapter extends PagerAdapter implements IconPagerAdapter {

	public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}

	@Override
	public int getIconResId(int index) {
		// Every index gets the same drawable; the indicator tells pages apart only by which one is
		// current.
		return R.drawable.slidericon;
	}
}
