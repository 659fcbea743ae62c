package com.zennetro.library.asynctask

/**
 * Forwards task results to the caller's callback only while the provider is attached, so a
 * detached screen hears nothing.
 */
open class BaseAsyncTaskProvider {

    /**
     * Starts detached, so nothing is forwarded until attachProvider runs.
     */
    private var isAttached = false

    fun attachProvider() {
        isAttached = true
    }

    fun detachProvider() {
        isAttached = false
    }

    protected fun notifyTaskResponse(asyncCallBack: AsyncCallBack<Any, Any>?, response: Any?) {
        // A result arriving while detached is dropped, not kept for a later attach.
        if (isAttached) {
            asyncCallBack?.onSuccess(response)
        }
    }

    protected fun notifyTaskProgress(asyncCallBack: AsyncCallBack<Any, Any>?, progress: Any) {
        if (isAttached) {
            asyncCallBack?.onProgress(progress)
        }
    }
}
