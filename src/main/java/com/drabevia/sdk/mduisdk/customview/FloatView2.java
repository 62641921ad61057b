package com.drabevia.sdk.mduisdk.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabevia.sdk.mduisdk.model.AdData2;
import com.drabevia.sdk.mduisdk.util.AppUtils;

/** The hint window shown over the app market: the task's icon and what to search; it can be dragged. */
public class FloatView2 extends LinearLayout {
    private final ImageView iconView;
    private final TextView tipView;
    private WindowManager.LayoutParams windowParams;
    private boolean showing;

    public FloatView2(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#cc000000"));
        int padding = AppUtils.dip2px(context, 8);
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        int size = AppUtils.dip2px(context, 40);
        addView(iconView, new LayoutParams(size, size));
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setMaxWidth(AppUtils.dip2px(context, 240));
        tipView.setPadding(padding, 0, 0, 0);
        addView(tipView);
    }

    public void setWindowParams(WindowManager.LayoutParams params) {
        this.windowParams = params;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void bindTask(AdData2 adData, String tip) {
        Glide.with(getContext().getApplicationContext()).load(adData.getIconUrl()).into(iconView);
        tipView.setText(tip);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && showing) {
            windowParams.x = (int) event.getRawX() - getWidth() / 2;
            windowParams.y = (int) event.getRawY() - getHeight() / 2;
            ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                    .updateViewLayout(this, windowParams);
        }
        return true;
    }
}
