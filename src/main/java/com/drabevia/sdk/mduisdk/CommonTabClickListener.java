package com.drabevia.sdk.mduisdk;

import android.view.View;

/** Shows the WeChat hub's page of its tab (0 common) and repaints the tabs. */
public class CommonTabClickListener implements View.OnClickListener {
    private final WechatTaskSetActivity activity;
    private final int page;

    public CommonTabClickListener(WechatTaskSetActivity activity) {
        this(activity, 0);
    }

    CommonTabClickListener(WechatTaskSetActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(page);
        SetPageChangeListener.paint(activity, page);
    }
}
