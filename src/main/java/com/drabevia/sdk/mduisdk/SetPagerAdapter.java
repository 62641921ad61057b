package com.drabevia.sdk.mduisdk;

import android.support.v4.app.FragmentManager;

/** The pages of the WeChat hub: 0 common tasks, 1 sign tasks, 2 share (WeChat) tasks. */
public class SetPagerAdapter extends TaskPagerAdapter {

    public SetPagerAdapter(WechatTaskSetActivity activity, FragmentManager fm) {
        super(fm, 3);
    }
}
