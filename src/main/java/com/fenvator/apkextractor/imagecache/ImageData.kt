/*
 * Cache key naming an AppData id. The id is trimmed on each read, so equality and hashing ignore
 * surrounding whitespace: " pkg " equals "pkg".
 */
package com.fenvator.apkextractor.imagecache

import com.fenvator.apkextractor.utils.Tracer

class ImageData(appDataId: String) {

    var appDataId: String = appDataId
        get() = field.trim()

    init {
        Tracer.debug(TAG, "ImageData() ")
    }

    override fun equals(obj: Any?): Boolean {
        return obj is ImageData && obj.appDataId == appDataId
    }

    override fun hashCode(): Int {
        return appDataId.hashCode()
    }

    companion object {
        private const val TAG = "DemoWorks.ApkExtractor.ImageData"
    }
}
