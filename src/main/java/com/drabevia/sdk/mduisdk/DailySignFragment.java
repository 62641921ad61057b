/*
 * Fragment version of the sign-in task list: a FrameLayout with a LoadView under a pull-to-refresh
 * RecyclerView, built once in onCreateView and then reused. The loading flag lets only one
 * requestTaskList call start while it is set. loadSignData is reached from onCreateView, the
 * refresh and reload listeners, and onResume. onResume acts only when setUserVisibleHint last
 * reported the fragment as visible; it then reloads and, if PendingTaskHolder holds a finished
 * task, signs it through SignPresenter.
 */
package com.drabevia.sdk.mduisdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drabevia.sdk.mduisdk.customview.LoadView;
import com.drabevia.sdk.mduisdk.util.AppUtils;

public class DailySignFragment extends Fragment {
    //下拉刷新
    SwipeRefreshLayout refreshLayout;
    private ViewGroup container;
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    DailySignAdapter adapter;
    Activity activity;
    private SignPresenter presenter;
    LoadView loadView;
    /**
     * Set only by setUserVisibleHint and false at first, so a fragment that never gets a hint does
     * nothing in onResume.
     */
    private boolean visible;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new DailySignRefreshListener(this);
    /**
     * Set to true by loadSignData; while it stays true, further calls from refresh, reload or
     * resume send no request.
     */
    boolean loading = false;

    final void loadSignData() {
        if (loading) {
            return;
        }
        loading = true;
        AdManager.getInstance(activity).requestTaskList(activity, new DailySignAdCallback(this),
                2, 1, 30);
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Every view is built from this stored Activity, so the cast must succeed and onAttach
        // must come before onCreateView.
        this.activity = (Activity) c;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Building only when container is null keeps one adapter and list for the fragment's
        // lifetime. Later calls instead detach the container from its old parent, because a View
        // can have only one parent.
        if (this.container == null) {
            this.container = new FrameLayout(activity);
            loadView = new LoadView(activity);
            this.container.addView(loadView);
            LinearLayout ll = new LinearLayout(activity);
            this.container.addView(ll);
            ll.setOrientation(LinearLayout.VERTICAL);
            recyclerView = new RecyclerView(activity);
            refreshLayout = new SwipeRefreshLayout(activity);
            ll.addView(refreshLayout);
            // 设置布局管理器
            LinearLayoutManager llm = new LinearLayoutManager(activity);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            adapter = new DailySignAdapter(activity, null, true, handler);
            recyclerView.setAdapter(adapter);
            // The RecyclerView becomes the SwipeRefreshLayout's only child, which is the view the
            // refresh gesture tracks.
            refreshLayout.addView(recyclerView);
            //显示加载页
            loadView.showLoading();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasWritePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 50);
                }
            }
            // Created before the first load and used only in onResume to sign a finished pending
            // task.
            presenter = new SignPresenter(activity, null, null, null);
            refreshLayout.setOnRefreshListener(this.refreshListener);
            loadView.setOnReloadListener(new DailySignFragmentLoadListener(this));
            loadSignData();
        } else {
            ViewGroup parent = (ViewGroup) this.container.getParent();
            if (parent != null) {
                parent.removeView(this.container);
            }
        }
        return this.container;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils pendingTask = PendingTaskHolder.getPendingTask();
        // Visibility gates both the reload and the signing step, so a fragment that is not visible
        // makes no request when it resumes.
        if (visible) {
            loadSignData();
            if (pendingTask != null && pendingTask.isTaskFinished()) {
                if (adapter != null) {
                    adapter.clear();
                }
                // The holder gets a fresh instance before sign runs, and the finished task's id
                // comes from the local read above.
                PendingTaskHolder.setPendingTask(new AppUtils());
                presenter.sign(pendingTask.getTaskId());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
        Log.v("fargment", this.visible ? "visible" : "invisible");
    }
}
