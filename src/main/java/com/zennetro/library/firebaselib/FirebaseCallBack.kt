package com.zennetro.library.firebaselib

/**
 * Result of one Firebase read: the parsed value, or the database error's code and message.
 */
interface FirebaseCallBack<T> {
    /**
     * The value may be null even on success.
     */
    fun onFirebaseSuccess(t: T?)
    fun onFirebaseFailed(errorCode: Int, errorMessage: String)
}
