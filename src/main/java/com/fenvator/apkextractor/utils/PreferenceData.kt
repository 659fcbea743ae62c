/*
 * Reads and writes int and boolean settings by key in one SharedPreferences file opened in private
 * mode. The file is looked up again on every call.
 */
package com.fenvator.apkextractor.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings in one private preference file; a read without a default gives 0 or false.
 */
class PreferenceData {
    companion object {
        private const val STORE = "APK_EXTRACTOR_PREFERENCE"

        private fun getPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(STORE, Context.MODE_PRIVATE)
        }

        fun getInt(context: Context, key: String): Int {
            return getInt(context, key, 0)
        }

        fun getInt(context: Context, key: String, defaultValue: Int): Int {
            return getPreferences(context).getInt(key, defaultValue)
        }

        fun setInt(context: Context, key: String, value: Int) {
            // commit() writes synchronously, so the value is stored when this returns; its success
            // result is ignored.
            getPreferences(context).edit().putInt(key, value).commit()
        }

        fun getBoolean(context: Context, key: String): Boolean {
            return getBoolean(context, key, false)
        }

        fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
            return getPreferences(context).getBoolean(key, defaultValue)
        }

        /**
         * Uses the same synchronous commit as setInt.
         */
        fun setBoolean(context: Context, key: String, value: Boolean) {
            getPreferences(context).edit().putBoolean(key, value).commit()
        }
    }
}
