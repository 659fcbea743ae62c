/*
 * Relays app-data change notices: senders build an intent with getIntent, which tags it with a
 * change type. onReceive forwards that type to whichever listener is assigned, then starts the
 * widget update service whatever the type was. The listener field belongs to the receiver
 * instance, so only an instance that had it set reports to a listener.
 */
package com.fenvator.apkextractor.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fenvator.apkextractor.services.AppWidgetUpdateService
import com.fenvator.apkextractor.utils.PreferenceData
import com.fenvator.apkextractor.utils.Tracer

class AppDataUpdateBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Tracer.debug(TAG, "onReceive: " + onAppDataUpdateListener)
        // A missing extra falls back to TYPE_ALL. A value outside the three constants matches no
        // branch, so no listener method runs, but the service below still starts.
        val type = intent.getIntExtra(EXTRA_TYPE, TYPE_ALL)

        when (type) {
            TYPE_ALL -> {
                onAppDataUpdateListener?.let { it.onAllAppDataUpdate() }
            }
            TYPE_INSTALLED -> {
                onAppDataUpdateListener?.let { it.onInstallAppDataUpdate() }
            }
            TYPE_ARCHIVED -> {
                onAppDataUpdateListener?.let { it.onArchiveAppDataUpdate() }
            }

        }
        context.startService(Intent(context, AppWidgetUpdateService::class.java))
    }

    companion object {
        const val ACTION = "com.fenvator.apkextractor.broadcast.AppDataUpdateBroadcastReceiver"
        const val EXTRA_TYPE = "EXTRA_TYPE"

        const val TYPE_ALL = 99
        const val TYPE_INSTALLED = 100
        const val TYPE_ARCHIVED = 101
        private const val TAG = "TheMkrWorld.ApkExtractor.AppDataUpdateBroadcastReceiver"

        /**
         * Each call raises the stored UPDATE_INDEX by one, whether or not the returned intent is
         * ever sent.
         */
        fun getIntent(context: Context, type: Int): Intent {
            // Let's update the calue in preference
            PreferenceData.setInt(context, "UPDATE_INDEX", PreferenceData.getInt(context, "UPDATE_INDEX") + 1)
            val intent = Intent()
            intent.action = ACTION
            intent.putExtra(EXTRA_TYPE, type)
            return intent
        }
    }

    var onAppDataUpdateListener: AppDataUpdateBroadcastReceiver.OnAppDataUpdateListener? = null

    interface OnAppDataUpdateListener {
        fun onAllAppDataUpdate()
        fun onInstallAppDataUpdate()
        fun onArchiveAppDataUpdate()
    }
}
