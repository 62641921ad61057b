/*
 * Fixed Chinese messages for app-usage tasks: the user left the task app, the time was reached,
 * the reward failed, and the task is in progress.
 */
package com.drabevia.sdk.mdsdk;

/**
 * 监听任务的提示语
 */
public class CryptoConfig {
  public static String getSwitchedAwayMessage() {
    return "您已离开任务应用，请返回继续体验";
  }

  public static String getTaskCompleteMessage() {
    return "任务体验时长已达到";
  }

  public static String getTaskFailMessage() {
    return "任务奖励领取失败";
  }

  public static String getTaskProgressMessage() {
    return "任务进行中 ";
  }
}
