/*
 * Builds AppData records from APK files on disk by parsing each archive with PackageManager. When
 * no paths are given, doInBackground first fills the path list with every entry of the archive
 * directory, so the path-less constructor means scan everything. Each path is parsed in
 * loadSelectedApkFileAppData and converted in apkToAppData, and its icon is turned into PNG bytes
 * by drawableToBitmap. Errors are caught at several levels: a bad field gets a placeholder or
 * fallback, a bad file is skipped, and the result holds only APKs that parsed.
 */
package com.fenvator.apkextractor.asyntasks

import android.content.Context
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
import com.fenvator.apkextractor.utils.Constants
import com.fenvator.apkextractor.utils.Tracer
import com.zennetro.library.asynctask.AsyncCallBack
import com.zennetro.library.asynctask.BaseAsyncTask

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.ArrayList

class FetchArchiveAppTask (context: Context, apkPathArrayList:ArrayList<String>, asyncCallBack: AsyncCallBack<ArrayList<AppData>, Any>?):
    BaseAsyncTask<ArrayList<AppData>, Any>(context, asyncCallBack) {
    private val packageManager=context.packageManager
    private val apkPathArray=ArrayList<String>()

    init {
       apkPathArray.addAll(apkPathArrayList)
    }

    constructor(context: Context, asyncCallBack: AsyncCallBack<ArrayList<AppData>, Any>?):
            this(context,ArrayList(),asyncCallBack)

    override fun doInBackground(): ArrayList<AppData> {
        // An explicitly passed empty list also triggers the full directory scan.
        if(apkPathArray.isEmpty()){
            apkPathArray.addAll(loadAllApkFileAppData())
        }
        return loadSelectedApkFileAppData()
    }

    private fun loadSelectedApkFileAppData():ArrayList<AppData>{
        Tracer.debug(TAG,"loadSelectedApkFileAppData() ")
        val list=ArrayList<AppData>()
        apkPathArray.forEach{
            // Blank paths are skipped; the trimmed path is stored and used for resources, while
            // getPackageArchiveInfo receives the untrimmed string.
            if(it.trim().isNotEmpty()){
                try {
                    // getPackageArchiveInfo returns null for a file it cannot parse as an APK; the
                    // dereference below then throws, and the catch skips that path.
                    val info=packageManager.getPackageArchiveInfo(it,0)
                    // Pointing sourceDir and publicSourceDir at the archive lets label and icon
                    // loading read resources from the APK file itself.
                    info.applicationInfo.sourceDir=it.trim()
                    info.applicationInfo.publicSourceDir=it.trim()
                    apkToAppData(it.trim(),info, packageManager)?.let { data ->
                        list.add(data)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    Tracer.error(TAG,"loadSelectedApkFileAppData() ${e.message}")
                }
            }
        }
        return list
    }

    private fun loadAllApkFileAppData():ArrayList<String>{
        Tracer.debug(TAG,"loadAllApkFileAppData() ")
        val list=ArrayList<String>()
        try {
            val baseDirectory= File(Constants.BASE_ARCHIVE_PATH)
            if(baseDirectory.exists() && baseDirectory.isDirectory){
                // Every entry is returned, including subfolders and non-APK files, which later
                // fail parsing and are dropped; a null listFiles result throws and is caught,
                // giving an empty list.
                baseDirectory.listFiles()!!.forEach{
                    val path=(it?.absolutePath ?: "").trim()
                    if(path.isNotEmpty()){
                        list.add(path)
                    }

                }
            }
        }catch (e:Exception){
            e.printStackTrace()
            Tracer.error(TAG,"loadAllApkFileAppData() ${e.message}")
        }

        return list
    }

    private fun apkToAppData(apkPath:String,packageInfo: PackageInfo, packageManager: PackageManager): AppData? {
        try {
            val data= AppData()
            data.apkPath=apkPath
            data.source= ApplicationDataBase.SOURCE_ARCHIVED_APP
            try {
                data.appName=packageManager.getApplicationLabel(packageInfo.applicationInfo).toString()
            }catch (e:Exception){
                e.printStackTrace()
                // Placeholder name keeps the record usable when the label cannot be loaded.
                data.appName="------------------"
                Tracer.error(TAG,"apkToAppData(APP NAME) ${e.message}")
            }
            try {
                data.appPkg=packageInfo.packageName
            }catch (e:Exception){
                e.printStackTrace()
                data.appPkg="--------------------"
                Tracer.error(TAG,"apkToAppData(APP PKG) ${e.message}")
            }
            try {
                data.appVerName=packageInfo.versionName
                data.appVerCode=packageInfo.versionCode
            }catch (e:Exception){
                e.printStackTrace()
                Tracer.error(TAG,"apkToAppData(APP VER NAME) ${e.message}")
            }
            try {
               data.appIcon=drawableToBitmap(packageInfo.applicationInfo.loadIcon(packageManager))
            }catch (e:Exception){
                e.printStackTrace()
                Tracer.error(TAG,"apkToAppData(APP ICON) ${e.message}")
                // Falls back to the app's own launcher icon when the archive icon cannot be loaded
                // or converted.
                data.appIcon=drawableToBitmap(ContextCompat.getDrawable(context,R.mipmap.ic_launcher)!!)
            }
            try {
                // The current time stays only if lastModified throws; lastModified returns 0
                // rather than throwing for a missing file.
                data.installedTime=System.currentTimeMillis()
                data.installedTime=File(apkPath).lastModified()
                // Whole kilobytes, truncated: 1,536,000 bytes / 1024 = 1500.
                data.sizeInKb=File(apkPath).length()/1024
            }catch (e:Exception){
                e.printStackTrace()
                Tracer.error(TAG,"apkToAppData(APP INSTALL TIME/SIZE) ${e.message}")
                data.installedTime=System.currentTimeMillis()
                data.sizeInKb=150
            }

           // Decided by whether this device has a launch intent for the package; an archive whose
           // package is not installed here gets none and is classed as a system app.
           data.type = if(packageManager.getLaunchIntentForPackage(packageInfo.packageName)!=null){
               ApplicationDataBase.APP_TYPE_USER_APP
           }else{
               ApplicationDataBase.APP_TYPE_SYSTEM_APP
           }
            return data
        }catch (e:Exception){
            e.printStackTrace()
            Tracer.error(TAG,"apkToAppData() ${e.message}")
            return null
        }
    }

    private fun drawableToBitmap(drawable: Drawable):ByteArray {
        Tracer.debug(TAG,"drawableToBitmap() $drawable")
        // An existing bitmap is compressed directly and not recycled, since the drawable still
        // holds it.
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                val stream=ByteArrayOutputStream()
                // PNG is lossless, so the quality argument 0 does not reduce quality.
                drawable.bitmap.compress(Bitmap.CompressFormat.PNG,0,stream)
                return stream.toByteArray()
            }
        }

        val bitmap =
            if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
                Bitmap.createBitmap(
                    1,
                    1,
                    Bitmap.Config.ARGB_8888
                ) // Single color bitmap will be created of 1x1 pixel
            } else {
                Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            }
        val canvas = Canvas(bitmap)
        // Bounds must match the canvas, or the drawable would draw at its own size or not at all.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        val stream=ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG,0,stream)
        val array=stream.toByteArray()
        // Safe to free here because the bitmap was created locally and its bytes are already in
        // array.
        bitmap.recycle()
        return array
    }

    companion object{
        private const val TAG="TheMkrWorld.ApkExtractor.FetchArchiveAppTask"
    }

}
