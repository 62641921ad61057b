/*
 * Executor that starts a new thread named mdsdk-task for each runnable submitted.
 */
package com.drabevia.sdk.mdsdk;

import java.util.concurrent.Executor;

/**
 * 每个任务一个线程
 */
public class TaskExecutor implements Executor {
  @Override
  public void execute(Runnable task) {
    new Thread(task, "mdsdk-task").start();
  }
}
