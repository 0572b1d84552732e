/*
 * Hosts the app tour. onCreate builds the page fragments through getFragments, gives them to a
 * MyTourAdapter on the view pager, and binds an IconPageIndicator to that pager. Back leaves the
 * tour for the login screen, and onDestroy empties the fragment list.
 */
package com.talrenex.ui.apptour;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.talrenex.R;
import com.talrenex.ui.viewpager.LoginActivity;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows the app tour pages in a view pager with an icon indicator.
 */
public class MainTour extends FragmentActivity {
    /** The Constant TAG. */
    private final String TAG = "MainTour";
    /** The indicator. */
    private IconPageIndicator indicator;

    /** The page adapter. */
    private MyTourAdapter pageAdapter;

    /**
     * Kept in a field, not only passed to the adapter, so that onDestroy can clear it; it is set
     * in getFragments, which onCreate calls.
     */
    private List<Fragment> fList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");
        setContentView(R.layout.tour_icons);
        List<Fragment> fragments = getFragments();
        pageAdapter = new MyTourAdapter(getSupportFragmentManager(), fragments);
        ViewPager pager = (ViewPager) findViewById(R.id.apptourpager);
        pager.setAdapter(pageAdapter);
        indicator = (IconPageIndicator) findViewById(R.id.tourindicator);
        indicator.setViewPager(pager);

    }

    /**
     * Gets all the fragment that should be shown in the viewpager
     * 
     * @return The fragments.
     */
    private List<Fragment> getFragments() {
        fList = new ArrayList<Fragment>();
        // List order is page order, so the FAQ fragment is the last of the seven pages.
        fList.add(WhatIsMTPFragment.newInstance());
        fList.add(TourtwoFragment.newInstance());
        fList.add(StepOneFragment.newInstance());
        fList.add(StepTwoFragment.newInstance());
        fList.add(StepThreeFragment.newInstance());
        fList.add(StepFourFragment.newInstance());
        fList.add(AppTourFAQFragment.newInstance());
        return fList;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the login screen is started and this activity is
        // finished, so back leads to login rather than to whatever was below the tour.
        super.onBackPressed();
        Intent intent = new Intent(MainTour.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "Main tour ondestroy called...");
        // This only empties the list; System.gc only requests a collection.
        fList.clear();
        System.gc();
    }

}
