/*
 * Activity that shows a pull-to-refresh list of WeChat tasks, built entirely in code: a title bar
 * above a FrameLayout that stacks the RecyclerView under a LoadView. Loading happens in onResume
 * rather than onCreate, so the list is requested again each time the screen returns to the front.
 * The loading flag drops calls made while a request is in flight. The refresh, scroll and retry
 * listener objects each receive this activity.
 */
package com.drabevia.sdk.mduisdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drabevia.sdk.mduisdk.customview.LoadView;
import com.drabevia.sdk.mduisdk.customview.TitleBar;

public class WeChatTaskActivity extends Activity{
    /** RecyclerView **/
    private RecyclerView recyclerView;
    /** 刷新控件 **/
    SwipeRefreshLayout refreshLayout;
    /** 加载和错误控件 **/
    LoadView loadView;


    /** 数据 **/
    WeChatTaskAdapter adapter;
    /** 是否正在加载 **/
    boolean loading;
    /**
     * Created during field initialization with this activity, and attached to refreshLayout only
     * in onCreate.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new TaskRefreshListener(this);

    /**
     * This class never resets loading to false, so once it is set, every later call returns
     * without a request, including the one from each onResume.
     */
    final void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        AdManager.getInstance(this).loadWeChatTasks(this, new TaskLoadCallback(this));
    }	
	
    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        FrameLayout frameLayout = new FrameLayout(this);
        setContentView(linearLayout);

        loadView = new LoadView(this);
        loadView.showLoading();

        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("云帆微信任务");
        linearLayout.addView(titleBar);

        linearLayout.addView(frameLayout);

        //RecyclerView
        refreshLayout = new SwipeRefreshLayout(this);

        recyclerView = new RecyclerView(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.addView(recyclerView);
        frameLayout.addView(refreshLayout);
        // Added after refreshLayout, so within the FrameLayout the LoadView is drawn on top of the
        // list.
        frameLayout.addView(loadView);

        //Android 6.0 需要弹出权限请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        49
                );
            }
        }


        recyclerView.addOnScrollListener(new TaskScrollListener(this));
        refreshLayout.setOnRefreshListener(refreshListener);
        // The adapter starts with null data. onCreate finishes before onResume, so the adapter and
        // listeners exist before the first loadData.
        adapter = new WeChatTaskAdapter(this, null);
        loadView.setOnRetryListener(new TaskRetryListener(this));
        // set adapter
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }


}
