/*
 * Picks the banner class that matches the given ad provider and builds it from the same activity,
 * ad id, listener and view, returning it as the common Advertisement type.
 */
package com.zennetro.library.advertisement.ads.banner

import android.app.Activity
import com.zennetro.library.advertisement.OnAdvertisementListener
import com.zennetro.library.advertisement.ads.Advertisement
import com.zennetro.library.advertisement.enums.AdProvider
import com.zennetro.library.advertisement.ui.BannerAdView
import com.zennetro.library.advertisement.utils.Tracer

/**
 * Holds only a companion object, so callers use BannerFactory.create without making an instance.
 */
class BannerFactory {
    companion object {
        private val TAG = "AD_LIB.BannerFactory"

        fun create(adProvider: AdProvider, activity: Activity, adId: String, onAdvertisementListener: OnAdvertisementListener, bannerAdView: BannerAdView): Advertisement {

            Tracer.debug(TAG, "create: " + adProvider + "    " + adProvider.providerIndex + "    " + adId)
            // The when has no else branch, so a new provider value stops compilation until it is
            // mapped here.
            return when (adProvider) {
                AdProvider.AD_MOB -> AdMobBanner(activity, adId, onAdvertisementListener, bannerAdView)
                AdProvider.START_APP -> StartAppBanner(activity, adId, onAdvertisementListener, bannerAdView)
                AdProvider.IN_MOBI -> InMobiBanner(activity, adId, onAdvertisementListener, bannerAdView)
            }

        }

    }
}
