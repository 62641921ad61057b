/*
 * Mutable holder of the one app task being timed; AdManager.openOrDownLoadApps fills it and hands
 * it to RuntimeState. Every field is volatile, so a value set on one thread is visible on others.
 * A read followed by a write, such as adding to progress, is still not atomic.
 */
package com.drabevia.sdk.mdsdk;

/**
 * 当前计时的应用任务: subtitle 为任务应用的包名, startTime 为需要体验的秒数, progress 为已体验的秒数,
 * finished 表示首次进入应用的上报还未发出, label 为来源, retryCount 为签到标记
 */
public class DownloadInfo {
  private volatile String title;
  /**
   * Starts as an empty string rather than null, so it can be compared before setSubtitle runs.
   */
  private volatile String subtitle = "";
  private volatile String packageName;
  private volatile String label;
  private volatile int retryCount;
  private volatile int startTime;
  private volatile double progress;
  private volatile boolean finished;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public int getRetryCount() {
    return retryCount;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public int getStartTime() {
    return startTime;
  }

  public void setStartTime(int startTime) {
    this.startTime = startTime;
  }

  public double getProgress() {
    return progress;
  }

  public void setProgress(double progress) {
    this.progress = progress;
  }

  public boolean isFinished() {
    return finished;
  }

  public void setFinished(boolean finished) {
    this.finished = finished;
  }
}
