/*
 * Fetches this app's version node from the Firebase database as a DTOVersionConfig, following the
 * same steps as the ad config task. BaseFirebaseTask receives the URL, a single path and a
 * non-bulk flag. The snapshot is mapped through Gson, and any failure is reported inside an error
 * DTO.
 */
package com.zennetro.library.advertisement.task

import android.content.Context
import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.gson.Gson
import com.zennetro.library.advertisement.dto.DTOVersionConfig
import com.zennetro.library.appconfig.AppConfigLib
import com.zennetro.library.firebaselib.BaseFirebaseTask
import com.zennetro.library.firebaselib.FirebaseCallBack

import java.util.ArrayList

import org.json.JSONObject

class FirebaseFetchVersionConfigTask(context: Context, asyncCallBack: FirebaseCallBack<DTOVersionConfig>) :
    BaseFirebaseTask<DTOVersionConfig>(context, asyncCallBack) {

    override fun getFirebaseDatabaseURL(): String? {
        return AppConfigLib.getFireBaseUrlPath(context)
    }

    override fun getFirebaseDatabasePathList(): ArrayList<ArrayList<String>> {
        // Only one path is returned, appList/<package key>/version, for example
        // appList/com_foo_app/version.
        val bulkRequestList = ArrayList<ArrayList<String>>()
        val childList = ArrayList<String>();
        childList.add("appList");
        childList.add(getAppFirebaseKey(context));
        childList.add("version");
        bulkRequestList.add(childList)
        return bulkRequestList
    }

    override fun parseFirebaseDataSnapShot(dataSnapshot: DataSnapshot): DTOVersionConfig {
        try {
            val gson = Gson()
            var jsonString = gson.toJson(dataSnapshot.value)
            try {
                val json = JSONObject(jsonString)
                // Adds isSuccess true, errorCode -1 and an empty errorMessage to the data before
                // Gson reads it; -1 is the code written on success, while the failures below use
                // 0.
                json.put("isSuccess", true)
                json.put("errorCode", -1)
                json.put("errorMessage", "")
                jsonString = json.toString()
            } catch (e: Exception) {
                Log.e("MKR", "FirebaseFetchAppConfigTask.parseFirebaseDataSnapShot() ${e.message}")
            }
            // If the merge failed, the raw JSON is parsed as it is; a null snapshot value comes
            // back null, and the next line throws into the catch.
            val dto = gson.fromJson(jsonString, DTOVersionConfig::class.java)
            dto.isSuccess = true
            return dto
        } catch (e: Exception) {
            Log.e("MKR", "FirebaseFetchAppConfigTask.parseFirebaseDataSnapShot()  ${e.message}     $dataSnapshot")
            val errorDTO = DTOVersionConfig()
            errorDTO.errorCode = 0
            errorDTO.errorMessage = "Miscellaneous error occur ${e.message}"
            return errorDTO
        }
    }

    /**
     * Never reads the list; it always returns a failed DTO.
     */
    override fun parseFirebaseDataSnapShot(dataSnapshot: java.util.ArrayList<Any>): DTOVersionConfig {
        val errorDTO = DTOVersionConfig()
        errorDTO.isSuccess = false;
        errorDTO.errorCode = 0
        errorDTO.errorMessage = "Miscellaneous error occur  Unknown method call"
        return errorDTO
    }

    override fun isBulkRequest(): Boolean {
        return false;
    }

    /**
     * Dots are not allowed in Firebase keys, so the package name uses underscores.
     */
    protected fun getAppFirebaseKey(context: Context): String {
        return context.packageName.replace(".", "_", true);
    }

}
