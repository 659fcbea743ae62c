/*
 * Builds the home-screen widget for each id it is given: a grid backed by a remote adapter
 * service, a click template for grid items, and five operation buttons. Each button starts the
 * operation service with its own operation code. All five operation views are first hidden, and
 * then only the one matching the WIDGET_OPERATION preference is shown. Each widget is built and
 * pushed inside its own try block, so a failed update is logged and the loop moves on to the next
 * id.
 */
package com.fenvator.apkextractor.broadcast

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import com.fenvator.apkextractor.R
import com.fenvator.apkextractor.services.AppWidgetAppDataClickedService
import com.fenvator.apkextractor.services.AppWidgetOperationClickedService
import com.fenvator.apkextractor.services.AppWidgetRemoteService
import com.fenvator.apkextractor.utils.Constants
import com.fenvator.apkextractor.utils.PreferenceData
import com.fenvator.apkextractor.utils.Tracer

class AppWidgetProviderBroadCast : AppWidgetProvider() {
    companion object {
        private const val TAG = "TheMkrWorld.ApkExtractor.AppWidgetProviderBroadCast"
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Tracer.debug(TAG, "onUpdate() " + appWidgetIds.size)


        // Runs once per id; an empty array updates nothing and goes straight to the superclass
        // call.
        for (i in appWidgetIds.indices) {
            try {

                val widgetView = RemoteViews(
                        context.packageName,
                        R.layout.widget).apply {

                    val remoteIntent = Intent(context, AppWidgetRemoteService::class.java)
                    remoteIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i])
                    // Setting the data to the intent's own URI form, which includes the widget id
                    // extra, makes each widget's intent differ under Intent.filterEquals, which
                    // ignores extras; without it, widgets could share one adapter.
                    remoteIntent.data = Uri.parse(remoteIntent.toUri(Intent.URI_INTENT_SCHEME))
                    setRemoteAdapter(R.id.widget_gridView, remoteIntent)


                    val clickIntent = Intent(context, AppWidgetAppDataClickedService::class.java)
                    clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i])
                    // The same per-widget data keeps the request code of 0 from making all widgets
                    // reuse one PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of a
                    // matching existing one.
                    clickIntent.data = Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME))
                    setPendingIntentTemplate(R.id.widget_gridView, PendingIntent.getService(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT))


                    var intent = Intent(context, AppWidgetOperationClickedService::class.java)
                    intent.putExtra(AppWidgetOperationClickedService.EXTRA_OPERATION, Constants.WidgetOperation.OPERATINO_EXTRACT)
                    // Using the operation code as data keeps the five button intents distinct.
                    // Their request codes come from the clock and can repeat within one
                    // millisecond, and extras alone don't tell PendingIntents apart.
                    intent.data = Uri.parse(Constants.WidgetOperation.OPERATINO_EXTRACT.toString())
                    // With flags of 0, a later matching PendingIntent keeps the first one's
                    // extras. That still gives the right operation here, because the data already
                    // encodes it.
                    var pendingIntent = PendingIntent.getService(context, System.currentTimeMillis().toInt(), intent, 0)
                    setOnClickPendingIntent(R.id.widget_imageView_extract, pendingIntent)

                    // The share, run, info and uninstall buttons repeat the extract pattern with
                    // their own codes and view ids.
                    intent = Intent(context, AppWidgetOperationClickedService::class.java)
                    intent.putExtra(AppWidgetOperationClickedService.EXTRA_OPERATION, Constants.WidgetOperation.OPERATINO_SHARE)
                    intent.data = Uri.parse(Constants.WidgetOperation.OPERATINO_SHARE.toString())
                    pendingIntent = PendingIntent.getService(context,
                            System.currentTimeMillis().toInt(),
                            intent,
                            0)
                    setOnClickPendingIntent(R.id.widget_imageView_share, pendingIntent)

                    intent = Intent(context, AppWidgetOperationClickedService::class.java)
                    intent.putExtra(AppWidgetOperationClickedService.EXTRA_OPERATION, Constants.WidgetOperation.OPERATINO_RUN)
                    intent.data = Uri.parse(Constants.WidgetOperation.OPERATINO_RUN.toString())
                    pendingIntent = PendingIntent.getService(context, System.currentTimeMillis().toInt(), intent, 0)
                    setOnClickPendingIntent(R.id.widget_imageView_run, pendingIntent)

                    intent = Intent(context, AppWidgetOperationClickedService::class.java)
                    intent.putExtra(AppWidgetOperationClickedService.EXTRA_OPERATION, Constants.WidgetOperation.OPERATINO_SHOW_INFO)
                    intent.data = Uri.parse(Constants.WidgetOperation.OPERATINO_SHOW_INFO.toString())
                    pendingIntent = PendingIntent.getService(context, System.currentTimeMillis().toInt(), intent, 0)
                    setOnClickPendingIntent(R.id.widget_imageView_app_info, pendingIntent)

                    intent = Intent(context, AppWidgetOperationClickedService::class.java)
                    intent.putExtra(AppWidgetOperationClickedService.EXTRA_OPERATION, Constants.WidgetOperation.OPERATINO_UNINSTALL)
                    intent.data = Uri.parse(Constants.WidgetOperation.OPERATINO_UNINSTALL.toString())
                    pendingIntent = PendingIntent.getService(context, System.currentTimeMillis().toInt(), intent, 0)
                    setOnClickPendingIntent(R.id.widget_imageView_uninstall, pendingIntent)

                    // Let's hide all operation view
                    setViewVisibility(R.id.widget_view_extract, View.INVISIBLE)
                    setViewVisibility(R.id.widget_view_run, View.INVISIBLE)
                    setViewVisibility(R.id.widget_view_share, View.INVISIBLE)
                    setViewVisibility(R.id.widget_view_app_info, View.INVISIBLE)
                    setViewVisibility(R.id.widget_view_uninstall, View.INVISIBLE)

                    // OPERATINO_RUN is used when no choice is stored; a stored value equal to none
                    // of the five codes leaves every operation view hidden.
                    val selectedOperation = PreferenceData.getInt(context, "WIDGET_OPERATION", Constants.WidgetOperation.OPERATINO_RUN)

                    // Let's show selected Operation
                    if (selectedOperation == Constants.WidgetOperation.OPERATINO_EXTRACT)
                        setViewVisibility(R.id.widget_view_extract, View.VISIBLE)
                    else if (selectedOperation == Constants.WidgetOperation.OPERATINO_RUN)
                        setViewVisibility(R.id.widget_view_run, View.VISIBLE)
                    else if (selectedOperation == Constants.WidgetOperation.OPERATINO_SHARE)
                        setViewVisibility(R.id.widget_view_share, View.VISIBLE)
                    else if (selectedOperation == Constants.WidgetOperation.OPERATINO_SHOW_INFO)
                        setViewVisibility(R.id.widget_view_app_info, View.VISIBLE)
                    else if (selectedOperation == Constants.WidgetOperation.OPERATINO_UNINSTALL)
                        setViewVisibility(R.id.widget_view_uninstall, View.VISIBLE)
                }

                // Nothing appears on the widget until this push; an exception anywhere above skips
                // it for this id only.
                appWidgetManager.updateAppWidget(appWidgetIds[i], widgetView)

            } catch (e: Exception) {
                // Only the message is logged, and this widget keeps whatever layout it last
                // received.
                Tracer.error(TAG, "onUpdate: " + e.message)
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
}
