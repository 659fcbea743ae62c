package com.zennetro.library.firebaselib

import com.zennetro.library.advertisement.utils.Tracer

/**
 * Passes task results on to the caller's callback only while attached, so a detached owner never
 * hears a late result.
 */
open class BaseFirebaseTaskProvider {

    companion object {
        private const val TAG = "FIREBASE_LIB.BaseFirebaseTaskProvider"
    }

    /**
     * Starts detached, so any result delivered before attachProvider() is dropped, not queued.
     */
    private var isAttached = false

    fun attachProvider() {
        isAttached = true
    }

    fun detachProvider() {
        isAttached = false
    }

    protected fun notifyTaskSuccess(callback: FirebaseCallBack<Any>, value: Any) {
        Tracer.debug(TAG, "notifyTaskSuccess: attached : $isAttached")
        // While detached the result is only logged; nothing keeps it for a later attach.
        if (isAttached) {
            callback.onFirebaseSuccess(value)
        }
    }

    protected fun notifyTaskFailed(callback: FirebaseCallBack<Any>, errorCode: Int, errorMessage: String) {
        Tracer.debug(TAG, "notifyTaskFailed: attached : $isAttached    $errorCode    $errorMessage")
        if (isAttached) {
            callback.onFirebaseFailed(errorCode, errorMessage)
        }
    }
}
