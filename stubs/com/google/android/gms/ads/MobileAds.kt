// Stand-in for the AdMob SDK's MobileAds (ad services are not rebuilt here): nothing to set up.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {
    }
}
