package com.drabevia.sdk.mduisdk;

import android.app.Activity;

import com.drabevia.sdk.mduisdk.model.AdData2;

import java.util.List;

/** The rows of the market tasks; a click opens MarketDetailActivity. */
public class AppMarketAdapter extends DailySignAdapter {

    public AppMarketAdapter(Activity activity, List<AdData2> data) {
        super(activity, data, null);
    }
}
