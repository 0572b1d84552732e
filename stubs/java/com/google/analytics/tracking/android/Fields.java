/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served
 * here: written from the app's calls only. Hit parameter names (the app also writes "&cd"
 * directly for the screen name).
 */
package com.google.analytics.tracking.android;

public class Fields {

	public static final String SCREEN_NAME = "&cd";
}
