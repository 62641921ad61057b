package com.drabevia.sdk.mduisdk;

import android.app.Activity;

import com.drabevia.sdk.mduisdk.model.AdData2;

import java.util.List;

/** The rows of the WeChat tasks; a click opens WeChatTaskDetailActivity. */
public class WeChatTaskAdapter extends DailySignAdapter {

    public WeChatTaskAdapter(Activity activity, List<AdData2> data) {
        super(activity, data, null);
    }
}
