/*
 * Runs named tasks on one shared cached thread pool and logs each task's name before running it.
 */
package com.cmcm.cmgame.util

import android.util.Log
import java.util.concurrent.Executors

/**
 * 在后台线程执行任务（网络请求等）
 */
object TaskRunner {
    /**
     * A cached pool reuses idle threads and creates new ones when all are busy.
     */
    private val executor = Executors.newCachedThreadPool()

    interface Task : Runnable {
        fun getTaskName(): String
    }

    @JvmStatic
    fun execute(task: Task) {
        executor.execute {
            Log.d("gamesdk_task", "run " + task.getTaskName())
            task.run()
        }
    }
}
