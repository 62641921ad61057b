package com.drabevia.sdk.mduisdk;

import com.drabevia.sdk.mduisdk.util.AppUtils;

/** The record of the last finished task, kept until a list screen shows it and puts an empty record in its place. */
public class PendingTaskHolder {
    private static volatile AppUtils pendingTask;

    public static AppUtils get() {
        return pendingTask;
    }

    public static void set(AppUtils task) {
        pendingTask = task;
    }

    public static AppUtils getPendingTask() {
        return get();
    }

    public static void setPendingTask(AppUtils task) {
        set(task);
    }
}
