/*
 * Shows a hint row above a horizontal row of square numbered zones that the user can reorder by
 * pressing and dragging. The zone views sit in zoneBox, and their order is the order of
 * onScreenZones. setOnScreenZoneConstraints turns that list into left margins and reports each
 * relayout through onScreenZoneUpdated. addDefaultZones, addOneZone and removeOneZone edit the
 * list and the views, then relayout. The shared touch listener, the handler and a delayed
 * MyRunnable drive dragging: a press hides the real zone, and a floating copy follows the finger.
 * Crossing another slot moves the pressed zone in the list, and release animates the copy to its
 * target and restores normal state.
 */
package com.obvodor.dartsmind.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.res.ResourcesCompat
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale
import kotlin.math.hypot

class OrderableZoneView(context: Context, private val zoneD: Int, private val maxRatio: Float):
    ConstraintLayout(context) {

    /**
     * Height of the hint row; the view is this plus zoneD tall, and both the placeholder and
     * zoneBox are shifted down by it.
     */
    private val topH = 23.dpToPxS(maxRatio)
    /**
     * The inner tile is 2 dp (scaled) smaller than the zone, so an offset of 1 dp on x and y
     * leaves a 1 dp margin on every side.
     */
    private val innerZoneD = zoneD - 2.dpToPxS(maxRatio)

    /**
     * The list order is the on-screen order; each entry carries its zone number as an Int tag,
     * which every lookup compares against.
     */
    var onScreenZones = mutableListOf<ConstraintLayout>()
    var onScreenZoneUpdated: () -> Unit = {}

    private val dragHandler = Handler(Looper.getMainLooper())
    /**
     * Id of the current gesture; it stays non-null from ACTION_DOWN until resetToNormalStatus, so
     * a second DOWN is ignored and a runnable from an older gesture can tell it is stale.
     */
    private var touchFlag: String? = null
    private var longPressFlag = false
    /**
     * Raw screen coordinates of the press and of the latest move; MyRunnable compares them to
     * decide whether the finger stayed still.
     */
    private var touchPointBegin = PointF(0f,0f)
    private var touchPointNow = PointF(0f,0f)
    /**
     * Target of the release animation: the pressed zone's position at press, then the slot most
     * recently crossed while dragging.
     */
    private var animationFinalPosition = PointF(0f,0f)

    private var pressedZone: ConstraintLayout? = null // on-screen original zone
    private var tmpZone: ConstraintLayout? = null // views dragging and animating around
    private var deltaPoint: PointF? = null

    /**
     * True for 280 ms after each relayout, slightly longer than the 260 ms transition; while set,
     * ACTION_MOVE skips hit-testing zones whose x is still animating.
     */
    private var updateConstraintInProgress = false

    private val noZoneReminderView: TextView
    private val zoneBox: ConstraintLayout

    init {
        layoutParams = LayoutParams(WRAP_CONTENT, topH + zoneD)
        clipChildren = false
        clipToOutline = false

        val reminderView = TextView(context).apply {
            layoutParams = LayoutParams(MATCH_PARENT, topH)
            id = View.generateViewId()
            setMainFont(14f)
            text = context.getString(R.string.pressAndDragToChangeOrder).uppercase(Locale.ROOT)
            setTextColor(Color.WHITE.withAlpha(0.5f))
            gravity = Gravity.CENTER
        }
        addView(reminderView)

        // Placeholder whose alpha setOnScreenZoneConstraints sets to 1 only when there are no
        // zones.
        noZoneReminderView = TextView(context).apply {
            layoutParams = LayoutParams(MATCH_PARENT, zoneD)
            id = View.generateViewId()
            y = topH.toFloat()
            setMainFont(16f)
            text = "-"
            setTextColor(Color.WHITE.withAlpha(0.5f))
            gravity = Gravity.CENTER
        }
        addView(noZoneReminderView)

        zoneBox = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(WRAP_CONTENT, zoneD)
            id = View.generateViewId()
            y = topH.toFloat()
        }
        addView(zoneBox)

        // Constraints are built after addView because clone reads the current children; all three
        // rows are centred horizontally.
        val cs = ConstraintSet().apply { clone(this@OrderableZoneView) }
        cs.connect(reminderView.id, LEFT, PARENT_ID, LEFT)
        cs.connect(reminderView.id, RIGHT, PARENT_ID, RIGHT)
        cs.connect(noZoneReminderView.id, LEFT, PARENT_ID, LEFT)
        cs.connect(noZoneReminderView.id, RIGHT, PARENT_ID, RIGHT)
        cs.connect(zoneBox.id, LEFT, PARENT_ID, LEFT)
        cs.connect(zoneBox.id, RIGHT, PARENT_ID, RIGHT)
        cs.applyTo(this)

    }

    /**
     * Drops every anchor of each zone so the next layout starts clean and no link from an earlier
     * order remains.
     */
    private fun removeOnScreenAvatarConstraints() {
        val cs3 = ConstraintSet()
        cs3.clone(zoneBox)
        onScreenZones.forEach {
            cs3.clear(it.id, TOP)
            cs3.clear(it.id, BOTTOM)
            cs3.clear(it.id, LEFT)
            cs3.clear(it.id, RIGHT)
            cs3.clear(it.id, LEFT)
            cs3.clear(it.id, RIGHT)
        }
        cs3.applyTo(zoneBox)
    }

    /**
     * Ends a gesture by restoring the pressed zone, removing the floating copy and re-enabling all
     * zones; clearing touchFlag lets the next ACTION_DOWN start a new gesture.
     */
    private fun resetToNormalStatus() {
        touchFlag = null
        longPressFlag = false
        pressedZone?.alpha = 1f
        pressedZone?.scaleX = 1f
        pressedZone?.scaleY = 1f
        zoneBox.removeView(tmpZone)
        tmpZone = null
        pressedZone = null
        onScreenZones.forEach{it.isEnabled = true}
    }

    /**
     * Lays out zones left to right by list index: with zoneD 60 px, index 2 gets a left margin of
     * 120 px. Listeners are notified even when the list is empty, before the early return.
     */
    private fun setOnScreenZoneConstraints(needLayoutAnimation: Boolean = true) {
        if (onScreenZones.isEmpty()) noZoneReminderView.alpha = 1f else noZoneReminderView.alpha = 0f
        removeOnScreenAvatarConstraints()
        onScreenZoneUpdated()
        if (onScreenZones.size == 0) return
        updateConstraintInProgress = true

        val cs4 = ConstraintSet().apply { clone(zoneBox) }
        for (i in 0 until onScreenZones.size) {
            cs4.connect(onScreenZones[i].id, TOP, PARENT_ID, TOP)
            cs4.connect(onScreenZones[i].id, LEFT, PARENT_ID, LEFT, i * zoneD)
        }
        if (needLayoutAnimation) {
            TransitionManager.beginDelayedTransition(zoneBox, AutoTransition().setDuration(260L).setInterpolator(DecelerateInterpolator(2f)))
        }
        cs4.applyTo(zoneBox)
        280L.delay { updateConstraintInProgress = false }
    }

    /**
     * Makes the row match zoneNumbers in content and order. Example: on screen [5, 3, 20], list
     * [20, 5, 7]; step 1 removes 3, giving [5, 20]; then 20 moves to the end [5, 20], 5 moves to
     * the end [20, 5], and 7 is added [20, 5, 7]. A repeated number ends up once, at its last
     * occurrence.
     */
    fun addDefaultZones(zoneNumbers: MutableList<Int>) {
        removeOnScreenAvatarConstraints()
        // 1. remove zones on screen that don't exist in list any more
        val zoneIndexes = this.onScreenZones.map{it.tag as Int}
        for (i in onScreenZones.size - 1 downTo 0) {
            if (!zoneNumbers.contains(zoneIndexes[i])) {
                zoneBox.removeView(onScreenZones[i])
                onScreenZones.removeAt(i)
            }
        }
        if (zoneNumbers.isEmpty()) {
            setOnScreenZoneConstraints()
            return
        }
        // 2. add/move zones
        for (j in 0 until zoneNumbers.size) {
            // Recomputed on every pass because the list changes inside the loop.
            val zoneIndexes1 = this.onScreenZones.map{it.tag as Int}
            if (!zoneIndexes1.contains(zoneNumbers[j])) {
                // Relayout is deferred to the single call after the loop.
                addOneZone(zoneNumbers[j], false)
            } else {
                val i = zoneIndexes1.indexOf(zoneNumbers[j])
                val targetView = this.onScreenZones[i]
                this.onScreenZones.removeAt(i)
                this.onScreenZones.add(targetView)
            }
        }
        setOnScreenZoneConstraints()
    }

    /**
     * Appends a square zone tagged with its number and fades it in from half size over 200 ms.
     * Passing false leaves it unpositioned until the caller runs setOnScreenZoneConstraints.
     */
    fun addOneZone(zoneNumber: Int, needUpdateRightNow: Boolean = true) {
        val zone = ConstraintLayout(context)
        zone.layoutParams = LayoutParams(zoneD, zoneD)
        zone.id = View.generateViewId()
        zone.tag = zoneNumber

        zone.setOnTouchListener(zoneTouchListener)
        onScreenZones.add(zone)
        zoneBox.addView(zone)

        val innerZone = TextView(context)
        innerZone.layoutParams = LayoutParams(innerZoneD, innerZoneD)
        innerZone.x = 1.dpToPxS(maxRatio).toFloat()
        innerZone.y = 1.dpToPxS(maxRatio).toFloat()
        // mutate gives this tile its own drawable state, so the tint does not alter other users of
        // the same resource.
        val drawable: Drawable? = ResourcesCompat.getDrawable(innerZone.resources, R.drawable.ic_smooth_round_rect, innerZone.context.theme)?.mutate()
        drawable!!.setTint(ZLColor.blackSoft.darker())
        innerZone.background = drawable
        innerZone.setPadding(0, 1.dpToPx(), 0, 0)
        innerZone.text = zoneNumber.intToDartString(true)
        innerZone.gravity = Gravity.CENTER
        innerZone.setMainFont(18f, maxRatio)
        innerZone.setTextColor(Color.WHITE)
        zone.addView(innerZone)

        zone.alpha = 0.0f
        zone.scaleX = 0.5f
        zone.scaleY = 0.5f
        zone.animate()
            .alpha(1f)
            .setDuration(200)
            .scaleX(1f)
            .scaleY(1f)
            .start()

        if (needUpdateRightNow) setOnScreenZoneConstraints()
    }

    /**
     * Removes only the first zone whose tag equals zoneNumber, and the break stops the loop from
     * reading past the shortened list. An unknown number leaves the row unchanged but still
     * relayouts when asked.
     */
    fun removeOneZone(zoneNumber: Int, needUpdateRightNow: Boolean = true) {
        for (index in 0 until onScreenZones.size) {
            if (onScreenZones[index].tag == zoneNumber) {
                zoneBox.removeView(onScreenZones[index])
                onScreenZones.removeAt(index)
                break
            }
        }
        if (needUpdateRightNow) setOnScreenZoneConstraints()
    }

    /**
     * Runs 20 ms after a press and starts a drag only if the finger moved less than 30 dp (scaled)
     * and the gesture that posted it is still current.
     */
    inner class MyRunnable(flag: String): Runnable {
        private var flagString: String = flag

        override fun run() {
            val delta = hypot(
                (touchPointBegin!!.x - touchPointNow!!.x).toDouble(),
                (touchPointBegin.y - touchPointNow.y).toDouble()
            ).toFloat()
            if (delta < 30.dpToPxS(maxRatio)) {
                if (flagString != touchFlag) return
                longPressFlag = true
                onScreenZones.forEach {
                    if (it.tag != pressedZone!!.tag) it.isEnabled = false
                }
                // With the later move formula, copy x = finger x - deltaPoint.x - zoneD/2, which
                // equals the zone's x at press plus the finger's horizontal travel.
                val xPositionOnScreenZone = touchPointBegin.x - pressedZone!!.x - zoneD * 0.5f
                val yPositionOnScreenZone = touchPointBegin!!.y - pressedZone!!.y - zoneD * 0.5f

                deltaPoint = PointF(xPositionOnScreenZone, yPositionOnScreenZone)
                // Removes any copy left over before making a new one.
                zoneBox.removeView(tmpZone)
                // The real zone stays in the list and layout but is hidden while the copy stands
                // in for it.
                pressedZone!!.alpha = 0f

                // The copy is built like the tile in addOneZone at 60% alpha, then grows to 1.7x
                // over 100 ms.
                tmpZone = ConstraintLayout(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(zoneD, zoneD)
                    id = View.generateViewId()
                    alpha = 0.6f
                }
                zoneBox.addView(tmpZone)

                val zone = TextView(context).apply {
                    layoutParams = LayoutParams(innerZoneD, innerZoneD)
                    id = View.generateViewId()
                    x = 1.dpToPxS(maxRatio).toFloat()
                    y = 1.dpToPxS(maxRatio).toFloat()
                    val drawable: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.ic_smooth_round_rect, context.theme)?.mutate()
                    drawable!!.setTint(ZLColor.blackSoft.darker())
                    background = drawable
                    setPadding(0, 1.dpToPx(), 0, 0)
                    val thisZoneNumber = pressedZone!!.tag as Int
                    text = thisZoneNumber.intToDartString(true)
                    gravity = Gravity.CENTER
                    setMainFont(18f, maxRatio)
                    setTextColor(Color.WHITE)
                }
                tmpZone!!.addView(zone)
                tmpZone!!.animate()
                    .setDuration(100)
                    .scaleX(1.7f)
                    .scaleY(1.7f)
                    .start()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    val zoneTouchListener = View.OnTouchListener { zone, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (touchFlag == null) {
                    touchFlag = ShortUID.uidString()
                    pressedZone = zone as? ConstraintLayout
                    touchPointBegin = PointF(event.rawX, event.rawY)
                    touchPointNow = PointF(event.rawX, event.rawY)
                    animationFinalPosition = PointF(zone.x, zone.y)
                    dragHandler.postDelayed(MyRunnable(touchFlag!!),20)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                touchPointNow = PointF(event.rawX, event.rawY)
                if (longPressFlag) {
                    // The copy follows the finger horizontally only; y is pinned to the row's top.
                    tmpZone?.x = event.rawX - deltaPoint!!.x - zoneD * 0.5f
                    tmpZone?.y = 0f

                    if (updateConstraintInProgress) return@OnTouchListener true
                    var index = 0
                    for (i in 0 until onScreenZones.size) {
                        if (onScreenZones[i].tag == pressedZone!!.tag) {
                            index = i
                            break
                        }
                    }
                    // Finds the slot whose span contains the copy's centre: with zoneD 60, a
                    // centre at 150 px falls in the zone at x 120. The pressed zone moves to that
                    // index, and that slot becomes the release target.
                    for (j in 0 until onScreenZones.size) {
                        val onScreenZone = onScreenZones[j]
                        val tmpZoneTopLeftPoint = PointF(tmpZone!!.x  + tmpZone!!.width * 0.5f, tmpZone!!.y + tmpZone!!.height * 0.5f)
                        if (onScreenZone.x < tmpZoneTopLeftPoint.x && onScreenZone.x + zoneD > tmpZoneTopLeftPoint.x) {
                            animationFinalPosition = PointF(onScreenZone.x, onScreenZone.y)
                            onScreenZones.removeAt(index)
                            onScreenZones.add(j, pressedZone!!)
                            // Even when the matched slot is the pressed zone's own, the relayout
                            // runs and blocks further checks for 280 ms.
                            setOnScreenZoneConstraints()
                            break
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Cancels a pending MyRunnable, so a quick tap never starts a drag.
                dragHandler.removeCallbacksAndMessages(null)
                // With no copy the drag never began, so state is reset at once.
                if (tmpZone == null) {
                    resetToNormalStatus()
                    return@OnTouchListener true
                }
                // Translates the copy toward the release target and back to full size and opacity;
                // the reset runs only when the animation ends, which removes the copy and shows
                // the real zone again.
                tmpZone!!.animate()
                    .alpha(1f)
                    .setDuration(100)
                    .setInterpolator(DecelerateInterpolator(2f))
                    .translationX(animationFinalPosition.x)
                    .translationY(animationFinalPosition.y)
                    .scaleX(1f)
                    .scaleY(1f)
                    .withEndAction { resetToNormalStatus() }
                    .start()
            }
        }
        return@OnTouchListener true
    }
}
