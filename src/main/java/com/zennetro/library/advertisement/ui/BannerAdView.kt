package com.zennetro.library.advertisement.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The layout's place for a banner; the banner classes add their network's ad view into it.
 */
class BannerAdView : FrameLayout {
    constructor(context: Context) : super(context)

    /**
     * Inflation from a layout file calls this constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
