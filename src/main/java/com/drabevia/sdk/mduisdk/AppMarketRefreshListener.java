/*
 * On each swipe-to-refresh gesture, reloads the market tasks through the fragment's loadAd;
 * AppMarketLoadCallback turns the spinner off on either answer.
 */
package com.drabevia.sdk.mduisdk;

import android.support.v4.widget.SwipeRefreshLayout;

public class AppMarketRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final AppMarketFragment host;

    public AppMarketRefreshListener(AppMarketFragment host) {
        this.host = host;
    }

    @Override
    public void onRefresh() {
        host.loadAd();
    }
}
