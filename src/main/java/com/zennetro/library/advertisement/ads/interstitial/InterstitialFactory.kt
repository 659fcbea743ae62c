/*
 * Picks the interstitial implementation for an ad provider and builds it with the given context,
 * id and listener. It logs each request before building.
 */
package com.zennetro.library.advertisement.ads.interstitial

import android.content.Context

import com.zennetro.library.advertisement.OnAdvertisementListener
import com.zennetro.library.advertisement.ads.Advertisement
import com.zennetro.library.advertisement.enums.AdProvider
import com.zennetro.library.advertisement.utils.Tracer

class InterstitialFactory {
    companion object {
        private const val TAG = "AD_LIB.InterstitialFactory"

        fun create(adProvider: AdProvider, context: Context, adId: String, onAdvertisementListener: OnAdvertisementListener): Advertisement {
            Tracer.debug(TAG, "create:  $adProvider    ${adProvider.providerIndex}    $adId")
            // With no else branch, this when must cover every AdProvider value. Adding a provider
            // therefore fails compilation until it gets a case here.
            return when (adProvider) {
                AdProvider.START_APP -> StartAppInterstitial(context, adId, onAdvertisementListener)
                AdProvider.AD_MOB -> AdMobInterstitial(context, adId, onAdvertisementListener)
                AdProvider.IN_MOBI -> InMobiInterstitial(context, adId, onAdvertisementListener)
            }
        }
    }

}
