/*
 * Serves a fixed, ordered list of fragment tags to a view pager, where the tag at each position
 * determines both the page's fragment and its title.
 */
package com.fenvator.apkextractor.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import com.fenvator.apkextractor.provider.FragmentProvider

import java.util.ArrayList

class FragmentPagerAdapter: android.support.v4.app.FragmentPagerAdapter {

    private val fragmentList: ArrayList<FragmentProvider.TAG> = ArrayList()
    public constructor(fm: FragmentManager, fragmentList: ArrayList<FragmentProvider.TAG>): super(fm) {
        // The tags are copied, so later changes to the caller's list do not change the page count
        // or order.
        this.fragmentList.addAll(fragmentList)
    }

    override fun getItem(position: Int): Fragment {
        // Each page fragment is obtained from FragmentProvider for the tag at that position.
        return FragmentProvider.getFragment(fragmentList[position])
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragmentList[position].label
    }
}
