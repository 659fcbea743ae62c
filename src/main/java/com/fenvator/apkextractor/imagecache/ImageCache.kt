/*
 * Keeps app icons as decoded bitmaps in an LRU cache bounded by memory, and fills misses from the
 * application database. getBitmap goes through the inner LruCache, whose create looks up the
 * AppData by the key's id, decodes its icon bytes and records the key. entryRemoved drops the key
 * again and recycles the removed bitmap, so isContain reports the keys currently held. getInstance
 * builds one shared instance.
 */
package com.fenvator.apkextractor.imagecache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache

import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.utils.Tracer

import java.util.Vector

class ImageCache private constructor(private val context: Context) {

    private val cache: MKRLruCache
    /**
     * Tracks the cache's current keys; create adds to it and entryRemoved removes from it.
     */
    private val keys: Vector<ImageData>

    init {
        Tracer.debug(TAG, "ImageCache() ")
        cache = MKRLruCache(context, maxSize)
        keys = Vector()
    }

    // A quarter of the maximum heap size
    private val maxSize: Int
        get() {
            Tracer.debug(TAG, "getMaxSize() ")
            val runtime = Runtime.getRuntime().maxMemory()
            return (runtime / 4).toInt()
        }

    /**
     * On a miss this decodes from the database on the calling thread; null when the icon can't be
     * read.
     */
    fun getBitmap(imageData: ImageData): Bitmap? {
        return cache.get(imageData)
    }

    fun isContain(imageData: ImageData): Boolean {
        return keys.contains(imageData)
    }

    private inner class MKRLruCache constructor(private var context: Context, maxSize: Int) : LruCache<ImageData, Bitmap>(maxSize) {

        private val mApplicationDataBase: ApplicationDataBase = ApplicationDataBase.getInstance(context)

        /**
         * Counts four bytes per pixel to match the byte budget from maxSize; a 48x48 icon weighs
         * 9216.
         */
        override fun sizeOf(key: ImageData, value: Bitmap): Int {
            Tracer.debug(TAG, "sizeOf() ")
            return value.height * value.width * 4
        }

        override fun entryRemoved(evicted: Boolean, key: ImageData, oldValue: Bitmap?, newValue: Bitmap?) {
            Tracer.debug(TAG, "entryRemoved() ")
            keys.remove(key)
            // A bitmap handed out earlier by getBitmap is recycled here, so callers must not draw
            // it after it leaves the cache.
            oldValue?.recycle()

        }

        override fun create(key: ImageData): Bitmap? {
            Tracer.debug(TAG, "create() ")
            try {
                val appData = mApplicationDataBase.getAppData(key.appDataId)
                // A missing record throws here and is caught below, so the caller gets null rather
                // than an exception.
                val data = appData!!.appIcon
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                return if (bitmap != null && !bitmap.isRecycled) {
                    keys.add(key)
                    bitmap
                } else {
                    null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Tracer.error(TAG, "create() " + e.message)
            }

            return null
        }
    }

    companion object {
        private const val TAG = "DemoWorks.ApkExtractor.ImageCache"
        private var imageCache: ImageCache? = null

        /**
         * Only the first call's context is kept; later calls return the same cache.
         */
        fun getInstance(context: Context): ImageCache {
            Tracer.debug(TAG, "getInstance() ")
            if (imageCache == null) {
                imageCache = ImageCache(context)
            }
            return imageCache!!
        }
    }
}
