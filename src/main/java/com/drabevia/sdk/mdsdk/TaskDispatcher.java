/*
 * Funnels every background Runnable in the SDK through one static TaskExecutor.
 */
package com.drabevia.sdk.mdsdk;

public class TaskDispatcher {
  private final static TaskExecutor dispatcher = new TaskExecutor();
  public static void execute(Runnable task) {
    dispatcher.execute(task);
  }
}
