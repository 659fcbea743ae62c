// Stand-in for the InMobi SDK's InterstitialAdEventListener: the callbacks the stand-in
// interstitial makes.
package com.inmobi.ads.listeners

import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial

abstract class InterstitialAdEventListener {
    open fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial) {
    }

    open fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, inMobiAdRequestStatus: InMobiAdRequestStatus) {
    }

    open fun onAdClicked(inMobiInterstitial: InMobiInterstitial) {
    }

    open fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
    }
}
