/*
 * Runs the main activity over a prepared database folder and one archived APK, waits until the
 * list at page position 1 has rows, prints every page's rows and writes the drawn window to a PNG.
 * Native graphics mode makes the drawing produce real pixels for the screenshot.
 */
package com.fenvator.apkextractor

import android.graphics.Bitmap
import android.graphics.Canvas
import com.fenvator.apkextractor.TestSupport.pager
import com.fenvator.apkextractor.TestSupport.pageList
import com.fenvator.apkextractor.dto.DTOAppList
import com.zennetro.library.ui.ui.adapter.BaseAdapter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not part of the test command): runs the app as a tap on its icon
 * would, prints what the screen shows and saves a screenshot. It asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        TestSupport.resetApp()
        TestSupport.useDatabaseFolder(File("stubs/firebase-db"))
        TestSupport.archiveApk("Sample_1.0.apk")
        val activity = TestSupport.startMainActivity().get()
        // Only the list at position 1 is awaited; the other pages are printed in whatever state
        // they are in by then.
        TestSupport.waitFor { pageList(activity, 1).adapter!!.itemCount > 0 }
        val adapter = pager(activity).adapter!!
        for (position in 0 until adapter.count) {
            println("== ${adapter.getPageTitle(position)}")
            val list = pageList(activity, position).adapter as BaseAdapter
            for (i in 0 until list.itemCount) {
                // Each item wraps a DTOAppList whose appData supplies the printed columns.
                val appData = (list.getItem(i).data as DTOAppList).appData
                println("  ${appData.appName} | ${appData.appVerName} | ${appData.size} | ${appData.installedTimeStr}")
            }
        }
        val decor = activity.window.decorView
        // The bitmap takes the laid-out decor view's size, and draw paints the whole window into
        // it.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The path is relative to the working directory, and outputStream opens only if the target
        // folder already exists.
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }
}
