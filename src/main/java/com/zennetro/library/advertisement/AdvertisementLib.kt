/*
 * initialize starts the remote fetch of the ad config. Success and failure both end in
 * onConfigFetched, which stores the result, marks the fetch done and runs every request queued by
 * runWhenConfigFetched. Both show methods wrap their work in such a request: they pick the first
 * config entry of their type and have the provider's factory build an ad, which they then fetch.
 * All state lives in the companion object, so every caller in the process shares it. A show call
 * made before any fetch completes stays queued until one does.
 */
package com.zennetro.library.advertisement

import android.app.Activity

import com.zennetro.library.advertisement.ads.Advertisement
import com.zennetro.library.advertisement.ads.banner.BannerFactory
import com.zennetro.library.advertisement.ads.interstitial.InterstitialFactory
import com.zennetro.library.advertisement.dto.DTOAdConfig
import com.zennetro.library.advertisement.dto.DTOAdInfo
import com.zennetro.library.advertisement.enums.AdProvider
import com.zennetro.library.advertisement.enums.AdType
import com.zennetro.library.advertisement.ui.BannerAdView
import com.zennetro.library.advertisement.utils.Tracer
import com.zennetro.library.appconfig.AppConfigLib
import com.zennetro.library.firebaselib.FirebaseCallBack

/**
 * Shows the banner and interstitial that the remote ad config names. Requests made before the
 * config has arrived wait for it; without a config, or without an entry of the asked type, the
 * listener hears onAdvertisementFailed.
 */
class AdvertisementLib {
    companion object {
        private const val TAG = "AD_LIB.AdvertisementLib"

        /**
         * Null both before the fetch ends and after it fails; isConfigFetched tells these apart.
         */
        private var adConfig: DTOAdConfig? = null
        /**
         * Set only by onConfigFetched and never cleared, so after the first fetch every request
         * runs at once against whatever adConfig then holds.
         */
        private var isConfigFetched = false
        /**
         * Requests wait here in call order.
         */
        private val pendingRequestList = ArrayList<() -> Unit>()

        fun initialize(activity: Activity) {
            Tracer.debug(TAG, "initialize: ")
            AppConfigLib.fetchAdConfig(activity, object : FirebaseCallBack<DTOAdConfig> {
                override fun onFirebaseSuccess(t: DTOAdConfig?) {
                    Tracer.debug(TAG, "onFirebaseSuccess: $t")
                    onConfigFetched(t)
                }

                override fun onFirebaseFailed(errorCode: Int, errorMessage: String) {
                    Tracer.error(TAG, "onFirebaseFailed: $errorCode    $errorMessage")
                    // A failed fetch counts as a completed fetch with no config, so queued
                    // requests still run and report failure rather than wait forever.
                    onConfigFetched(null)
                }
            })
        }

        fun showBannerAd(activity: Activity, bannerAdView: BannerAdView, onAdvertisementListener: OnAdvertisementListener) {
            Tracer.debug(TAG, "showBannerAd: ")
            runWhenConfigFetched {
                val adInfo = getAdInfo(AdType.BANNER)
                if (adInfo == null) {
                    onAdvertisementListener.onAdvertisementFailed()
                } else {
                    // The matched entry must carry a provider index and an id. The index goes
                    // through AdProvider.getAdProvider, which maps any index it does not know to
                    // AD_MOB.
                    BannerFactory.create(AdProvider.getAdProvider(adInfo.adProvider!!), activity, adInfo.adId!!,
                        onAdvertisementListener, bannerAdView).fetchAd()
                }
            }
        }

        fun showInterstitialAd(activity: Activity, onAdvertisementListener: OnAdvertisementListener?) {
            Tracer.debug(TAG, "showInterstitialAd: ")
            runWhenConfigFetched {
                val adInfo = getAdInfo(AdType.INTERSTITIAL)
                if (adInfo == null) {
                    // The listener is optional here, so with none a failure goes unreported.
                    onAdvertisementListener?.onAdvertisementFailed()
                } else {
                    // It is assigned before fetchAd starts the load, and readiness comes only from
                    // that load's callback, so the reference is set by the time
                    // onAdvertisementReady uses it.
                    lateinit var advertisement: Advertisement
                    // Forwards every event to the caller and shows the ad once it is ready.
                    advertisement = InterstitialFactory.create(AdProvider.getAdProvider(adInfo.adProvider!!), activity,
                        adInfo.adId!!, object : OnAdvertisementListener {
                            override fun onAdvertisementFetching() {
                                onAdvertisementListener?.onAdvertisementFetching()
                            }

                            override fun onAdvertisementReady() {
                                onAdvertisementListener?.onAdvertisementReady()
                                // The caller hears ready before the show attempt; the interstitial
                                // classes show only when their SDK reports the ad loaded.
                                advertisement.shownAd()
                            }

                            override fun onAdvertisementCancel() {
                                onAdvertisementListener?.onAdvertisementCancel()
                            }

                            override fun onAdvertisementFailed() {
                                onAdvertisementListener?.onAdvertisementFailed()
                            }

                            override fun onAdvertisementShown() {
                                onAdvertisementListener?.onAdvertisementShown()
                            }

                            override fun onAdvertisementClicked() {
                                onAdvertisementListener?.onAdvertisementClicked()
                            }

                            override fun onAdvertisementFinished() {
                                onAdvertisementListener?.onAdvertisementFinished()
                            }
                        })
                    advertisement.fetchAd()
                }
            }
        }

        /**
         * AdType.getAdType reads an unknown type as BANNER, so such an entry counts as a banner.
         */
        private fun getAdInfo(adType: AdType): DTOAdInfo? {
            // When several entries share a type, the first wins; each entry scanned before the
            // match must have a non-null adType.
            return adConfig?.adInfoList?.firstOrNull { AdType.getAdType(it.adType!!) == adType }
        }

        private fun runWhenConfigFetched(request: () -> Unit) {
            // Once the fetch has completed, the request runs synchronously on the caller's thread.
            if (isConfigFetched) {
                request()
            } else {
                pendingRequestList.add(request)
            }
        }

        private fun onConfigFetched(dtoAdConfig: DTOAdConfig?) {
            adConfig = dtoAdConfig
            // The flag is set before the queue drains, so anything those requests ask for runs at
            // once instead of being queued behind a drain already under way.
            isConfigFetched = true
            // The list is copied and emptied before any request runs, so each queued request runs
            // once and changes to the pending list cannot disturb the iteration.
            val requestList = ArrayList(pendingRequestList)
            pendingRequestList.clear()
            requestList.forEach { it() }
        }
    }
}
