// Stand-in for the StartApp SDK's AdDisplayListener: what happens to a shown ad.
package com.startapp.android.publish.adsCommon.adListeners

import com.startapp.android.publish.adsCommon.Ad

interface AdDisplayListener {
    fun adClicked(ad: Ad)
    fun adHidden(ad: Ad)
}
