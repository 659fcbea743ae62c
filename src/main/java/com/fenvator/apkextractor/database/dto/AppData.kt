/*
 * Describes one installed app or APK file, with display helpers for its name, date and size.
 * Identity comes from id alone, so two records are equal when they share the package name
 * (installed apps) or the file path (any other source), whatever their other fields hold.
 */
package com.fenvator.apkextractor.database.dto

import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.utils.Utils

import java.util.Calendar
import java.util.Locale

open class AppData {

    /**
     * Read back upper-cased in the default locale, whatever case was stored.
     */
    var appName: String = ""
        get() = field.toUpperCase()

    var appPkg: String = ""
    var appIcon: ByteArray = ByteArray(0)
    var source: Int = ApplicationDataBase.SOURCE_INSTALL_APP
    var apkPath: String = ""
    var type: Int = ApplicationDataBase.APP_TYPE_USER_APP
    var sizeInKb: Long = 0
    var appVerCode: Int = 0
    var appVerName: String = ""
    var installedTime: Long = 0

    val id: String
        get() = if (source == ApplicationDataBase.SOURCE_INSTALL_APP) {
            appPkg
        } else {
            apkPath
        }

    val installedTimeStr: String
        get() {
            val instance = Calendar.getInstance()
            instance.timeInMillis = installedTime
            // Uses the default calendar, time zone and locale: year, short month name, then the
            // day of month through Utils.getTwoDigitNumber.
            return "${instance.get(Calendar.YEAR)} - ${instance.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())} - ${Utils.getTwoDigitNumber(instance.get(Calendar.DATE))}"
        }

    val size: String
        get() = if (sizeInKb >= 1024) {
            "${sizeInKb / 1024} MB"
        } else {
            "$sizeInKb KB"
        }

    override fun equals(other: Any?): Boolean {
        return other is AppData && id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
