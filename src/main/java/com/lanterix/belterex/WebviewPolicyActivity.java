package com.lanterix.belterex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the page whose address comes in the "website_address" extra, the privacy policy.
 */
public class WebviewPolicyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_policy);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("website_address"));
    }
}
