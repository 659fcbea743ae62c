// Stand-in for the StartApp SDK's StartAppSDK (ad services are not rebuilt here): it only keeps
// the app id, and the stand-in ads fail to load while it is blank.
package com.startapp.android.publish.adsCommon

import android.content.Context

object StartAppSDK {
    internal var appId = ""

    @JvmStatic
    fun init(context: Context, appId: String, isReturnAdsEnabled: Boolean) {
        this.appId = appId
    }
}
