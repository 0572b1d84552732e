/*
 * Drives the app tour reached from the login screen. openTour clicks the login page's what_mtp
 * control, requires that MainTour was requested and that login is finishing, and then starts the
 * tour. One test checks the pager's seven fragment classes in order, the indicator's icons, the
 * FAQ accordion on the last page and its sign-up button. The other checks sign-up on the first
 * page and that Back returns to LoginActivity. Launching and reading started intents come from
 * StartedApp.
 */
package com.talrenex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.talrenex.R;
import com.talrenex.ui.CreateNewAccount;
import com.talrenex.ui.apptour.AppTourFAQFragment;
import com.talrenex.ui.apptour.MainTour;
import com.talrenex.ui.apptour.StepFourFragment;
import com.talrenex.ui.apptour.StepOneFragment;
import com.talrenex.ui.apptour.StepThreeFragment;
import com.talrenex.ui.apptour.StepTwoFragment;
import com.talrenex.ui.apptour.TourtwoFragment;
import com.talrenex.ui.apptour.WhatIsMTPFragment;
import com.talrenex.ui.viewpager.LoginActivity;
import com.viewpagerindicator.IconPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app tour from the login page: its pages, the FAQ accordion, sign-up and Back. */
@RunWith(RobolectricTestRunner.class)
public class TourTest extends StartedApp {

	/**
	 * Every test enters the tour this way; the login activity must finish itself here, or it would
	 * stay under the tour.
	 */
	Activity openTour() {
		Activity login = launch();
		login.findViewById(R.id.what_mtp).performClick();
		Intent tour = nextStarted(login);
		assertEquals(MainTour.class.getName(), tour.getComponent().getClassName());
		assertTrue(login.isFinishing());
		return start(tour);
	}

	@Test
	public void tourPagesFaqPanelsAndSignUp() {
		Activity tour = openTour();
		ViewPager pager = (ViewPager) tour.findViewById(R.id.apptourpager);
		Class<?>[] pages = { WhatIsMTPFragment.class, TourtwoFragment.class, StepOneFragment.class, StepTwoFragment.class,
				StepThreeFragment.class, StepFourFragment.class, AppTourFAQFragment.class };
		// The pager count must equal the array length, so a new page means a new array entry and a
		// new indicator count.
		assertEquals(pages.length, pager.getAdapter().getCount());
		for (int p = 0; p < pages.length; p++)
			assertEquals(pages[p], ((FragmentPagerAdapter) pager.getAdapter()).getItem(p).getClass());
		// The indicator keeps its icons inside its first child, one per page, so seven children
		// means seven pages.
		assertEquals(7, ((ViewGroup) ((IconPageIndicator) tour.findViewById(R.id.tourindicator)).getChildAt(0)).getChildCount());

		// Index 6 is the last page, AppTourFAQFragment; idle lets its views be built before they
		// are looked up.
		pager.setCurrentItem(6);
		idle();
		View panel1 = tour.findViewById(R.id.panel1), panel2 = tour.findViewById(R.id.panel2);
		assertEquals(View.GONE, panel1.getVisibility());
		tour.findViewById(R.id.btn1).performClick();
		assertEquals(View.VISIBLE, panel1.getVisibility());
		// The header text of the second item is clicked, not its button, so both kinds of control
		// must toggle a panel.
		tour.findViewById(R.id.text2).performClick(); // opening another closes the first
		assertEquals(View.GONE, panel1.getVisibility());
		assertEquals(View.VISIBLE, panel2.getVisibility());
		tour.findViewById(R.id.btn2).performClick(); // and tapping the open one closes it
		assertEquals(View.GONE, panel2.getVisibility());

		tour.findViewById(R.id.faq_signup).performClick();
		assertEquals(CreateNewAccount.class.getName(), nextStarted(tour).getComponent().getClassName());
		assertTrue(tour.isFinishing());
	}

	@Test
	public void firstPageSignUpAndBackToLogin() {
		Activity tour = openTour();
		tour.findViewById(R.id.tour1_signup).performClick();
		assertEquals(CreateNewAccount.class.getName(), nextStarted(tour).getComponent().getClassName());

		// A second tour is opened because the first one has already handed off to sign-up.
		Activity again = openTour();
		again.onBackPressed();
		assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
