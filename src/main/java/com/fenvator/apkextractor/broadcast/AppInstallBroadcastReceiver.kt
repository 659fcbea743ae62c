/*
 * Keeps the local app database in step when a package is added or changed, as a chain of three
 * asynchronous steps: fetch that app's data, optionally extract its APK, then read the extracted
 * files back as archive entries. Each step's callback starts the next one. Every exit path calls
 * finish on the PendingResult taken from goAsync, which releases the broadcast. The callbacks
 * share the context and pendingBroadcast fields set in onReceive, so the chain depends on
 * onReceive having run first.
 */
package com.fenvator.apkextractor.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.provider.AsyncTaskProvider
import com.fenvator.apkextractor.utils.PreferenceData
import com.fenvator.apkextractor.utils.Tracer
import com.zennetro.library.asynctask.AsyncCallBack

class AppInstallBroadcastReceiver : BroadcastReceiver() {
    private var context: Context? = null
    // Held from onReceive until the chain below ends, so the system keeps the process for the work.
    private var pendingBroadcast: PendingResult? = null
    private var asyncTaskProvider = AsyncTaskProvider()
    override fun onReceive(context: Context, intent: Intent) {

        Tracer.debug(TAG, "onReceive() ")

        this.context = context
        asyncTaskProvider.attachProvider()

        val data = intent.data
        // For package broadcasts the data URI's scheme-specific part is the package name; a
        // missing URI gives an empty name, and the receiver then does nothing.
        val packageName = data?.schemeSpecificPart ?: ""

        Tracer.debug(TAG, "onReceive() " + (intent.action == Intent.ACTION_PACKAGE_ADDED) + "     " + (intent.action == Intent.ACTION_PACKAGE_CHANGED) + "     " + packageName)
        if (packageName.trim().isNotEmpty())
            when (intent.action) {
                Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_CHANGED -> {
                    // goAsync is taken only on this branch, so other actions return without
                    // holding the broadcast.
                    pendingBroadcast = goAsync()
                    asyncTaskProvider.fetchSingleApp(context, packageName, asyncCallBackInstallSingleApp)
                }

            }
    }

    private var asyncCallBackInstallSingleApp: AsyncCallBack<AppData, Any> = object : AsyncCallBack<AppData, Any>() {
        override fun onProgress(progress: Any?) {
            Tracer.debug(TAG, "onProgress: ")
        }

        override fun onSuccess(mkr: AppData?) {
            Tracer.debug(TAG, "onSuccess: ")
            // Both checks guard the !! uses below; a null result ends the chain with nothing saved
            // or broadcast, and releases the held broadcast.
            if (context != null && mkr != null) {
                ApplicationDataBase.getInstance(context!!).saveAppData(mkr)
                context!!.sendBroadcast(AppDataUpdateBroadcastReceiver.getIntent(context!!, AppDataUpdateBroadcastReceiver.TYPE_INSTALLED))

                // When AUTO_EXTRACTION is unset the default is true, so extraction runs unless it
                // was turned off; when off, the chain stops after the install notice.
                if (!PreferenceData.getBoolean(context!!, "AUTO_EXTRACTION", true)) {
                    pendingBroadcast?.finish()
                    return
                }
                asyncTaskProvider.extractApk(context!!, arrayListOf(mkr), asyncCallBackExtractApk)
            } else pendingBroadcast?.finish()
        }
    }

    private var asyncCallBackExtractApk: AsyncCallBack<ArrayList<String>, Any> = object : AsyncCallBack<ArrayList<String>, Any>() {
        override fun onProgress(progress: Any?) {
            Tracer.debug(TAG, "onProgress: ")
        }

        override fun onSuccess(files: ArrayList<String>?) {
            Tracer.debug(TAG, "onSuccess: ")
            // A null file list ends the chain here without saving any archive entries.
            if (context != null && files != null) {
                asyncTaskProvider.fetchSelectedArchiveApp(context!!, files, asyncCallBackArchiveApp)
            } else pendingBroadcast?.finish()
        }
    }

    private var asyncCallBackArchiveApp: AsyncCallBack<ArrayList<AppData>, Any> = object : AsyncCallBack<ArrayList<AppData>, Any>() {
        override fun onProgress(progress: Any?) {
            Tracer.debug(TAG, "onProgress: ")
        }

        override fun onSuccess(files: ArrayList<AppData>?) {
            Tracer.debug(TAG, "onSuccess: ")
            if (context != null && files != null) {
                val database = ApplicationDataBase.getInstance(context!!)
                for (element in files)
                    database.saveAppData(element)
                // One TYPE_ARCHIVED broadcast is sent after all entries are saved, and an empty
                // list still sends it.
                context!!.sendBroadcast(AppDataUpdateBroadcastReceiver.getIntent(context!!, AppDataUpdateBroadcastReceiver.TYPE_ARCHIVED))
            }
            // Reached on both outcomes, so this is the last step of every path that gets this far.
            pendingBroadcast?.finish()
        }
    }


    companion object {
        private const val TAG = "TheMkrWorld.ApkExtractor.AppInstallBroadcastReceiver"
    }

}
