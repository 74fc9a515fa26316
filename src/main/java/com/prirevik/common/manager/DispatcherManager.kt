/*
 * Runs tasks on the main thread through one shared Handler. A delay of 0 still queues the task for
 * a later turn of the main looper, so it never runs inline.
 */
package com.prirevik.common.manager

import android.os.Handler
import android.os.Looper

class DispatcherManager private constructor() {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun postToMainThread(task: Runnable, delayMillis: Long = 0L) {
        mainHandler.postDelayed(task, delayMillis)
    }

    companion object {
        private val instance = DispatcherManager()

        @JvmStatic
        fun get(): DispatcherManager = instance
    }
}
