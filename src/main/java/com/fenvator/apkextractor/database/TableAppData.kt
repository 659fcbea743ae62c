/*
 * Stores and reads app records in one SQLite table, each row describing an app by package, name,
 * APK path, version, install time, size, source, type and optional icon. Every method takes an
 * already open SQLiteDatabase from the caller. createTable builds the schema, onUpgrade marks
 * existing rows as user apps, and saveAppData writes rows keyed by id. getAppDataList and
 * getAppData both turn rows into AppData objects through one shared cursor-mapping method, and the
 * clear and remove methods delete rows by source or by id.
 */
package com.fenvator.apkextractor.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.utils.Tracer

class TableAppData {

    companion object {

        private const val TAG = "TheMkrWorld.ApkExtractor.TableAppData"

        /**
         * Created lazily by the first getInstance call and returned by every later call.
         */
        private var mTableAppData: TableAppData? = null

        /**
         * Overwritten on every getInstance call, so it holds the context from the most recent
         * caller.
         */
        private var mContext: Context? = null

        fun getInstance(context: Context): TableAppData {

            Tracer.debug(TAG, "getInstance() ")
            mContext = context
            if(mTableAppData == null){
                mTableAppData = TableAppData()
            }

            return mTableAppData!!
        }

        /**
         * These names appear both in the CREATE statement and in every query, so changing one here
         * changes the schema and all lookups together.
         */
        val TABLE_NAME: String = "Table_App_Data"

        val COLLUMN_ID: String = "id"
        val COLLUMN_ICON: String = "icon"
        val COLLUMN_NAME: String = "name"
        val COLLUMN_SIZE: String = "size"
        val COLLUMN_PKG: String = "pkg"
        val COLLUMN_APK_PATH: String = "apk_path"
        val COLLUMN_APP_VERSION_NAME: String = "app_ver_name"
        val COLLUMN_APP_VERSION_CODE: String = "app_ver_code"
        val COLLUMN_INSTALL_TIME: String = "install_time"
        val COLLUMN_SOURCE: String = "source"
        val COLLUMN_APP_TYPE: String = "type"

    }



    /**
     * Builds the CREATE statement by concatenation. id is the text primary key, which is what lets
     * saveAppData's replace overwrite an existing row. Every column except icon is NOT NULL, so
     * saving an AppData with a null package, name, path or version name fails. Exceptions are
     * caught and logged here and do not reach the caller.
     */
    internal fun createTable(db: SQLiteDatabase) {

        Tracer.debug(TAG, "createTable() ")

        try{
            var createAppDataTable = "Create table " + TABLE_NAME + "("
            createAppDataTable += COLLUMN_ID + " VARCHAR PRIMARY KEY NOT NULL, "
            createAppDataTable += COLLUMN_PKG + " VARCHAR NOT NULL, "
            createAppDataTable += COLLUMN_NAME + " VARCHAR NOT NULL, "
            createAppDataTable += COLLUMN_APK_PATH + " VARCHAR NOT NULL, "
            createAppDataTable += COLLUMN_APP_VERSION_NAME + " VARCHAR NOT NULL, "
            createAppDataTable += COLLUMN_APP_VERSION_CODE + " INTEGER NOT NULL, "
            createAppDataTable += COLLUMN_INSTALL_TIME + " INTEGER NOT NULL, "
            createAppDataTable += COLLUMN_SIZE + " INTEGER NOT NULL, "
            createAppDataTable += COLLUMN_SOURCE + " INTEGER NOT NULL, "
            createAppDataTable += COLLUMN_APP_TYPE + " INTEGER NOT NULL, "
            // Icon is the only nullable column, and as the last column it takes no trailing comma
            // before the closing parenthesis.
            createAppDataTable += COLLUMN_ICON + " BLOB"
            createAppDataTable += ")"

            Tracer.error(TAG, "createTable(QUERY) " + createAppDataTable)
            db.execSQL(createAppDataTable)

        }catch(e: Exception){
            e.printStackTrace()
            Tracer.error(TAG, "createTable() " + e.message)
        }

    }

    //Sets the type column of every existing row to user app
    internal fun onUpgrade(db: SQLiteDatabase) {

        Tracer.debug(TAG, "onUpgrade()")

        // Only ids are read, then each row is updated on its own by id. If one update throws, the
        // error is logged and the loop moves on to the next row.
        val query = "Select " + COLLUMN_ID + " from " + TABLE_NAME + ";"

        Tracer.debug(TAG, "onUpgrade(QUERY) " + query)

        val cursor = db.rawQuery(query, null)

        if(cursor != null) {

            Tracer.debug(TAG, "onUpgrade(LENGTH) " + cursor.getCount())

            // The projection has a single column, so this index is looked up once and reused for
            // every row.
            val index = cursor.getColumnIndex(COLLUMN_ID)
            while(cursor.moveToNext()){
                try {
                    val contentValues = ContentValues()
                    contentValues.put(COLLUMN_APP_TYPE, ApplicationDataBase.APP_TYPE_USER_APP)
                    db.update(TABLE_NAME, contentValues, "$COLLUMN_ID = ?", arrayOf<String>(cursor.getString(index)))
                }catch(e: Exception){
                    e.printStackTrace()
                    Tracer.error(TAG, "onUpgrade() " + e.message)
                }
            }
        }
    }

    /**
     * Returns rows whose source equals appDataListType and whose upper-cased name matches the
     * search text, in the chosen order. SQLite's LIKE ignores ASCII case by default, so a search
     * for "cam" still matches "CAMERA".
     */
    internal fun getAppDataList(database: SQLiteDatabase, appDataListType: Int, sortType: Int, searchString: String, isShowSystemApp: Boolean): ArrayList<AppData>{

        Tracer.debug(TAG, "getAppDataList()")
        val appDataList = ArrayList<AppData>()
        try {
            val whereClaus = "upper($COLLUMN_NAME) LIKE ?"
            var query = "Select * from $TABLE_NAME"

            // appDataListType is written into the SQL as an Int. Only the search text is bound
            // through the ? placeholder.
            query += " WHERE ($COLLUMN_SOURCE = $appDataListType) AND ($whereClaus)"

            // System apps are filtered out only for the installed list. The archived list ignores
            // isShowSystemApp.
            if((appDataListType == ApplicationDataBase.SOURCE_INSTALL_APP) && !isShowSystemApp)
                query += " AND ($COLLUMN_APP_TYPE=" + ApplicationDataBase.APP_TYPE_USER_APP + ")"

            // Size and install time sort largest or newest first. Any sortType other than size or
            // time falls back to name ascending, the same as SORT_BY_NAME.
            if(sortType == ApplicationDataBase.SORT_BY_SIZE){
                query += " ORDER BY $COLLUMN_SIZE DESC;"
            }else if(sortType == ApplicationDataBase.SORT_BY_TIME){
                query += " ORDER BY $COLLUMN_INSTALL_TIME DESC;"
            }else if(sortType == ApplicationDataBase.SORT_BY_NAME){
                query += " ORDER BY $COLLUMN_NAME ASC;"
            }else{
                query += " ORDER BY $COLLUMN_NAME ASC;"
            }

            Tracer.debug(TAG, "getAppDataList(QUERY) " + query)

            // The single ? is bound to the search text wrapped in % wildcards, so the text may
            // match anywhere in the name. For example, "cam" becomes "%cam%".
            val cursor = database.rawQuery(query, arrayOf("%$searchString%"))

            if (cursor != null) {
                Tracer.debug(TAG, "getAppDataList(LENGTH) " + cursor.getCount())
                while (cursor.moveToNext()) {
                    // false keeps the cursor open so the loop can go on to the next row.
                    appDataList.add(getAppDataFromCursor(cursor, false))
                }
            }

            // If an exception is thrown before this point, it is caught and the rows added so far
            // are returned.
            cursor!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Tracer.error(TAG, "getAppDataList() " + e.message)
        }

        return appDataList
    }


    /**
     * Reads the row the cursor is positioned on into a new AppData. Each column is found by name,
     * so the order of columns in the table does not matter. Pass true to close the cursor after
     * reading, as the single-row lookup does.
     */
    private fun getAppDataFromCursor(cursor: Cursor, isClosedTheCursor: Boolean): AppData{

        Tracer.debug(TAG, "getAppDataFromCursor() ")

        val appData = AppData()

        appData.appPkg = cursor.getString(cursor.getColumnIndex(TableAppData.COLLUMN_PKG))
        appData.appName = cursor.getString(cursor.getColumnIndex(TableAppData.COLLUMN_NAME))
        appData.apkPath = cursor.getString(cursor.getColumnIndex(TableAppData.COLLUMN_APK_PATH))
        appData.appVerName = cursor.getString(cursor.getColumnIndex(TableAppData.COLLUMN_APP_VERSION_NAME))
        appData.appVerCode = cursor.getInt(cursor.getColumnIndex(TableAppData.COLLUMN_APP_VERSION_CODE))
        appData.installedTime = cursor.getLong(cursor.getColumnIndex(TableAppData.COLLUMN_INSTALL_TIME))
        appData.sizeInKb = cursor.getLong(cursor.getColumnIndex(TableAppData.COLLUMN_SIZE))
        // Can be null, since the icon column allows null.
        appData.appIcon = cursor.getBlob(cursor.getColumnIndex(TableAppData.COLLUMN_ICON))
        appData.source = cursor.getInt(cursor.getColumnIndex(TableAppData.COLLUMN_SOURCE))
        appData.type = cursor.getInt(cursor.getColumnIndex(TableAppData.COLLUMN_APP_TYPE))

        if (isClosedTheCursor) {
            cursor.close()
        }

        return appData
    }

    /**
     * Looks up by primary key, so at most one row matches. Returns that row, with the cursor
     * closed by getAppDataFromCursor, or null when nothing matches or the query throws.
     */
    internal fun getAppData(database: SQLiteDatabase, id: String): AppData?{

        Tracer.debug(TAG, "getAppData()")
        try {

            val query = "Select * from " + TABLE_NAME + " WHERE " + COLLUMN_ID + "=?;"
            Tracer.debug(TAG, "getAppData(QUERY) " + query)
            val cursor = database.rawQuery(query, arrayOf(id))

            if (cursor != null) {
                Tracer.debug(TAG, "getAppData(LENGTH) " + cursor.getCount())
                if (cursor.moveToNext()) {
                    return getAppDataFromCursor(cursor, true)
                }
            }
            // Reached only when no row was found, because the found path has already returned
            // after closing the cursor.
            cursor!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Tracer.error(TAG, "getAppData() " + e.message)
        }

        return null
    }

    /**
     * Deletes every installed-source row. The result tells only whether delete threw, not how many
     * rows were removed, so clearing an empty table still returns true.
     */
    internal fun clearInstallAppData(database: SQLiteDatabase): Boolean{

        Tracer.debug(TAG, "clearInstallAppData() ")
        var success: Boolean
        try{

            // The constant is turned into a string because selection arguments are passed as
            // strings.
            database.delete(TABLE_NAME, "$COLLUMN_SOURCE = ?", arrayOf(""+ApplicationDataBase.SOURCE_INSTALL_APP))
            success = true

        }catch(e: Exception){
            e.printStackTrace()
            success = false
            Tracer.error(TAG, "clearInstallAppData() " + e.message)
        }

        return success
    }

    /**
     * Same as clearInstallAppData but for archived rows. Installed rows are left in place.
     */
    internal fun clearArchiveAppData(database: SQLiteDatabase): Boolean{

        Tracer.debug(TAG, "clearArchiveAppData() ")
        var success: Boolean
        try{

            database.delete(TABLE_NAME, "$COLLUMN_SOURCE = ?", arrayOf(""+ApplicationDataBase.SOURCE_ARCHIVED_APP))
            success = true

        }catch(e: Exception){
            e.printStackTrace()
            success = false
            Tracer.error(TAG, "clearArchiveAppData() " + e.message)
        }

        return success
    }

    /**
     * replace removes any row with the same id before inserting, so saving twice with one id
     * leaves a single row. There is no try block here, so an exception from building the values or
     * from replace reaches the caller.
     */
    internal fun saveAppData(database: SQLiteDatabase, appData: AppData) {

        Tracer.debug(TAG, "saveAppData() " + appData)
        val values = ContentValues()
        values.put(COLLUMN_ID, appData.id)
        values.put(COLLUMN_PKG, appData.appPkg)
        values.put(COLLUMN_NAME, appData.appName)
        values.put(COLLUMN_APK_PATH, appData.apkPath)
        values.put(COLLUMN_APP_VERSION_NAME, appData.appVerName)
        values.put(COLLUMN_APP_VERSION_CODE, appData.appVerCode)
        values.put(COLLUMN_INSTALL_TIME, appData.installedTime)
        values.put(COLLUMN_SIZE, appData.sizeInKb)
        values.put(COLLUMN_SOURCE, appData.source)
        values.put(COLLUMN_ICON, appData.appIcon)
        values.put(COLLUMN_APP_TYPE, appData.type)
        database.replace(TABLE_NAME, null, values)
    }

    /**
     * Deletes the row with this id. If no row matches, nothing is removed and nothing is reported.
     */
    fun removeAppData(writableDatabase: SQLiteDatabase, appDataId: String) {

        try{
            writableDatabase.delete(TABLE_NAME, "$COLLUMN_ID = ?", arrayOf(appDataId))
        }catch(e: Exception){
            e.printStackTrace()
            Tracer.error(TAG, "removeAppData() " + e.message)
        }
    }
}
