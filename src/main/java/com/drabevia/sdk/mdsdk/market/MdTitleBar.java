/*
 * Inflates the title-bar layout into this LinearLayout and wires its back button to finish the
 * hosting screen. It can only be placed in an Activity, because the back click casts the view's
 * context to Activity.
 */
package com.drabevia.sdk.mdsdk.market;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevia.sdk.mdsdk.utils.ResourceUtils;

/**
 * 标题栏: 返回和标题
 */
public class MdTitleBar extends LinearLayout {
  private final TextView titleView;

  public MdTitleBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Passing this as the root attaches the inflated views directly as children of the bar, so no
    // extra wrapper is kept.
    LayoutInflater.from(context).inflate(ResourceUtils.getIdentifier(context, "layout", "mdsdk_title_bar"), this);
    titleView = findViewById(ResourceUtils.getIdentifier(context, "id", "mdsdk_title_text"));
    // A context that is not an Activity, such as a wrapped themed context, throws
    // ClassCastException on the first back click, not at inflation.
    findViewById(ResourceUtils.getIdentifier(context, "id", "mdsdk_title_back")).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((Activity) getContext()).finish();
      }
    });
  }

  public void setTitleText(String text) {
    titleView.setText(text);
  }
}
