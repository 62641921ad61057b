/*
 * When the list comes to rest at its bottom, loads the market tasks again through the fragment's
 * loadAd.
 */
package com.drabevia.sdk.mduisdk;

public class AppMarketScrollListener extends LoadMoreListener {
    private final AppMarketFragment host;

    public AppMarketScrollListener(AppMarketFragment host) {
        this.host = host;
    }

    @Override
    void onBottom() {
        host.loadAd();
    }
}
