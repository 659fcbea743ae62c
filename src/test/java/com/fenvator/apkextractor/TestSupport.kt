package com.fenvator.apkextractor

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.support.v4.content.FileProvider
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.database.TableAppData
import com.fenvator.apkextractor.imagecache.ImageCache
import com.fenvator.apkextractor.imagecache.ImageLoader
import com.fenvator.apkextractor.ui.activity.ActivityMain
import com.fenvator.apkextractor.dto.DTOAppList
import com.zennetro.library.advertisement.AdvertisementLib
import com.zennetro.library.ui.ui.adapter.BaseAdapter
import com.zennetro.library.ui.utils.MKRDialogUtil
import com.fenvator.apkextractor.utils.Constants
import com.zennetro.library.appconfig.AppConfigLib
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.junit.Assert.assertEquals
import java.io.File
import java.time.Duration

/**
 * Plays the user's and the device's part for the tests: installed apps, archived APKs, the
 * permission answer, and waiting for the app's background tasks.
 */
object TestSupport {

    /** A real APK: aapt's resource package of this app, readable by getPackageArchiveInfo. */
    val sampleApk = File("target/resources.ap_")

    val app: Application get() = RuntimeEnvironment.getApplication()

    const val authority = "com.fenvator.apkextractor.provider"

    /** Runs the main looper, with its clock, until the condition holds; background tasks post their results there. */
    fun waitFor(condition: () -> Boolean) {
        // A wall-clock limit of 20 s, since each round also moves the looper's clock ahead 50 ms.
        // A condition never met fails as an AssertionError, not a hang.
        val end = System.currentTimeMillis() + 20000
        while (true) {
            // Each round runs the main-thread posts that are due, including delayed ones, because
            // idleFor moves the shadow clock forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            // The condition is checked before the time limit, so a condition met on the last round
            // still passes.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
            // Gives background threads real time to post their results before the next round.
            Thread.sleep(20)
        }
    }

    /**
     * Clears what the app keeps in static fields, which outlive one Robolectric test, gives the
     * device its archive folder, and points the remote config at an empty folder (no ads).
     */
    fun resetApp() {
        // Every listed field is set to null. Only a field holding an ApplicationDataBase is closed
        // first, so the next test opens its database again.
        listOf(ApplicationDataBase::class.java to "mApplicationDataBase", TableAppData::class.java to "mTableAppData",
                ImageCache::class.java to "imageCache", ImageLoader::class.java to "imageLoader",
                MKRDialogUtil::class.java to "loadingDialog", AdvertisementLib::class.java to "adConfig").forEach { (type, name) ->
            val field = type.getDeclaredField(name).apply { isAccessible = true }
            (field.get(null) as? ApplicationDataBase)?.close()
            field.set(null, null)
        }
        // Clears the ad library's fetched flag and its queued requests, so each test starts as if
        // the ad config was never read.
        AdvertisementLib::class.java.getDeclaredField("isConfigFetched").apply { isAccessible = true }.set(null, false)
        (AdvertisementLib::class.java.getDeclaredField("pendingRequestList").apply { isAccessible = true }.get(null) as ArrayList<*>).clear()
        // BASE_ARCHIVE_PATH is read once per JVM, while Robolectric gives every test a new external
        // storage folder; the device keeps one, so the tests keep the first and let FileProvider
        // read its roots again.
        ShadowEnvironment.setExternalStorageDirectory(File(Constants.BASE_ARCHIVE_PATH).parentFile!!.toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Deleting and then recreating the folder leaves each test an empty archive folder at the
        // same path.
        File(Constants.BASE_ARCHIVE_PATH).deleteRecursively()
        File(Constants.BASE_ARCHIVE_PATH).mkdirs()
        useDatabaseFolder(File(app.cacheDir, "empty-database"))
    }

    /** Points the remote config at a folder of this machine, so no test reaches the network. */
    fun useDatabaseFolder(folder: File) {
        // The stub DatabaseReference adds "<path>.json" straight after this URL, so the URL must
        // end with '/'.
        AppConfigLib.setFireBaseUrlPath(app, "file:" + folder.absolutePath + "/")
    }

    /** Installs a package whose APK exists; with a launcher activity it counts as a user app. */
    fun installApp(packageName: String, label: String, launchable: Boolean = true, apkBytes: Int = 4096): PackageInfo {
        val apk = File(app.cacheDir, "$packageName.apk")
        // Byte i is i mod 256; toByte wraps 255 to -1. The file has exactly apkBytes bytes, for
        // example 4096.
        apk.writeBytes(ByteArray(apkBytes) { it.toByte() })
        val info = PackageInfo()
        info.packageName = packageName
        info.versionName = "1.0"
        info.firstInstallTime = System.currentTimeMillis()
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = packageName
        info.applicationInfo!!.nonLocalizedLabel = label
        info.applicationInfo!!.sourceDir = apk.absolutePath
        info.applicationInfo!!.publicSourceDir = apk.absolutePath
        // The package is registered before any launcher entry, so a package with launchable =
        // false is still installed, just without a launcher activity.
        shadowOf(app.packageManager).installPackage(info)
        if (launchable) {
            // Only this intent is answered, an ACTION_MAIN/CATEGORY_LAUNCHER query bound to the
            // package.
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName)
            val activityInfo = ActivityInfo()
            activityInfo.packageName = packageName
            activityInfo.name = "$packageName.Main"
            activityInfo.applicationInfo = info.applicationInfo
            val resolveInfo = android.content.pm.ResolveInfo()
            resolveInfo.activityInfo = activityInfo
            shadowOf(app.packageManager).addResolveInfoForIntent(launcher, resolveInfo)
        }
        return info
    }

    /** An installed app whose APK is a real one, so its extracted copy reads back as an archive entry. */
    fun installRealApp(packageName: String, label: String): File {
        // Overwrites the bytes installApp wrote, at the same path sourceDir points to.
        return sampleApk.copyTo(File(installApp(packageName, label).applicationInfo!!.sourceDir), true)
    }

    /** The app names of a list's rows, in order. */
    fun names(list: RecyclerView): List<String> {
        val adapter = list.adapter as BaseAdapter
        // Every row must carry a DTOAppList; a row of another kind throws ClassCastException.
        return (0 until adapter.itemCount).map { (adapter.getItem(it).data as DTOAppList).appData.appName }
    }

    /** Copies the sample APK into the archive folder under the given file name. */
    fun archiveApk(fileName: String): File {
        val folder = File(Constants.BASE_ARCHIVE_PATH)
        folder.mkdirs()
        // The overwrite flag lets a second call with the same name replace the earlier copy.
        return sampleApk.copyTo(File(folder, fileName), true)
    }

    /** Starts the app as the launcher does, allows every permission asked for and waits for the scans. */
    fun startMainActivity(): ActivityController<ActivityMain> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val controller = Robolectric.buildActivity(ActivityMain::class.java, intent).setup()
        val activity = controller.get()
        // The activity must have asked for permissions during setup. With no request, request is
        // null and the next line throws.
        val request = shadowOf(activity).lastRequestedPermission
        // Permissions are granted in the shadow app before the result is delivered, so checks made
        // inside the callback see them granted.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Fails after 20 s if the installed list never shows a row.
        waitFor { installedList(activity).adapter!!.itemCount > 0 }
        return controller
    }

    fun pager(activity: ActivityMain): ViewPager = activity.findViewById(R.id.activity_main_visible_viewPager)

    /** The recycler view of the page at the position (0 installed, 1 archived). */
    fun pageList(activity: ActivityMain, position: Int): RecyclerView {
        // This is the tag FragmentPagerAdapter gives its pages: "android:switcher:<pager
        // id>:<position>". The !! fails if the pager has not created that page yet.
        val fragment = activity.supportFragmentManager.findFragmentByTag(
                "android:switcher:" + R.id.activity_main_visible_viewPager + ":" + position)!!
        return fragment.view!!.findViewById(R.id.fragment_list_recycler_view)
    }

    fun installedList(activity: ActivityMain) = pageList(activity, 0)

    fun archivedList(activity: ActivityMain) = pageList(activity, 1)

    /** Checks that a started activity is a share chooser of the files through the app's FileProvider. */
    fun assertSharesThroughProvider(started: Intent, vararg files: File) {
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        val inner = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, inner.action)
        assertEquals("application/vnd.android.package-archive", inner.type)
        val uris = inner.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Order matters: the files must be given in the order of the shared URIs, and only the
        // last path segments are compared.
        assertEquals(files.map { it.name }, uris.map { it.lastPathSegment })
        uris.forEach {
            assertEquals("content", it.scheme)
            assertEquals(authority, it.authority)
        }
    }
}
