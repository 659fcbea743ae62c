/*
 * fetchAd reports fetching and creates an InMobi interstitial for the placement, then starts the
 * load. Its listener maps load success to ready, load failure to failed, a click to clicked and
 * dismissal to finished. isAdReady asks the InMobi object itself, and shownAd shows the ad and
 * reports shown only when it is ready, so an early call does nothing. finishAd only drops the
 * reference.
 */
package com.zennetro.library.advertisement.ads.interstitial

import android.content.Context

import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.zennetro.library.advertisement.OnAdvertisementListener
import com.zennetro.library.advertisement.utils.Tracer

import com.inmobi.ads.InMobiInterstitial as InMobiInterstitialAd

/**
 * InMobi placements are numbers; an id that is not one goes to the SDK as 0, which it refuses
 * through its failure callback.
 */
class InMobiInterstitial(context: Context, adId: String, onAdvertisementListener: OnAdvertisementListener) :
    Interstitial(context, adId, onAdvertisementListener) {

    companion object {
        private const val TAG = "AD_LIB.InMobiInterstitial"
    }

    private var interstitialAd: InMobiInterstitialAd? = null

    override fun isAdReady(): Boolean {
        return interstitialAd?.isReady() ?: false
    }

    override fun fetchAd() {
        Tracer.debug(TAG, "fetchAd: $adId")
        onAdvertisementListener.onAdvertisementFetching()
        // For example an id of "987" becomes placement 987L.
        val interstitialAd = InMobiInterstitialAd(context, adId.toLongOrNull() ?: 0L, object : InterstitialAdEventListener() {
            override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitialAd) {
                Tracer.debug(TAG, "onAdLoadSucceeded: ")
                // Load success only reports ready; nothing is shown until shownAd is called.
                onAdvertisementListener.onAdvertisementReady()
            }

            override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitialAd, inMobiAdRequestStatus: InMobiAdRequestStatus) {
                Tracer.error(TAG, "onAdLoadFailed: " + inMobiAdRequestStatus.message)
                onAdvertisementListener.onAdvertisementFailed()
            }

            override fun onAdClicked(inMobiInterstitial: InMobiInterstitialAd) {
                Tracer.debug(TAG, "onAdClicked: ")
                onAdvertisementListener.onAdvertisementClicked()
            }

            override fun onAdDismissed(inMobiInterstitial: InMobiInterstitialAd) {
                Tracer.debug(TAG, "onAdDismissed: ")
                // Dismissal ends the ad for the caller, but the object is kept until finishAd.
                onAdvertisementListener.onAdvertisementFinished()
            }
        })
        interstitialAd.load()
        this.interstitialAd = interstitialAd
    }

    override fun shownAd() {
        Tracer.debug(TAG, "shownAd: " + isAdReady())
        if (isAdReady()) {
            interstitialAd?.show()
            // Shown is reported right after show() is called, not from an InMobi callback.
            onAdvertisementListener.onAdvertisementShown()
        }
    }

    override fun finishAd() {
        Tracer.debug(TAG, "finishAd: ")
        interstitialAd = null
    }
}
