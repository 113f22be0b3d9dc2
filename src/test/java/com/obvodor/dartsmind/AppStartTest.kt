/*
 * Starts the whole app under Robolectric through startApp. One test checks that the first-start
 * alert shows while the home layout is hidden, and writes the screen to a PNG. The other sends an
 * object through the LeanCloud client to TestServer and checks both the query result and the
 * server's store.
 */
package com.obvodor.dartsmind

import android.graphics.Bitmap
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import android.graphics.Canvas
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * NATIVE mode makes draw() produce real pixels for the PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun startShowsTheOfficialAppAlertAndHidesHome() {
        val activity = startApp()
        // The alert appears only after the main looper runs, so this waits up to idleUntil's ten
        // seconds.
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val home = activity.navHostFragment!!.childFragmentManager.primaryNavigationFragment as HomeFragment
        assertEquals(View.GONE, home.mainLayout.visibility)

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        val dialogView = dialog.window!!.decorView
        // The dialog has its own window, so it is drawn centred on the activity's bitmap. For
        // example, a root 1080 wide and a dialog 900 wide give an offset of 90.
        canvas.translate((root.width - dialogView.width) / 2f, (root.height - dialogView.height) / 2f)
        dialogView.draw(canvas)
        File("target").mkdirs()
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun leanCloudCallsReachTheStandInServer() {
        startApp()
        val saved = LCObject("StartCheck").apply { put("note", "hello") }.saveInBackground().await()
        val found = LCQuery<LCObject>("StartCheck").whereEqualTo("note", "hello").findInBackground().await()
        // The query must return exactly the one saved object.
        assertEquals(listOf(saved.objectId), found.map { it.objectId })
        // Reads the server's store directly, which shows the field really arrived.
        assertEquals("hello", TestServer.server.get("StartCheck", saved.objectId)!!["note"].asString)
    }
}
