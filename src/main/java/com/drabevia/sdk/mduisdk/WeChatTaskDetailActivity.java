/*
 * Detail screen for one WeChat task. It inflates a layout looked up by name and fills it from the
 * serializable AdData2 passed under the "data" extra. Two copy buttons put text on the clipboard
 * and launch the WeChat main screen. Views are filled and click listeners bound only when an item
 * was passed; otherwise only the title bar is set. Each onResume asks AdManager to check the
 * item's task status, with a callback holding this activity.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabevia.sdk.mduisdk.model.AdData2;
import com.drabevia.sdk.mduisdk.customview.TitleBar;
import com.drabevia.sdk.mduisdk.util.AppUtils;
import com.drabevia.sdk.mduisdk.util.ToastUtils;

public class WeChatTaskDetailActivity extends Activity{
	SignPresenter helper;
	AdData2 item;


	private TextView titleView;
	private TextView descriptionView;
	private TextView clickTipView;
	private TextView accountTextView;
	private TextView coinsView;
	private TextView exchangeView;
	private TextView copyNoView;
	private TextView copyAccountView;
	private ImageView imageView;
	private TitleBar titleBar;

	/**
	 * 复制文字并打开微信
	 */
	void copyAndOpenWeChat(String label, String text) {
		// The success toast and the clipboard write come before the install check, so the text is
		// copied and the toast shown even when nothing is launched.
		ToastUtils.show(this, "复制成功");
		((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(label, text));
		// Checked by the package name com.tencent.mm; when it is absent, the method stops after
		// copying, without starting anything.
		if (!AppUtils.isAppInstalled(this, "com.tencent.mm")) {
			ToastUtils.show(this, "未安装微信");
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// Targets that package's launcher activity explicitly, and FLAG_ACTIVITY_NEW_TASK
			// starts it in its own task. A missing activity is caught, so the copied text is all
			// that remains.
			ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(componentName);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 无法启动微信时忽略
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are resolved by name through AppUtils.getIdentifier rather than
		// through R constants.
		setContentView(AppUtils.getIdentifier("layout", "mdtec_wechat_detail_ll"));
		//初始化控件
		titleView = findViewById(AppUtils.getIdentifier("id", "title"));
		descriptionView = findViewById(AppUtils.getIdentifier("id", "description"));
		clickTipView = findViewById(AppUtils.getIdentifier("id", "tv_click_tip_pn_ym"));
		accountTextView = findViewById(AppUtils.getIdentifier("id", "tv_text_pn_ym"));
		coinsView = findViewById(AppUtils.getIdentifier("id", "tv_coins"));
		copyNoView = findViewById(AppUtils.getIdentifier("id", "copy_no_pn_ym"));
		copyAccountView = findViewById(AppUtils.getIdentifier("id", "copy_an_pn_ym"));
		exchangeView = findViewById(AppUtils.getIdentifier("id", "exchange"));
		imageView = findViewById(AppUtils.getIdentifier("id", "img"));
		findViewById(AppUtils.getIdentifier("id", "iv_gif_tip"));
		titleBar = findViewById(AppUtils.getIdentifier("id", "titlebar"));
		titleBar.setTitle("微信任务");
		//取出传递的参数
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getSerializable returns null when the key is absent. item then stays null, and both
			// the binding below and the status check in onResume are skipped.
			item = (AdData2) bundle.getSerializable("data");
		}
		helper = new SignPresenter(this,null,null,null);
		if(item != null){
			//绑定数据
			titleView.setText(item.getTitle());
			descriptionView.setText(item.getDescription());
			Glide.with(getApplicationContext()).load(item.getImageUrl()).into(imageView);
			coinsView.setText(item.getCoins());
			clickTipView.setText("点击下方按钮，按照下图所示搜索添加公众号\"" + item.getAccountName() + "\"");
			accountTextView.setText("点击下面按钮，复制文字\"" + item.getCopyText() +"\"跳转到该微信公众号，并粘贴发送，返回即可获得奖励");
			// Listeners are attached only when an item exists, so with no item the copy buttons
			// react to nothing.
			copyNoView.setOnClickListener(new CopyNoClickListener(this));
			copyAccountView.setOnClickListener(new CopyAnClickListener(this));
            exchangeView.setText(item.getExchangeText());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(item != null){
			// Runs on every resume, including coming back from WeChat after copying, so the task
			// status is checked again each time the user returns.
			AdManager.getInstance(this).checkTaskStatus(item, new DetailAdCallback(this));
		}
	}
}
