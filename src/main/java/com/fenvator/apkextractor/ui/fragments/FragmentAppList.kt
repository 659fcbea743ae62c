/*
 * Abstract base fragment that shows a list of app rows in a RecyclerView and lets the user select
 * several rows at once. Subclasses supply the rows and their view type, and upDateAppList wraps
 * each row in an adapter item and redraws. A long click on a row, or a click on a row or its menu
 * icon while a selection exists, toggles that row in multiSelectedAppList; with no selection, the
 * menu icon goes to itemMenuClicked. A back press or back-stack pop goes through onRefresh, which
 * empties the selection and reloads. A broadcast receiver is registered in onViewCreated and
 * unregistered in onDestroyView.
 */
package com.fenvator.apkextractor.ui.fragments

import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenvator.apkextractor.R
import com.fenvator.apkextractor.broadcast.AppDataUpdateBroadcastReceiver
import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.dto.DTOAppList
import com.fenvator.apkextractor.interfaces.OnAppOptionListener
import com.fenvator.apkextractor.ui.adapter.AdapterItemHandler
import com.fenvator.apkextractor.ui.adapter.AdapterItemHandler.AdapterItemViewType
import com.fenvator.apkextractor.utils.Tracer
import com.zennetro.library.ui.callback.OnBaseFragmentListener
import com.zennetro.library.ui.ui.adapter.BaseAdapter
import com.zennetro.library.ui.ui.adapter.BaseAdapterItem
import com.zennetro.library.ui.ui.adapter.BaseViewHolder
import com.zennetro.library.ui.ui.adapter.BaseViewHolder.VHClickable
import com.zennetro.library.ui.ui.adapter.BaseViewHolder.VHLongClickable

import java.util.ArrayList

abstract class FragmentAppList : Fragment(),
        OnBaseFragmentListener,
        AppDataUpdateBroadcastReceiver.OnAppDataUpdateListener,
        VHClickable,
        OnAppOptionListener,
        VHLongClickable {
    /**
     * Created once per fragment instance; its listener is set only while the view exists, so
     * updates arrive only between onViewCreated and onDestroyView.
     */
    var appDataUpdateBroadcastReceiver = AppDataUpdateBroadcastReceiver()
    /**
     * Assigned in onCreateView, so calling upDateAppList or selectAllItems before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: BaseAdapter
    /**
     * Holds the same DTOAppList objects the adapter shows; each entry must also have
     * isClicked set, and onRefresh clears it without resetting those flags, relying on
     * getAppDataList to supply fresh rows.
     */
    var multiSelectedAppList = ArrayList<DTOAppList>()

    /**
     * Called on every reload; the order of the returned list is the order the rows appear.
     */
    abstract fun getAppDataList(): ArrayList<DTOAppList>

    /**
     * Its ordinal is used as the view type for every item, so all rows in one list share a single
     * type.
     */
    abstract fun getAdapterItemViewType(): AdapterItemViewType

    /**
     * Reached only when no selection is active; view is the clicked menu icon.
     */
    abstract fun itemMenuClicked(view: View, appData: AppData)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Built before inflation so that onViewCreated can attach it and upDateAppList can fill
        // it.
        adapter = BaseAdapter(AdapterItemHandler())
        adapter.setVHClickCallback(this)
        adapter.setVHLongClickCallback(this)
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed so the invalidateOptionsMenu calls in setOptionMenuView rebuild this fragment's
        // menu entries.
        setHasOptionsMenu(true)
        val recyclerView = view.findViewById<RecyclerView>(R.id.fragment_list_recycler_view)
        // The !! throws if the fragment is not attached to an activity at this point.
        recyclerView?.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter
        // The list is filled before the receiver is registered, so the first load does not depend
        // on a broadcast.
        upDateAppList()
        appDataUpdateBroadcastReceiver.onAppDataUpdateListener = this
        val intentFilter = IntentFilter()
        intentFilter.addAction(AppDataUpdateBroadcastReceiver.ACTION)
        // Registered on the activity, so the matching unregister in onDestroyView must run on that
        // same activity.
        activity?.registerReceiver(appDataUpdateBroadcastReceiver, intentFilter)
    }

    override fun onDestroyView() {
        // The listener is cleared before unregistering, so no update can reach a fragment whose
        // view is gone.
        appDataUpdateBroadcastReceiver.onAppDataUpdateListener = null
        activity?.unregisterReceiver(appDataUpdateBroadcastReceiver)
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        Tracer.debug(TAG, "onBackPressed: ")
        // Returning true consumes the back press, so the first press only clears the selection and
        // a later one is left to the host.
        return if (multiSelectedAppList.size > 0) {
            onRefresh()
            true
        } else {
            false
        }
    }

    override fun onNotifyFragment(flag: Int, bundle: Bundle) {
        Tracer.debug(TAG, "onNotifyFragment: ")
    }

    override fun onPermissionsResult(requestCode: Int, permissions: Array<String?>?, grantResults: IntArray) {
        Tracer.debug(TAG, "onPermissionsResult: ")
    }

    override fun onPopFromBackStack() {
        Tracer.debug(TAG, "onPopFromBackStack: ")
        onRefresh()
    }

    override fun onRefresh() {
        Tracer.debug(TAG, "onRefresh: ")
        // The selection is cleared before the menu refresh, so setOptionMenuView sees size 0 and
        // invalidates the menu.
        multiSelectedAppList.clear()
        upDateAppList()
        setOptionMenuView()
    }

    override fun onInstallAppDataUpdate() {
        Tracer.debug(TAG, "onInstallAppDataUpdate: ")
    }

    override fun onArchiveAppDataUpdate() {
        Tracer.debug(TAG, "onArchiveAppDataUpdate: ")
    }

    override fun onAllAppDataUpdate() {
        Tracer.debug(TAG, "onAllAppDataUpdate: ")
        // Forwards only to the installed-apps handler; the archive handler is not called here.
        onInstallAppDataUpdate()
    }

    /**
     * Rebuilds the whole item list on each call. For example, 3 DTOs become 3 BaseAdapterItems
     * with the same view type, and notifyDataSetChanged redraws every row.
     */
    fun upDateAppList() {
        Tracer.debug(TAG, "upDateAppList: ")
        val dtoAppLists = getAppDataList()
        val adapterItemList = ArrayList<BaseAdapterItem>()
        val viewType = getAdapterItemViewType().ordinal
        for (dtoAppList in dtoAppLists) {
            adapterItemList.add(BaseAdapterItem(viewType, dtoAppList))
        }
        adapter.updateAdapterItemList(adapterItemList)
        adapter.notifyDataSetChanged()
    }

    /**
     * The option handlers below only log at this level.
     */
    override fun onAppOptionExtractApk(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionExtractApk: ")
    }

    override fun onAppOptionShareApk(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionShareApk: ")
    }

    override fun onAppOptionUninstallApp(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionUninstallApp: ")
    }

    override fun onAppOptionAppInfo(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionAppInfo: ")
    }

    override fun onAppOptionRunApp(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionRunApp: ")
    }

    override fun onAppOptionInstallApk(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionInstallApk: ")
    }

    override fun onAppOptionDeleteApk(appData: AppData) {
        Tracer.debug(TAG, "onAppOptionDeleteApk: ")
    }

    override fun onViewHolderClicked(holder: BaseViewHolder<*>, view: View) {
        Tracer.debug(TAG, "onViewHolderClicked: ")
        when (view.id) {
            // The row's data is read from view.tag; a tag that is missing or is not a DTOAppList
            // is ignored.
            R.id.item_app_imageView_menu -> {
                val data = view.tag
                if (data != null && data is DTOAppList) {
                    // While a selection exists, the menu icon toggles the row instead of opening
                    // its menu.
                    if (multiSelectedAppList.size > 0) {
                        itemClicked(data)
                    } else {
                        itemMenuClicked(view, data.appData)
                    }
                }
            }
            R.id.item_app_layout_outer -> {
                // A plain row click does nothing unless a selection already exists.
                if (multiSelectedAppList.size > 0) {
                    val data = view.tag
                    if (data != null && data is DTOAppList) {
                        itemClicked(data)
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onViewHolderLongClicked(holder: BaseViewHolder<*>, view: View) {
        Tracer.debug(TAG, "onViewHolderLongClicked: ")
        // A long click starts selection mode by toggling the row, and it deselects the row if it
        // is already selected.
        if (view.id == R.id.item_app_layout_outer) {
            val data = view.tag
            if (data != null && data is DTOAppList) {
                itemClicked(data)
            }
        }
    }

    /**
     * The contains check avoids duplicates. With 5 rows and 2 already selected, 3 are added and
     * the size becomes 5.
     */
    protected fun selectAllItems() {
        Tracer.debug(TAG, "selectAllItems: ")
        val itemCount = adapter.itemCount
        for (i in 0 until itemCount) {
            val adapterItem = adapter.getItem(i)
            val data = adapterItem.data
            if (data is DTOAppList) {
                data.isClicked = true
                if (!multiSelectedAppList.contains(data)) {
                    multiSelectedAppList.add(data)
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * The result follows the order in which rows were selected.
     */
    protected fun getSelectAppDataItems(): ArrayList<AppData> {
        Tracer.debug(TAG, "getSelectAppDataItems: ")
        val appDataArrayList = ArrayList<AppData>()
        for (dtoAppList in multiSelectedAppList) {
            appDataArrayList.add(dtoAppList.appData)
        }
        return appDataArrayList
    }

    /**
     * The flag and the list change together so the drawn state matches the selection; contains and
     * remove rely on DTOAppList equality.
     */
    private fun itemClicked(dtoAppList: DTOAppList) {
        Tracer.debug(TAG, "itemClicked: ")
        if (multiSelectedAppList.contains(dtoAppList)) {
            multiSelectedAppList.remove(dtoAppList)
            dtoAppList.isClicked = false
        } else {
            dtoAppList.isClicked = true
            multiSelectedAppList.add(dtoAppList)
        }
        adapter.notifyDataSetChanged()
        setOptionMenuView()
    }

    private fun setOptionMenuView() {
        // The menu is rebuilt only at sizes 0 and 1. Selecting a first row (size 1) invalidates
        // it, a second row (size 2) does not, and deselecting back to 1 does.
        when (multiSelectedAppList.size) {
            0, 1 -> activity?.invalidateOptionsMenu()
            else -> {
            }
        }
    }

    companion object {
        /**
         * Log tag passed to every Tracer call in this class.
         */
        private const val TAG = "SampleDev.ApkExtractor.FragmentAppList"
    }
}
