/*
 * Shows one task's details in a layout built in code: a title bar, an app row, a description and a
 * full-width action button whose clicks go to ActionClickListener. For tasks opened with the
 * "sign" extra, the button stays active only on the day the task is dated, and taskDone records
 * whether the task is available.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabevia.sdk.mduisdk.customview.AppItemView;
import com.drabevia.sdk.mduisdk.customview.TitleBar;
import com.drabevia.sdk.mduisdk.model.AdData2;
import com.drabevia.sdk.mduisdk.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WallListDetailActivity extends Activity {
    Button actionButton;
    boolean taskDone = false;
    boolean isSignTask = false;

    public WallListDetailActivity() {
        // A DetailHelper is built for this activity but not kept in any field.
        new DetailHelper(this);
    }

    /**
     * Returns the empty string when formatting throws NumberFormatException.
     */
    private static String formatDate(Long timeInMills, String pattern) {
        String formattedDate = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            Date date = new Date(timeInMills);
            formattedDate = dateFormat.format(date);
        } catch (NumberFormatException ignored) {
        }
        return formattedDate;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        // Missing extras leave isSignTask false.
        if(b != null)
            isSignTask = b.getBoolean("sign");


        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout);

        TitleBar titleBar = new TitleBar(this);
        linearLayout.addView(titleBar);

        AppItemView appItemView = new AppItemView(this);
        // Without "adData" only the title bar is shown and taskDone stays false.
        AdData2 adData =(AdData2) getIntent().getSerializableExtra("adData");
        if (adData != null) {
            appItemView.setName(adData.getName());
            // The subtitle and the right-hand text are both built from the same size value.
            appItemView.setSubtitle("首次安装需要"+adData.getSize()+"M");
            appItemView.setRightText("+" + adData.getSize() + "M");
            Glide.with(this).load(adData.getIconUrl()).into(appItemView.getIconView());
            linearLayout.addView(appItemView);

            TextView introView = new TextView(this);
            introView.setText(adData.getDescription());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = AppUtils.dip2px(this, 14);
            lp.rightMargin = AppUtils.dip2px(this, 14);
            introView.setLayoutParams(lp);
            linearLayout.addView(introView);

            actionButton = new Button(this);
            // The label depends on whether the task's package is already installed.
            if (AppUtils.isAppInstalled(this, adData.getPackageName())){
                actionButton.setText("继续体验");
            }else {
                actionButton.setText("立即下载");
            }
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dip2px(this, 45));
            lp.leftMargin = AppUtils.dip2px(this, 14);
            lp.rightMargin = AppUtils.dip2px(this, 14);
            lp.topMargin = AppUtils.dip2px(this, 30);
            actionButton.setTextColor(Color.parseColor("#ffffff"));
            actionButton.setBackgroundColor(Color.parseColor("#ff0000"));
            actionButton.setLayoutParams(lp);
            actionButton.setOnClickListener(new ActionClickListener(this, adData));
            linearLayout.addView(actionButton);
            if(isSignTask){
                // The task date must equal today's date, formatted as yyyy-MM-dd in the device's
                // default time zone. A task dated for any other day gets the waiting label, a grey
                // background and no clicks; setClickable(false) comes after setOnClickListener,
                // which makes a view clickable again.
                if(!adData.getDate().equals(formatDate(System.currentTimeMillis(),"yyyy-MM-dd"))){
                    taskDone = false;
                    actionButton.setText("任务时间还没到喔");
                    actionButton.setClickable(false);
                    actionButton.setBackgroundColor(Color.parseColor("#333333"));
                }else {
                    taskDone=true;
                }
            } else {
                taskDone = true;
            }
        }
    }
}
