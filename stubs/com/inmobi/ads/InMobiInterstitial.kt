// Stand-in for the InMobi SDK's InMobiInterstitial. It fetches nothing: load() answers on the
// main looper, failing when the placement id is 0 (none given); show() opens a plain full-screen
// dark grey dialog, a tap on it reports a click, and its dismissal reports the ad dismissed.
package com.inmobi.ads

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View

import com.inmobi.ads.listeners.InterstitialAdEventListener

class InMobiInterstitial(private val context: Context,
                         private val placementId: Long,
                         private val listener: InterstitialAdEventListener) {
    private var isLoaded = false

    fun load() {
        Handler(Looper.getMainLooper()).post {
            if (placementId == 0L) {
                listener.onAdLoadFailed(this, InMobiAdRequestStatus("No placement id"))
            } else {
                isLoaded = true
                listener.onAdLoadSucceeded(this)
            }
        }
    }

    fun isReady(): Boolean {
        return isLoaded
    }

    fun show() {
        isLoaded = false
        val placeholder = View(context)
        placeholder.setBackgroundColor(Color.DKGRAY)
        placeholder.setOnClickListener { listener.onAdClicked(this) }
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(placeholder)
        dialog.setOnDismissListener { listener.onAdDismissed(this) }
        dialog.show()
    }
}
