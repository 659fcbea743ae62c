/*
 * Starts one-off Firebase fetches for the ad and version configs and passes each outcome to a
 * caller's callback. Each fetch builds a task with an inner callback and runs it with executeTask.
 * The result goes back through the base class's notifyTaskSuccess or notifyTaskFailed, so the
 * caller hears only through those helpers. A null payload becomes a failure with code -2.
 */
package com.zennetro.library.advertisement.task

import android.content.Context

import com.zennetro.library.advertisement.dto.DTOAdConfig
import com.zennetro.library.advertisement.dto.DTOVersionConfig
import com.zennetro.library.firebaselib.BaseFirebaseTaskProvider
import com.zennetro.library.firebaselib.FirebaseCallBack

class AsyncTaskProvider : BaseFirebaseTaskProvider() {

    fun fetchAdConfig(context: Context, asyncCallBack: FirebaseCallBack<DTOAdConfig>) {
        FirebaseFetchAdConfigTask(context, object : FirebaseCallBack<DTOAdConfig> {
            override fun onFirebaseSuccess(dto: DTOAdConfig?) {
                if (dto != null) {
                    // The unchecked cast to FirebaseCallBack<Any> lets the typed callback pass
                    // through the base helpers' Any signature.
                    notifyTaskSuccess(asyncCallBack as FirebaseCallBack<Any>, dto)
                } else {
                    notifyTaskFailed(asyncCallBack as FirebaseCallBack<Any>, -2, "Nothing received from the server")
                }
            }

            override fun onFirebaseFailed(errorCode: Int, errorMessage: String) {
                notifyTaskFailed(asyncCallBack as FirebaseCallBack<Any>, errorCode, errorMessage)
            }

        }).executeTask()
    }

    /**
     * Same flow as fetchAdConfig, but it reads the version node into a DTOVersionConfig.
     */
    fun fetchVersionConfig(context: Context, asyncCallBack: FirebaseCallBack<DTOVersionConfig>) {
        FirebaseFetchVersionConfigTask(context, object : FirebaseCallBack<DTOVersionConfig> {
            override fun onFirebaseSuccess(dto: DTOVersionConfig?) {
                if (dto != null) {
                    notifyTaskSuccess(asyncCallBack as FirebaseCallBack<Any>, dto)
                } else {
                    notifyTaskFailed(asyncCallBack as FirebaseCallBack<Any>, -2, "Nothing received from the server")
                }
            }

            override fun onFirebaseFailed(errorCode: Int, errorMessage: String) {
                notifyTaskFailed(asyncCallBack as FirebaseCallBack<Any>, errorCode, errorMessage)
            }

        }).executeTask()
    }
}
