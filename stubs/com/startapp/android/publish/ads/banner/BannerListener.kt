// Stand-in for the StartApp SDK's BannerListener.
package com.startapp.android.publish.ads.banner

import android.view.View

interface BannerListener {
    fun onReceiveAd(view: View)
    fun onFailedToReceiveAd(view: View)
    fun onClick(view: View)
}
