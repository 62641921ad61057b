/*
 * A draggable overlay view that shows a search tip and an app logo. The owner must add it to
 * WindowManager and then pass in the same LayoutParams with setParams and mark it shown with
 * setIsShowing(true); moves are applied to those params. setData can be called again at any time
 * to replace the tip and logo.
 */
package com.drabevia.sdk.mdsdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabevia.sdk.mdsdk.common.AdData;
import com.drabevia.sdk.mdsdk.utils.ResourceUtils;

/**
 * 悬浮在应用市场上的搜索提示 (图标和说明), 可拖动
 */
public class FloatView extends LinearLayout {
  private WindowManager.LayoutParams params;
  private boolean showing;
  private float lastX, lastY;

  public FloatView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(ResourceUtils.getIdentifier(context, "layout", "mdsdk_float_view"), this);
  }

  public void setParams(WindowManager.LayoutParams params) {
    this.params = params;
  }

  public void setIsShowing(boolean showing) {
    this.showing = showing;
  }

  public void setData(AdData adData, String searchTip) {
    ((TextView) findViewById(ResourceUtils.getIdentifier(getContext(), "id", "mdsdk_float_tip"))).setText(searchTip);
    // The application context is used for Glide, so the load is not tied to any activity's
    // lifecycle and continues while the overlay is on screen.
    Glide.with(getContext().getApplicationContext()).load(adData.getLogo())
        .into((ImageView) findViewById(ResourceUtils.getIdentifier(getContext(), "id", "mdsdk_float_logo")));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Moves are applied only while showing is true, since updateViewLayout needs the view to be
    // attached; params must be set before that flag.
    if (event.getAction() == MotionEvent.ACTION_MOVE && showing) {
      // The shift is the finger's raw screen movement since the last event; for example lastX 100
      // and rawX 130 move the window 30 pixels right.
      params.x += (int) (event.getRawX() - lastX);
      params.y += (int) (event.getRawY() - lastY);
      ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
    }
    // The last position is recorded on every event, including ACTION_DOWN, so the first move is
    // measured from where the finger touched down rather than from a stale point.
    lastX = event.getRawX();
    lastY = event.getRawY();
    // Returning true consumes the DOWN event, which is needed for the view to receive the MOVE
    // events that follow.
    return true;
  }
}
