/*
 * Routes the app's messages to Android's Log at debug or error level.
 */
package com.fenvator.apkextractor.utils

import android.util.Log

class Tracer {
    companion object {
        fun debug(tag: String, message: String) {
            Log.d(tag, message)
        }

        fun error(tag: String, message: String) {
            Log.e(tag, message)
        }
    }
}
