/*
 * Checks the two tab hubs: TaskActivity, opened by openCommonTaskList, with up to four tabs
 * (common, sign, WeChat, market), and WechatTaskSetActivity with three. Titles come from the
 * config saved at init. The selected tab takes the theme colour and the others grey, whether the
 * change came from a tab click or from the ViewPager. The market tab and the tag follow the
 * ASO_SHOW and TAG_SHOW preferences.
 */
package com.drabevia.sdk.mduisdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.customview.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskHubTest {
    /**
     * THEME is the colour the server's config stores at init; GREY is the colour of unselected
     * tabs.
     */
    private static final int THEME = Color.parseColor("#2d8cf0");
    private static final int GREY = Color.parseColor("#333333");

    @Before
    public void setUp() throws Exception {
        MdUiSupport.freshStart();
    }

    @Test
    public void theCommonTaskListIsAHubOfFourTabsThatFollowThePage() {
        Activity host = MdUiSupport.registered();
        AdManager.getInstance(host).openCommonTaskList(host);
        TaskActivity hub = MdUiSupport.next(host, TaskActivity.class);
        assertEquals("赚钱任务", title(hub));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_tag).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.rl_market).getVisibility());
        assertEquals(View.VISIBLE, hub.wechatTab.getVisibility());
        assertEquals(4, hub.viewPager.getAdapter().getCount());
        // The tab order common, sign, WeChat, market matches pager positions 0 to 3.
        assertColours(0, hub.commonTab, hub.signTab, hub.wechatTab, hub.marketTab);

        hub.marketTab.performClick();
        assertEquals(3, hub.viewPager.getCurrentItem());
        assertColours(3, hub.commonTab, hub.signTab, hub.wechatTab, hub.marketTab);
        // a swipe reaches only the page listener
        hub.viewPager.setCurrentItem(2);
        assertColours(2, hub.commonTab, hub.signTab, hub.wechatTab, hub.marketTab);
        // A tab click after a swipe still updates every tab, so only the sign tab, index 1, is
        // coloured.
        hub.signTab.performClick();
        assertColours(1, hub.commonTab, hub.signTab, hub.wechatTab, hub.marketTab);
    }

    @Test
    public void withoutTheMarketFlagTheHubHasNoMarketTabNorPage() {
        Activity host = MdUiSupport.registered();
        // Overwriting the saved flags after registration and before the hub opens hides the market
        // tab and the tag and drops the market page, leaving three pages.
        host.getSharedPreferences(Constants.PREFS_NAME, 0).edit()
                .putInt(ConfigKeys.ASO_SHOW, 0).putInt(ConfigKeys.TAG_SHOW, 0).commit();
        AdManager.getInstance(host).openCommonTaskList(host);
        TaskActivity hub = MdUiSupport.next(host, TaskActivity.class);
        assertEquals(View.GONE, hub.findViewById(R.id.rl_market).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.tv_tag).getVisibility());
        assertEquals(3, hub.viewPager.getAdapter().getCount());
    }

    @Test
    public void theWeChatTaskSetIsAHubOfThreeTabs() {
        Activity host = MdUiSupport.registered();
        AdManager.getInstance(host).openWeChatTaskSetList(host);
        WechatTaskSetActivity hub = MdUiSupport.next(host, WechatTaskSetActivity.class);
        assertEquals("微信赚钱", title(hub));
        // In this hub the third tab is the share-task tab and the market row is hidden.
        assertEquals("分享任务", hub.wechatTab.getText().toString());
        assertEquals(View.GONE, hub.findViewById(R.id.rl_market).getVisibility());
        assertEquals(3, hub.viewPager.getAdapter().getCount());
        assertColours(0, hub.commonTab, hub.signTab, hub.wechatTab);

        // Clicking the third tab moves the pager to position 2, and swiping back to 1 recolours
        // the tabs through the page listener.
        hub.wechatTab.performClick();
        assertEquals(2, hub.viewPager.getCurrentItem());
        assertColours(2, hub.commonTab, hub.signTab, hub.wechatTab);
        hub.viewPager.setCurrentItem(1);
        assertColours(1, hub.commonTab, hub.signTab, hub.wechatTab);
    }

    /**
     * The title text is the TitleBar's second child.
     */
    private static String title(Activity screen) {
        TitleBar bar = screen.findViewById(R.id.titlebar);
        return ((TextView) bar.getChildAt(1)).getText().toString();
    }

    /**
     * Every tab is checked: the one at index selected must be THEME and all the others GREY.
     */
    private static void assertColours(int selected, TextView... tabs) {
        for (int i = 0; i < tabs.length; i++) {
            assertEquals("tab " + i, i == selected ? THEME : GREY, tabs[i].getCurrentTextColor());
        }
    }
}
