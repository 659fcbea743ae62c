/*
 * Drives package broadcasts and the home-screen widget under Robolectric, then checks what lands
 * in the app's database, the archive folder, the running lists and the widget's views. Each test
 * either installs a package and delivers a broadcast through packageBroadcast, or builds the
 * widget's services by hand and runs the intents they record. Receivers and services finish their
 * work off the test thread, so waitFor polls the database, the lists or the clock before anything
 * is asserted. storeInstalledApp switches AUTO_EXTRACTION off first, so tests that only need a
 * stored row start with an empty archive folder.
 */
package com.fenvator.apkextractor

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenvator.apkextractor.TestSupport.app
import com.fenvator.apkextractor.TestSupport.archivedList
import com.fenvator.apkextractor.TestSupport.installedList
import com.fenvator.apkextractor.TestSupport.waitFor
import com.fenvator.apkextractor.broadcast.AppInstallBroadcastReceiver
import com.fenvator.apkextractor.broadcast.AppWidgetProviderBroadCast
import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.services.AppWidgetAppDataClickedService
import com.fenvator.apkextractor.services.AppWidgetOperationClickedService
import com.fenvator.apkextractor.services.AppWidgetRemoteService
import com.fenvator.apkextractor.services.AppWidgetUpdateService
import com.fenvator.apkextractor.utils.Constants
import com.fenvator.apkextractor.utils.PreferenceData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Jobs 8, 9 and 10: package broadcasts as the system sends them, and the home-screen widget.
 */
@RunWith(RobolectricTestRunner::class)
class PackageAndWidgetTest {

    @Before
    fun setUp() {
        // The tests below expect no stored rows, archived files or saved widget operation from an
        // earlier test, such as the empty archive folder asserted after auto-extraction is off, so
        // the reset runs before each one.
        TestSupport.resetApp()
    }

    /**
     * A getter rather than a stored value, so getInstance is called on every use and never during
     * construction, which happens before setUp has run.
     */
    private val database get() = ApplicationDataBase.getInstance(app)

    /**
     * listFiles gives null when the folder is missing or unreadable; that case counts as an empty
     * archive, so comparisons against emptyList still hold.
     */
    private fun archiveFiles(): List<File> = File(Constants.BASE_ARCHIVE_PATH).listFiles()?.toList() ?: emptyList()

    /**
     * Delivers a package broadcast as the system does to manifest receivers: each receiver the
     * manifest's filters (action and "package" scheme) resolve gets a fresh instance. Robolectric's
     * sendBroadcast can't stand in here: it registers manifest receivers with their actions only,
     * so an intent carrying "package:<name>" data matches none of them.
     */
    private fun packageBroadcast(action: String, packageName: String) {
        // Both the action and the "package" scheme are needed for the manifest's filters to match
        // this intent.
        val intent = Intent(action, Uri.parse("package:$packageName"))
        val receivers = app.packageManager.queryBroadcastReceivers(intent, 0)
        // Fails at once when no manifest receiver matches, instead of letting a later waitFor time
        // out.
        assertTrue("no manifest receiver for $action", receivers.isNotEmpty())
        // Each matched class is created by name through its no-argument constructor, and its
        // onReceive runs directly on the test thread with the same intent.
        receivers.forEach {
            (Class.forName(it.activityInfo.name).newInstance() as BroadcastReceiver).onReceive(app, intent)
        }
    }

    /** Stores an installed app as the system's PACKAGE_ADDED makes the app store it, without extracting. */
    private fun storeInstalledApp(packageName: String, label: String) {
        // Switched off before the broadcast, so the stored row comes without an archived copy;
        // tests that extract ask for it through the widget operation instead.
        PreferenceData.setBoolean(app, "AUTO_EXTRACTION", false)
        TestSupport.installRealApp(packageName, label)
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, packageName)
        // The row is stored off the test thread, so the helper returns only once the row keyed by
        // the package name can be read.
        waitFor { database.getAppData(packageName) != null }
    }

    private fun startAppClickedService(appDataId: String) {
        // The extra is the id of a stored row; for installed apps the callers pass the package
        // name, which is that row's key.
        val intent = Intent(app, AppWidgetAppDataClickedService::class.java)
                .putExtra(AppWidgetAppDataClickedService.EXTRA_ADD_DATA_ID, appDataId)
        // create and then startCommand with flags 0 and start id 1 run the service's start
        // synchronously on the test thread.
        Robolectric.buildService(AppWidgetAppDataClickedService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Keeps only the operation markers that are visible; the tests expect exactly one, the one for
     * the stored operation.
     */
    private fun markers(view: View) = listOf(R.id.widget_view_extract, R.id.widget_view_share, R.id.widget_view_run,
            R.id.widget_view_app_info, R.id.widget_view_uninstall).filter { view.findViewById<View>(it).visibility == View.VISIBLE }

    // ---- Job 8: package installed or changed ----

    @Test
    fun packageAddedStoresTheAppExtractsItsApkAsArchivedAndRefreshesTheRunningLists() {
        // The activity is started before the install, so the last wait proves the running lists
        // were refreshed by the broadcast and not just read at startup.
        val activity = TestSupport.startMainActivity().get()
        TestSupport.installRealApp("com.example.fresh", "fresh")
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.fresh")

        // The archive name is the upper-cased label plus the version name: label "fresh" and
        // version 1.0 give FRESH_1.0.apk.
        val apk = File(Constants.BASE_ARCHIVE_PATH, "FRESH_1.0.apk")
        // Waiting on the archived row, keyed by the file's absolute path, makes the checks below
        // run only after the extraction has stored its result.
        waitFor { database.getAppData(apk.absolutePath) != null }
        val installed = database.getAppData("com.example.fresh")!!
        assertEquals(ApplicationDataBase.SOURCE_INSTALL_APP, installed.source)
        assertEquals("FRESH", installed.appName)
        // Equal length to the sample APK behind the fake install, so the whole file was copied.
        assertEquals(TestSupport.sampleApk.length(), apk.length())
        assertEquals(ApplicationDataBase.SOURCE_ARCHIVED_APP, database.getAppData(apk.absolutePath)!!.source)
        // Both pages of the running activity must show the change, and the archived list holds
        // only the one new copy.
        waitFor { TestSupport.names(installedList(activity)).contains("FRESH") && archivedList(activity).adapter!!.itemCount == 1 }
    }

    @Test
    fun packageAddedHoldsItsBroadcastUntilTheExtractedApkIsStored() {
        TestSupport.installRealApp("com.example.held", "held")
        val receiver = AppInstallBroadcastReceiver()
        // Registered at runtime, unlike packageBroadcast, so Robolectric's own dispatch delivers
        // the intent and records whether onReceive called goAsync.
        app.registerReceiver(receiver, IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") })
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.held")))
        // Idling the main looper delivers the queued broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle()
        // Without goAsync the system ends the broadcast when onReceive returns and may kill the process.
        assertTrue(shadowOf(receiver).wentAsync())
        // The PendingResult taken by goAsync exposes a future that completes when the receiver
        // calls finish on it.
        val held = shadowOf(shadowOf(receiver).originalPendingResult).future
        waitFor { held.isDone }
        // The archived row already exists once the future is done, so finish is called only after
        // the extracted APK is stored.
        assertNotNull(database.getAppData(File(Constants.BASE_ARCHIVE_PATH, "HELD_1.0.apk").absolutePath))
    }

    @Test
    fun packageAddedWithAutoExtractOffStoresTheAppButExtractsNothing() {
        // Turning auto-extraction off is the only difference from the first install test.
        PreferenceData.setBoolean(app, "AUTO_EXTRACTION", false)
        TestSupport.installRealApp("com.example.kept", "kept")
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.kept")
        waitFor { database.getAppData("com.example.kept") != null }
        // Give a wrongly started extraction the time it would need.
        val end = System.currentTimeMillis() + 1000
        // No event marks an extraction that should never start, so waitFor is used as a one-second
        // clock.
        waitFor { System.currentTimeMillis() > end }
        assertEquals(emptyList<File>(), archiveFiles())
        // The archived list is empty even with system apps shown, so no row was written for a copy
        // either.
        assertTrue(database.getAppDataList(ApplicationDataBase.SOURCE_ARCHIVED_APP, ApplicationDataBase.SORT_BY_NAME, "", true).isEmpty())
    }

    @Test
    fun packageChangedAlsoStoresTheApp() {
        PreferenceData.setBoolean(app, "AUTO_EXTRACTION", false)
        // The wait is on the upper-cased label, so it passes only once PACKAGE_CHANGED has stored
        // the name read from the package.
        TestSupport.installApp("com.example.changed", "changed")
        packageBroadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.changed")
        waitFor { database.getAppData("com.example.changed")?.appName == "CHANGED" }
    }

    @Test
    fun packageAddedForAPackageGoneBeforeItIsReadStoresNothingAndDoesNotCrash() {
        // The package was removed again before the app read it (no installApp here).
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.gone")
        val end = System.currentTimeMillis() + 500
        // Half a second for the receiver to try and fail to read the missing package; the test
        // passes if no exception escaped and no row was stored.
        waitFor { System.currentTimeMillis() > end }
        assertNull(database.getAppData("com.example.gone"))
    }

    // ---- Job 9: package fully removed ----

    @Test
    fun packageFullyRemovedDeletesItsRowAndRefreshesTheRunningList() {
        // Installed before the activity starts, so the first list built already shows GONE.
        TestSupport.installApp("com.example.gone", "gone")
        val activity = TestSupport.startMainActivity().get()
        waitFor { TestSupport.names(installedList(activity)).contains("GONE") }

        // The package leaves the package manager before the broadcast, as with the system, so
        // rereading installed apps cannot bring the row back.
        shadowOf(app.packageManager).removePackage("com.example.gone")
        packageBroadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.example.gone")
        waitFor { !TestSupport.names(installedList(activity)).contains("GONE") }
        assertNull(database.getAppData("com.example.gone"))
        // The app's own entry stays, so one row was deleted rather than the whole list cleared.
        assertTrue(TestSupport.names(installedList(activity)).contains("APK EXTRACTOR"))
    }

    // ---- Job 10: the widget ----

    @Test
    fun widgetMarksRunByDefaultAndATappedOperationIsStoredAndRedrawn() {
        val widgetManager = shadowOf(AppWidgetManager.getInstance(app))
        // The widget is created from the provider class and the widget layout, and its view is
        // read back through getViewFor.
        val widgetId = widgetManager.createWidget(AppWidgetProviderBroadCast::class.java, R.layout.widget)
        // With no stored operation only the run marker is visible.
        assertEquals(listOf(R.id.widget_view_run), markers(widgetManager.getViewFor(widgetId)))

        // The extract button's PendingIntent starts the operation service, which the system then runs.
        widgetManager.getViewFor(widgetId).findViewById<View>(R.id.widget_imageView_extract).performClick()
        // performClick fired the button's PendingIntent; Robolectric records the service start
        // instead of running it, so the test takes it and runs it next.
        val tap = shadowOf(app).nextStartedService
        assertEquals(AppWidgetOperationClickedService::class.java.name, tap.component!!.className)
        // handleIntent runs the intent service's work on this thread: it stores the chosen
        // operation and then starts the update service, taken next.
        Robolectric.buildIntentService(AppWidgetOperationClickedService::class.java, tap).create().handleIntent()
        assertEquals(Constants.WidgetOperation.OPERATINO_EXTRACT, PreferenceData.getInt(app, "WIDGET_OPERATION"))
        val update = shadowOf(app).nextStartedService
        assertEquals(AppWidgetUpdateService::class.java.name, update.component!!.className)

        // Running the update service redraws the widget, so the marker moves from run to extract.
        Robolectric.buildIntentService(AppWidgetUpdateService::class.java, update).create().handleIntent()
        assertEquals(listOf(R.id.widget_view_extract), markers(widgetManager.getViewFor(widgetId)))
    }

    @Test
    fun widgetGridListsTheStoredUserApps() {
        storeInstalledApp("com.example.alpha", "alpha")
        storeInstalledApp("com.example.beta", "beta")
        // Installed with launchable = false; the grid count of 2 shows this stored row is left
        // out.
        TestSupport.installApp("com.example.system", "system", launchable = false)
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.system")
        waitFor { database.getAppData("com.example.system") != null }

        val service = Robolectric.buildService(AppWidgetRemoteService::class.java).create().get()
        // The factory is asked directly, as a widget host would ask the RemoteViewsService.
        val factory = service.onGetViewFactory(Intent(app, AppWidgetRemoteService::class.java))
        assertEquals(2, factory.count)
        // Each cell's RemoteViews is inflated with apply so its text can be read; cells come in
        // name order, ALPHA before BETA.
        val cells = (0 until factory.count).map {
            factory.getViewAt(it).apply(app, null).findViewById<TextView>(R.id.widget_grid_item_textView).text.toString()
        }
        assertEquals(listOf("ALPHA", "BETA"), cells)
    }

    @Test
    fun tappedAppIsRunWhenTheOperationIsRun() {
        storeInstalledApp("com.example.runner", "runner")
        // No operation is stored, so the default run applies and the tap starts the app's launch
        // intent.
        startAppClickedService("com.example.runner")
        val started = shadowOf(app).nextStartedActivity
        // filterEquals compares action, data, type, component and categories, not extras.
        assertTrue(started.filterEquals(app.packageManager.getLaunchIntentForPackage("com.example.runner")))
    }

    @Test
    fun tappedAppIsExtractedWhenTheOperationIsExtract() {
        storeInstalledApp("com.example.saved", "saved")
        // Stored before the tap, as the widget's extract button would store it.
        PreferenceData.setInt(app, "WIDGET_OPERATION", Constants.WidgetOperation.OPERATINO_EXTRACT)
        startAppClickedService("com.example.saved")
        val apk = File(Constants.BASE_ARCHIVE_PATH, "SAVED_1.0.apk")
        // The extraction runs off the test thread, so the wait is on the archived row keyed by the
        // file's path.
        waitFor { database.getAppData(apk.absolutePath) != null }
        assertEquals(TestSupport.sampleApk.length(), apk.length())
    }

    @Test
    fun tappedAppIsSharedThroughTheProviderWhenTheOperationIsShare() {
        storeInstalledApp("com.example.shared", "shared")
        PreferenceData.setInt(app, "WIDGET_OPERATION", Constants.WidgetOperation.OPERATINO_SHARE)
        startAppClickedService("com.example.shared")
        // The shared file is the stored row's apkPath, and TestSupport checks the started
        // activity's intent hands it out through the content provider.
        TestSupport.assertSharesThroughProvider(shadowOf(app).nextStartedActivity, File(database.getAppData("com.example.shared")!!.apkPath))
    }

    @Test
    fun packageAddedWhileTheAppIsClosedRedrawsTheWidgetWithTheNewApp() {
        // No activity is running; the broadcast that stores the row must start the widget update
        // on its own.
        storeInstalledApp("com.example.added", "added")
        var update: Intent? = null
        // nextStartedService removes each recorded start as it returns it, so the loop keeps
        // asking until one appears.
        waitFor { update = shadowOf(app).nextStartedService; update != null }
        assertEquals(AppWidgetUpdateService::class.java.name, update!!.component!!.className)
        val factory = Robolectric.buildService(AppWidgetRemoteService::class.java).create().get()
                .onGetViewFactory(Intent(app, AppWidgetRemoteService::class.java))
        // One stored user app, so the grid has one cell.
        assertEquals(1, factory.count)
    }

    @Test
    fun tappedIdWithoutStoredRowIsIgnored() {
        // Installed but never stored, so no row matches the tapped id.
        TestSupport.installApp("com.example.unknown", "unknown")
        startAppClickedService("com.example.unknown")
        assertNull(shadowOf(app).nextStartedActivity)
        // Neither a launch nor an archived file follows from the tap.
        assertEquals(emptyList<File>(), archiveFiles())
    }
}
