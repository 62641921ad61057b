/*
 * Hosts the task hub: a ViewPager with four pages from TaskPagerAdapter and a text tab for each,
 * where the selected tab is drawn in the theme colour and the others in dark grey. Tab clicks
 * switch the page, and the page-change listener repaints the tabs again so swipes stay in step.
 * Preferences supply the theme colour and the title, AdManager flags decide whether the tag label
 * and the market section appear, and the "showWechatTask" extra decides whether wechatTab is
 * shown.
 */
package com.drabevia.sdk.mduisdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.customview.TitleBar;
import com.drabevia.sdk.mduisdk.util.AppUtils;

public class TaskActivity extends FragmentActivity {
    private TitleBar titleBar;
    private RelativeLayout marketLayout;
    TextView commonTab;
    TextView signTab;
    TextView wechatTab;
    TextView marketTab;
    private TextView tagView;
    ViewPager viewPager;
    String statusColor;
    boolean showWechatTask;
    boolean asoEnabled;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features can only be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String themeColor;
        SharedPreferences sharedPreferences=getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        themeColor=sharedPreferences.getString(ConfigKeys.THEME_COLOR,"");
        if(TextUtils.isEmpty(themeColor)){
            themeColor="#fc5d0e";
        }
        // From API 21 the status bar is tinted directly; older versions get a coloured view of
        // status-bar height added to the decor view instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(themeColor));
        } else {
            ViewGroup contentView = (ViewGroup) getWindow().getDecorView();
            View statusbarView = new View(this);
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            ViewGroup.LayoutParams lp;
            if (resourceId > 0)
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(resourceId));
            else
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            statusbarView.setBackgroundColor(Color.parseColor(themeColor));
            contentView.addView(statusbarView, lp);
        }
        setContentView(AppUtils.getResId("layout", "mdtec_task_ll"));
        // The colour is read again, this time into statusColor, which the tab listeners use long
        // after onCreate returns.
        SharedPreferences sp = getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        statusColor = sp.getString(ConfigKeys.THEME_COLOR, "");
        if (TextUtils.isEmpty(statusColor)) {
            statusColor = "#fc5d0e";
        }
        showWechatTask = getIntent().getBooleanExtra("showWechatTask", false);
        titleBar = findViewById(AppUtils.getResId("id", "titlebar"));
        // A title stored under "metec_task_title" replaces the default title.
        String title = sp.getString("metec_task_title", "");
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        } else {
            titleBar.setTitle("聚合任务");
        }
        commonTab = findViewById(AppUtils.getResId("id", "tv_common"));
        marketTab = findViewById(AppUtils.getResId("id", "tv_market"));
        tagView = findViewById(AppUtils.getResId("id", "tv_tag"));
        // The tag label is shown only when AdManager reports a tag flag of 1; otherwise it keeps
        // its layout visibility.
        if (AdManager.getInstance(this).getTagShow() == 1) {
            tagView.setVisibility(View.VISIBLE);
        }
        asoEnabled = AdManager.getInstance(this).getAsoShow() == 1;
        // marketTab is always made visible, but its container is hidden when asoEnabled is false,
        // which hides the tab as well.
        marketTab.setVisibility(View.VISIBLE);
        // The pager starts on page 0, so the common tab starts in the theme colour.
        commonTab.setTextColor(Color.parseColor(statusColor));
        signTab = findViewById(AppUtils.getResId("id", "tv_sign"));
        marketLayout = findViewById(AppUtils.getResId("id", "rl_market"));
        wechatTab = findViewById(AppUtils.getResId("id", "tv_wechat"));
        viewPager = findViewById(AppUtils.getResId("id", "viewpager"));

        if (!showWechatTask) {
            wechatTab.setVisibility(View.GONE);
        }

        marketLayout.setVisibility(View.VISIBLE);
        if (!asoEnabled) {
            marketLayout.setVisibility(View.GONE);
        }

        // The tab listeners below assume page positions 0 common, 1 sign, 2 wechat and 3 market.
        TaskPagerAdapter taskPagerAdapter = new TaskPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(taskPagerAdapter);
        // Each tab click selects its page and recolours the tabs at once; onPageSelected repaints
        // them the same way when the page changes.
        commonTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                commonTab.setTextColor(Color.parseColor(statusColor));
                marketTab.setTextColor(Color.parseColor("#333333"));
                signTab.setTextColor(Color.parseColor("#333333"));
                wechatTab.setTextColor(Color.parseColor("#333333"));
            }
        });
        signTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                signTab.setTextColor(Color.parseColor(statusColor));
                marketTab.setTextColor(Color.parseColor("#333333"));
                commonTab.setTextColor(Color.parseColor("#333333"));
                wechatTab.setTextColor(Color.parseColor("#333333"));
            }
        });
        wechatTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
                wechatTab.setTextColor(Color.parseColor(statusColor));
                marketTab.setTextColor(Color.parseColor("#333333"));
                commonTab.setTextColor(Color.parseColor("#333333"));
                signTab.setTextColor(Color.parseColor("#333333"));

            }
        });
        marketTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
                marketTab.setTextColor(Color.parseColor(statusColor));
                commonTab.setTextColor(Color.parseColor("#333333"));
                signTab.setTextColor(Color.parseColor("#333333"));
                wechatTab.setTextColor(Color.parseColor("#333333"));

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes only reach this listener, so its colour mapping must match the click
                // handlers; positions outside 0 to 3 change nothing.
                switch (position) {
                    case 0:
                        commonTab.setTextColor(Color.parseColor(statusColor));
                        marketTab.setTextColor(Color.parseColor("#333333"));
                        signTab.setTextColor(Color.parseColor("#333333"));
                        wechatTab.setTextColor(Color.parseColor("#333333"));
                        break;
                    case 1:
                        signTab.setTextColor(Color.parseColor(statusColor));
                        marketTab.setTextColor(Color.parseColor("#333333"));
                        commonTab.setTextColor(Color.parseColor("#333333"));
                        wechatTab.setTextColor(Color.parseColor("#333333"));
                        break;
                    case 2:
                        wechatTab.setTextColor(Color.parseColor(statusColor));
                        marketTab.setTextColor(Color.parseColor("#333333"));
                        commonTab.setTextColor(Color.parseColor("#333333"));
                        signTab.setTextColor(Color.parseColor("#333333"));
                        break;
                    case 3:
                        marketTab.setTextColor(Color.parseColor(statusColor));
                        commonTab.setTextColor(Color.parseColor("#333333"));
                        signTab.setTextColor(Color.parseColor("#333333"));
                        wechatTab.setTextColor(Color.parseColor("#333333"));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
