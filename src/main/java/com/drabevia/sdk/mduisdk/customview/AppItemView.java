package com.drabevia.sdk.mduisdk.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.util.AppUtils;

/** A row with an app's icon, its name and a subtitle, and a text on the right. */
public class AppItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView nameView;
    private final TextView subtitleView;
    private final TextView rightView;

    public AppItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = AppUtils.dip2px(context, 14);
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        iconView.setBackgroundColor(Color.parseColor("#eeeeee"));
        int size = AppUtils.dip2px(context, 48);
        addView(iconView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        nameView = new TextView(context);
        nameView.setTextColor(Color.parseColor("#333333"));
        nameView.setTextSize(16);
        texts.addView(nameView);
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.parseColor("#999999"));
        texts.addView(subtitleView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightView = new TextView(context);
        rightView.setTextColor(Color.parseColor("#fc5d0e"));
        addView(rightView);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setRightText(String text) {
        rightView.setText(text);
    }

    public ImageView getIconView() {
        return iconView;
    }
}
