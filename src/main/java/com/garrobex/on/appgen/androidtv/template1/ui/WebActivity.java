package com.garrobex.on.appgen.androidtv.template1.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrobex.on.appgen.androidtv.template1.R;

/**
 * Shows the privacy policy or the terms of service, as the SettingsFragment.WEB_VIEW_TYPE extra
 * (the setting's title) says.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open here rather than in a browser, which a TV may not have.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String type = getIntent().getStringExtra(SettingsFragment.WEB_VIEW_TYPE);
        if (getString(R.string.settings_privacy_policy).equals(type)) {
            webView.loadUrl(getString(R.string.privacy_policy_url));
        } else {
            webView.loadUrl(getString(R.string.terms_of_service_url));
        }
    }
}
