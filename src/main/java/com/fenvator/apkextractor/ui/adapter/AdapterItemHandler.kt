/*
 * Builds recycler-view holders from an integer view type that is read as the ordinal of
 * AdapterItemViewType. ITEM_OPTION and APP_LIST inflate their own layouts into OptionVH and
 * AppListVH. Any other type, which with this enum means NONE, gets an empty FrameLayout holder.
 */
package com.fenvator.apkextractor.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.fenvator.apkextractor.R
import com.fenvator.apkextractor.ui.adapter.viewholder.AppListVH
import com.fenvator.apkextractor.ui.adapter.viewholder.OptionVH
import com.fenvator.apkextractor.utils.Tracer
import com.zennetro.library.ui.ui.adapter.BaseAdapterItemHandler
import com.zennetro.library.ui.ui.adapter.BaseViewHolder

/**
 * this class is creating view holders for different item type in recycler view
 */
public class AdapterItemHandler: BaseAdapterItemHandler() {

    companion object {
        private val TAG = "SampleStudio.ApkExtractor.AdapterItemHandler"
    }
    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): BaseViewHolder<*> {

        Tracer.debug(TAG, "createHolder: " + getItemViewType(viewType))
        when (getItemViewType(viewType)) {
            AdapterItemViewType.ITEM_OPTION -> {
                return OptionVH(inflater.inflate(R.layout.item_option, parent, false))
            }

            AdapterItemViewType.APP_LIST -> {
                return AppListVH(inflater.inflate(R.layout.item_app, parent, false))
            }

            else -> {
                // For this fallback holder, binding only stores the bound object as the tag of the
                // holder's parent.
                val customView: View = FrameLayout(inflater.context)
                return object: BaseViewHolder<Any>(customView) {
                    override fun bindData(o: Any) {
                        this.parent.tag = o
                    }
                }
            }
        }
    }

    /**
     * The index is the enum ordinal: 0 is NONE, 1 is APP_LIST, 2 is ITEM_OPTION. A negative or
     * larger value throws ArrayIndexOutOfBoundsException.
     */
    private fun getItemViewType(viewType: Int): AdapterItemViewType {
        return AdapterItemViewType.values()[viewType]
    }

    /**
     * Reordering these constants changes which holder each integer view type produces.
     */
    public enum class AdapterItemViewType {
        NONE, APP_LIST, ITEM_OPTION
    }
}
