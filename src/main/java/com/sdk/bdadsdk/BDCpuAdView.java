package com.sdk.bdadsdk;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Container for the Baidu content feed view that BDCpuAdViewManager builds once appSid and blockId
 * are both set.
 */
public class BDCpuAdView extends RelativeLayout {
    String appSid = null;
    String blockId = null;

    public BDCpuAdView(Context context) {
        super(context);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Posted so it runs after the current pass. React Native does not lay out children the
        // native SDK adds later.
        post(measureAndLayout);
    }

    // Re-measures and lays out the view after a layout request so that native children size correctly
    private final Runnable measureAndLayout = () -> {
        measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };
}
