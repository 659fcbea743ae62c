/*
 * fetchAd reports fetching, initialises the StartApp SDK with the configured id, and creates and
 * loads a StartAppAd whose listener reports only ready or failed. Click and close events are wired
 * only when shownAd shows the ad, through a separate display listener. isAdReady asks the
 * StartAppAd, and finishAd drops it.
 */
package com.zennetro.library.advertisement.ads.interstitial

import android.content.Context

import com.startapp.android.publish.adsCommon.Ad
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.StartAppSDK
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener
import com.zennetro.library.advertisement.OnAdvertisementListener
import com.zennetro.library.advertisement.utils.Tracer

/**
 * StartApp knows apps rather than ad units, so the configured ad id is the StartApp app id.
 */
class StartAppInterstitial(context: Context, adId: String, onAdvertisementListener: OnAdvertisementListener) :
    Interstitial(context, adId, onAdvertisementListener) {

    companion object {
        private const val TAG = "AD_LIB.StartAppInterstitial"
    }

    private var startAppAd: StartAppAd? = null

    override fun isAdReady(): Boolean {
        return startAppAd?.isReady() ?: false
    }

    override fun fetchAd() {
        Tracer.debug(TAG, "fetchAd: $adId")
        onAdvertisementListener.onAdvertisementFetching()
        // The SDK is initialised on every fetch, before the ad object is created.
        StartAppSDK.init(context, adId, false)
        val startAppAd = StartAppAd(context)
        startAppAd.loadAd(object : AdEventListener {
            override fun onReceiveAd(ad: Ad) {
                Tracer.debug(TAG, "onReceiveAd: ")
                onAdvertisementListener.onAdvertisementReady()
            }

            override fun onFailedToReceiveAd(ad: Ad) {
                Tracer.error(TAG, "onFailedToReceiveAd: ")
                onAdvertisementListener.onAdvertisementFailed()
            }
        })
        // isAdReady and shownAd read this reference; before the first fetch and after finishAd
        // they see null and do nothing.
        this.startAppAd = startAppAd
    }

    override fun shownAd() {
        Tracer.debug(TAG, "shownAd: " + isAdReady())
        if (isAdReady()) {
            // This listener maps a click to clicked and the ad being hidden to finished.
            startAppAd?.showAd(object : AdDisplayListener {
                override fun adClicked(ad: Ad) {
                    Tracer.debug(TAG, "adClicked: ")
                    onAdvertisementListener.onAdvertisementClicked()
                }

                override fun adHidden(ad: Ad) {
                    Tracer.debug(TAG, "adHidden: ")
                    onAdvertisementListener.onAdvertisementFinished()
                }
            })
            // Shown is reported right after showAd is called, not from a StartApp callback.
            onAdvertisementListener.onAdvertisementShown()
        }
    }

    override fun finishAd() {
        Tracer.debug(TAG, "finishAd: ")
        startAppAd = null
    }
}
