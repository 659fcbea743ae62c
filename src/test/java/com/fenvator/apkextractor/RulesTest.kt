/*
 * Checks the rules beneath the app's jobs directly against the database, the tasks, the provider
 * and the main activity: sorting and the system-app filter, which key each kind of row uses, the
 * extract copy, the delete, a detached provider and a denied permission. Tasks are run by calling
 * doInBackground on the test thread with a null callback, so their results are read straight back.
 * Rows come from the appData helper, whose derived package and default path the key test relies
 * on.
 */
package com.fenvator.apkextractor

import android.content.pm.PackageManager
import com.fenvator.apkextractor.TestSupport.app
import com.fenvator.apkextractor.TestSupport.pager
import com.fenvator.apkextractor.asyntasks.DeleteApkTask
import com.fenvator.apkextractor.asyntasks.ExtractApkTask
import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.provider.AsyncTaskProvider
import com.fenvator.apkextractor.ui.activity.ActivityMain
import com.fenvator.apkextractor.utils.Constants
import com.zennetro.library.asynctask.AsyncCallBack
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The rules the jobs rest on: the stored lists' sorts and filter, the id rule, the extract copy,
 * the delete, the provider's detach and the permission gate.
 */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private val database get() = ApplicationDataBase.getInstance(app)

    @Before
    fun setUp() {
        TestSupport.resetApp()
    }

    /**
     * Builds an unsaved row; the package is com.example. plus the lower-cased name, so "Alpha"
     * gives com.example.alpha, and the default path is /apk/Alpha.apk.
     */
    private fun appData(name: String, source: Int, type: Int, size: Long, time: Long, apkPath: String = "/apk/$name.apk") =
            AppData().apply {
                appName = name
                appPkg = "com.example.${name.lowercase()}"
                this.apkPath = apkPath
                this.source = source
                this.type = type
                sizeInKb = size
                installedTime = time
                appVerName = "1.0"
            }

    private fun names(source: Int, sort: Int, showSystemApp: Boolean) =
            database.getAppDataList(source, sort, "", showSystemApp).map { it.appName }

    @Test
    fun storedListsSortByNameSizeOrTimeAndHideSystemAppsOnlyFromTheInstalledList() {
        val user = ApplicationDataBase.APP_TYPE_USER_APP
        val system = ApplicationDataBase.APP_TYPE_SYSTEM_APP
        // Sizes and times: Beta 10 and 300, Alpha 30 and 100, Gamma 20 and 200 as a system app,
        // Delta 5 and 50 as an archived system app.
        database.saveAppDataList(arrayListOf(
                appData("Beta", ApplicationDataBase.SOURCE_INSTALL_APP, user, 10, 300),
                appData("Alpha", ApplicationDataBase.SOURCE_INSTALL_APP, user, 30, 100),
                appData("Gamma", ApplicationDataBase.SOURCE_INSTALL_APP, system, 20, 200),
                appData("Delta", ApplicationDataBase.SOURCE_ARCHIVED_APP, system, 5, 50)))

        val install = ApplicationDataBase.SOURCE_INSTALL_APP
        // Sorting by name is ascending on the stored, upper-cased names.
        assertEquals(listOf("ALPHA", "BETA", "GAMMA"), names(install, ApplicationDataBase.SORT_BY_NAME, true))
        // Largest first: Alpha 30, Gamma 20, Beta 10.
        assertEquals(listOf("ALPHA", "GAMMA", "BETA"), names(install, ApplicationDataBase.SORT_BY_SIZE, true))
        // Newest first: Beta 300, Gamma 200, Alpha 100.
        assertEquals(listOf("BETA", "GAMMA", "ALPHA"), names(install, ApplicationDataBase.SORT_BY_TIME, true))
        // Hiding system apps drops Gamma.
        assertEquals(listOf("ALPHA", "BETA"), names(install, ApplicationDataBase.SORT_BY_NAME, false))
        // Delta is a system app yet is still listed, so the filter applies only to installed rows.
        assertEquals(listOf("DELTA"), names(ApplicationDataBase.SOURCE_ARCHIVED_APP, ApplicationDataBase.SORT_BY_NAME, false))
    }

    @Test
    fun installedRowsAreKeyedByPackageAndArchivedRowsByApkPath() {
        val installed = appData("Alpha", ApplicationDataBase.SOURCE_INSTALL_APP, 1, 10, 1)
        database.saveAppData(installed)
        // Same package with another path and size 99: the installed row is replaced, so the later
        // size wins.
        database.saveAppData(appData("Alpha", ApplicationDataBase.SOURCE_INSTALL_APP, 1, 99, 1, "/other.apk"))
        database.saveAppData(appData("Alpha", ApplicationDataBase.SOURCE_ARCHIVED_APP, 1, 10, 1, "/a/Alpha_1.apk"))
        // Two archived rows differing only in folder are both kept, since each is keyed by its APK
        // path.
        database.saveAppData(appData("Alpha", ApplicationDataBase.SOURCE_ARCHIVED_APP, 1, 10, 1, "/b/Alpha_1.apk"))

        assertEquals(99L, database.getAppData("com.example.alpha")!!.sizeInKb)
        assertEquals(2, database.getAppDataList(ApplicationDataBase.SOURCE_ARCHIVED_APP, 1, "", true).size)
        database.clearInstallAppData()
        // Clearing installed data removes the package-keyed row but leaves the archived rows.
        assertNull(database.getAppData(installed.id))
        assertNotNull(database.getAppData("/a/Alpha_1.apk"))
    }

    @Test
    fun extractCopiesEveryByteOverAnOlderCopyAndSkipsAnUnreadableApk() {
        val source = File(app.cacheDir, "source.apk")
        // 2500 new bytes over a 9000-byte older target: an equal array afterwards shows the old
        // file was replaced, not just overwritten at its start.
        val bytes = ByteArray(2500) { (it * 7).toByte() }
        source.writeBytes(bytes)
        val target = File(Constants.BASE_ARCHIVE_PATH, "ALPHA_1.0.apk")
        target.writeBytes(ByteArray(9000))
        // The second row points at a missing file, so only the first appears in the result.
        val list = arrayListOf(appData("Alpha", 1, 1, 1, 1, source.path), appData("Missing", 1, 1, 1, 1, "/no/such.apk"))

        val result = ExtractApkTask(app, list, null).doInBackground()

        // The result lists the written archive paths; the name is the upper-cased app name plus
        // the version, ALPHA_1.0.apk.
        assertEquals(listOf(target.absolutePath), result)
        assertArrayEquals(bytes, target.readBytes())
    }

    @Test
    fun deleteRemovesTheFileAndItsRowButKeepsTheRowOfAFileItCouldNotDelete() {
        val apk = TestSupport.archiveApk("Alpha_1.0.apk")
        val deleted = appData("Alpha", ApplicationDataBase.SOURCE_ARCHIVED_APP, 1, 1, 1, apk.absolutePath)
        val missing = appData("Gone", ApplicationDataBase.SOURCE_ARCHIVED_APP, 1, 1, 1, "/no/such.apk")
        database.saveAppDataList(arrayListOf(deleted, missing))

        // The missing file cannot be deleted, so its row stays, while the existing file and its
        // row both go.
        DeleteApkTask(app, arrayListOf(deleted, missing), null).doInBackground()

        assertEquals(false, apk.exists())
        assertNull(database.getAppData(deleted.id))
        assertNotNull(database.getAppData(missing.id))
    }

    @Test
    fun aDetachedProviderDropsTheTaskResult() {
        var received: ArrayList<AppData>? = null
        val provider = AsyncTaskProvider()
        // Attached, asked to fetch and detached at once, so any result arrives after the detach.
        provider.attachProvider()
        provider.fetchInstallAppList(app, object : AsyncCallBack<ArrayList<AppData>, Any>() {
            override fun onSuccess(value: ArrayList<AppData>?) {
                received = value
            }

            override fun onProgress(progress: Any?) {
            }
        })
        provider.detachProvider()
        // Sleeps so the background fetch can finish, then idles the main looper to deliver
        // whatever it posted; the callback must not have run.
        Thread.sleep(1000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(received)
    }

    @Test
    fun aDeniedPermissionKeepsTheScreenFromBeingSetUp() {
        // setup takes the activity to resumed, during which it asks for permissions; the last
        // request is read back from the shadow.
        val activity = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        val results = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        // Every permission is granted except the first.
        results[0] = PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        // No adapter on the pager means the screen was never set up.
        assertNull(pager(activity).adapter)
    }
}
