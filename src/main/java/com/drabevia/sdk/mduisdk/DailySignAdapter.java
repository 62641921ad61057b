package com.drabevia.sdk.mduisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.drabevia.sdk.mduisdk.customview.AppItemView;
import com.drabevia.sdk.mduisdk.model.AdData2;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a task list: name, description (a sign task's date in a sign list) and reward. A
 * click opens the task by its kind: a market task in MarketDetailActivity, a WeChat task in
 * WeChatTaskDetailActivity, a game page in CplWebViewActivity, any other in WallListDetailActivity
 * (marked as a sign task in a sign list). The lists pass a Handler that the rows do not need.
 */
public class DailySignAdapter extends RecyclerView.Adapter<DailySignAdapter.Holder> {
    private final Context context;
    private final List<AdData2> data = new ArrayList<>();
    private final boolean sign;

    static class Holder extends RecyclerView.ViewHolder {
        final AppItemView row;

        Holder(AppItemView row) {
            super(row);
            this.row = row;
        }
    }

    public DailySignAdapter(Context context, List<AdData2> data, boolean sign, Handler handler) {
        this.context = context;
        this.sign = sign;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public DailySignAdapter(Context context, List<AdData2> data, Handler handler) {
        this(context, data, false, handler);
    }

    public void setData(List<AdData2> list) {
        data.clear();
        data.addAll(list);
    }

    /** Adds tasks at a position: a next page at the end, market tasks on top or at the end. */
    public void addData(int position, List<AdData2> list) {
        data.addAll(position, list);
    }

    public void clear() {
        data.clear();
        refresh();
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppItemView row = new AppItemView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AdData2 item = data.get(position);
        holder.row.setName(item.getName());
        holder.row.setSubtitle(sign ? item.getDate() : item.getDescription());
        holder.row.setRightText(item.getStatus() == 2 ? "已完成" : "+" + item.getCoins());
        Glide.with(context).load(item.getIconUrl()).into(holder.row.getIconView());
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(intentFor(item));
            }
        });
    }

    private Intent intentFor(AdData2 item) {
        if ("aso".equals(item.getType())) {
            return new Intent(context, MarketDetailActivity.class).putExtra("data", item);
        } else if ("wechat".equals(item.getType())) {
            return new Intent(context, WeChatTaskDetailActivity.class).putExtra("data", item);
        } else if ("cpl".equals(item.getType())) {
            return new Intent(context, CplWebViewActivity.class).putExtra("url", item.getUrl());
        }
        return new Intent(context, WallListDetailActivity.class).putExtra("adData", item).putExtra("sign", sign);
    }
}
