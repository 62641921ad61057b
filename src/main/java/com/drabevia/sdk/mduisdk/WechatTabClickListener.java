package com.drabevia.sdk.mduisdk;

public class WechatTabClickListener extends CommonTabClickListener {

    public WechatTabClickListener(WechatTaskSetActivity activity) {
        super(activity, 2);
    }
}
