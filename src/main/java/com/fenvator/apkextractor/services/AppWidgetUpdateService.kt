/*
 * Rebuilds every placed home-screen widget of this app on the IntentService worker thread whenever
 * the service is started. For each widget id it builds one RemoteViews from the widget layout. The
 * grid gets a collection adapter, the grid items share one click template, and each of the five
 * action icons gets its own click PendingIntent to AppWidgetOperationClickedService. The
 * selected-operation indicator is driven by the stored "WIDGET_OPERATION" preference. The result
 * is pushed to AppWidgetManager one widget at a time.
 */
package com.fenvator.apkextractor.services

import android.app.IntentService
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import com.fenvator.apkextractor.R
import com.fenvator.apkextractor.broadcast.AppWidgetProviderBroadCast
import com.fenvator.apkextractor.utils.Constants
import com.fenvator.apkextractor.utils.PreferenceData
import com.fenvator.apkextractor.utils.Tracer

/**
 * this class is responsible for updating widget
 */

public class AppWidgetUpdateService: IntentService(AppWidgetUpdateService::class.java.simpleName) {

    companion object {
        private val TAG = "SampleStudio.ApkExtractor.AppWidgetUpdateService"
    }

    /**
     * Any intent that starts this service, including a null one, is handled the same way; its
     * contents are ignored.
     */
    override fun onHandleIntent(intent: Intent?) {
        Tracer.debug(TAG, "onHandleIntent() ")
        updateWidget()
    }

    private fun updateWidget(){
        // Only widgets bound to AppWidgetProviderBroadCast are updated; a null id array ends the
        // update with nothing done.
        val appWidgetManager = AppWidgetManager.getInstance(this)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(this,
                AppWidgetProviderBroadCast::class.java))
        Tracer.debug(TAG, "updateWidget() " + appWidgetIds?.size)
        if (appWidgetIds == null) return
        for (i in
        appWidgetIds.indices) {
            // The try sits inside the loop, so an exception while building one widget is logged
            // and the remaining widgets are still updated.
            try {
                val remoteViews = RemoteViews(packageName, R.layout.widget)
                val intent = Intent(this,AppWidgetRemoteService::class.java)
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetIds[i])

                // Intents that differ only in extras are equal under Intent.filterEquals. Putting
                // the stored "UPDATE_INDEX" number in the data makes the adapter intent differ
                // whenever that number changes, so the collection is bound anew rather than
                // matched to the previous intent.
                intent.data = Uri.parse(PreferenceData.getInt(applicationContext, "UPDATE_INDEX").toString())
                remoteViews.setRemoteAdapter(R.id.widget_gridView,intent)

                val appDataIntent = Intent(this, AppWidgetAppDataClickedService::class.java)
                appDataIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i])
                // The data is the intent's own URI, which includes the widget id extra. This keeps
                // the template PendingIntent distinct per widget even though every widget uses
                // request code 0. FLAG_UPDATE_CURRENT refreshes the extras of a matching
                // PendingIntent.
                appDataIntent.data = Uri.parse(appDataIntent.toUri(Intent.URI_INTENT_SCHEME))
                val clickPendingIntent = PendingIntent.getService(this,0,appDataIntent,PendingIntent.FLAG_UPDATE_CURRENT)

                // Grid items supply fill-in intents that are merged into this template when
                // tapped.
                remoteViews.setPendingIntentTemplate(R.id.widget_gridView,clickPendingIntent)



                // Each action intent carries its operation both as an extra and as data. Request
                // codes come from the current time truncated to an int and can repeat within one
                // millisecond, so the distinct data is what keeps the five PendingIntents from
                // matching each other. With flag 0, a matching PendingIntent would be returned
                // with its old extras.
                var actionIntent = Intent(this, AppWidgetOperationClickedService::class.java)
                actionIntent.putExtra(AppWidgetOperationClickedService.EXTRA_OPERATION,Constants.WidgetOperation.OPERATINO_EXTRACT)
                actionIntent.data = Uri.parse(Constants.WidgetOperation.OPERATINO_EXTRACT.toString())
                remoteViews.setOnClickPendingIntent(R.id.widget_imageView_extract,
                        PendingIntent.getService(this, System.currentTimeMillis().toInt(), actionIntent, 0))


                actionIntent = Intent(this, AppWidgetOperationClickedService::class.java)
                actionIntent.putExtra(AppWidgetOperationClickedService.EXTRA_OPERATION,Constants.WidgetOperation.OPERATINO_SHARE)
                actionIntent.data = Uri.parse(Constants.WidgetOperation.OPERATINO_SHARE.toString())
                remoteViews.setOnClickPendingIntent(R.id.widget_imageView_share,
                        PendingIntent.getService(this, System.currentTimeMillis().toInt(), actionIntent, 0))


                actionIntent = Intent(this, AppWidgetOperationClickedService::class.java)
                actionIntent.putExtra(AppWidgetOperationClickedService.EXTRA_OPERATION,Constants.WidgetOperation.OPERATINO_RUN)
                actionIntent.data = Uri.parse(Constants.WidgetOperation.OPERATINO_RUN.toString())
                remoteViews.setOnClickPendingIntent(R.id.widget_imageView_run,
                        PendingIntent.getService(this, System.currentTimeMillis().toInt(), actionIntent, 0))


                actionIntent = Intent(this, AppWidgetOperationClickedService::class.java)
                actionIntent.putExtra(AppWidgetOperationClickedService.EXTRA_OPERATION,Constants.WidgetOperation.OPERATINO_SHOW_INFO)
                actionIntent.data = Uri.parse(Constants.WidgetOperation.OPERATINO_SHOW_INFO.toString())
                remoteViews.setOnClickPendingIntent(R.id.widget_imageView_app_info,
                        PendingIntent.getService(this, System.currentTimeMillis().toInt(), actionIntent, 0))


                actionIntent = Intent(this, AppWidgetOperationClickedService::class.java)
                actionIntent.putExtra(AppWidgetOperationClickedService.EXTRA_OPERATION,Constants.WidgetOperation.OPERATINO_UNINSTALL)
                actionIntent.data = Uri.parse(Constants.WidgetOperation.OPERATINO_UNINSTALL.toString())
                remoteViews.setOnClickPendingIntent(R.id.widget_imageView_uninstall,
                        PendingIntent.getService(this, System.currentTimeMillis().toInt(), actionIntent, 0))



                // All five indicators are hidden first, so at most one is visible after the branch
                // below.
                remoteViews.setViewVisibility(R.id.widget_view_extract,View.INVISIBLE)
                remoteViews.setViewVisibility(R.id.widget_view_run,View.INVISIBLE)
                remoteViews.setViewVisibility(R.id.widget_view_share,View.INVISIBLE)
                remoteViews.setViewVisibility(R.id.widget_view_app_info,View.INVISIBLE)
                remoteViews.setViewVisibility(R.id.widget_view_uninstall,View.INVISIBLE)

                // The default is OPERATINO_RUN when nothing is stored. A stored value matching
                // none of the five operations leaves every indicator hidden.
                val operation = PreferenceData.getInt(applicationContext, "WIDGET_OPERATION", Constants.WidgetOperation.OPERATINO_RUN)
                if (operation == Constants.WidgetOperation.OPERATINO_EXTRACT) {
                    remoteViews.setViewVisibility(R.id.widget_view_extract,View.VISIBLE)
                } else if (operation == Constants.WidgetOperation.OPERATINO_RUN) {
                    remoteViews.setViewVisibility(R.id.widget_view_run, View.VISIBLE)
                } else if (operation == Constants.WidgetOperation.OPERATINO_SHARE) {
                    remoteViews.setViewVisibility(R.id.widget_view_share,View.VISIBLE)
                } else if (operation == Constants.WidgetOperation.OPERATINO_SHOW_INFO) {
                    remoteViews.setViewVisibility(R.id.widget_view_app_info,View.VISIBLE)
                } else if (operation == Constants.WidgetOperation.OPERATINO_UNINSTALL) {
                    remoteViews.setViewVisibility(R.id.widget_view_uninstall,View.VISIBLE)
                }

                // The update replaces the whole view set for this widget id.
                AppWidgetManager.getInstance(this).updateAppWidget(appWidgetIds[i],remoteViews)
            } catch (e: Exception) {
                Tracer.error(TAG, "updateWidget: " + e.message)
            }
        }
    }
}
