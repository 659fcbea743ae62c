/*
 * Saves the operation picked on the widget under "WIDGET_OPERATION" and then starts
 * `AppWidgetUpdateService`. `AppWidgetAppDataClickedService` reads the same key when a cell is
 * tapped, so the choice persists until another operation is picked. As an IntentService it handles
 * each intent on a worker thread and stops itself when no intents are left.
 */
package com.fenvator.apkextractor.services

import android.app.IntentService
import android.content.Intent

import com.fenvator.apkextractor.utils.Constants
import com.fenvator.apkextractor.utils.PreferenceData
import com.fenvator.apkextractor.utils.Tracer

class AppWidgetOperationClickedService : IntentService(AppWidgetOperationClickedService::class.java.simpleName) {

    /* ======================================================================
       Member Variables
       ====================================================================== */


    companion object {
        private const val TAG = "SampleStudio.ApkExtractor.AppWidgetOperationClickedService"
        /**
         * Int extra holding one of the `Constants.WidgetOperation` values.
         */
        val EXTRA_OPERATION = "EXTRA_OPERATION"
    }


    /* ======================================================================
 Overrides
 ====================================================================== */

    init {
        Tracer.debug(TAG, "AppWidgetOperationClickedService() ")
    }


    override fun onHandleIntent(intent: Intent?) {
        Tracer.debug(TAG, "onHandleIntent() ")
        // A missing extra falls back to OPERATINO_RUN, the same default the tap handler uses when
        // nothing is saved.
        PreferenceData.setInt(applicationContext, "WIDGET_OPERATION", intent!!.getIntExtra(EXTRA_OPERATION, Constants.WidgetOperation.OPERATINO_RUN))
        // Started only after the write, so the new value is already stored when that service runs.
        startService(Intent(this, AppWidgetUpdateService::class.java))
    }

}
