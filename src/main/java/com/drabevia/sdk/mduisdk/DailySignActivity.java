/*
 * Shows the sign-in task list full screen: a LoadView behind a title bar and a RecyclerView whose
 * DailySignAdapter is served by the callback passed to AdManager.requestTaskList. onCreate builds
 * the layout and starts the first load, and the LoadView's reload listener can start it again.
 * onResume checks PendingTaskHolder for a finished task, reloads the list and signs that task
 * through SignPresenter. The Handler shared with the adapter is cleared in onDestroy.
 */
package com.drabevia.sdk.mduisdk;

import android.Manifest.permission;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drabevia.sdk.mduisdk.customview.LoadView;
import com.drabevia.sdk.mduisdk.customview.TitleBar;
import com.drabevia.sdk.mduisdk.util.AppUtils;

public class DailySignActivity extends Activity {
    private SignPresenter presenter;
    private RecyclerView recyclerView;
    DailySignAdapter adapter;
    /**
     * Passed to the adapter; onDestroy removes all its queued callbacks and messages and sets it
     * to null, so nothing posted to it runs after the activity is gone.
     */
    private Handler handler = new Handler();
    LoadView loadView;
    final void loadSignData() {
        AdManager.getInstance(DailySignActivity.this).requestTaskList(DailySignActivity.this, new DailySignActivityCallback(this), 2, 1, 30);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        loadView = new LoadView(this);
        container.addView(loadView);
        setContentView(container);
        // Added after the LoadView, so the title bar and list are drawn above the loading
        // placeholder in the FrameLayout.
        LinearLayout ll = new LinearLayout(this);
        container.addView(ll);
        ll.setOrientation(LinearLayout.VERTICAL);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("签到任务");
        ll.addView(titleBar);
        recyclerView = new RecyclerView(this);
        ll.addView(recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new DailySignAdapter(this, null, true, handler);
        recyclerView.setAdapter(adapter);
        loadView.showLoading();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWritePermission = ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE);
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 50);
            }
        }
        presenter = new SignPresenter(this, null, null, null);
        loadView.setOnReloadListener(new DailySignLoadListener(this));
        loadSignData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The task is held in a local before the holder is replaced, so its id is still available
        // to sign after the reset, and the next resume reads the new instance instead.
        AppUtils pendingTask = PendingTaskHolder.getPendingTask();
        if (pendingTask != null && pendingTask.isTaskFinished()) {
            if (adapter != null) {
                adapter.clear();
            }
            loadSignData();
            PendingTaskHolder.setPendingTask(new AppUtils());
            presenter.sign(pendingTask.getTaskId());
        }
    }
}
