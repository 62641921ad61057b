/*
 * Result of an app-experience task: success with the package name, or failure with a message.
 */
package com.drabevia.sdk.mdsdk;

/**
 * 应用体验任务的奖励回调
 */
public interface RewardListener {
  void doTaskSuccess(String packageName);

  void doTaskFail(String message);
}
