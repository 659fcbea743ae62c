/*
 * Robolectric tests of the per-app options, driven as a user would: tapping a row's menu icon
 * opens an options dialog whose rows carry AppOptions tags, and choosing one extracts, shares,
 * uninstalls, shows info for or runs an installed app, or installs, shares or deletes an archived
 * APK. A long press starts multi-select, where taps toggle rows and the toolbar menu offers
 * select, extract, share or remove for all. Rows are found by the DTOAppList each row view carries
 * as its tag. Background copies and scans are awaited with waitFor, and deletes are confirmed
 * through the dialog's OK button.
 */
package com.fenvator.apkextractor

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvator.apkextractor.TestSupport.archivedList
import com.fenvator.apkextractor.TestSupport.assertSharesThroughProvider
import com.fenvator.apkextractor.TestSupport.authority
import com.fenvator.apkextractor.TestSupport.installedList
import com.fenvator.apkextractor.TestSupport.pager
import com.fenvator.apkextractor.TestSupport.waitFor
import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.dto.DTOAppList
import com.fenvator.apkextractor.ui.activity.ActivityMain
import com.fenvator.apkextractor.utils.Constants
import com.fenvator.apkextractor.utils.Constants.AppOptions
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Jobs 4, 5 and 6: the per-app options of an installed row, the per-app options of an archived
 * row, and multi-select with its options menu, driven through the rows, dialogs and menu.
 */
@RunWith(RobolectricTestRunner::class)
class AppOptionsTest {

    @Before
    fun setUp() {
        TestSupport.resetApp()
    }

    // ---- helpers: what the user sees and touches ----

    /** Lays the list out (it may not be drawn yet) and returns its row views. */
    private fun rows(list: RecyclerView): List<View> {
        // RecyclerView makes row children only in a layout pass, so the list is measured and laid
        // out at 1080 by 1920 first; rows below that height are not children and aren't returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * first throws NoSuchElementException when no row matches, which fails the test at that step.
     */
    private fun row(list: RecyclerView, match: (AppData) -> Boolean): View =
            rows(list).first { match((it.tag as DTOAppList).appData) }

    private fun row(list: RecyclerView, name: String) = row(list) { it.appName == name }

    private fun rowData(list: RecyclerView) = rows(list).map { (it.tag as DTOAppList).appData }

    private fun isSelected(row: View) =
            (row.background as ColorDrawable).color == ContextCompat.getColor(row.context, R.color.item_app_selected)

    /**
     * The row's menu icon opens the dialog, which is then the newest one Robolectric recorded.
     */
    private fun openOptions(row: View): AlertDialog {
        row.findViewById<View>(R.id.item_app_imageView_menu).performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Depth-first: the root itself if it matches, then each child's subtree in child order.
     */
    private fun <T : View> findAll(root: View, type: Class<T>): List<T> {
        val own = if (type.isInstance(root)) listOf(type.cast(root)) else emptyList()
        if (root !is ViewGroup) return own
        return own + (0 until root.childCount).flatMap { findAll(root.getChildAt(it), type) }
    }

    /**
     * The options dialog must hold exactly one RecyclerView; single throws if there are none or
     * several.
     */
    private fun optionRows(dialog: AlertDialog) = rows(findAll(dialog.window!!.decorView, RecyclerView::class.java).single())

    private fun optionLabels(dialog: AlertDialog) =
            optionRows(dialog).map { it.findViewById<TextView>(R.id.item_option_textView_label).text.toString() }

    /**
     * Option rows are matched by tag, so the test doesn't depend on label text.
     */
    private fun choose(dialog: AlertDialog, option: AppOptions) {
        optionRows(dialog).first { it.tag == option }.performClick()
    }

    /**
     * The title view id comes from the AppCompat alert layout.
     */
    private fun title(dialog: AlertDialog) =
            dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text.toString()

    /** Answers OK on the confirm dialog now on screen and checks its message. */
    private fun confirm(message: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(TestSupport.app.getString(message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs what the OK click queued on the main thread before the
        // caller checks files and rows.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun toolbarMenu(activity: ActivityMain) = activity.findViewById<Toolbar>(R.id.activity_main_toolbar).menu

    /**
     * Extracted copies go in BASE_ARCHIVE_PATH, named like ALPHA_1.0.apk.
     */
    private fun archived(name: String) = File(Constants.BASE_ARCHIVE_PATH, name)

    // ---- job 4: options of an installed row ----

    @Test
    fun installedRowExtractCopiesTheApkToTheArchiveFolderAndTheArchivedListGainsIt() {
        // The app comes with a real APK file, returned here, so the copy can be compared byte for
        // byte.
        val apk = TestSupport.installRealApp("com.example.alpha", "Alpha")
        val activity = TestSupport.startMainActivity().get()
        waitFor { rowData(installedList(activity)).any { it.appName == "ALPHA" } }

        val dialog = openOptions(row(installedList(activity), "ALPHA"))
        assertEquals("ALPHA", title(dialog))
        // An installed row offers these five options, in this order.
        assertEquals(listOf("Extract Apk", "Share Apk", "Uninstall App", "Show App info", "Run App"), optionLabels(dialog))
        choose(dialog, AppOptions.EXTRACT)
        // The dialog closes at once; the copy finishes later in the background.
        assertFalse(dialog.isShowing)

        // The copy's name is the upper-cased label and the version, joined by an underscore.
        val copy = archived("ALPHA_1.0.apk")
        waitFor { rowData(archivedList(activity)).any { it.apkPath == copy.absolutePath } }
        assertArrayEquals(apk.readBytes(), copy.readBytes())
    }

    @Test
    fun installedRowShareExtractsThenStartsAChooserOfContentUris() {
        val apk = TestSupport.installRealApp("com.example.alpha", "Alpha")
        val activity = TestSupport.startMainActivity().get()
        waitFor { rowData(installedList(activity)).any { it.appName == "ALPHA" } }

        choose(openOptions(row(installedList(activity), "ALPHA")), AppOptions.SHARE)
        // The chooser comes once the background extraction has finished.
        waitFor { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val copy = archived("ALPHA_1.0.apk")
        assertArrayEquals(apk.readBytes(), copy.readBytes())
        assertSharesThroughProvider(shadowOf(activity).nextStartedActivity, copy)
        // The shared copy is also read back as archived; waiting lets that task end inside this test.
        waitFor { rowData(archivedList(activity)).any { it.apkPath == copy.absolutePath } }
    }

    @Test
    fun installedRowUninstallInfoAndRunStartTheirIntentsForThePackage() {
        TestSupport.installApp("com.example.alpha", "Alpha")
        val activity = TestSupport.startMainActivity().get()
        waitFor { rowData(installedList(activity)).any { it.appName == "ALPHA" } }
        // Uninstall and info both carry the package as a package: URI.
        val packageUri = Uri.parse("package:com.example.alpha")

        choose(openOptions(row(installedList(activity), "ALPHA")), AppOptions.UNINSTALL)
        val uninstall = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, uninstall.action)
        assertEquals(packageUri, uninstall.data)

        choose(openOptions(row(installedList(activity), "ALPHA")), AppOptions.INFO)
        val info = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.action)
        assertEquals(packageUri, info.data)

        choose(openOptions(row(installedList(activity), "ALPHA")), AppOptions.RUN)
        val run = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, run.action)
        assertEquals("com.example.alpha", run.component!!.packageName)
        assertEquals("com.example.alpha.Main", run.component!!.className)
    }

    // ---- job 5: options of an archived row ----

    private fun startOnArchivedTab(count: Int): ActivityMain {
        // The archive scan runs in the background, so this waits until exactly count rows are
        // listed.
        val activity = TestSupport.startMainActivity().get()
        pager(activity).currentItem = 1
        waitFor { archivedList(activity).adapter!!.itemCount == count }
        return activity
    }

    /**
     * Archived rows are matched by file path.
     */
    private fun archivedRow(activity: ActivityMain, apk: File) = row(archivedList(activity)) { it.apkPath == apk.absolutePath }

    @Test
    fun archivedRowInstallStartsTheInstallerOnAContentUri() {
        val apk = TestSupport.archiveApk("Sample_1.0.apk")
        val activity = startOnArchivedTab(1)

        val dialog = openOptions(archivedRow(activity, apk))
        // An archived row offers these three options, in this order.
        assertEquals(listOf("Install App", "Share Apk", "Delete Apk"), optionLabels(dialog))
        choose(dialog, AppOptions.INSTALL)
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // A content URI under this app's provider authority, ending in the file name and with read
        // permission granted, is what lets the installer open the file.
        assertEquals("content", install.data!!.scheme)
        assertEquals(authority, install.data!!.authority)
        assertEquals(apk.name, install.data!!.lastPathSegment)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun archivedRowShareStartsAChooserOfItsContentUri() {
        val apk = TestSupport.archiveApk("Sample_1.0.apk")
        val activity = startOnArchivedTab(1)

        choose(openOptions(archivedRow(activity, apk)), AppOptions.SHARE)
        assertSharesThroughProvider(shadowOf(activity).nextStartedActivity, apk)
    }

    @Test
    fun archivedRowDeleteAsksThenRemovesTheFileAndTheRow() {
        val apk = TestSupport.archiveApk("Sample_1.0.apk")
        val kept = TestSupport.archiveApk("Kept_1.0.apk")
        val activity = startOnArchivedTab(2)

        choose(openOptions(archivedRow(activity, apk)), AppOptions.DELETE_APK)
        // Choosing delete only opens a confirm dialog; the file is still there until OK.
        assertTrue(apk.exists())
        confirm(R.string.dialog_message_delete_apk)
        assertFalse(apk.exists())
        assertTrue(kept.exists())
        assertEquals(listOf(kept.absolutePath), rowData(archivedList(activity)).map { it.apkPath })
    }

    @Test
    fun archivedRowWhoseFileIsAlreadyGoneIsStillRemoved() {
        val gone = TestSupport.archiveApk("Gone_1.0.apk")
        val kept = TestSupport.archiveApk("Kept_1.0.apk")
        val activity = startOnArchivedTab(2)
        // The file goes after the list has loaded, so its row is still shown when delete is
        // chosen.
        gone.delete()

        choose(openOptions(archivedRow(activity, gone)), AppOptions.DELETE_APK)
        confirm(R.string.dialog_message_delete_apk)
        // The row is dropped even though there was no file left to delete.
        assertEquals(listOf(kept.absolutePath), rowData(archivedList(activity)).map { it.apkPath })
    }

    // ---- job 6: multi-select ----

    @Test
    fun longPressSelectsTapsToggleAndBackClearsTheSelectionInsteadOfLeaving() {
        TestSupport.installApp("com.example.alpha", "Alpha")
        TestSupport.installApp("com.example.beta", "Beta")
        val activity = TestSupport.startMainActivity().get()
        val list = installedList(activity)
        waitFor { rowData(list).map { it.appName }.containsAll(listOf("ALPHA", "BETA")) }
        // No selection menu before the first long press.
        assertNull(toolbarMenu(activity).findItem(R.id.menu_select_all))

        // The long press reports itself handled and selects the row.
        assertTrue(row(list, "ALPHA").performLongClick())
        assertTrue(isSelected(row(list, "ALPHA")))
        // The toolbar menu may change after the row does, so the test waits for it.
        waitFor { toolbarMenu(activity).findItem(R.id.menu_extract_all) != null }
        assertNotNull(toolbarMenu(activity).findItem(R.id.menu_select_all))
        assertNotNull(toolbarMenu(activity).findItem(R.id.menu_share_all))

        // In selection mode each tap toggles one row and leaves the rest as they were.
        row(list, "BETA").performClick()
        assertTrue(isSelected(row(list, "BETA")))
        row(list, "BETA").performClick()
        assertFalse(isSelected(row(list, "BETA")))
        assertTrue(isSelected(row(list, "ALPHA")))

        // Back with rows selected clears the selection and keeps the activity open.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertTrue(rows(list).none { isSelected(it) })
        waitFor { toolbarMenu(activity).findItem(R.id.menu_select_all) == null }
        // Out of selection mode a plain tap selects nothing.
        row(list, "BETA").performClick()
        assertFalse(isSelected(row(list, "BETA")))
    }

    @Test
    fun selectAllThenExtractAllCopiesEverySelectedApk() {
        TestSupport.installRealApp("com.example.alpha", "Alpha")
        TestSupport.installRealApp("com.example.beta", "Beta")
        val activity = TestSupport.startMainActivity().get()
        val list = installedList(activity)
        waitFor { rowData(list).map { it.appName }.containsAll(listOf("ALPHA", "BETA")) }

        row(list, "ALPHA").performLongClick()
        // Select all marks every laid-out row; only rows whose APK file exists are expected to be
        // copied.
        shadowOf(activity).clickMenuItem(R.id.menu_select_all)
        assertTrue(rows(list).all { isSelected(it) })
        val selected = rowData(list).filter { File(it.apkPath).isFile }
        assertTrue(selected.map { it.appName }.containsAll(listOf("ALPHA", "BETA")))

        shadowOf(activity).clickMenuItem(R.id.menu_extract_all)
        // Each expected copy is named appName_appVerName.apk.
        val copies = selected.map { archived("${it.appName}_${it.appVerName}.apk") }
        waitFor { rowData(archivedList(activity)).map { it.apkPath }.containsAll(copies.map { it.absolutePath }) }
        // Extract all ends selection, leaving no row marked.
        assertTrue(rows(list).none { isSelected(it) })
        selected.zip(copies).forEach { (app, copy) -> assertArrayEquals(File(app.apkPath).readBytes(), copy.readBytes()) }
    }

    @Test
    fun archivedRemoveAllDeletesTheSelectedFilesAfterConfirming() {
        val first = TestSupport.archiveApk("First_1.0.apk")
        val second = TestSupport.archiveApk("Second_1.0.apk")
        val kept = TestSupport.archiveApk("Kept_1.0.apk")
        val activity = startOnArchivedTab(3)
        // Already removed from storage: its row still goes with the others.
        second.delete()

        // The long press starts selection with first, and the tap adds second.
        archivedRow(activity, first).performLongClick()
        archivedRow(activity, second).performClick()
        waitFor { toolbarMenu(activity).findItem(R.id.menu_remove_all) != null }
        // On the archived tab the menu offers remove all but not extract all.
        assertNull(toolbarMenu(activity).findItem(R.id.menu_extract_all))
        shadowOf(activity).clickMenuItem(R.id.menu_remove_all)
        confirm(R.string.dialog_message_delete_apk_all)

        // Both selected rows go, the already-deleted one included, while Kept's file and row stay.
        assertFalse(first.exists())
        assertFalse(second.exists())
        assertTrue(kept.exists())
        assertEquals(listOf(kept.absolutePath), rowData(archivedList(activity)).map { it.apkPath })
    }
}
