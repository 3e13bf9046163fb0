/*
 * Shows the privacy policy in a WebView with JavaScript enabled, under a toolbar titled with the
 * protocol string.
 */
package com.lanlator.restaurant.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;

/**
 * 隐私政策
 */
public class PolicyActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_policy);
        enableToolbarTitle(R.string.fn_protocol_right);
        WebView webView = (WebView) findViewById(R.id.webview);
        //声明WebSettings子类
        WebSettings webSettings = webView.getSettings();

        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // The policy text is not bundled with the app; it is fetched from this fixed remote page
        // each time the screen opens.
        webView.loadUrl("https://www.merchant-portal.example/MerchantPrivacyPolicy.html");
    }

}
