/*
 * Loads an AdMob interstitial for the ad unit and shows it only when asked. Load success reports
 * ready, failure failed, a click clicked and closing finished. Readiness comes from the ad's own
 * isLoaded, so a shownAd call before the load ends does nothing. finishAd only drops the
 * reference, after which isAdReady is false.
 */
package com.zennetro.library.advertisement.ads.interstitial

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.zennetro.library.advertisement.OnAdvertisementListener
import com.zennetro.library.advertisement.utils.Tracer

class AdMobInterstitial(context: Context, adId: String, onAdvertisementListener: OnAdvertisementListener) :
    Interstitial(context, adId, onAdvertisementListener) {

    companion object {
        private const val TAG = "AD_LIB.AdMobInterstitial"
    }

    private var interstitialAd: InterstitialAd? = null

    override fun isAdReady(): Boolean {
        return interstitialAd?.isLoaded ?: false
    }

    override fun fetchAd() {
        Tracer.debug(TAG, "fetchAd: $adId")
        onAdvertisementListener.onAdvertisementFetching()
        val interstitialAd = InterstitialAd(context)
        interstitialAd.adUnitId = adId
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Tracer.debug(TAG, "onAdLoaded: ")
                // Load success only reports ready; showing is left to the caller, as
                // AdvertisementLib does on this event.
                onAdvertisementListener.onAdvertisementReady()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Tracer.error(TAG, "onAdFailedToLoad: $errorCode")
                onAdvertisementListener.onAdvertisementFailed()
            }

            override fun onAdClicked() {
                Tracer.debug(TAG, "onAdClicked: ")
                onAdvertisementListener.onAdvertisementClicked()
            }

            override fun onAdClosed() {
                Tracer.debug(TAG, "onAdClosed: ")
                onAdvertisementListener.onAdvertisementFinished()
            }
        }
        interstitialAd.loadAd(AdRequest.Builder().build())
        this.interstitialAd = interstitialAd
    }

    override fun shownAd() {
        Tracer.debug(TAG, "shownAd: " + isAdReady())
        if (isAdReady()) {
            interstitialAd?.show()
            // Shown is reported right after show() is called, not from an AdMob callback.
            onAdvertisementListener.onAdvertisementShown()
        }
    }

    override fun finishAd() {
        Tracer.debug(TAG, "finishAd: ")
        interstitialAd = null
    }
}
