/*
 * fetchAd reports fetching and builds an AdMob AdView of standard banner size for the ad unit. It
 * adds the view to the container and starts a load. The AdMob listener turns load success into
 * ready then shown, failure into failed, and a click into clicked. isReady and adView hold the
 * state, and finishAd destroys and removes the view and resets both.
 */
package com.zennetro.library.advertisement.ads.banner

import android.app.Activity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zennetro.library.advertisement.OnAdvertisementListener
import com.zennetro.library.advertisement.ads.Advertisement
import com.zennetro.library.advertisement.ui.BannerAdView
import com.zennetro.library.advertisement.utils.Tracer

/**
 * An AdMob banner placed in the given BannerAdView; it is shown as soon as it has loaded.
 */
class AdMobBanner(private val activity: Activity,
                  private val adId: String,
                  private val onAdvertisementListener: OnAdvertisementListener,
                  private val bannerAdView: BannerAdView) : Advertisement {

    companion object {
        private const val TAG = "AD_LIB.AdMobBanner"
    }

    /**
     * Set only by fetchAd and cleared by finishAd; finishAd does nothing while it is null.
     */
    private var adView: AdView? = null
    private var isReady = false

    override fun isAdReady(): Boolean {
        return isReady
    }

    override fun fetchAd() {
        Tracer.debug(TAG, "fetchAd: $adId")
        onAdvertisementListener.onAdvertisementFetching()
        val adView = AdView(activity)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = adId
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Tracer.debug(TAG, "onAdLoaded: ")
                isReady = true
                onAdvertisementListener.onAdvertisementReady()
                // shownAd does no display work of its own; it only tells the listener the banner
                // is shown.
                shownAd()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Tracer.error(TAG, "onAdFailedToLoad: $errorCode")
                onAdvertisementListener.onAdvertisementFailed()
            }

            override fun onAdClicked() {
                Tracer.debug(TAG, "onAdClicked: ")
                onAdvertisementListener.onAdvertisementClicked()
            }
        }
        bannerAdView.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
        this.adView = adView
    }

    override fun shownAd() {
        Tracer.debug(TAG, "shownAd: ")
        onAdvertisementListener.onAdvertisementShown()
    }

    override fun finishAd() {
        Tracer.debug(TAG, "finishAd: ")
        val adView = adView ?: return
        // The view is destroyed before it leaves the container; isAdReady then stays false until a
        // new fetch loads.
        adView.destroy()
        bannerAdView.removeView(adView)
        this.adView = null
        isReady = false
    }
}
