/*
 * Deletes the APK file of each given app in the background and drops that app's database record
 * only once its file is gone. Missing files and failed deletes leave the record in place. An
 * exception on one app is logged and the loop moves on.
 */
package com.fenvator.apkextractor.asyntasks

import android.content.Context

import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.utils.Tracer
import com.zennetro.library.asynctask.AsyncCallBack
import com.zennetro.library.asynctask.BaseAsyncTask

import java.io.File
import java.util.ArrayList

class DeleteApkTask(context:Context,private val appDataArrayList:ArrayList<AppData>,asyncCallBack:AsyncCallBack<Boolean,Any>?):BaseAsyncTask<Boolean,Any>(context,asyncCallBack) {

   override fun doInBackground(): Boolean {
       val instance=ApplicationDataBase.getInstance(context)
       appDataArrayList.forEach {
           try {
               val file=File(it.apkPath)
               if(file.exists()){
                   if(file.delete()){
                       // Removing by id only after delete returns true keeps database records and
                       // files on disk in step.
                       instance.removeAppData(it.id)
                   }
               }
           }catch (e:Exception){
               e.printStackTrace()
               Tracer.error(TAG,"doInBackground(${it.id}) ${e.message}")
           }
       }
       // Returns true even when some deletions failed or threw.
       return true
    }
    companion object{
        private const val TAG="TheMkrWorld.ApkExtractor.DeleteApkTask"
    }
}
