/*
 * Keeps one SQLite database of app records, opened through SQLiteOpenHelper at schema version 1,
 * and hands every query and write to TableAppData. Callers take the shared instance from
 * getInstance. Reads go through readableDatabase and writes through writableDatabase, which the
 * helper opens lazily on first use. The table is created only when the database file is first
 * made, in onCreate.
 */
package com.fenvator.apkextractor.database

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.utils.Tracer

class ApplicationDataBase private constructor(context: Context) : SQLiteOpenHelper(context, APP_DB, null, 1) {

    /**
     * Built during construction, so it already exists when the first database access triggers
     * onCreate.
     */
    private val tableAppData = TableAppData.getInstance(context)

    override fun onCreate(db: SQLiteDatabase) {
        Tracer.debug(TAG, "onCreate()")
        tableAppData.createTable(db)
    }

    /**
     * Runs only when the version given to the constructor is higher than the stored one.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
    }

    fun getAppDataList(
        appDataListType: Int,
        sortType: Int,
        searchString: String,
        isShowSystemApp: Boolean
    ): ArrayList<AppData> {
        Tracer.error(TAG, "getAppDataList() ")
        // A null result from the table becomes an empty list, so callers never receive null.
        return tableAppData.getAppDataList(
            readableDatabase,
            appDataListType,
            sortType,
            searchString,
            isShowSystemApp
        ) ?: ArrayList()
    }

    fun getAppData(id: String): AppData? {
        Tracer.debug(TAG, "getAppDataList() ")
        return tableAppData.getAppData(readableDatabase, id)
    }

    fun saveAppDataList(appDataList: ArrayList<AppData>?) {
        Tracer.debug(
            TAG, "saveAppDataList() " + (appDataList?.size
                ?: "NULL")
        )
        // A null list does nothing. Each item is written by its own saveAppData call, with no
        // shared transaction around them.
        appDataList?.forEach { appData -> saveAppData(appData) }
    }

    fun saveAppData(appData: AppData) {
        Tracer.debug(TAG, "saveAppData() $appData")
        tableAppData.saveAppData(writableDatabase, appData)
    }

    fun removeAppData(appDataId: String) {
        Tracer.debug(TAG, "removeAppData() $appDataId")
        tableAppData.removeAppData(writableDatabase, appDataId)
    }

    fun clearArchiveAppData() = tableAppData.clearArchiveAppData(writableDatabase)

    fun clearInstallAppData() = tableAppData.clearInstallAppData(writableDatabase)

    companion object {
        private val APP_DB = "APK_EXTRACTOR_DB_2"
        private const val TAG = "TheMkrWorld.ApkExtractor.ApplicationDataBase"

        @SuppressLint("StaticFieldLeak")
        private var mContext: Context? = null
        private var mApplicationDataBase: ApplicationDataBase? = null
        // Every call replaces the stored context, but the helper is built only with the context
        // from the first call.
        fun getInstance(context: Context): ApplicationDataBase {
            mContext = context
            if (mApplicationDataBase == null) mApplicationDataBase =
                ApplicationDataBase(context)

            // Non-null here, because the line above assigns it on the first call.
            return mApplicationDataBase!!
        }

        val TRUE = 1
        val FALSE = 0
        val SOURCE_INSTALL_APP = 1
        val SOURCE_ARCHIVED_APP = 2
        val APP_TYPE_USER_APP = 1
        val APP_TYPE_SYSTEM_APP = 2
        val SORT_BY_NAME = 1
        val SORT_BY_SIZE = 2
        val SORT_BY_TIME = 3
    }
}
