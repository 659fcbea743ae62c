package com.zennetro.library.ui.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Subclasses register their views with this holder as click listener; clicks reach the adapter's
 * callbacks with the clicked view.
 */
abstract class BaseViewHolder<T>(val parent: View) : RecyclerView.ViewHolder(parent),
        View.OnClickListener, View.OnLongClickListener {

    var vhClickable: VHClickable? = null
    var vhLongClickable: VHLongClickable? = null

    abstract fun bindData(o: T)

    /**
     * Does nothing until the adapter has set vhClickable on this holder.
     */
    override fun onClick(view: View) {
        vhClickable?.onViewHolderClicked(this, view)
    }

    /**
     * Always consumes the long press, even with no callback set, so no click follows it.
     */
    override fun onLongClick(view: View): Boolean {
        vhLongClickable?.onViewHolderLongClicked(this, view)
        return true
    }

    interface VHClickable {
        fun onViewHolderClicked(holder: BaseViewHolder<*>, view: View)
    }

    interface VHLongClickable {
        fun onViewHolderLongClicked(holder: BaseViewHolder<*>, view: View)
    }
}
