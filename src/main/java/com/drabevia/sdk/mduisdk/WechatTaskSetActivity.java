/*
 * Hosts a ViewPager of three task tabs under a title bar, and colours the status bar and the first
 * tab with a theme color read from SharedPreferences. onCreate keeps a fixed order: the no-title
 * feature is requested before super.onCreate and setContentView, the status bar is tinted next,
 * and only then is the layout inflated and the pager and listeners wired. The tabs and viewPager
 * are package-visible fields, and every listener object receives this activity.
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
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.customview.TitleBar;
import com.drabevia.sdk.mduisdk.util.AppUtils;

/**
 * 微信子菜单页面
 */
public class WechatTaskSetActivity extends FragmentActivity {
	ViewPager viewPager;
	String themeColor;
	TextView commonTab, signTab, wechatTab;
	private TitleBar titleBar;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// 去掉窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The same file and key are read again below.
		SharedPreferences sharedPreferences = getSharedPreferences(
				Constants.PREFS_NAME, Context.MODE_PRIVATE);
		String colorString = sharedPreferences.getString(
				ConfigKeys.THEME_COLOR, "");
		// An empty or unset value falls back to the default string, so parseColor never gets an
		// empty string. A stored value that is not a valid color makes parseColor throw
		// IllegalArgumentException.
		if (TextUtils.isEmpty(colorString)) {
			colorString = "#fc5d0e";
		}
		// API 21 and above can tint the status bar directly. Older versions instead get a plain
		// view with the status bar's height added to the decor view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//21表示5.0
			getWindow().setStatusBarColor(Color.parseColor(colorString));
		} else {
			//虚拟的View，高度为状态栏的高度
			ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
			View statusBarView = new View(this);
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			// If the platform dimension is not found, resourceId is 0 and the view gets height 0,
			// so no coloured band appears.
			int statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
			//绑定到虚拟View的LayoutParams上
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
			//虚拟View添加到DecorView上
			statusBarView.setBackgroundColor(Color.parseColor(colorString));
			decorView.addView(statusBarView, params);
		}
		//当前Activity渲染的视图View
		setContentView(AppUtils.getIdentifier("layout", "mdtec_task_ll"));
		// Same file and key with the same fallback, but this value is kept in the themeColor
		// field, while colorString is local to onCreate.
		SharedPreferences sp = getApplicationContext().getSharedPreferences( Constants.PREFS_NAME, Context.MODE_PRIVATE);
		themeColor = sp.getString(ConfigKeys.THEME_COLOR, "");
		if (TextUtils.isEmpty(themeColor)) {
			themeColor = "#fc5d0e";
		}
		//初始化控件
		titleBar = findViewById(AppUtils.getIdentifier("id", "titlebar"));
		//设置标题
		String title = sp.getString("metec_wechat_title", "");
		// An empty or missing metec_wechat_title keeps the built-in title.
		if(!(TextUtils.isEmpty(title))){
            titleBar.setTitle(title);
        }else {
            titleBar.setTitle("微信聚合任务");
        }
		commonTab = findViewById(AppUtils.getIdentifier("id", "tv_common"));
		// Only the first tab is coloured at start, since the pager opens on page 0.
		commonTab.setTextColor(Color.parseColor(themeColor));
		signTab = findViewById(AppUtils.getIdentifier("id", "tv_sign"));
		wechatTab = findViewById(AppUtils.getIdentifier("id", "tv_wechat"));
		viewPager = findViewById(AppUtils.getIdentifier("id", "viewpager"));

		commonTab.setText("普通任务");
		signTab.setText("签到任务");
		wechatTab.setText("分享任务");
		//配置PagerAdapter
		SetPagerAdapter adapter = new SetPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		//配置点击事件
		commonTab.setOnClickListener(new CommonTabClickListener(this));
		signTab.setOnClickListener(new SignTabClickListener(this));
		wechatTab.setOnClickListener(new WechatTabClickListener(this));
		//viewpage的事件监听
		viewPager.addOnPageChangeListener(new SetPageChangeListener(this));
	}
}
