package com.zennetro.library.ui.ui.adapter

/**
 * One row of a BaseAdapter: the view type picks the holder, the data is what it binds.
 */
class BaseAdapterItem(val viewType: Int, val data: Any)
