/*
 * Copies the APK files of the given apps into the archive directory in the background and returns
 * the absolute paths of the copies that finished. The constructor copies the nullable input into
 * its own list, so a null list gives an empty result. doInBackground first makes sure the
 * directory exists, then copies each app in 1 KB chunks. A failure on one app is logged and that
 * app is left out of the result.
 */
package com.fenvator.apkextractor.asyntasks

import android.content.Context

import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.utils.Constants
import com.fenvator.apkextractor.utils.Tracer
import com.zennetro.library.asynctask.AsyncCallBack
import com.zennetro.library.asynctask.BaseAsyncTask

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayList

class ExtractApkTask(context:Context,appDataArrayList:ArrayList<AppData>?
                         ,asyncCallBack:AsyncCallBack<ArrayList<String>,Any>?):
    BaseAsyncTask<ArrayList<String>,Any>(context,asyncCallBack) {
    /**
     * Own copy of the input, so later changes to the caller's list do not affect the copy run.
     */
    private val appDataArrayList=ArrayList<AppData>()

    init {
        appDataArrayList?.let {
            this.appDataArrayList.addAll(appDataArrayList)
        }
    }

   override fun doInBackground(): ArrayList<String> {
        setExternalStorage()
        val list=ArrayList<String>()
        appDataArrayList.forEach{data->
           try {
               // Target name is appName_appVerName.apk, so Maps at version 2.1 becomes
               // Maps_2.1.apk; two entries with the same name and version map to the same file.
               val file=File(Constants.BASE_ARCHIVE_PATH,"${data.appName}_${data.appVerName}.apk")
               if(!file.exists()){
                   file.createNewFile()
               }
               file.setReadable(true)
               file.setWritable(true)
               // FileOutputStream truncates an existing file, so a shorter copy leaves no stale
               // tail bytes.
               // use closes both streams, also when opening the source or copying fails.
               FileOutputStream(file).use { output ->
                   FileInputStream(data.apkPath).use { input ->
                       val buffer=ByteArray(1024)
                       var read=0
                       while(true){
                           // read returns the count of bytes filled, which can be less than 1024,
                           // and only that many are written.
                           read = input.read(buffer)
                           if(read==-1){
                               break
                           }
                           output.write(buffer, 0, read)
                       }
                       output.flush()
                   }
               }
               // Reached only when the copy finished without an exception.
               list.add(file.absolutePath)
           }catch (e:Exception){
               e.printStackTrace()
               Tracer.error(TAG,"doInBackground(${data.id}) ${e.message}")
           }
        }
        return list
    }
    private fun setExternalStorage(){
        Tracer.debug(TAG,"setExternalStorage() ${Constants.BASE_ARCHIVE_PATH}")
        // mkdir creates only the last path segment, so the parent of BASE_ARCHIVE_PATH must
        // already exist.
        val file=File(Constants.BASE_ARCHIVE_PATH)
        if(!file.exists() || !file.isDirectory){
            file.mkdir()
        }
    }
    companion object{
        private const val TAG="TheMkrWorld.ApkExtractor.ExtractApkTask"
    }

}
