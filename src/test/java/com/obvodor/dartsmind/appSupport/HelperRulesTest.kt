/*
 * Robolectric tests of small app helpers: dart-zone labels, decimal rounding, locale-aware number
 * parsing, name cleaning, duplicate-leg removal and the touch-penetration view helpers. The two
 * leg tests save legs on the test server, read them back oldest first and hand them to
 * removeDuplicatedLegs. One test checks the returned list and the other checks the server
 * afterwards. The touch test sends one tap through a parent layout and counts clicks.
 */
package com.obvodor.dartsmind.appSupport

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.await
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HelperRulesTest {
    @Test
    fun intToDartStringNamesNumbersBullsAndAnyZones() {
        assertEquals("20", intToDartString(20))
        assertEquals("BULL", intToDartString(25))
        assertEquals("B", intToDartString(2502, shortMode = true))
        assertEquals("D", intToDartString(222))
        assertEquals("T", intToDartString(333))
        // Both 0 and 21 give "-", so values outside the labelled set fall back to a dash.
        assertEquals("-", intToDartString(0))
        assertEquals("-", intToDartString(21))
    }

    @Test
    fun xDecimalStrRoundsHalfUpAndDropsDecimalsOfWholeNumbers() {
        assertEquals("-", xDecimalStr(null))
        assertEquals("5", xDecimalStr(5.0))
        assertEquals("5.0", xDecimalStr(5.0, noDecimalIfInt = false))
        assertEquals("2.4", xDecimalStr(2.4))
        // The default precision is two decimals (see 33.33 below), and halves round up: 2.455
        // gives 2.46, and 2.45 at one decimal gives 2.5.
        assertEquals("2.46", xDecimalStr(2.455))
        assertEquals("2.5", xDecimalStr(2.45, 1))
        assertEquals(33.33, (100.0 / 3).xDecimal(), 0.0)
    }

    @Test
    fun parseLocalizedDoubleReadsThePlainDottedFormWhereTheDotGroups() {
        val saved = java.util.Locale.getDefault()
        // The German locale uses the comma as the decimal separator and the dot for grouping, yet
        // "12.5" must still read as 12.5.
        java.util.Locale.setDefault(java.util.Locale.GERMANY)
        try {
            assertEquals(12.5, com.obvodor.dartsmind.zlSupport.parseLocalizedDouble("12.5")!!, 0.0)
            assertEquals(1.5, com.obvodor.dartsmind.zlSupport.parseLocalizedDouble("1,5")!!, 0.0)
        } finally {
            // Restores the default locale, because later tests in the same JVM depend on it.
            java.util.Locale.setDefault(saved)
        }
    }

    @Test
    fun removeInvalidNameCharactersKeepsLettersAndSpaces() {
        assertEquals("Bob the Dart", removeInvalidNameCharacters("<Bob> the| Dart;:,*!@#\""))
    }

    @Test
    fun removeDuplicatedLegsDropsTheOlderCopyOfTheSameLeg() {
        TestServer.server
        val end = Date()
        // All legs share one end date and one pair of players, so only legStats tells them apart.
        fun leg(stats: List<List<Double>>) = LCObject("LegInfo_X01").apply {
            put("legEndDate", end); put("legStats", stats); put("playerIds", listOf("u1", "u2")); saveInBackground().await()
        }
        val first = leg(listOf(listOf(60.0, 20.0)))
        // The pause gives the copy a later createdAt, so ascending order puts the first leg before
        // it.
        Thread.sleep(5)
        val copy = leg(listOf(listOf(60.0, 20.0)))
        val other = leg(listOf(listOf(45.0, 15.0)))
        // The filter keeps only this test's objects, since the class may also hold legs saved by
        // other tests.
        val legs = LCQuery<LCObject>("LegInfo_X01").orderByAscending("createdAt").findInBackground().await()
            .filter { it.objectId in setOf(first.objectId, copy.objectId, other.objectId) }

        val kept = removeDuplicatedLegs(legs, GameName.Game501)

        // The earlier of the two identical legs is dropped, while the later copy and the distinct
        // leg stay in order.
        assertEquals(listOf(copy.objectId, other.objectId), kept.map { it.objectId })
    }

    @Test
    fun removeDuplicatedLegsDeletesTheDroppedCopyOnTheServer() {
        TestServer.server
        val end = Date()
        fun leg() = LCObject("LegInfo_X01").apply {
            put("legEndDate", end); put("legStats", listOf(listOf(60.0, 20.0))); put("playerIds", listOf("u3", "u4")); saveInBackground().await()
        }
        val first = leg()
        Thread.sleep(5)
        val copy = leg()
        val legs = LCQuery<LCObject>("LegInfo_X01").orderByAscending("createdAt").findInBackground().await()
            .filter { it.objectId in setOf(first.objectId, copy.objectId) }

        removeDuplicatedLegs(legs, GameName.Game501)

        // The deletion runs in the background, so the test waits for the first leg to vanish and
        // then checks that the copy remains.
        idleUntil { TestServer.server.get("LegInfo_X01", first.objectId) == null }
        assertEquals(true, TestServer.server.get("LegInfo_X01", copy.objectId) != null)
    }

    @Test
    fun touchPenetrateHelpersClickOncePerTap() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun clicksOfOneTap(setUp: View.() -> Unit): Int {
            var clicks = 0
            val view = View(activity).apply { setOnClickListener { clicks++ }; setUp() }
            val parent = FrameLayout(activity).apply { addView(view, 100, 100) }
            activity.setContentView(parent)
            // Runs pending layout so the 100x100 view is in place before touches at (50, 50) reach
            // it.
            idle()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
                parent.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, 50f, 50f, 0))
            idle()
            return clicks
        }
        // Both helpers must leave a down, move, up sequence at one point counting as exactly one
        // click.
        assertEquals(1, clicksOfOneTap { makeTouchPenetrate() })
        assertEquals(1, clicksOfOneTap { preventTouchPenetrate() })
    }
}
