/*
 * Lets a caller ask the implementing activity to replace or add a fragment, in a default or given
 * container, with optional arguments and a tag, and to set the screen title or toolbar view.
 */
package com.zennetro.library.ui.callback

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

interface OnBaseActivityListener {

    fun onBaseActivityReplaceFragment(fragment: Fragment, bundle: Bundle?, tag: String)

    fun onBaseActivityReplaceFragment(containerId: Int, fragment: Fragment, bundle: Bundle?, tag: String)

    fun onBaseActivityAddFragment(fragment: Fragment, bundle: Bundle?, isAddToBackStack: Boolean, tag: String)

    fun onBaseActivityAddFragment(containerId: Int, fragment: Fragment, bundle: Bundle?, isAddToBackStack: Boolean, tag: String)

    fun onBaseActivitySetScreenTitle(title: String)

    fun onBaseActivitySetToolbar(toolbarLayout: View)
}
