/*
 * Creates a new view holder for a view type, using the given inflater and parent.
 */
package com.zennetro.library.ui.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

abstract class BaseAdapterItemHandler {
    abstract fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): BaseViewHolder<*>
}
