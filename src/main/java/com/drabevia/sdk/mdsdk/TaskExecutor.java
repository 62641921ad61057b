package com.drabevia.sdk.mdsdk;

import java.util.concurrent.Executor;

/**
 * 每个任务一个线程: 奖励回调会在自己的线程里 Looper.loop()
 */
public class TaskExecutor implements Executor {
  @Override
  public void execute(Runnable task) {
    new Thread(task, "mdsdk-task").start();
  }
}
