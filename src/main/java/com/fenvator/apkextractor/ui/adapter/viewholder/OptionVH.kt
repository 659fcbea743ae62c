/*
 * Shows one per-app option as an icon and label. A tap on the row reaches the holder's click
 * handling, where the option is read back from the row's tag.
 */
package com.fenvator.apkextractor.ui.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.fenvator.apkextractor.R
import com.fenvator.apkextractor.utils.Constants
import com.zennetro.library.ui.ui.adapter.BaseViewHolder

/**
 * One option of the per-app dialog; the row carries its AppOptions as its tag.
 */
class OptionVH(view: View) : BaseViewHolder<Constants.AppOptions>(view) {

    private val outerLayout = view.findViewById<View>(R.id.item_option_layout_outer)
    private val iconImageView = view.findViewById<ImageView>(R.id.item_option_imageView_icon)
    private val labelTextView = view.findViewById<TextView>(R.id.item_option_textView_label)

    init {
        outerLayout.setOnClickListener(this)
    }

    /**
     * The tag is set on each bind, so a recycled row reports the option it now shows.
     */
    override fun bindData(o: Constants.AppOptions) {
        outerLayout.tag = o
        iconImageView.setImageResource(o.iconId)
        labelTextView.text = o.label
    }
}
