/*
 * Activity that shows the forgot-password page by loading a URL from string resources into a
 * WebView with JavaScript turned on.
 */
package com.talrenex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.talrenex.R;

/**
 * This page will display Forgot password instruction .
 * 
 */
public class ForgotPassword extends Activity {
	/**
	 * The tag value is TermsAndConditions, so this screen's log lines appear under that tag.
	 */
	private static final String TAG = "TermsAndConditions";
	private WebView web;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.forgot_password);
		web = (WebView) findViewById(R.id.forgot_webView);
		// JavaScript is enabled before loadUrl, so the setting is already in place when the page
		// starts loading.
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(getString(R.string.url_for_forgot_password));
	}
}
