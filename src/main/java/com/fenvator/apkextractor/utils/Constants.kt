/*
 * Holds shared app constants: the archive folder path under external storage, an animation
 * duration, and enum sets for sort choices, sliding-menu entries and per-app actions. It also
 * holds integer operation codes nested in WidgetOperation.
 */
package com.fenvator.apkextractor.utils

import android.os.Environment
import com.fenvator.apkextractor.R

interface Constants {
    companion object {
        /**
         * Built once when the companion is first used, giving the storage root followed by
         * "/ApkExtractor".
         */
        val BASE_ARCHIVE_PATH: String = Environment.getExternalStorageDirectory().toString() + "/ApkExtractor"
        val ANIM_DURATION: Long = 200
    }

    enum class SortOptions {
        NAME, TIME, SIZE
    }

    enum class SlidingOptions {
        SORT_INSTALL_APP,
        SORT_ARCHIVE_APP,
        SHOW_SYSTEM_APP,
        AUTO_EXTRACT,
        SHARE_APP,
        RATE_US,
        MORE_APP,
        FEED_BACK
    }

    /**
     * Each action pairs a drawable resource id with its display label, and UNINSTALL and
     * DELETE_APK share the same icon.
     */
    enum class AppOptions(val iconId: Int, val label: String) {
        EXTRACT(R.drawable.icon_extract, "Extract Apk"),
        INSTALL(R.drawable.icon_install, "Install App"),
        SHARE(R.drawable.icon_share, "Share Apk"),
        UNINSTALL(R.drawable.icon_remove, "Uninstall App"),
        DELETE_APK(R.drawable.icon_remove, "Delete Apk"),
        INFO(R.drawable.icon_info, "Show App info"),
        RUN(R.drawable.icon_run, "Run App")

    }

    interface WidgetOperation {
        companion object {
            /**
             * The codes run in sequence from 100 to 104.
             */
            val OPERATINO_EXTRACT = 100
            val OPERATINO_UNINSTALL = 101
            val OPERATINO_RUN = 102
            val OPERATINO_SHARE = 103
            val OPERATINO_SHOW_INFO = 104
        }
    }

}
