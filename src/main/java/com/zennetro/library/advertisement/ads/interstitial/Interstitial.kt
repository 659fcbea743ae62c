/*
 * Base type for interstitial ads. It holds the context, ad id and listener that concrete
 * subclasses work with, and leaves the Advertisement members for them to implement.
 */
package com.zennetro.library.advertisement.ads.interstitial

import android.content.Context

import com.zennetro.library.advertisement.OnAdvertisementListener
import com.zennetro.library.advertisement.ads.Advertisement

abstract class Interstitial(protected val context: Context,
                            adId: String,
                            protected val onAdvertisementListener: OnAdvertisementListener) : Advertisement {
    // The ad id is handed out without surrounding whitespace
    protected val adId: String = adId
        get() = field.trim()
}
