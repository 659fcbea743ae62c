// Stand-in for the AdMob SDK's AdListener: the callbacks the stand-in ads make.
package com.google.android.gms.ads

open class AdListener {
    open fun onAdLoaded() {
    }

    open fun onAdFailedToLoad(errorCode: Int) {
    }

    open fun onAdClicked() {
    }

    open fun onAdClosed() {
    }
}
