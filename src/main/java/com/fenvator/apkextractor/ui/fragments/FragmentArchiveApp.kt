/*
 * Shows the archived APK records kept in the app database and lets the user install, share or
 * delete them, one at a time or as a multi-selection. It builds on FragmentAppList. This fragment
 * supplies the list through getAppDataList and the per-item choices through itemMenuClicked, and
 * it handles the option callbacks that OptionDialog sends back to it. An AsyncTaskProvider is
 * attached in onViewCreated and detached in onDestroyView, so those calls come in pairs. Deleting
 * removes both the APK file and its database row and then refreshes the list, while install and
 * share hand file URIs to other apps.
 */
package com.fenvator.apkextractor.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import com.fenvator.apkextractor.R
import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.dto.DTOAppList
import com.fenvator.apkextractor.provider.AsyncTaskProvider
import com.fenvator.apkextractor.ui.adapter.AdapterItemHandler
import com.fenvator.apkextractor.ui.dialog.OptionDialog
import com.fenvator.apkextractor.utils.Constants
import com.fenvator.apkextractor.utils.PreferenceData
import com.fenvator.apkextractor.utils.Tracer
import com.zennetro.library.advertisement.AdvertisementLib
import com.zennetro.library.ui.utils.MKRDialogUtil
import com.zennetro.library.ui.utils.MKRPromotion

import java.io.File

class FragmentArchiveApp : FragmentAppList() {

    /**
     * Set only in onViewCreated. onDestroyView reads it, so it must not run for a view that was
     * never created.
     */
    private lateinit var asyncTaskProvider: AsyncTaskProvider

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Tracer.debug(TAG, "onViewCreated: ")
        super.onViewCreated(view, savedInstanceState)
        // A new provider is made for each view lifetime and then attached, which matches the
        // single detach in onDestroyView.
        asyncTaskProvider = AsyncTaskProvider()
        asyncTaskProvider.attachProvider()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first stops items from earlier inflations from piling up when the menu is
        // rebuilt.
        menu?.clear()
        // The menu follows the selection count. With 0 apps selected the empty menu is inflated,
        // and with 1 or more the archive actions appear.
        inflater?.inflate(if (multiSelectedAppList.size > 0) R.menu.archive else R.menu.empty, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_select_all -> selectAllItems()
            // Both bulk actions work on the current selection from getSelectAppDataItems().
            R.id.menu_remove_all -> deleteBulkApk(getSelectAppDataItems())
            R.id.menu_share_all -> shareBulkApk(getSelectAppDataItems())
        }
        // Every id, handled here or not, still goes to super, and super's result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed(): Boolean {
        return if (super.onBackPressed()) {
            true
        } else {
            false
        }
    }

    override fun onDestroyView() {
        Tracer.debug(TAG, "onDestroyView: ")
        asyncTaskProvider.detachProvider()
        super.onDestroyView()
    }

    override fun getAppDataList(): ArrayList<DTOAppList> {
        Tracer.debug(TAG, "getAppDataList: ")
        val source = ApplicationDataBase.SOURCE_ARCHIVED_APP
        // The sort order falls back to sorting by name when the archive sorting key has never been
        // stored.
        val sortBy = PreferenceData.getInt(activity!!, "ARCHIVE_APP_SORTING_TYPE", ApplicationDataBase.SORT_BY_NAME)
        val showSystemApp = PreferenceData.getBoolean(activity!!, "SHOW_SYSTEM_APP")
        val appDataList = ApplicationDataBase.getInstance(activity!!).getAppDataList(source, sortBy, "", showSystemApp)
        val list = ArrayList<DTOAppList>()
        // Each record is wrapped in the order the database returned it, so the query's sorting is
        // kept in the list.
        appDataList.forEach { item -> list.add(DTOAppList(item)) }
        return list
    }

    override fun onArchiveAppDataUpdate() {
        Tracer.debug(TAG, "onArchiveAppDataUpdate: ")
        super.onArchiveAppDataUpdate()
        // Both update callbacks let super handle the event first and then reload the list through
        // onRefresh.
        onRefresh()
    }

    override fun onAllAppDataUpdate() {
        Tracer.debug(TAG, "onAllAppDataUpdate: ")
        super.onAllAppDataUpdate()
        onRefresh()
    }

    override fun itemMenuClicked(view: View, appData: AppData) {
        Tracer.debug(TAG, "itemMenuClicked: ")
        // Archived entries offer only install, share and delete. The choice comes back through the
        // matching onAppOption callback.
        val list = arrayListOf(Constants.AppOptions.INSTALL, Constants.AppOptions.SHARE, Constants.AppOptions.DELETE_APK)
        OptionDialog.show(activity!!, appData, list, this)
    }

    override fun onAppOptionDeleteApk(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionDeleteApk: ")
        val title = getString(R.string.dialog_title_delete_apk)
        val msg = getString(R.string.dialog_message_delete_apk)
        val okListener = DialogInterface.OnClickListener { dialog, which ->
            // Checked before the file is deleted, so a detached fragment leaves file and row as
            // they were.
            if (activity == null) return@OnClickListener
            val apk = File(appData.apkPath)
            // When the file is already gone, its row is still removed and the list refreshed.
            if (apk.isFile) apk.delete()
            ApplicationDataBase.getInstance(activity!!).removeAppData(appData.id)
            onRefresh()
            AdvertisementLib.showInterstitialAd(activity!!, null)
        }
        // Cancel does nothing, so nothing is deleted.
        val cancelListener = DialogInterface.OnClickListener { dialog, which -> }
        MKRDialogUtil.showOKCancelDialog(activity!!, R.mipmap.ic_launcher, title, msg,
                okListener, cancelListener, false)
    }

    override fun onAppOptionInstallApk(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionInstallApk: ")
        val file = File(appData.apkPath)
        // The return values are ignored, so the install attempt goes ahead even if changing the
        // permissions fails.
        file.setReadable(true)
        file.setWritable(true)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        var uri: Uri? = null
        // Below N a plain file URI is used and no grant flag is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file)
        } else {
            // File URIs are not allowed to be exposed from N onwards, go through the FileProvider
            uri = FileProvider.getUriForFile(activity!!, "com.fenvator.apkextractor.provider", file)
            // The flag is OR-ed in so the receiving installer can read the content URI while
            // NEW_TASK and CLEAR_TOP are kept.
            intent.flags = intent.flags or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        startActivity(intent)
    }

    override fun onAppOptionShareApk(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionShareApk: ")
        // A single share reuses the bulk path with a one-item list, so both paths build the same
        // chooser.
        shareBulkApk(arrayListOf(appData))
    }

    override fun getAdapterItemViewType(): AdapterItemHandler.AdapterItemViewType {
        Tracer.debug(TAG, "getAdapterItemViewType: ")
        return AdapterItemHandler.AdapterItemViewType.APP_LIST
    }

    private fun deleteBulkApk(appDataList: ArrayList<AppData>) {
        // One confirmation covers the whole list. Each item has its file deleted and then its row
        // removed, so 3 selected apps mean 3 row removals.
        Tracer.debug(TAG, "deleteBulkApk: ${appDataList.size}")
        val title = getString(R.string.dialog_title_delete_apk)
        val msg = getString(R.string.dialog_message_delete_apk_all)
        val okListener = DialogInterface.OnClickListener { dialog, which ->
            // A detached fragment deletes nothing, so no file goes without its row.
            if (activity == null) return@OnClickListener
            appDataList.forEach { appData ->
                val apk = File(appData.apkPath)
                // An item whose file is already missing still has its database row removed.
                if (apk.isFile) apk.delete()
                ApplicationDataBase.getInstance(activity!!).removeAppData(appData.id)
            }
            // The list is refreshed once, after every item has been processed, not once per item.
            onRefresh()
            AdvertisementLib.showInterstitialAd(activity!!, null)
        }
        val cancelListener = DialogInterface.OnClickListener { dialog, which -> }
        MKRDialogUtil.showOKCancelDialog(activity!!, R.mipmap.ic_launcher, title, msg,
                okListener, cancelListener, false)
    }

    private fun shareBulkApk(appDataList: ArrayList<AppData>) {
        Tracer.debug(TAG, "shareBulkApk: ${appDataList.size}")
        val title = getString(R.string.app_name)
        val description = getText(R.string.promotion_share).toString()
        val shareLink = MKRPromotion.getShareAppUrl(activity!!);
        val shareIntent = MKRPromotion.getShareIntent(title, description, shareLink)
        // The action is changed from the promotional share intent to SEND_MULTIPLE so that several
        // APKs fit in one intent while the title, text and link stay attached.
        shareIntent.action = Intent.ACTION_SEND_MULTIPLE
        val uriList = ArrayList<Uri>()
        appDataList.forEach { item ->
            uriList.add(FileProvider.getUriForFile(activity!!, "com.fenvator.apkextractor.provider",
                    File(item.apkPath)))
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriList)
        shareIntent.type = "application/vnd.android.package-archive"
        // A chooser is shown every time, and NEW_TASK is set on the chooser intent rather than on
        // the share intent inside it.
        val intent = Intent.createChooser(shareIntent, "Share Apk")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    companion object {
        /**
         * The tag used for every Tracer.debug call in this class.
         */
        private const val TAG = "TheMkrWorld.ApkExtractor.FragmentArchiveApp"
    }
}
