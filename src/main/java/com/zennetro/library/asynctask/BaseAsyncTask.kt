package com.zennetro.library.asynctask

import android.content.Context
import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executors

/**
 * Runs doInBackground off the main thread and hands its result to the callback's onSuccess on the
 * main thread.
 */
abstract class BaseAsyncTask<Result, Progress>(protected val context: Context,
                                               private val asyncCallBack: AsyncCallBack<Result, Progress>?) {

    abstract fun doInBackground(): Result?

    fun executeTask() {
        EXECUTOR.execute {
            // If this throws, the thread ends and the callback is not reached.
            val result = doInBackground()
            // A null result is still delivered. The post puts onSuccess on the main thread, where
            // views may be touched.
            MAIN_HANDLER.post { asyncCallBack?.onSuccess(result) }
        }
    }

    companion object {
        /**
         * A cached pool starts threads as needed, so tasks run side by side, not in submit order.
         */
        private val EXECUTOR = Executors.newCachedThreadPool()
        private val MAIN_HANDLER = Handler(Looper.getMainLooper())
    }
}
