/*
 * Shows the hub's page 1, the sign tasks, and repaints the tabs.
 */
package com.drabevia.sdk.mduisdk;

public class SignTabClickListener extends CommonTabClickListener {

    public SignTabClickListener(WechatTaskSetActivity activity) {
        super(activity, 1);
    }
}
