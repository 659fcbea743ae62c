// Stand-in for the AdMob SDK's InterstitialAd. It fetches nothing: a load answers on the main
// looper, failing (error code 1, invalid request) when the ad unit id is blank; show() opens a
// plain full-screen dark grey dialog, a tap on it reports a click, and its dismissal reports the
// ad closed.
package com.google.android.gms.ads

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View

class InterstitialAd(private val context: Context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    var isLoaded: Boolean = false
        private set

    fun loadAd(adRequest: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            if (adUnitId.isBlank()) {
                adListener?.onAdFailedToLoad(1)
            } else {
                isLoaded = true
                adListener?.onAdLoaded()
            }
        }
    }

    /**
     * This opens a Dialog, where AdMob shows its interstitial in its own activity.
     */
    fun show() {
        isLoaded = false
        val placeholder = View(context)
        placeholder.setBackgroundColor(Color.DKGRAY)
        placeholder.setOnClickListener { adListener?.onAdClicked() }
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(placeholder)
        dialog.setOnDismissListener { adListener?.onAdClosed() }
        dialog.show()
    }
}
