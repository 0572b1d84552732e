/*
 * Asks the platform ConnectivityManager whether an active network exists and is connected.
 */
package com.talrenex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks used before any request is sent.
 */
public class Networking {

	/**
	 * True when the device has an active network that is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null with no active network, which counts as unavailable.
		return info != null && info.isConnected();
	}
}
