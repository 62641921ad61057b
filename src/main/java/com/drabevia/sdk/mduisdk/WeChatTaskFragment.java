package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drabevia.sdk.mduisdk.customview.LoadView;
import com.drabevia.sdk.mduisdk.model.AdData2;

import java.util.List;

/**
 * The WeChat tasks as a page of the task hubs, as WeChatTaskActivity shows them: loaded again on
 * each resume (one load at a time), pull to refresh, retry from the LoadView.
 */
public class WeChatTaskFragment extends Fragment
        implements ListCallback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ViewGroup rootView;
    private SwipeRefreshLayout refreshLayout;
    private LoadView loadView;
    private WeChatTaskAdapter adapter;
    private boolean loading;

    void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        AdManager.getInstance(getActivity()).loadWeChatTasks(getActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            Activity activity = getActivity();
            rootView = new FrameLayout(activity);
            refreshLayout = new SwipeRefreshLayout(activity);
            RecyclerView recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            adapter = new WeChatTaskAdapter(activity, null);
            recyclerView.setAdapter(adapter);
            refreshLayout.addView(recyclerView);
            refreshLayout.setOnRefreshListener(this);
            rootView.addView(refreshLayout);
            loadView = new LoadView(activity);
            loadView.showLoading();
            loadView.setOnRetryListener(this);
            rootView.addView(loadView);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        loadData();
    }

    @Override
    public void onSuccess(List<AdData2> list) {
        loading = false;
        ListCallback.show(adapter, loadView, refreshLayout, list, false);
    }

    @Override
    public void onFailure(String msg) {
        loading = false;
        ListCallback.show(adapter, loadView, refreshLayout, null, false);
    }
}
