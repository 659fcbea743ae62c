// Stand-in for the AdMob SDK's banner AdView. It fetches nothing: a load answers on the main
// looper, failing (error code 1, invalid request) when the ad unit id is blank, otherwise turning
// into a blank grey placeholder as high as its AdSize. A tap on it reports a click.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View

class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String = ""
    var adListener: AdListener? = null

    init {
        setOnClickListener { adListener?.onAdClicked() }
    }

    fun loadAd(adRequest: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            if (adUnitId.isBlank()) {
                adListener?.onAdFailedToLoad(1)
            } else {
                setBackgroundColor(Color.LTGRAY)
                adListener?.onAdLoaded()
            }
        }
    }

    fun destroy() {
        adListener = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (adSize?.height ?: 0) * resources.displayMetrics.density
        setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec), height.toInt())
    }
}
