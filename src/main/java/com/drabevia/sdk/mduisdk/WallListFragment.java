/*
 * Shows a paged, pull-to-refresh task list inside a fragment, building its whole view tree in code
 * instead of from a layout. onCreateView builds the tree once, caches it in rootView and starts
 * the first page load. Later calls only detach the cached view from its old parent and return it.
 * loadData is guarded by the loading flag and keeps the page counter, and each request gets a
 * callback holding this fragment and the loadMore flag. onResume applies a pending item from
 * PendingTaskHolder only while the visibility hint is true, then stores an empty holder so the
 * item is applied once.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drabevia.sdk.mduisdk.customview.LoadView;
import com.drabevia.sdk.mduisdk.util.AppUtils;

public class WallListFragment extends Fragment{
    /** RecyclerView **/
    private RecyclerView recyclerView;
    /** 刷新控件 **/
    SwipeRefreshLayout refreshLayout;
    /** 加载和错误控件 **/
    LoadView loadView;

    /** 数据 **/
    DailySignAdapter adapter;
    /**
     * Built with three null arguments in onCreateView; onResume calls loadAd on it for pending
     * items whose type is not "aso".
     */
    private SignPresenter presenter;
    /** 是否正在加载 **/
    boolean loading;
    /**
     * Non-null after the first onCreateView, so the view tree and the first load are created only
     * once per fragment instance.
     */
    private ViewGroup rootView;
    /**
     * Set in onAttach by casting the context, so the host must be an Activity or a
     * ClassCastException is thrown; it is the context for every view and every AdManager call.
     */
    Activity activity;
    /** 显示类型 **/
    int displayType;
    /** 页数 **/
    int page = 1;
    /** 单页数据量 **/
    int pageSize = 30;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new WallRefreshListener(this);

    /**
     * loadMore advances page by one (page 1 becomes 2); otherwise page resets to 1, and pageSize
     * stays 30. Nothing in this class sets loading back to false, so until it is reset every later
     * call returns without a request.
     */
    final void loadData(final boolean loadMore) {
        if (loading) {
            return;
        }
        loading = true;
        if (loadMore) {
            page++;
        } else {
            page = 1;
        }
        // The callback receives loadMore as well as this fragment; the literal 1 is passed
        // alongside page and pageSize.
        AdManager.getInstance(activity).requestTaskList(activity, new WallLoadCallback(this, loadMore), 1, page, pageSize);
    }

    void requestExtraData() {
        AdManager.getInstance(activity).requestAppMarketList(activity, new ExtraDataCallback(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity)context;
    }

    private boolean userVisible;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = new FrameLayout(activity);
            // Read only when the view is first built; later view recreations keep the stored
            // value.
            displayType = AdManager.getInstance(activity).getAppAsoDisplayType();

            loadView = new LoadView(activity);
            loadView.showLoading();
            LinearLayout linearLayout = new LinearLayout(activity);
            rootView.addView(linearLayout);
            // Added after linearLayout, so inside the FrameLayout the LoadView sits on top of the
            // list.
            rootView.addView(loadView);

            linearLayout.setOrientation(LinearLayout.VERTICAL);

            //RecyclerView
            refreshLayout = new SwipeRefreshLayout(activity);
            recyclerView = new RecyclerView(activity);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            refreshLayout.addView(recyclerView);
            linearLayout.addView(refreshLayout);
            //读写权限
            //Android 6.0 需要弹出权限请求
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Checked only on API 23+, where storage permission is granted at runtime. The
                // request does not block, and its result goes to the host activity with request
                // code 49.
                int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            49
                    );
                }
            }



            presenter = new SignPresenter(activity, null, null, null);
            refreshLayout.setOnRefreshListener(refreshListener);
            adapter = new DailySignAdapter(activity, null, new Handler());
            loadView.setOnRetryListener(new LoadRetryListener(this));
            // set adapter
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new WallScrollListener(this));

            // First load, which sets page to 1 whatever its previous value was.
            loadData(false);
        } else {
            // A view that still has a parent would make the framework's addView throw
            // IllegalStateException, so the cached view is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();

        AppUtils pendingTask = PendingTaskHolder.get();
        // Returns early when there is no pending item, it is invalid, the view was never built
        // (adapter still null), or the fragment is not marked visible.
        if (pendingTask == null || !pendingTask.isTaskFinished() || adapter == null || !userVisible) {
            return;
        }

        adapter.setData(pendingTask.getData());
        adapter.refresh();
        if (adapter.isEmpty()) {
            loadView.showEmpty();
        }
        // An empty holder replaces the consumed one, so the next resume does not apply the same
        // item again.
        PendingTaskHolder.set(new AppUtils());
        // Comparing from the literal keeps a null type from throwing; a null type or any type
        // other than "aso" triggers loadAd.
        if (!"aso".equals(pendingTask.getType())) {
            presenter.loadAd(pendingTask.getTaskId());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onResume checks only this flag, so a fragment resumed while hidden leaves the pending
        // item in place for a later resume.
        userVisible = isVisibleToUser;
    }

}
