/*
 * Fills one app row from its entry's appData and loads the app's icon through ImageLoader after a
 * placeholder is set. The holder passes itself as listener for the row's clicks and long clicks
 * and for the menu icon's clicks. Those views' tags are how click handling gets back to the bound
 * entry.
 */
package com.fenvator.apkextractor.ui.adapter.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.fenvator.apkextractor.R
import com.fenvator.apkextractor.dto.DTOAppList
import com.fenvator.apkextractor.imagecache.ImageData
import com.fenvator.apkextractor.imagecache.ImageLoader
import com.zennetro.library.ui.ui.adapter.BaseViewHolder

/**
 * One app row: the row and its menu icon carry the DTOAppList as their tag, and a selected row has
 * its own background.
 */
class AppListVH(view: View) : BaseViewHolder<DTOAppList>(view) {

    private val outerLayout = view.findViewById<View>(R.id.item_app_layout_outer)
    private val iconImageView = view.findViewById<ImageView>(R.id.item_app_imageView_icon)
    private val nameTextView = view.findViewById<TextView>(R.id.item_app_textView_name)
    private val versionTextView = view.findViewById<TextView>(R.id.item_app_textView_version)
    private val sizeTextView = view.findViewById<TextView>(R.id.item_app_textView_size)
    private val dateTextView = view.findViewById<TextView>(R.id.item_app_textView_date)
    private val menuImageView = view.findViewById<ImageView>(R.id.item_app_imageView_menu)

    /**
     * Only the row takes long clicks; the menu icon takes plain clicks only.
     */
    init {
        outerLayout.setOnClickListener(this)
        outerLayout.setOnLongClickListener(this)
        menuImageView.setOnClickListener(this)
    }

    override fun bindData(o: DTOAppList) {
        val appData = o.appData
        outerLayout.tag = o
        menuImageView.tag = o
        // Both cases set a colour on every bind, so a recycled row never keeps the previous
        // entry's selection colour.
        outerLayout.setBackgroundResource(if (o.isClicked) R.color.item_app_selected else R.color.item_app_normal)
        nameTextView.text = appData.appName
        versionTextView.text = appData.appVerName
        sizeTextView.text = appData.size
        dateTextView.text = appData.installedTimeStr

        // The icon view remembers which app it waits for, so a recycled row ignores a late icon.
        val imageData = ImageData(appData.id)
        iconImageView.tag = imageData
        // The placeholder goes in first, so a recycled row shows no stale icon while the new one
        // loads.
        iconImageView.setImageResource(R.mipmap.ic_launcher)
        ImageLoader.getInstance(parent.context).execute(imageData, object : ImageLoader.OnImageLoaded {
            override fun onImageLoaded(bitmap: Bitmap?, imageData: ImageData) {
                // The tag is compared by ImageData equality; a null bitmap leaves the placeholder
                // in place.
                if (bitmap != null && iconImageView.tag == imageData) {
                    iconImageView.setImageBitmap(bitmap)
                }
            }
        })
    }
}
