/*
 * Shows a scrollable, pull-to-refresh market list fetched through AdManager, with a LoadView
 * placeholder behind it. onAttach stores the host Activity, onCreateView builds the view tree once
 * and then reuses it, and onResume calls loadAd. The refresh, scroll and reload listeners created
 * here get this fragment and can reach its package-visible fields. The loading flag is shared by
 * all these entry points.
 */
package com.drabevia.sdk.mduisdk;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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

public class AppMarketFragment extends Fragment {
    private Activity activity;
    private LinearLayout container;
    private RecyclerView recyclerView;
    LoadView loadView;
    AppMarketAdapter adapter;
    /**
     * Read and set by loadAd; while it is true, further loadAd calls from resume, refresh or
     * scrolling send no request.
     */
    boolean loading;
    SwipeRefreshLayout refreshLayout;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new AppMarketRefreshListener(this);

    final void loadAd() {
        if (loading) {
            return;
        }
        loading = true;
        AdManager.getInstance(activity).requestAppMarketList(activity, new AppMarketLoadCallback(this));
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // The cast throws ClassCastException if the host context is not an Activity, and every
        // view below is built with this stored Activity, so onAttach must run before onCreateView.
        this.activity = (Activity) c;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tree is built only on the first call and kept in this.container, so the list and
        // adapter survive the fragment's view being destroyed and recreated.
        if (this.container == null) {
            this.container = new LinearLayout(activity);
            Bundle args = getArguments();
            int status = -1;
            if (args != null) {
                status = args.getInt("status", -1);
            }
            // The LoadView is added first and the SwipeRefreshLayout second, so the FrameLayout
            // draws the list above the loading placeholder.
            FrameLayout frameLayout = new FrameLayout(activity);
            loadView = new LoadView(activity);
            loadView.showLoading();
            frameLayout.addView(loadView);
            this.container.setOrientation(LinearLayout.VERTICAL);
            this.container.addView(frameLayout);
            refreshLayout = new SwipeRefreshLayout(activity);
            recyclerView = new RecyclerView(activity);
            LinearLayoutManager llm = new LinearLayoutManager(activity);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            refreshLayout.addView(recyclerView);
            frameLayout.addView(refreshLayout);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasWritePermission = ContextCompat.checkSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE);
                if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 49);
                }
            }
            recyclerView.addOnScrollListener(new AppMarketScrollListener(this));
            refreshLayout.setOnRefreshListener(this.refreshListener);
            adapter = new AppMarketAdapter(activity, null);
            loadView.setOnReloadListener(new AppMarketLoadListener(this));
            recyclerView.setAdapter(adapter);
        } else {
            // A View may have only one parent, so the reused container is detached from its
            // previous parent before being returned; otherwise the framework's addView would throw
            // IllegalStateException.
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
        // Runs on every resume, so returning to the fragment asks for the list again unless a
        // request is still marked as loading.
        loadAd();
    }

}
