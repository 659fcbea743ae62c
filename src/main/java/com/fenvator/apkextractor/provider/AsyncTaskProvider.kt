/*
 * Wraps each background job in a method that builds the matching task, hooks an anonymous
 * AsyncCallBack onto it and starts it with executeTask. Results and progress from the task are
 * relayed to the caller's callback through notifyTaskResponse and notifyTaskProgress, which come
 * from BaseAsyncTaskProvider. No method returns a value or keeps state beyond the task it starts,
 * so callers learn outcomes only through their callback.
 */
package com.fenvator.apkextractor.provider

import android.content.Context
import com.fenvator.apkextractor.asyntasks.DeleteApkTask
import com.fenvator.apkextractor.asyntasks.ExtractApkTask
import com.fenvator.apkextractor.asyntasks.FetchArchiveAppTask
import com.fenvator.apkextractor.asyntasks.FetchInstallAppTask
import com.fenvator.apkextractor.asyntasks.FetchSingleAppTask
import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.utils.Tracer
import com.zennetro.library.asynctask.AsyncCallBack
import com.zennetro.library.asynctask.BaseAsyncTaskProvider

class AsyncTaskProvider : BaseAsyncTaskProvider() {


    companion object {
        /**
         * Log tag for the Tracer.debug call at the start of each method.
         */
        private const val TAG = "TheMkrWorld.ApkExtractor.AsyncTaskProvider"
    }

    /**
     * Extracts APKs for the given apps; the caller's callback receives the list of strings that
     * ExtractApkTask produces.
     */
    fun extractApk(context: Context, appDataArrayList: ArrayList<AppData>, asyncCallBack: AsyncCallBack<ArrayList<String>, Any>) {

        Tracer.debug(TAG, "extractApk: ")

        val asyncTask = ExtractApkTask(context, appDataArrayList, object : AsyncCallBack<ArrayList<String>, Any>() {

            override fun onSuccess(responseObject: ArrayList<String>?) {
                // The caller's callback is cast to AsyncCallBack<Any, Any> so one notify method
                // serves every result type; generics are erased at runtime, so this unchecked cast
                // does not fail here. The !! throws NullPointerException if the task reports a
                // null list, and the caller is then not notified.
                notifyTaskResponse(asyncCallBack as AsyncCallBack<Any, Any>, responseObject!!)
            }

            override fun onProgress(progressObject: Any?) {
                // Progress is relayed the same way: a null progress value throws instead of being
                // passed on.
                notifyTaskProgress(asyncCallBack as AsyncCallBack<Any, Any>, progressObject!!)
            }
        })

        asyncTask.executeTask()
    }


    /**
     * Runs FetchInstallAppTask and relays the ArrayList<AppData> it produces.
     */
    fun fetchInstallAppList(context: Context, asyncCallBack: AsyncCallBack<ArrayList<AppData>, Any>) {

        Tracer.debug(TAG, "fetchInstallApp: ")

        val asyncTask = FetchInstallAppTask(context, object : AsyncCallBack<ArrayList<AppData>, Any>() {

            override fun onSuccess(responseObject: ArrayList<AppData>?) {
                notifyTaskResponse(asyncCallBack as AsyncCallBack<Any, Any>, responseObject!!)
            }

            override fun onProgress(progressObject: Any?) {
                notifyTaskProgress(asyncCallBack as AsyncCallBack<Any, Any>, progressObject!!)
            }
        })

        asyncTask.executeTask()
    }


    /**
     * Looks up a single app by package name; the caller gets one AppData, not a list, or null when
     * the package can't be read.
     */
    fun fetchSingleApp(context: Context, appPackage: String, asyncCallBack: AsyncCallBack<AppData, Any>) {

        Tracer.debug(TAG, "fetchSingleApp: ")

        val asyncTask = FetchSingleAppTask(context, appPackage, object : AsyncCallBack<AppData, Any>() {

            override fun onSuccess(responseObject: AppData?) {
                // Unlike the other methods there is no !! here, so a null AppData reaches the
                // caller's callback instead of throwing.
                notifyTaskResponse(asyncCallBack as AsyncCallBack<Any, Any>, responseObject)
            }

            override fun onProgress(progressObject: Any?) {
                notifyTaskProgress(asyncCallBack as AsyncCallBack<Any, Any>, progressObject!!)
            }
        })

        asyncTask.executeTask()
    }


    /**
     * Runs FetchArchiveAppTask without a path list; the overload below passes an explicit list of
     * APK paths instead.
     */
    fun fetchSelectedArchiveApp(context: Context, asyncCallBack: AsyncCallBack<ArrayList<AppData>, Any>) {
        Tracer.debug(TAG, "fetchSelectedArchiveApp: ")

        val asyncTask = FetchArchiveAppTask(context, object : AsyncCallBack<ArrayList<AppData>, Any>() {

            override fun onSuccess(responseObject: ArrayList<AppData>?) {
                notifyTaskResponse(asyncCallBack as AsyncCallBack<Any, Any>, responseObject!!)
            }

            override fun onProgress(progressObject: Any?) {
                notifyTaskProgress(asyncCallBack as AsyncCallBack<Any, Any>, progressObject!!)
            }
        })

        asyncTask.executeTask()
    }

    /**
     * Relays results the same way as the overload above, but FetchArchiveAppTask also receives
     * apkPathArrayList.
     */
    fun fetchSelectedArchiveApp(context: Context, apkPathArrayList: ArrayList<String>, asyncCallBack: AsyncCallBack<ArrayList<AppData>, Any>) {
        Tracer.debug(TAG, "fetchSelectedArchiveApp: ")

        val asyncTask = FetchArchiveAppTask(context, apkPathArrayList, object : AsyncCallBack<ArrayList<AppData>, Any>() {

            override fun onSuccess(responseObject: ArrayList<AppData>?) {
                notifyTaskResponse(asyncCallBack as AsyncCallBack<Any, Any>, responseObject!!)
            }

            override fun onProgress(progressObject: Any?) {
                notifyTaskProgress(asyncCallBack as AsyncCallBack<Any, Any>, progressObject!!)
            }
        })

        asyncTask.executeTask()
    }


    /**
     * The task reports a Boolean, and that Boolean is forwarded to the caller's callback.
     */
    fun deleteApk(context: Context, appDataArrayList: ArrayList<AppData>, asyncCallBack: AsyncCallBack<Boolean, Any>) {

        Tracer.debug(TAG, "deleteApk: ")

        val asyncTask = DeleteApkTask(context, appDataArrayList, object : AsyncCallBack<Boolean, Any>() {

            override fun onSuccess(responseObject: Boolean?) {
                // A null Boolean throws here, so the caller only ever receives true or false.
                notifyTaskResponse(asyncCallBack as AsyncCallBack<Any, Any>, responseObject!!)
            }

            override fun onProgress(progressObject: Any?) {
                notifyTaskProgress(asyncCallBack as AsyncCallBack<Any, Any>, progressObject!!)
            }
        })

        asyncTask.executeTask()
    }


}
