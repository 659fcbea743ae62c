// Stand-in for the StartApp SDK's StartAppAd (interstitial). It fetches nothing: a load answers
// on the main looper, failing when StartAppSDK has a blank app id; showAd opens a plain
// full-screen dark grey dialog, a tap on it reports a click, and its dismissal reports the ad
// hidden.
package com.startapp.android.publish.adsCommon

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener

class StartAppAd(private val context: Context) : Ad() {
    private var isLoaded = false

    fun loadAd(adEventListener: AdEventListener) {
        Handler(Looper.getMainLooper()).post {
            if (StartAppSDK.appId.isBlank()) {
                adEventListener.onFailedToReceiveAd(this)
            } else {
                isLoaded = true
                adEventListener.onReceiveAd(this)
            }
        }
    }

    fun isReady(): Boolean {
        return isLoaded
    }

    fun showAd(adDisplayListener: AdDisplayListener) {
        isLoaded = false
        val placeholder = View(context)
        placeholder.setBackgroundColor(Color.DKGRAY)
        placeholder.setOnClickListener { adDisplayListener.adClicked(this) }
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(placeholder)
        dialog.setOnDismissListener { adDisplayListener.adHidden(this) }
        dialog.show()
    }
}
