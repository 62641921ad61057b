package com.drabevia.sdk.mduisdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the game pages in the WebView; other links (APK downloads, www addresses) open in the browser. */
public class CplWebViewClient extends WebViewClient {
    private final CplWebViewActivity activity;

    public CplWebViewClient(CplWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http") && !url.endsWith(".apk")) {
            return false;
        }
        CplWebViewActivity.openInBrowser(activity, url);
        return true;
    }
}
