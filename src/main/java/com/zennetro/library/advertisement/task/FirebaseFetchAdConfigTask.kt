/*
 * Fetches this app's ad configuration from the Firebase database as a DTOAdConfig. It gives
 * BaseFirebaseTask a database URL, one child path and a non-bulk flag, and maps the returned
 * snapshot through Gson. Bad data yields an error DTO instead of an exception.
 */
package com.zennetro.library.advertisement.task

import android.content.Context
import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.gson.Gson
import com.zennetro.library.advertisement.dto.DTOAdConfig
import com.zennetro.library.appconfig.AppConfigLib
import com.zennetro.library.firebaselib.BaseFirebaseTask
import com.zennetro.library.firebaselib.FirebaseCallBack

import java.util.ArrayList

import org.json.JSONObject

class FirebaseFetchAdConfigTask(context: Context, asyncCallBack: FirebaseCallBack<DTOAdConfig>) :
    BaseFirebaseTask<DTOAdConfig>(context, asyncCallBack) {

    override fun getFirebaseDatabaseURL(): String? {
        return AppConfigLib.getFireBaseUrlPath(context)
    }

    override fun getFirebaseDatabasePathList(): ArrayList<ArrayList<String>> {
        // Only one path is returned, appList/<package key>/adConfig; for package com.foo.app that
        // is appList/com_foo_app/adConfig.
        val bulkRequestList = ArrayList<ArrayList<String>>()
        val childList = ArrayList<String>();
        childList.add("appList");
        childList.add(getAppFirebaseKey(context));
        childList.add("adConfig");
        bulkRequestList.add(childList)
        return bulkRequestList
    }

    override fun parseFirebaseDataSnapShot(dataSnapshot: DataSnapshot): DTOAdConfig {
        try {
            val gson = Gson()
            // Gson turns the snapshot's value into JSON text for the DTO mapping.
            var jsonString = gson.toJson(dataSnapshot.value)
            try {
                val json = JSONObject(jsonString)
                json.put("isSuccess", true)
                json.put("errorCode", -1)
                json.put("errorMessage", "")
                jsonString = json.toString()
            } catch (e: Exception) {
                Log.e("MKR", "FirebaseFetchAppConfigTask.parseFirebaseDataSnapShot() ${e.message}")
            }
            val dto = gson.fromJson(jsonString, DTOAdConfig::class.java)
            // This is forced true again because the JSON merge above may have been skipped.
            dto.isSuccess = true
            return dto
        } catch (e: Exception) {
            Log.e("MKR", "FirebaseFetchAppConfigTask.parseFirebaseDataSnapShot()  ${e.message}     $dataSnapshot")
            val errorDTO = DTOAdConfig()
            errorDTO.errorCode = 0
            errorDTO.errorMessage = "Miscellaneous error occur ${e.message}"
            return errorDTO
        }
    }

    override fun parseFirebaseDataSnapShot(dataSnapshot: java.util.ArrayList<Any>): DTOAdConfig {
        // Ignores the list and returns an error DTO with isSuccess false.
        val errorDTO = DTOAdConfig()
        errorDTO.isSuccess = false;
        errorDTO.errorCode = 0
        errorDTO.errorMessage = "Miscellaneous error occur  Unknown method call"
        return errorDTO
    }

    override fun isBulkRequest(): Boolean {
        return false;
    }

    protected fun getAppFirebaseKey(context: Context): String {
        // Firebase keys may not contain dots, hence the underscores.
        return context.packageName.replace(".", "_", true);
    }

}
