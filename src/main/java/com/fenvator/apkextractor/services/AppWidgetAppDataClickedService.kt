/*
 * Runs one widget-chosen action on a stored app record: it checks the id in the start intent,
 * loads the record, and branches on the saved operation value. Run, share, app details and
 * uninstall each start an activity at once and then stop the service. Extraction runs
 * asynchronously instead. It first queues a toast through `handlerUtils`, then passes the record
 * to `asyncTaskProvider`. `asyncCallBackExtractApk` hands the extracted paths to a second lookup,
 * and `asyncCallBackArchiveApp` saves the results, toasts, broadcasts and stops the service.
 */
package com.fenvator.apkextractor.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.widget.Toast

import com.fenvator.apkextractor.broadcast.AppDataUpdateBroadcastReceiver
import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.provider.AsyncTaskProvider
import com.fenvator.apkextractor.utils.Constants
import com.fenvator.apkextractor.utils.PreferenceData
import com.fenvator.apkextractor.utils.Tracer
import com.zennetro.library.asynctask.AsyncCallBack

import java.io.File

/**
 * Runs the operation stored under "WIDGET_OPERATION" against the app whose id came from a tapped
 * widget cell. It is not sticky, and it stops itself once the operation is done; an extraction
 * stops it when its chain ends.
 */
class AppWidgetAppDataClickedService : Service() {


    /* ======================================================================
       Member Variables
       ====================================================================== */


    companion object {
        private const val TAG = "SampleStudio.ApkExtractor.AppWidgetAppDataClickedService"
        /**
         * Key for the string id of the app record; `AppWidgetRemoteService` puts it into each grid
         * cell's fill-in intent.
         */
        val EXTRA_ADD_DATA_ID = "EXTRA_ADD_DATA_ID"
    }

    /**
     * Created in `onCreate`, which runs before any `onStartCommand`, so the `!!` uses below depend
     * on that order.
     */
    private var handlerUtils: HandlerUtils? = null


    /* ======================================================================
       Service interface
       ====================================================================== */

    override fun onBind(intent: Intent): IBinder? {
        // Returns null, so clients cannot bind; the service is only started.
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Tracer.debug(TAG, "onCreate() ")
        // `Handler()` with no looper binds to the thread that builds it, and `onCreate` runs on
        // the main thread. Toasts are therefore shown there, whichever thread sends the message.
        handlerUtils = HandlerUtils(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Tracer.debug(TAG, "onStartCommand() ")
        // A null intent carries no id, so nothing is done and the service stops.
        if (intent == null) return START_NOT_STICKY.also { stopSelf(startId) }
        val appDataId = intent.getStringExtra(EXTRA_ADD_DATA_ID) ?: return START_NOT_STICKY.also { stopSelf(startId) }
        // The trim drops leading and trailing characters at or below a space, so an id such as "
        // \t" ends up empty and is rejected like a missing one.
        if (appDataId.trim { it <= ' ' }.isEmpty()) return START_NOT_STICKY.also { stopSelf(startId) }
        val applicationDateBase = ApplicationDataBase.getInstance(this)
        // An id with no matching record in the database also ends the request without doing
        // anything.
        val appData = applicationDateBase.getAppData(appDataId) ?: return START_NOT_STICKY.also { stopSelf(startId) }

        try {
            // With no saved value this falls back to OPERATINO_RUN. A value that matches no branch
            // does nothing, and the service falls through to `stopSelf`.
            when (PreferenceData.getInt(applicationContext, "WIDGET_OPERATION", Constants.WidgetOperation.OPERATINO_RUN)) {
                Constants.WidgetOperation.OPERATINO_EXTRACT -> {
                    Tracer.debug(TAG, "onStartCommand(EXTRACT) ")
                    val msg = Message()
                    msg.obj = "Start Extraction"
                    // Only queues the toast; it is shown when the handler's looper gets to it,
                    // after this method returns.
                    handlerUtils!!.sendMessage(msg)

                    // Extract Apk
                    asyncTaskProvider.attachProvider()
                    asyncTaskProvider.extractApk(applicationContext, arrayListOf(appData), asyncCallBackExtractApk)
                    // Returns without stopping, so the service stays alive until one of the
                    // extraction callbacks calls `stopSelf()`.
                    return START_NOT_STICKY

                }
                Constants.WidgetOperation.OPERATINO_RUN -> {
                    Tracer.debug(TAG, "onStartCommand(RUN) ")
                    val launchIntent = packageManager.getLaunchIntentForPackage(appData.appPkg)
                    startActivity(launchIntent)
                }
                Constants.WidgetOperation.OPERATINO_SHARE -> {
                    Tracer.debug(TAG, "onStartCommand(SHARE) ")
                    val share = Intent(Intent.ACTION_SEND_MULTIPLE)
                    val uris = ArrayList<Uri>()
                    // The authority string must match the one declared for the FileProvider.
                    // Otherwise `getUriForFile` throws, and that exception lands in the catch
                    // below.
                    uris.add(FileProvider.getUriForFile(this, "com.fenvator.apkextractor.provider", File(appData.apkPath)))
                    share.putExtra(Intent.EXTRA_STREAM, uris)
                    share.type = "application/vnd.android.package-archive"
                    val chooser = Intent.createChooser(share, "Share Apk")
                    // A Service is not an activity context, so the activity must be started in a
                    // new task.
                    chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(chooser)
                }
                Constants.WidgetOperation.OPERATINO_SHOW_INFO -> {
                    Tracer.debug(TAG, "onStartCommand(SHOW_INFO) ")
                    val infoIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    infoIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    infoIntent.data = Uri.fromParts("package", appData.appPkg, null)
                    startActivity(infoIntent)
                }
                Constants.WidgetOperation.OPERATINO_UNINSTALL -> {
                    Tracer.debug(TAG, "onStartCommand(UNINSTALL) ")
                    val uninstallIntent = Intent(Intent.ACTION_DELETE)
                    uninstallIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    uninstallIntent.data = Uri.parse("package:" + appData.appPkg)
                    startActivity(uninstallIntent)
                }
            }
        } catch (e: Exception) {
            // Any failure in a branch is only logged; control still reaches `stopSelf(startId)`.
            Tracer.error(TAG, "onStartCommand: ${e.message}")
        }

        // `stopSelf(startId)` stops the service only when `startId` is the most recent start
        // request. A newer tap that arrived in the meantime keeps it running.
        stopSelf(startId)
        return START_NOT_STICKY
    }


    /* ======================================================================
       Handler Class
       ====================================================================== */

    private class HandlerUtils(private val context: Context) : Handler() {
        init {
            Tracer.debug(TAG, "HandlerUtils() ")
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                // Every message sent in this class sets `obj` to a String, so `toString()` yields
                // the toast text.
                Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Tracer.error(TAG, "onStartCommand: ${e.message}")
            }
        }
    }

    /* ======================================================================
       ASync Task callback
       ====================================================================== */
    private var asyncTaskProvider = AsyncTaskProvider()

    /**
     * Gets the extracted paths and looks up their archive records. A null result stops the chain
     * and the service quietly.
     */
    private var asyncCallBackExtractApk: AsyncCallBack<ArrayList<String>, Any> = object : AsyncCallBack<ArrayList<String>, Any>() {
        // Progress is only logged; no UI shows it.
        override fun onProgress(progress: Any?) {
            Tracer.debug(TAG, "onProgress: ")
        }

        override fun onSuccess(result: ArrayList<String>?) {
            Tracer.debug(TAG, "onSuccess: ")
            // `stopSelf()` without a start id stops the service whatever requests came after this
            // one.
            result ?: return stopSelf()
            asyncTaskProvider.fetchSelectedArchiveApp(applicationContext, result, asyncCallBackArchiveApp)
        }
    }

    /**
     * Referenced from `asyncCallBackExtractApk` only inside `onSuccess`, which runs after
     * construction, so declaring it second is fine.
     */
    private var asyncCallBackArchiveApp: AsyncCallBack<ArrayList<AppData>, Any> = object : AsyncCallBack<ArrayList<AppData>, Any>() {
        override fun onProgress(progress: Any?) {
            Tracer.debug(TAG, "onProgress: ")
        }

        // Saves each archived app, toasts once per app, sends one broadcast so listeners refresh,
        // and then stops the service.
        override fun onSuccess(result: ArrayList<AppData>?) {
            Tracer.debug(TAG, "onSuccess: ")
            result ?: return stopSelf()
            val applicationDataBase: ApplicationDataBase = ApplicationDataBase.getInstance(applicationContext)
            for (appData in result) {
                // Save in database
                applicationDataBase.saveAppData(appData)
                // The try wraps only the toast, so a failure there still lets the loop save and
                // toast the remaining apps. For example, 3 results give 3 saves, 3 toasts and 1
                // broadcast.
                try {
                    val msg = Message()
                    msg.obj = "Apk saved in Sd-Card " + appData.appName
                    handlerUtils!!.sendMessage(msg)
                } catch (e: Exception) {
                    Tracer.error(TAG, "onStartCommand: ${e.message}")
                }
            }
            applicationContext.sendBroadcast(AppDataUpdateBroadcastReceiver.getIntent(applicationContext, AppDataUpdateBroadcastReceiver.TYPE_ARCHIVED))
            stopSelf()
        }
    }

}
