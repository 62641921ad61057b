package com.sdk.bdadsdk;

import android.widget.RelativeLayout;

import com.baidu.mobads.CpuAdView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class BDCpuAdViewManager extends SimpleViewManager<BDCpuAdView> {

    @Override
    public String getName() {
        return "BDCpuAdView";
    }
    @Override
    protected BDCpuAdView createViewInstance(ThemedReactContext reactContext) {
        return new BDCpuAdView(reactContext);
    }
    @ReactProp(name = "appSid", defaultInt = 1)
    public void setAppsid(BDCpuAdView view, String appsid) {
        view.appSid = appsid;
        resetView(view);
    }

    @ReactProp(name = "blockId", defaultInt = 1)
    public void setBlockid(BDCpuAdView view, String bid) {
        view.blockId = bid;
        resetView(view);
    }

    /**
     * The CPU ad view is built only once both of this view's appSid and blockId are non-null.
     * Setting either again removes the old view and builds a new one.
     */
    private void resetView(BDCpuAdView view) {
        if (view.appSid != null && view.blockId != null) {
            view.removeAllViews();
            RelativeLayout.LayoutParams cpuLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            cpuLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Uses the current activity of the context this view was created with.
            CpuAdView cpuAdView = new CpuAdView(((ThemedReactContext) view.getContext()).getCurrentActivity(), view.appSid,
                    view.blockId, null);
            view.addView(cpuAdView, cpuLp);
        }
    }
}
