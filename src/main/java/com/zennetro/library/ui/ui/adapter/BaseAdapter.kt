/*
 * Keeps its own copy of the rows. Each row's view type picks the holder the handler creates, that
 * holder gets the click callbacks set at that moment, and binding passes the row's data to
 * bindData.
 */
package com.zennetro.library.ui.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * A RecyclerView adapter over BaseAdapterItems; the item handler creates a holder for each view
 * type.
 */
class BaseAdapter(private val baseAdapterItemHandler: BaseAdapterItemHandler) : RecyclerView.Adapter<BaseViewHolder<*>>() {

    private val adapterItemList = ArrayList<BaseAdapterItem>()
    private var vhClickable: BaseViewHolder.VHClickable? = null
    private var vhLongClickable: BaseViewHolder.VHLongClickable? = null

    fun setVHClickCallback(vhClickable: BaseViewHolder.VHClickable?) {
        this.vhClickable = vhClickable
    }

    fun setVHLongClickCallback(vhLongClickable: BaseViewHolder.VHLongClickable?) {
        this.vhLongClickable = vhLongClickable
    }

    /**
     * Copies the entries, so later edits to the caller's list don't reach the adapter; no notify
     * call is made here, so a shown list changes only once the caller notifies it.
     */
    fun updateAdapterItemList(adapterItemList: ArrayList<BaseAdapterItem>) {
        this.adapterItemList.clear()
        this.adapterItemList.addAll(adapterItemList)
    }

    fun getItem(position: Int): BaseAdapterItem {
        return adapterItemList[position]
    }

    override fun getItemCount(): Int {
        return adapterItemList.size
    }

    override fun getItemViewType(position: Int): Int {
        return adapterItemList[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val holder = baseAdapterItemHandler.createHolder(LayoutInflater.from(parent.context), parent, viewType)
        // Callbacks are copied into each new holder, so setting them later reaches only holders
        // created afterwards.
        holder.vhClickable = vhClickable
        holder.vhLongClickable = vhLongClickable
        return holder
    }

    /**
     * The handler must return, for each view type, a holder whose T fits that row's data; a
     * mismatch fails at runtime inside bindData.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        (holder as BaseViewHolder<Any>).bindData(adapterItemList[position].data)
    }
}
