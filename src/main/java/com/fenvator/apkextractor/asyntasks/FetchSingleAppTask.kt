/*
 * Builds a single AppData record for the package named by appPackage, on the background step of
 * BaseAsyncTask, whose result type matches the AsyncCallBack passed in. The package's
 * ApplicationInfo is turned into a record field by field. Each lookup has its own try that logs
 * through Tracer and stores a fallback value. The icon is rendered through drawableToBitmap into
 * PNG bytes.
 */
package com.fenvator.apkextractor.asyntasks

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import com.fenvator.apkextractor.R
import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.utils.Tracer
import com.zennetro.library.asynctask.AsyncCallBack
import com.zennetro.library.asynctask.BaseAsyncTask

import java.io.ByteArrayOutputStream
import java.io.File

class FetchSingleAppTask(context: Context, private val appPackage: String,
                         asyncCallBack: AsyncCallBack<AppData, Any>?) :
        BaseAsyncTask<AppData, Any>(context, asyncCallBack) {

    private val mPackageManager: PackageManager = context.packageManager

    override fun doInBackground(): AppData? {


        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed.
            // The catch then logs it and the task yields null rather than a record.
            val info: ApplicationInfo =
                    mPackageManager.getApplicationInfo(appPackage, 0)
            return applicationInfoToAppData(info, mPackageManager)
        } catch (e: Exception) {
            Tracer.error(TAG, "doInBackground: " + e.message)
            return null
        }
    }

    private fun applicationInfoToAppData(info: ApplicationInfo,
                                         mPackageManager: PackageManager): AppData? {
        try {
            val data = AppData()
            data.source = ApplicationDataBase.SOURCE_INSTALL_APP
            try {
                // The label is a CharSequence, so this cast fails for any label that is not a
                // plain String. The row of dashes is stored instead.
                data.appName = mPackageManager.getApplicationLabel(info) as String
            } catch (e: Exception) {
                e.printStackTrace()
                Tracer.error(TAG, "applicationInfoToAppData(APP NAME) " + e.message)
                data.appName = "------------------"
            }

            try {
                data.appPkg = info.packageName
            } catch (e: Exception) {
                e.printStackTrace()
                Tracer.error(TAG, "applicationInfoToAppData(APP PKG) " + e.message)
                data.appPkg = "--------------------"
            }

            try {
                // On failure the version fields stay at whatever AppData was constructed with.
                val packageInfo: PackageInfo =
                        mPackageManager.getPackageInfo(data.appPkg, 0)
                data.appVerName = packageInfo.versionName
                data.appVerCode = packageInfo.versionCode
            } catch (e: Exception) {
                e.printStackTrace()
                Tracer.error(TAG, "applicationInfoToAppData(APP VER NAME) " + e.message)
            }

            try {
                data.apkPath = info.sourceDir
            } catch (e: Exception) {
                e.printStackTrace()
                Tracer.error(TAG, "applicationInfoToAppData(APK PATH) " + e.message)
                data.apkPath = "--------------------"
            }

            try {
                val icon: Drawable = mPackageManager.getApplicationIcon(info)
                data.appIcon = drawableToBitmap(icon)
            } catch (e: Exception) {
                e.printStackTrace()
                Tracer.error(TAG, "applicationInfoToAppData(APP ICON) " + e.message)
                // If the launcher icon cannot be loaded, the !! throws into the outer catch and
                // the whole method returns null.
                data.appIcon =
                        drawableToBitmap(ContextCompat.getDrawable(context, R.mipmap.ic_launcher)!!)
            }

            try {
                // A separate getPackageInfo call is made for this field. If it fails, the current
                // time is used as the install time.
                data.installedTime = mPackageManager.getPackageInfo(data.appPkg, 0).firstInstallTime
            } catch (e: Exception) {
                e.printStackTrace()
                Tracer.error(TAG, "applicationInfoToAppData(APP INSTALL TIME) " + e.message)
                data.installedTime = System.currentTimeMillis()
            }


            try {
                // Bytes divided by 1024 with truncation: 2,048,000 bytes gives 2000 KB. A missing
                // file reports length 0 rather than throwing, so the fallback of 150 applies only
                // when File itself throws.
                data.sizeInKb = File(data.apkPath).length() / 1024
            } catch (e: Exception) {
                e.printStackTrace()
                Tracer.error(TAG, "applicationInfoToAppData(APP SIZE) " + e.message)
                data.sizeInKb = 150
            }


            // Having a launch intent marks the package as a user app, and lacking one marks it as
            // a system app. An exception here falls to the outer catch.
            data.type = if (mPackageManager.getLaunchIntentForPackage(info.packageName) != null) {
                ApplicationDataBase.APP_TYPE_USER_APP
            } else {
                ApplicationDataBase.APP_TYPE_SYSTEM_APP
            }

            return data
        } catch (e: Exception) {
            e.printStackTrace()
            Tracer.error(TAG, "applicationInfoToAppData() " + e.message)
            return null
        }
    }

    /**
     * Encodes a drawable as PNG bytes. The drawable's own bitmap is used when it has one.
     * Otherwise it is drawn into a fresh ARGB_8888 bitmap of its intrinsic size, which falls back
     * to 1x1 when either dimension is not positive.
     */
    private fun drawableToBitmap(drawable: Drawable): ByteArray {
        Tracer.debug(TAG, "drawableToBitmap() $drawable")
        val bitmap: Bitmap
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                val byteArrayOutputStream = ByteArrayOutputStream()
                // PNG is lossless, so the quality argument 0 has no effect on the output.
                drawable.bitmap.compress(
                        Bitmap.CompressFormat.PNG,
                        0, byteArrayOutputStream
                )

                return byteArrayOutputStream.toByteArray()
            }
        }
        if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

        } else {
            bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(bitmap)
        // The bounds must cover the canvas, or draw renders into an empty rectangle.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream)

        val bytes = byteArrayOutputStream.toByteArray()
        // The bitmap built here is freed once its PNG bytes are taken.
        bitmap.recycle()
        return bytes
    }

    companion object {
        private const val TAG = "TheMkrWorld.ApkExtractor.FetchSingleAppTask"
    }
}
