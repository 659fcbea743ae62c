/*
 * fetchAd reports fetching and initialises the StartApp SDK with the configured id. It builds a
 * Banner whose listener turns a received ad into ready then shown, a failure into failed, and a
 * click into clicked. It then adds the banner to the BannerAdView and requests an ad. finishAd
 * removes the banner from the container and clears the stored banner and ready flag; unlike the
 * other banner classes, it calls no destroy.
 */
package com.zennetro.library.advertisement.ads.banner

import android.app.Activity
import android.view.View

import com.startapp.android.publish.ads.banner.Banner
import com.startapp.android.publish.ads.banner.BannerListener
import com.startapp.android.publish.adsCommon.StartAppSDK
import com.zennetro.library.advertisement.OnAdvertisementListener
import com.zennetro.library.advertisement.ads.Advertisement
import com.zennetro.library.advertisement.ui.BannerAdView
import com.zennetro.library.advertisement.utils.Tracer

/**
 * A StartApp banner placed in the given BannerAdView. StartApp knows apps rather than ad units,
 * so the configured ad id is the StartApp app id.
 */
class StartAppBanner(private val activity: Activity,
                     private val adId: String,
                     private val onAdvertisementListener: OnAdvertisementListener,
                     private val bannerAdView: BannerAdView) : Advertisement {

    companion object {
        private const val TAG = "AD_LIB.StartAppBanner"
    }

    private var banner: Banner? = null
    private var isReady = false

    override fun isAdReady(): Boolean {
        return isReady
    }

    override fun fetchAd() {
        Tracer.debug(TAG, "fetchAd: $adId")
        onAdvertisementListener.onAdvertisementFetching()
        // The SDK is initialised on every fetch, before any StartApp object is created.
        StartAppSDK.init(activity, adId, false)
        val banner = Banner(activity, object : BannerListener {
            override fun onReceiveAd(view: View) {
                Tracer.debug(TAG, "onReceiveAd: ")
                isReady = true
                onAdvertisementListener.onAdvertisementReady()
                // shownAd only tells the listener the banner is shown.
                shownAd()
            }

            override fun onFailedToReceiveAd(view: View) {
                Tracer.error(TAG, "onFailedToReceiveAd: ")
                onAdvertisementListener.onAdvertisementFailed()
            }

            override fun onClick(view: View) {
                Tracer.debug(TAG, "onClick: ")
                onAdvertisementListener.onAdvertisementClicked()
            }
        })
        bannerAdView.addView(banner)
        // This is the same 320 by 50 size as AdMob's standard banner.
        banner.loadAd(320, 50)
        this.banner = banner
    }

    override fun shownAd() {
        Tracer.debug(TAG, "shownAd: ")
        onAdvertisementListener.onAdvertisementShown()
    }

    override fun finishAd() {
        Tracer.debug(TAG, "finishAd: ")
        // Returns at once when no banner has been fetched or it was already finished.
        val banner = banner ?: return
        bannerAdView.removeView(banner)
        this.banner = null
        isReady = false
    }
}
