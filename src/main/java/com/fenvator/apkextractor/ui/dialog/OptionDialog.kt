/*
 * Builds an alert dialog for one app whose body is a RecyclerView listing the options through
 * BaseAdapter and AdapterItemHandler. Each option becomes an item of the ITEM_OPTION view type.
 * OptionVH tags its row with that option, and the click callback reads the tag back to pick which
 * OnAppOptionListener method gets the app.
 */
package com.fenvator.apkextractor.ui.dialog

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.interfaces.OnAppOptionListener
import com.fenvator.apkextractor.ui.adapter.AdapterItemHandler
import com.fenvator.apkextractor.utils.Constants
import com.fenvator.apkextractor.utils.Tracer
import com.zennetro.library.ui.ui.adapter.BaseAdapter
import com.zennetro.library.ui.ui.adapter.BaseAdapterItem
import com.zennetro.library.ui.ui.adapter.BaseViewHolder

/**
 * Lists the given options for one app; a tap closes the dialog and calls the listener's method for
 * that option.
 */
class OptionDialog {
    companion object {
        private const val TAG = "TheMkrWorld.ApkExtractor.OptionDialog"

        fun show(activity: Activity, appData: AppData, options: ArrayList<Constants.AppOptions>, listener: OnAppOptionListener) {
            Tracer.debug(TAG, "show: ${options.size}")
            val adapterItemList = ArrayList<BaseAdapterItem>()
            // Items keep the order of the options list; an empty list gives a dialog with only the
            // title.
            options.forEach { adapterItemList.add(BaseAdapterItem(AdapterItemHandler.AdapterItemViewType.ITEM_OPTION.ordinal, it)) }
            val adapter = BaseAdapter(AdapterItemHandler())
            adapter.updateAdapterItemList(adapterItemList)

            val recyclerView = RecyclerView(activity)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter

            val dialog = AlertDialog.Builder(activity)
                    .setTitle(appData.appName)
                    .setView(recyclerView)
                    .create()
            // The callback is set after create() because it needs the dialog in order to dismiss
            // it.
            adapter.setVHClickCallback(object : BaseViewHolder.VHClickable {
                override fun onViewHolderClicked(holder: BaseViewHolder<*>, view: View) {
                    // The dialog closes before the listener runs, so whatever the listener opens
                    // comes up over a closed dialog.
                    dialog.dismiss()
                    // A tag that matches no listed option does nothing beyond closing the dialog.
                    when (view.tag) {
                        Constants.AppOptions.EXTRACT -> listener.onAppOptionExtractApk(appData)
                        Constants.AppOptions.INSTALL -> listener.onAppOptionInstallApk(appData)
                        Constants.AppOptions.SHARE -> listener.onAppOptionShareApk(appData)
                        Constants.AppOptions.UNINSTALL -> listener.onAppOptionUninstallApp(appData)
                        Constants.AppOptions.DELETE_APK -> listener.onAppOptionDeleteApk(appData)
                        Constants.AppOptions.INFO -> listener.onAppOptionAppInfo(appData)
                        Constants.AppOptions.RUN -> listener.onAppOptionRunApp(appData)
                    }
                }
            })
            dialog.show()
        }
    }
}
