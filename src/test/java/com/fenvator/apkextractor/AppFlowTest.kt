/*
 * Robolectric tests of the main screen: setup waits for all permissions, the installed and
 * archived tabs list the scanned apps, drawer rows toggle the system-app filter, sort order and
 * auto extract or start promotion intents, and back closes the drawer, then returns to the first
 * tab, then finishes. Drawer state is read from the drawable resource id behind each row's icon.
 */
package com.fenvator.apkextractor

import android.content.Intent
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.ImageView
import com.fenvator.apkextractor.TestSupport.archivedList
import com.fenvator.apkextractor.TestSupport.installedList
import com.fenvator.apkextractor.TestSupport.pager
import com.fenvator.apkextractor.dto.DTOAppList
import com.fenvator.apkextractor.ui.activity.ActivityMain
import com.zennetro.library.ui.ui.adapter.BaseAdapter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Jobs 1, 2, 3 and 7: the start, the two lists, and the drawer.
 */
@RunWith(RobolectricTestRunner::class)
class AppFlowTest {

    @Before
    fun setUp() {
        TestSupport.resetApp()
    }

    /**
     * performClick runs the row's click listener whether or not the drawer is open.
     */
    private fun drawerRow(activity: ActivityMain, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Checked, unchecked and radio states are told apart by the resource id the icon drawable was
     * created from.
     */
    private fun iconOf(activity: ActivityMain, id: Int) =
            shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun startAsksPermissionsThenShowsBothTabsWithTheScannedApps() {
        // One APK in the archive folder, so the archived tab should list exactly one entry.
        TestSupport.archiveApk("Sample_1.0.apk")
        val intent = TestSupport.app.packageManager.getLaunchIntentForPackage(TestSupport.app.packageName)
        // Built directly from the launcher intent; the activity from startMainActivity below is
        // the one that goes on to set up its tabs.
        val activity = org.robolectric.Robolectric.buildActivity(ActivityMain::class.java, intent).setup().get()
        // Nothing is set up until every permission is allowed.
        assertEquals(12, shadowOf(activity).lastRequestedPermission.requestedPermissions.size)
        assertEquals(null, pager(activity).adapter)

        val started = TestSupport.startMainActivity().get()
        val adapter = pager(started).adapter!!
        // Two tabs, installed first.
        assertEquals(listOf("INSTALLED", "ARCHIVED"), (0 until adapter.count).map { adapter.getPageTitle(it) })
        // The app under test is itself in the installed list, upper-cased as every expected name
        // here is, like alpha shown as ALPHA.
        assertTrue(TestSupport.names(installedList(started)).contains("APK EXTRACTOR"))
        // The archive is scanned in the background, so the test waits for its single row.
        TestSupport.waitFor { TestSupport.names(archivedList(started)).size == 1 }
    }

    @Test
    fun installedListHidesSystemAppsUntilTickedAndFollowsTheChosenSort() {
        // alpha's APK is 2 KiB and beta's 50 KiB; gamma has no launcher entry, so it is listed
        // only as a system app.
        TestSupport.installApp("com.example.small", "alpha", apkBytes = 2048)
        TestSupport.installApp("com.example.big", "beta", apkBytes = 50 * 1024)
        TestSupport.installApp("com.example.system", "gamma", launchable = false)
        val activity = TestSupport.startMainActivity().get()
        TestSupport.waitFor { TestSupport.names(installedList(activity)).containsAll(listOf("ALPHA", "BETA")) }
        assertFalse(TestSupport.names(installedList(activity)).contains("GAMMA"))
        // The default sort is by name, A to Z.
        assertEquals(listOf("ALPHA", "APK EXTRACTOR", "BETA"), TestSupport.names(installedList(activity)))

        drawerRow(activity, R.id.activity_main_layout_show_system_app)
        assertTrue(TestSupport.names(installedList(activity)).contains("GAMMA"))
        assertEquals(R.drawable.icon_check_f, iconOf(activity, R.id.activity_main_imageView_show_system_app))

        drawerRow(activity, R.id.activity_main_layout_internal_sort_size)
        assertEquals(R.drawable.icon_radio_f, iconOf(activity, R.id.activity_main_imageView_internal_sort_size))
        assertEquals(R.drawable.icon_radio_n, iconOf(activity, R.id.activity_main_imageView_internal_sort_name))
        val bySize = TestSupport.names(installedList(activity))
        // BETA before ALPHA means the larger APK comes first.
        assertTrue(bySize.indexOf("BETA") < bySize.indexOf("ALPHA"))
    }

    @Test
    fun archivedListShowsEachApkOfTheArchiveFolderInItsOwnSort() {
        val older = TestSupport.archiveApk("Older_1.0.apk")
        // 1000 ms and 2000000 ms after the epoch, so Older is older by about half an hour.
        older.setLastModified(1000)
        TestSupport.archiveApk("Newer_1.0.apk").setLastModified(2000000)
        val activity = TestSupport.startMainActivity().get()
        TestSupport.waitFor { archivedList(activity).adapter!!.itemCount == 2 }
        drawerRow(activity, R.id.activity_main_layout_archive_sort_time)
        val adapter = archivedList(activity).adapter as BaseAdapter
        // After sorting by time the older file is second of two, so the newest comes first.
        assertEquals(older.absolutePath, (adapter.getItem(1).data as DTOAppList).appData.apkPath)
        assertEquals(R.drawable.icon_radio_f, iconOf(activity, R.id.activity_main_imageView_archive_sort_time))
    }

    @Test
    fun drawerOpensFromHomeAndItsRowsActAndBackClosesItThenReturnsToTheFirstTab() {
        val controller = TestSupport.startMainActivity()
        val activity = controller.get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.activity_main_drawer_layout)
        val drawerView = activity.findViewById<View>(R.id.activity_main_hide_layout)
        // The home button is what opens the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        // No frame is drawn here, so the test moves the drawer's slide on as drawing would.
        TestSupport.waitFor { drawer.computeScroll(); drawer.isDrawerOpen(drawerView) }

        // Auto extract is on by default, so the first tap turns it off.
        assertEquals(R.drawable.icon_check_f, iconOf(activity, R.id.activity_main_imageView_auto_extract))
        drawerRow(activity, R.id.activity_main_layout_auto_extract)
        assertEquals(R.drawable.icon_check_n, iconOf(activity, R.id.activity_main_imageView_auto_extract))
        drawerRow(activity, R.id.activity_main_layout_rate_us)
        // Rate us opens a view intent on this app's store listing, keyed by its package.
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().endsWith("id=com.fenvator.apkextractor"))
        // nextStartedActivity takes started intents in turn, so each tap below is checked against
        // the intent it started.
        drawerRow(activity, R.id.activity_main_layout_share_app)
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).nextStartedActivity.action)
        drawerRow(activity, R.id.activity_main_layout_feedback)
        // Mail apps read the recipients as a string array.
        assertArrayEquals(arrayOf(activity.getString(R.string.promotion_publisher_email)),
                shadowOf(activity).nextStartedActivity.getStringArrayExtra(Intent.EXTRA_EMAIL))
        drawerRow(activity, R.id.activity_main_layout_more_apps)
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        // With tab 1 showing and the drawer open, the first back press only closes the drawer, and
        // the tab stays 1.
        pager(activity).currentItem = 1
        activity.onBackPressed()
        TestSupport.waitFor { drawer.computeScroll(); !drawer.isDrawerVisible(drawerView) }
        assertEquals(1, pager(activity).currentItem)
        // The second press moves to tab 0 without finishing; only a press on tab 0 with the drawer
        // shut finishes.
        activity.onBackPressed()
        assertEquals(0, pager(activity).currentItem)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
