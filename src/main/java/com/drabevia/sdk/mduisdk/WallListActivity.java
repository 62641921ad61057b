/*
 * Shows a paged, pull-to-refresh list of daily tasks built entirely in code, with a LoadView
 * stacked above the list. loadPage asks AdManager for one page through an AdListCallback. onResume
 * takes a finished result left in PendingTaskHolder, puts it into the adapter and shows its
 * message.
 */
package com.drabevia.sdk.mduisdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drabevia.sdk.mduisdk.customview.LoadView;
import com.drabevia.sdk.mduisdk.customview.TitleBar;
import com.drabevia.sdk.mduisdk.util.AppUtils;

public class WallListActivity extends Activity {
    private RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    int page = 1;
    int pageSize = 30;
    /**
     * While true, further loadPage calls are dropped; this class only ever sets it.
     */
    boolean loading;
    DailySignAdapter adapter;
    LoadView loadView;
    private SignPresenter presenter;

    final void loadPage(boolean loadMore) {
        if (loading) {
            return;
        }
        loading = true;
        if (loadMore) {
            // Load-more moves on from the current page, for example from 1 to 2; a refresh or
            // retry starts again at page 1.
            page++;
        } else {
            page = 1;
        }
        AdManager.getInstance(this).requestTaskList(this, new AdListCallback(this, loadMore), 1, page, pageSize);

    }


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadPage(false);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
        loadView = new LoadView(this);
        loadView.showLoading();
        LinearLayout linearLayout = new LinearLayout(this);
        frameLayout.addView(linearLayout);
        // Added after the list column, so it is drawn on top of it.
        frameLayout.addView(loadView);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("日常任务");
        linearLayout.addView(titleBar);
        refreshLayout = new SwipeRefreshLayout(this);
        recyclerView = new RecyclerView(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        refreshLayout.addView(recyclerView);
        linearLayout.addView(refreshLayout);

        //6.0动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, write storage permission is requested when not yet granted; this
            // class does not handle the result.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 49);
            }
        }
        presenter = new SignPresenter(this, null, null, null);
        refreshLayout.setOnRefreshListener(refreshListener);
        adapter = new DailySignAdapter(this, null, new Handler());
        loadView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(false);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreListener() {
            @Override
            void onBottom() {
                loadPage(true);
            }
        });
        // The first page is requested as soon as the views exist.
        loadPage(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils pendingTask = PendingTaskHolder.get();
        // A result is used only once it is completed. Putting a fresh AppUtils into the holder
        // keeps the same result from being shown again on the next resume.
        if (pendingTask != null && pendingTask.isTaskFinished() && adapter != null) {
            adapter.setData(pendingTask.getData());
            adapter.refresh();
            PendingTaskHolder.set(new AppUtils());
            presenter.show(pendingTask.getMessage());
        }
    }
}
