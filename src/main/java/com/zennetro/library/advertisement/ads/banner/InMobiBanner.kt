/*
 * fetchAd reports fetching, creates an InMobi banner view for the placement, adds it to the
 * BannerAdView and starts its load. InMobi's load success becomes ready then shown, load failure
 * becomes failed, and a click becomes clicked. isReady and bannerView hold the state between
 * calls. finishAd destroys and removes the view, then clears both.
 */
package com.zennetro.library.advertisement.ads.banner

import android.app.Activity

import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.listeners.BannerAdEventListener
import com.zennetro.library.advertisement.OnAdvertisementListener
import com.zennetro.library.advertisement.ads.Advertisement
import com.zennetro.library.advertisement.ui.BannerAdView
import com.zennetro.library.advertisement.utils.Tracer

import com.inmobi.ads.InMobiBanner as InMobiBannerView

/**
 * An InMobi banner placed in the given BannerAdView. InMobi placements are numbers; an id that is
 * not one goes to the SDK as 0, which it refuses through its failure callback.
 */
class InMobiBanner(private val activity: Activity,
                   private val adId: String,
                   private val onAdvertisementListener: OnAdvertisementListener,
                   private val bannerAdView: BannerAdView) : Advertisement {

    companion object {
        private const val TAG = "AD_LIB.InMobiBanner"
    }

    private var bannerView: InMobiBannerView? = null
    private var isReady = false

    override fun isAdReady(): Boolean {
        return isReady
    }

    override fun fetchAd() {
        Tracer.debug(TAG, "fetchAd: $adId")
        onAdvertisementListener.onAdvertisementFetching()
        // For example "12345" gives placement 12345L, while "abc" or a number beyond the Long
        // range gives 0L.
        val bannerView = InMobiBannerView(activity, adId.toLongOrNull() ?: 0L)
        bannerView.setListener(object : BannerAdEventListener() {
            override fun onAdLoadSucceeded(inMobiBanner: InMobiBannerView) {
                Tracer.debug(TAG, "onAdLoadSucceeded: ")
                isReady = true
                onAdvertisementListener.onAdvertisementReady()
                // shownAd only tells the listener the banner is shown; the view is already in the
                // container.
                shownAd()
            }

            override fun onAdLoadFailed(inMobiBanner: InMobiBannerView, inMobiAdRequestStatus: InMobiAdRequestStatus) {
                // The status message goes only to the log; the listener learns just that the load
                // failed.
                Tracer.error(TAG, "onAdLoadFailed: " + inMobiAdRequestStatus.message)
                onAdvertisementListener.onAdvertisementFailed()
            }

            override fun onAdClicked(inMobiBanner: InMobiBannerView) {
                Tracer.debug(TAG, "onAdClicked: ")
                onAdvertisementListener.onAdvertisementClicked()
            }
        })
        bannerAdView.addView(bannerView)
        bannerView.load()
        this.bannerView = bannerView
    }

    override fun shownAd() {
        Tracer.debug(TAG, "shownAd: ")
        onAdvertisementListener.onAdvertisementShown()
    }

    override fun finishAd() {
        Tracer.debug(TAG, "finishAd: ")
        // Without a fetched banner there is nothing to destroy, so the call returns at once.
        val bannerView = bannerView ?: return
        bannerView.destroy()
        bannerAdView.removeView(bannerView)
        this.bannerView = null
        isReady = false
    }
}
