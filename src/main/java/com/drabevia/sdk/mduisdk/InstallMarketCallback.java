/*
 * Confirming starts the download of the task's market app through AdManager, tagged "market" with
 * the task id and the market package; cancelling does nothing.
 */
package com.drabevia.sdk.mduisdk;

import android.widget.Toast;

import com.drabevia.sdk.mduisdk.model.AdData2;

/** Downloads the market app the task needs; CompleteReceiver installs it. */
public class InstallMarketCallback implements DialogListener {
    private final MarketDetailActivity activity;

    public InstallMarketCallback(MarketDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        AdData2 adData = activity.adData;
        // downloadReady makes CopyKeywordClickListener show a toast on a later tap instead of
        // offering the download again.
        activity.downloadReady = true;
        Toast.makeText(activity, "正在下载" + adData.getMarketName(), Toast.LENGTH_LONG).show();
        AdManager.getInstance(activity).download(activity, adData.getMarketUrl(), adData.getMarketName(),
                adData.getId(), "market", adData.getMarketPackage());
    }

    @Override
    public void onCancel() {
    }
}
