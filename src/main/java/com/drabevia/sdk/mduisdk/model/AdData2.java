package com.drabevia.sdk.mduisdk.model;

import java.io.Serializable;

/**
 * One task of the task wall as the server sends it (fields named as its JSON keys). The type tells
 * the kind: "download" (download and try an app), "cpl" (a game page), "aso" (search a keyword in an
 * app market) or "wechat" (follow an official account).
 */
public class AdData2 implements Serializable {
    private String id;
    private String type;
    private String name;
    private String title;
    private String description;
    private String iconUrl;
    private String imageUrl;
    private String url;
    private String packageName;
    private String size;
    private String coins;
    private String date;
    private String keyword;
    private int rank;
    /** Seconds the app must be kept in front to finish a market task. */
    private int taskCount;
    /** When the market task was applied for, in epoch seconds. */
    private long startTime;
    /** Seconds an applied market task stays open. */
    private int duration;
    /** 1 applied (running), 2 done. */
    private int status;
    private String marketName;
    private String marketPackage;
    private String marketUrl;
    /** 1 when the user has another market task running. */
    private int marketStatus;
    /** 1 once the app was installed during this task. */
    private int installed;
    private String accountName;
    private String copyText;
    private String exchangeText;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSize() {
        return size;
    }

    public String getCoins() {
        return coins;
    }

    public String getDate() {
        return date;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getRank() {
        return rank;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getMarketPackage() {
        return marketPackage;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public int getMarketStatus() {
        return marketStatus;
    }

    public int getInstalled() {
        return installed;
    }

    public void setInstalled(int installed) {
        this.installed = installed;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getCopyText() {
        return copyText;
    }

    public String getExchangeText() {
        return exchangeText;
    }
}
