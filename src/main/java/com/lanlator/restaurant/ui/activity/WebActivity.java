/*
 * Shows a web page under a toolbar, with the layout built in code rather than from a layout file.
 * A vertical LinearLayout holds the inflated toolbar and a WebView weighted to fill the remaining
 * height. The WebView runs JavaScript with DOM storage, and the toolbar title starts blank and
 * then follows each page title. onBack steps back through the page history before handing over to
 * BaseActivity, and onDestroy destroys the WebView before the activity goes.
 */
package com.lanlator.restaurant.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;

/**
 * Shows the web page of the "url" extra (an ad banner's link) under the toolbar, with the page's
 * title. Back goes back in the page history first.
 */
public class WebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(this).inflate(R.layout.toolbar, root, true);
        webView = new WebView(this);
        root.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Blank until onReceivedTitle supplies the page title.
        enableToolbarTitle("");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The action bar can be absent, so the title is set only when one exists.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without the extra nothing is loaded and the screen stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBack();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView before the activity finishes being destroyed.
            webView.destroy();
        }
        super.onDestroy();
    }
}
