/*
 * Shows the installed apps and offers actions on a single app or on a multi-selected set of apps.
 * Extracting and sharing both start an asynchronous APK extraction through an AsyncTaskProvider,
 * which is attached when the view is created and detached when it is destroyed. The isShareApk
 * flag is set before an extraction starts. When the extraction callback fires, the flag decides
 * whether the resulting files go to a share chooser or an interstitial ad is shown. Afterwards the
 * list is refreshed, and the extracted files are loaded as archive app data, saved to the database
 * and announced by broadcast.
 */
package com.fenvator.apkextractor.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.fenvator.apkextractor.R
import com.fenvator.apkextractor.broadcast.AppDataUpdateBroadcastReceiver
import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.dto.DTOAppList
import com.fenvator.apkextractor.provider.AsyncTaskProvider
import com.fenvator.apkextractor.ui.adapter.AdapterItemHandler
import com.fenvator.apkextractor.ui.dialog.OptionDialog
import com.fenvator.apkextractor.utils.Constants
import com.fenvator.apkextractor.utils.PreferenceData
import com.fenvator.apkextractor.utils.Tracer
import com.fenvator.apkextractor.utils.Utils
import com.zennetro.library.advertisement.AdvertisementLib
import com.zennetro.library.asynctask.AsyncCallBack
import com.zennetro.library.ui.utils.MKRPromotion
import java.io.File

class FragmentInstallApp : FragmentAppList() {
    private lateinit var asyncTaskProvider: AsyncTaskProvider
    /**
     * Set just before a share extraction starts and read in asyncCallBackExtractApk.onSuccess,
     * which clears it on both its early-return path and its normal path, so one share request
     * affects only the next extraction result.
     */
    private var isShareApk=false

    companion object {
        private const val TAG = "SampleStudio.ApkExtractor.FragmentInstallApp"

    }

    /**
     * Reads installed-app rows using the saved sort order, which defaults to SORT_BY_NAME when no
     * preference is stored, and the system-app visibility flag. It then wraps each AppData in a
     * DTOAppList, keeping the database order.
     */
    override fun getAppDataList(): ArrayList<DTOAppList> {
        Tracer.debug(TAG, "getAppDataList: ")
        val sourceType = ApplicationDataBase.SOURCE_INSTALL_APP
        val sortingType= PreferenceData.getInt(activity!!, "INSTALL_APP_SORTING_TYPE", ApplicationDataBase.SORT_BY_NAME)
        val showSystemApp=PreferenceData.getBoolean(activity!!, "SHOW_SYSTEM_APP")
        val appDataList = ApplicationDataBase.getInstance(activity!!).getAppDataList(sourceType,sortingType,"",showSystemApp)
        val dtoAppList = ArrayList<DTOAppList>()
        appDataList.mapTo(dtoAppList) { DTOAppList(it) }
        return dtoAppList
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Tracer.debug(TAG, "onViewCreated: ")
        super.onViewCreated(view, savedInstanceState)
        // Every extract call below uses this provider. It is created per view, and onDestroyView
        // detaches it, so attach and detach stay paired with the view lifecycle.
        asyncTaskProvider = AsyncTaskProvider()
        asyncTaskProvider.attachProvider()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.clear()
        // The install menu (select all, extract, share) is inflated only while at least one app is
        // multi-selected; otherwise an empty menu replaces it.
        inflater?.inflate(if(multiSelectedAppList.size >0) R.menu.install else R.menu.empty, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.menu_select_all ->{
                selectAllItems()
            }

            R.id.menu_extract_all ->{
                Utils.showLoadingDialog(activity!!, getString(R.string.dialog_extract_apk))
                asyncTaskProvider.extractApk(activity!!, getSelectAppDataItems(), asyncCallBackExtractApk)
            }

            // Runs the same extraction as extract-all; the only difference is the flag, which
            // makes the callback share the files instead of showing an ad.
            R.id.menu_share_all ->{
                isShareApk =true
                Utils.showLoadingDialog(activity!!, getString(R.string.dialog_extract_apk))
                asyncTaskProvider.extractApk(activity!!, getSelectAppDataItems(), asyncCallBackExtractApk)
            }
        }
        // Every item id, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed(): Boolean {
        if(super.onBackPressed()){
            return true
        }
        return false
    }

    override fun onDestroyView() {
        Tracer.debug(TAG, "onDestroyView: ")
        asyncTaskProvider.detachProvider()
        super.onDestroyView()
    }

    override fun onInstallAppDataUpdate() {
        Tracer.debug(TAG, "onInstallAppDataUpdate: ")
        super.onInstallAppDataUpdate()
        // Reloads the list after the superclass has handled the update.
        onRefresh()
    }

    override fun onAllAppDataUpdate() {
        Tracer.debug(TAG, "onAllAppDataUpdate: ")
        super.onAllAppDataUpdate()
        onRefresh()
    }

    override fun itemMenuClicked(view: View, appData: AppData) {
        Tracer.debug(TAG, "itemMenuClicked: ")
        // Installed apps get these five options; passing this as the listener routes each choice
        // to the onAppOption methods below.
        val optionList = arrayListOf(Constants.AppOptions.EXTRACT, Constants.AppOptions.SHARE, Constants.AppOptions.UNINSTALL, Constants.AppOptions.INFO, Constants.AppOptions.RUN)
        OptionDialog.show(activity!!, appData, optionList, this)
    }

    override fun onAppOptionExtractApk(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionExtractApk: ")
        Utils.showLoadingDialog(activity!!, getString(R.string.dialog_extract_apk))
        asyncTaskProvider.extractApk(activity!!, arrayListOf(appData), asyncCallBackExtractApk)
    }

    override fun onAppOptionShareApk(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionShareApk: ")
        // Sharing reuses the extract path; the flag must be set before the call because the
        // callback reads it.
        isShareApk =true
        onAppOptionExtractApk(appData)
    }

    override fun onAppOptionRunApp(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionRunApp: ")
        // The package manager returns null for a package with no launcher activity, and in that
        // case nothing is started.
        val launchIntent = activity?.packageManager?.getLaunchIntentForPackage(appData.appPkg)
        if (launchIntent != null) {
            startActivity(launchIntent)
        }
    }

    override fun onAppOptionUninstallApp(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionUninstallApp: ")
        val uninstallIntent = Intent(Intent.ACTION_DELETE)
        // A package URI with ACTION_DELETE asks the system to show its uninstall confirmation for
        // that package.
        uninstallIntent.data = Uri.fromParts("package", appData.appPkg, null)
        startActivity(uninstallIntent)
    }

    override fun onAppOptionAppInfo(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionAppInfo: ")
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", appData.appPkg, null)
        startActivity(intent)
    }

    override fun getAdapterItemViewType(): AdapterItemHandler.AdapterItemViewType {
        Tracer.debug(TAG, "getAdapterItemViewType: ")
        return AdapterItemHandler.AdapterItemViewType.APP_LIST
    }

    /**
     * Receives the file paths of the extracted APKs.
     */
    private var asyncCallBackExtractApk = object: AsyncCallBack<ArrayList<String>?, Any?>(){
        override fun onProgress(progress: Any?) {
        }

        override fun onSuccess(mkr: ArrayList<String>?) {
            Tracer.debug(TAG, "onSuccess: ")
            Utils.dismissLoadingDialog()
            // If the view is gone or there is no result, only the flag is reset. The loading
            // dialog has already been dismissed, so it never stays on screen.
            if(view == null || mkr == null){
                isShareApk =false
                return
            }
            if (isShareApk) {
                val mainIntent = MKRPromotion.getShareIntent(getString(R.string.app_name),
                        getText(R.string.promotion_share).toString(), MKRPromotion.getShareAppUrl(activity!!))
                // The promotion intent is switched to SEND_MULTIPLE, so the list of APK URIs can
                // be attached as EXTRA_STREAM; for example, three extracted paths become three
                // content URIs.
                mainIntent.action = Intent.ACTION_SEND_MULTIPLE
                val apkUriList = ArrayList<Uri?>()
                // The authority string must match a FileProvider declared in the manifest.
                // getUriForFile throws IllegalArgumentException for a file outside that provider's
                // configured paths.
                mkr.mapTo(apkUriList) { FileProvider.getUriForFile(activity!!, "com.fenvator.apkextractor.provider", File(it)) }
                mainIntent.putExtra(Intent.EXTRA_STREAM, apkUriList)
                mainIntent.type = "application/vnd.android.package-archive"
                val chooserIntent = Intent.createChooser(mainIntent, "Share Apk")
                chooserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(chooserIntent)

            }
            // The ad appears only after a plain extraction, never after a share.
            if (!isShareApk) {
                AdvertisementLib.showInterstitialAd(activity!!, null)
            }

            onRefresh()

            // The extracted paths are turned into archive entries asynchronously, and the results
            // are handled by asyncCallBackArchiveAppList.
            asyncTaskProvider.fetchSelectedArchiveApp(activity!!, mkr, asyncCallBackArchiveAppList)
            isShareApk =false
        }

    }

    private var asyncCallBackArchiveAppList = object: AsyncCallBack<ArrayList<AppData>?, Any?>(){

        override fun onProgress(progress: Any?) {
        }

        override fun onSuccess(mkr: ArrayList<AppData>?) {
            Tracer.debug(TAG, "onSuccess: ")
            if(view == null || mkr == null){
                return
            }
            // The entries are saved before the broadcast, so receivers that reload from the
            // database already see the new archive rows.
            ApplicationDataBase.getInstance(activity!!).saveAppDataList(mkr)
            // Notifies listeners that the archived app data changed.
            activity!!.sendBroadcast(AppDataUpdateBroadcastReceiver.getIntent(activity!!, AppDataUpdateBroadcastReceiver.TYPE_ARCHIVED))
        }

    }

}
