package com.zennetro.library.ui.callback

import android.os.Bundle

interface OnBaseFragmentListener {

    /**
     * Returns true when the fragment consumed the back press.
     */
    fun onBackPressed(): Boolean

    fun onNotifyFragment(flag: Int, bundle: Bundle)

    /**
     * The permissions array and its entries may be null; grantResults may not.
     */
    fun onPermissionsResult(requestCode: Int, permissions: Array<String?>?, grantResults: IntArray)

    fun onPopFromBackStack()

    fun onRefresh()
}
