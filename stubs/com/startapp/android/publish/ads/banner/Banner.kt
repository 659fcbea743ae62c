// Stand-in for the StartApp SDK's Banner. It fetches nothing: loadAd answers on the main looper,
// failing when StartAppSDK has a blank app id, otherwise turning into a blank grey placeholder of
// the asked height (dp). A tap on it reports a click.
package com.startapp.android.publish.ads.banner

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View

import com.startapp.android.publish.adsCommon.StartAppSDK

class Banner(activity: Activity, private val bannerListener: BannerListener) : View(activity) {
    private var heightDp = 0

    init {
        setOnClickListener { bannerListener.onClick(this) }
    }

    fun loadAd(width: Int, height: Int) {
        Handler(Looper.getMainLooper()).post {
            if (StartAppSDK.appId.isBlank()) {
                bannerListener.onFailedToReceiveAd(this)
            } else {
                heightDp = height
                setBackgroundColor(Color.LTGRAY)
                requestLayout()
                bannerListener.onReceiveAd(this)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec), (heightDp * resources.displayMetrics.density).toInt())
    }
}
