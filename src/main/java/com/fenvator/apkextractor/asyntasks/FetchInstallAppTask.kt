/*
 * Collects every installed application that PackageManager reports into a list of AppData records,
 * inside the doInBackground step of BaseAsyncTask, whose result type matches the AsyncCallBack
 * given to the constructor. Each ApplicationInfo goes through applicationInfoToAppData, which
 * fills one field at a time. Each lookup has its own try, so a failed lookup is logged through
 * Tracer and replaced by a fallback rather than losing the app. Icons pass through
 * drawableToBitmap and are stored as PNG bytes.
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

class FetchInstallAppTask(context: Context,
                             asyncCallBack: AsyncCallBack<ArrayList<AppData>, Any>?) :
        BaseAsyncTask<ArrayList<AppData>, Any>(context, asyncCallBack) {

    private val mPackageManager: PackageManager = context.packageManager

    override fun doInBackground(): ArrayList<AppData> {
        val list = ArrayList<AppData>()

        try {

            // Flags 0 ask for no extra metadata. The inner try keeps one bad app from ending the
            // loop. If the query itself throws, the outer catch returns an empty list.
            mPackageManager.getInstalledApplications(0).forEach {
                try {
                    val data = applicationInfoToAppData(it, mPackageManager)
                    if (data != null) {
                        list.add(data)
                    }
                } catch (e: Exception) {
                    Tracer.error(TAG, "doInBackground: (APPLICATION-LEVEL) " + e.message)
                }
            }
        } catch (e: Exception) {
            Tracer.error(TAG, "doInBackground: " + e.message)
        }

        return list
    }

    private fun applicationInfoToAppData(info: ApplicationInfo,
                                         mPackageManager: PackageManager): AppData? {
        try {
            val data = AppData()
            data.source = ApplicationDataBase.SOURCE_INSTALL_APP
            try {
                // getApplicationLabel returns a CharSequence, so the cast throws when the label is
                // not a plain String, such as a styled label. The placeholder name is then stored.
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
                // If this lookup throws, for example NameNotFoundException, the version name and
                // code are left as the new AppData had them.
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
                // The !! throws if the launcher icon cannot be loaded. That exception reaches the
                // outer catch, so the app is dropped and null is returned.
                data.appIcon =
                        drawableToBitmap(ContextCompat.getDrawable(context, R.mipmap.ic_launcher)!!)
            }

            try {
                data.installedTime = mPackageManager.getPackageInfo(data.appPkg, 0).firstInstallTime
            } catch (e: Exception) {
                e.printStackTrace()
                Tracer.error(TAG, "applicationInfoToAppData(APP INSTALL TIME) " + e.message)
                data.installedTime = System.currentTimeMillis()
            }

            try {
                // Integer division truncates: a 1,536,000-byte APK gives 1500 KB, and a 1023-byte
                // file gives 0. File.length() returns 0 for a missing path instead of throwing, so
                // the placeholder path gives 0, not 150.
                data.sizeInKb = File(data.apkPath).length() / 1024
            } catch (e: Exception) {
                e.printStackTrace()
                Tracer.error(TAG, "applicationInfoToAppData(APP SIZE) " + e.message)
                data.sizeInKb = 150
            }

            // A package with a launchable activity counts as a user app, and any other as a system
            // app. This call has no try of its own, so an exception here drops the app through the
            // outer catch.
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
     * Returns PNG-encoded bytes, not a Bitmap. A BitmapDrawable that holds a bitmap is compressed
     * as it is. Any other drawable is painted into a new ARGB_8888 bitmap of its intrinsic size,
     * or 1x1 when either size is zero or negative, as with drawables reporting -1.
     */
    private fun drawableToBitmap(drawable: Drawable): ByteArray {
        Tracer.debug(TAG, "drawableToBitmap() $drawable")
        val bitmap: Bitmap
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                val byteArrayOutputStream = ByteArrayOutputStream()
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
        // Drawables start with empty bounds, so without this the draw call would paint nothing.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream)

        val bytes = byteArrayOutputStream.toByteArray()
        // Only the bitmap created here is recycled, after its bytes have been copied out.
        bitmap.recycle()
        return bytes
    }

    companion object {
        private const val TAG = "TheMkrWorld.ApkExtractor.FetchInstallAppTask"
    }
}
