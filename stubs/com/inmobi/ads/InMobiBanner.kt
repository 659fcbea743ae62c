// Stand-in for the InMobi SDK's InMobiBanner. It fetches nothing: load() answers on the main
// looper, failing when the placement id is 0 (none given), otherwise turning into a blank grey
// placeholder 50 dp high. A tap on it reports a click.
package com.inmobi.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View

import com.inmobi.ads.listeners.BannerAdEventListener

class InMobiBanner(context: Context, private val placementId: Long) : View(context) {
    private var bannerAdEventListener: BannerAdEventListener? = null

    init {
        setOnClickListener { bannerAdEventListener?.onAdClicked(this) }
    }

    fun setListener(listener: BannerAdEventListener) {
        bannerAdEventListener = listener
    }

    fun load() {
        Handler(Looper.getMainLooper()).post {
            if (placementId == 0L) {
                bannerAdEventListener?.onAdLoadFailed(this, InMobiAdRequestStatus("No placement id"))
            } else {
                setBackgroundColor(Color.LTGRAY)
                bannerAdEventListener?.onAdLoadSucceeded(this)
            }
        }
    }

    fun destroy() {
        bannerAdEventListener = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec), (50 * resources.displayMetrics.density).toInt())
    }
}
