/*
 * Deletes a package's stored data once the system reports it fully removed, then sends the
 * TYPE_INSTALLED notice; other actions or an empty package name are ignored.
 */
package com.fenvator.apkextractor.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.utils.Tracer

class AppUnInstallBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Tracer.debug(TAG, "onReceive() ")

        val data = intent.data
        val packageName = data?.schemeSpecificPart ?: ""

        Tracer.debug(TAG, "onReceive() " + (intent.action == Intent.ACTION_PACKAGE_FULLY_REMOVED) + "     " + packageName)

        if (intent.action == Intent.ACTION_PACKAGE_FULLY_REMOVED && packageName.isNotEmpty()) {
            ApplicationDataBase.getInstance(context).removeAppData(packageName)
            // Sent as TYPE_INSTALLED, the same type the install path uses, so a single listener
            // method handles both.
            context.sendBroadcast(AppDataUpdateBroadcastReceiver.getIntent(context, AppDataUpdateBroadcastReceiver.TYPE_INSTALLED))

        }

    }

    companion object {
        private const val TAG = "TheMkrWorld.ApkExtractor.AppUnInstallBroadcastReceiver"
    }

}
