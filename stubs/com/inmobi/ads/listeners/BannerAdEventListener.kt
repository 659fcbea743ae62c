// Stand-in for the InMobi SDK's BannerAdEventListener: the callbacks the stand-in banner makes.
package com.inmobi.ads.listeners

import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner

abstract class BannerAdEventListener {
    open fun onAdLoadSucceeded(inMobiBanner: InMobiBanner) {
    }

    open fun onAdLoadFailed(inMobiBanner: InMobiBanner, inMobiAdRequestStatus: InMobiAdRequestStatus) {
    }

    open fun onAdClicked(inMobiBanner: InMobiBanner) {
    }
}
