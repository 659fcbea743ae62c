/*
 * Feeds the home-screen widget's grid. Each call to `onGetViewFactory` builds a factory that loads
 * the installed-app records, sorted by name, once in its constructor. Each cell shows the app's
 * name and cached icon, and carries the record id in a fill-in intent.
 * `AppWidgetAppDataClickedService` reads that id when the cell is tapped. `onDataSetChanged`
 * reloads nothing, so a factory keeps showing the list as it was when it was built.
 */
package com.fenvator.apkextractor.services

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.fenvator.apkextractor.R
import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.imagecache.ImageCache
import com.fenvator.apkextractor.imagecache.ImageData
import com.fenvator.apkextractor.utils.Tracer

class AppWidgetRemoteService : RemoteViewsService() {


    /* ======================================================================
       Member Variables
       ====================================================================== */


    companion object {
        private const val TAG = "SampleStudio.ApkExtractor.AppWidgetRemoteService"
    }

    /* ======================================================================
       Service interface
       ====================================================================== */

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        Tracer.debug(TAG, "onGetViewFactory() ")
        // A new factory, and with it a fresh database read, is made on every call; it gets the
        // application context.
        return WidgetViewsFactory(applicationContext)
    }


    /* ======================================================================
       View Factory
       ====================================================================== */

    private inner class WidgetViewsFactory(private val context: Context) : RemoteViewsFactory {
        /**
         * Assigned once in `init` and never refreshed, so count, positions and item ids stay
         * consistent for this factory's life.
         */
        private val mAppDataArrayList: ArrayList<AppData>

        init {
            Tracer.debug(TAG, "WidgetViewsFactory() ")
            val applicationDateBase: ApplicationDataBase = ApplicationDataBase.getInstance(context)
            mAppDataArrayList = applicationDateBase.getAppDataList(ApplicationDataBase.SOURCE_INSTALL_APP,
                    ApplicationDataBase.SORT_BY_NAME, "", false)
        }

        override fun onCreate() {
            Tracer.debug(TAG, "onCreate() ")
        }

        override fun onDataSetChanged() {
            // No reload happens here, so a notify from the widget host leaves the grid's data
            // unchanged.
            Tracer.debug(TAG, "onDataSetChanged() ")
        }

        override fun onDestroy() {
            Tracer.debug(TAG, "onDestroy() ")
        }

        override fun getCount(): Int {
            return mAppDataArrayList.size
        }

        override fun getViewAt(position: Int): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.widget_grid_item)
            try {
                // An out-of-range position, or any error while filling the cell, is caught below.
                // The caller then gets the bare layout with no text and no click extra.
                val appData: AppData = mAppDataArrayList[position]
                views.setTextViewText(R.id.widget_grid_item_textView, appData.appName)
                val raw: Bitmap? = ImageCache.getInstance(context).getBitmap(ImageData(appData.id))
                // A missing or recycled bitmap is skipped, and the image view keeps whatever the
                // layout defines.
                if (raw != null && !raw.isRecycled) {
                    views.setImageViewBitmap(R.id.widget_grid_item_imageView, raw)
                }
                val extras = Intent()
                extras.putExtra(AppWidgetAppDataClickedService.EXTRA_ADD_DATA_ID, appData.id)
                // The fill-in intent is merged into the click template set on the collection view,
                // adding only the record id per cell.
                views.setOnClickFillInIntent(R.id.widget_grid_item_parent, extras)
            } catch (e: Exception) {
                e.printStackTrace()
                Tracer.error(TAG, "getViewAt() " + e.message)
            }
            return views
        }

        override fun getLoadingView(): RemoteViews? {
            // Returning null lets the host show its default loading view.
            return null
        }

        override fun getViewTypeCount(): Int {
            // Returns 1 because every cell uses the single `widget_grid_item` layout.
            return 1
        }

        override fun getItemId(position: Int): Long {
            // Using the position as the id is stable here only because the list never changes
            // after construction.
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }

    }
}
