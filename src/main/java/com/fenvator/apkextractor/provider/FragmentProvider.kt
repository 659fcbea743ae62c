/*
 * Maps each TAG value to a new fragment instance and its display label.
 */
package com.fenvator.apkextractor.provider

import android.support.v4.app.Fragment
import com.fenvator.apkextractor.ui.fragments.FragmentArchiveApp
import com.fenvator.apkextractor.ui.fragments.FragmentInstallApp

class FragmentProvider {

    companion object {

        fun getFragment(tag: TAG): Fragment {

            when (tag) {

                FragmentProvider.TAG.INSTALL -> return FragmentInstallApp()

                FragmentProvider.TAG.ARCHIVED -> return FragmentArchiveApp()

            }
            // Reached only by a TAG without a branch above; both current values return earlier.
            return Fragment()
        }


        fun getLabel(tag: TAG): String {
            return tag.label
        }
    }


    /**
     * getLabel returns each label string unchanged.
     */
    enum class TAG(var label: String) {

        INSTALL("INSTALLED"),

        ARCHIVED("ARCHIVED")

    }
}
