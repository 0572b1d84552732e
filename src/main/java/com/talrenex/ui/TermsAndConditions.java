/*
 * Shows the terms and conditions by loading a URL from string resources into a WebView with
 * JavaScript enabled.
 */
package com.talrenex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.talrenex.R;

public class TermsAndConditions extends Activity {

    private WebView web;
    private static final String TAG = "TermsAndConditions";
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.terms_conditions);

        web = (WebView) findViewById(R.id.webView_layout);
        web.getSettings().setJavaScriptEnabled(true);
        // The page address comes from string resources, so it can change without touching this
        // code.
        web.loadUrl(getString(R.string.url_for_terms_conditon));


    }
}
