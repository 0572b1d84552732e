/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served
 * here: written from the app's calls only. One tracker for the whole app.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}
}
