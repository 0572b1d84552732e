/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served
 * here: written from the app's calls only. Nothing is sent anywhere; each hit is logged, and the
 * last ones are kept in memory only.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private static final String TAG = "GAStandIn";

	private static final int MAX_HITS = 20;

	private final Map<String, String> fields = new HashMap<String, String>();

	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	/** Sets a field (e.g. Fields.SCREEN_NAME) that goes with every following hit. */
	public synchronized void set(String key, String value) {
		fields.put(key, value);
	}

	/** Records one hit: the set fields plus the given parameters. */
	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		if (params != null) {
			hit.putAll(params);
		}
		if (hits.size() >= MAX_HITS) {
			hits.remove(0);
		}
		hits.add(hit);
		Log.i(TAG, "hit " + hit);
	}

}
