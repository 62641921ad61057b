package com.drabevia.sdk.mduisdk.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading, empty and error states of a list, laid over it. Whenever it shows, it comes to the
 * front of its parent, so its retry button can be reached over the list; the retry button turns it
 * back to loading and calls the listener.
 */
public class LoadView extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView textView;
    private final Button retryButton;

    public LoadView(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        box.addView(progressBar);
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#999999"));
        box.addView(textView);
        retryButton = new Button(context);
        retryButton.setText("重新加载");
        box.addView(retryButton);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        show(true, "加载中...", false);
    }

    public void showEmpty() {
        show(false, "暂无任务", false);
    }

    public void showError() {
        show(false, "加载失败，请检查网络", true);
    }

    private void show(boolean loading, String text, boolean canRetry) {
        setVisibility(VISIBLE);
        bringToFront();
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        textView.setText(text);
        retryButton.setVisibility(canRetry ? VISIBLE : GONE);
    }

    public void setOnRetryListener(final View.OnClickListener listener) {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                listener.onClick(v);
            }
        });
    }

    public void setOnReloadListener(View.OnClickListener listener) {
        setOnRetryListener(listener);
    }
}
