/*
 * Keeps the hub's tab colours in step with its pager: a swipe reaches paint through
 * onPageSelected, and CommonTabClickListener calls paint itself after setting the page.
 */
package com.drabevia.sdk.mduisdk;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

/** Paints the WeChat hub's tab of the shown page in the theme colour and the others dark grey. */
public class SetPageChangeListener implements ViewPager.OnPageChangeListener {
    private final WechatTaskSetActivity activity;

    public SetPageChangeListener(WechatTaskSetActivity activity) {
        this.activity = activity;
    }

    static void paint(WechatTaskSetActivity activity, int selected) {
        TextView[] tabs = {activity.commonTab, activity.signTab, activity.wechatTab};
        // Tab index i matches page number i (0 common, 1 sign, 2 WeChat); a selected value outside
        // 0 to 2 paints all three grey, and themeColor must parse with Color.parseColor.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(Color.parseColor(i == selected ? activity.themeColor : "#333333"));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        paint(activity, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
