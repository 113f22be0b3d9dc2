/*
 * Shows the current camera zoom in a small label box; while the box is pressed, it shows a larger
 * dial whose rotating pin picks zoom steps of 0.1 from minZoom up to cameraManager.maxZoom. A
 * touch down fades the dial in and broadcasts the start of adjustment. Each move event turns the
 * finger's angle into a target mark, and shouldMoveTo passes that mark's zoom to setCameraZoom.
 * The pin and both labels are set only in updatePinAndLabel, which runs at creation and on the
 * zoom-updated and max-zoom broadcasts. Lifting or cancelling hides the dial, broadcasts the stop
 * and stores the zoom factor in shared preferences.
 */
package com.obvodor.dartsmind.dartsVision

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.updatePadding

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.xDecimal
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLPointF
import com.obvodor.dartsmind.zlSupport.setNumFont

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class ZoomInOutView(context: Context, private val isSmallSize: Boolean) : ConstraintLayout(context) {
    /**
     * True from touch down until stopAdjust; move events are ignored while it is false.
     */
    var isAdjusting = false

    /**
     * A single receiver, created on attach for two actions and released on detach; it is null
     * whenever the view is not attached.
     */
    private var mMessageReceiver: BroadcastReceiver? = null

    private val currentZoomView = ConstraintLayout(context);
    private val currentZoomLabel = TextView(context);
    /**
     * Sits behind currentZoomView and stays hidden (alpha 0, scale 0.1) except while adjusting.
     */
    private var dialView = ZoomDialView(context, isSmallSize)
    /**
     * Rotated to the current zoom mark's angle, and during a drag its rotation is read back as the
     * pin's position.
     */
    private val pinViewBox = ConstraintLayout(context)
    private val pinView = ImageView(context)
    private val zoomLabel = TextView(context)
    /**
     * Finger positions within one drag, cleared on touch down so that the first move event becomes
     * the starting point.
     */
    private var initFingerP: PointF? = null
    private var currFingerP: PointF? = null
    /**
     * Pin rotation from which the drag angle is measured; it is set on touch down and again
     * whenever the drag overshoots either end of the dial.
     */
    private var pinAnchorDegree = 0f

    /**
     * Read on every access, so the marks follow changes to the camera's maximum.
     */
    private val maxZoom: Float
        get() = cameraManager.maxZoom
    /**
     * Zoom of mark 0; each later mark adds 0.1.
     */
    private var minZoom = 1f;

    /**
     * Returns true for every event, so the box consumes the whole gesture. Any action other than
     * down or move, including up and cancel, ends adjusting.
     */
    @SuppressLint("ClickableViewAccessibility")
    val onTouchListener = View.OnTouchListener { _, motionEvent ->
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            handleTouchDown()
        } else if (motionEvent.action == MotionEvent.ACTION_MOVE) {
            if (isAdjusting) {
                val currP_ = PointF(motionEvent.x, motionEvent.y)
                // Angles are measured around the point (width, height) of this view and converted
                // to degrees with 57.295776, which is 180/pi.
                val dialCenter_ = PointF(width.toFloat(), height.toFloat())
                if (initFingerP == null) initFingerP = currP_
                currFingerP = currP_
                val initAngle = ZLPointF.angleFromPoint(dialCenter_, initFingerP!!) * 57.295776f
                val currAngle = ZLPointF.angleFromPoint(dialCenter_, currFingerP!!) * 57.295776f
                val deltaAngle = currAngle - initAngle
                // Target is the anchor plus the finger's turn since the start point; for example,
                // an anchor of -9 and a turn of 7.5 give -1.5.
                val newAdjustedAngle = pinAnchorDegree + deltaAngle
                // On overshoot, the anchor and start point move to the current pin and finger, so
                // turning back moves the pin at once instead of first unwinding the excess. This
                // event still uses the old target, clamped below.
                if (newAdjustedAngle > zoomPaceDegrees.last() ||
                    newAdjustedAngle < zoomPaceDegrees.first()) {
                    pinAnchorDegree = pinViewBox.rotation
                    initFingerP = currP_;
                }
                // Clamps the target to the dial range, which is -30 to 30 when there is more than
                // one mark.
                val newClosetAngle =
                    max(min(zoomPaceDegrees.last(), newAdjustedAngle), zoomPaceDegrees.first())
                val currAngle_ = pinViewBox.rotation
                // Marks are scanned in ascending order. With marks 3 degrees apart, a pin at -30
                // and a target of 0, mark -27 is the first mark more than 1 degree above the pin,
                // so the pin steps only there. With the pin at 30 and the same target, mark 0
                // passes the within-1 test and the pin jumps straight to it.
                for (angle in zoomPaceDegrees) {
                    if (abs(angle - newClosetAngle) <= 1) {
                        // Skipped when the pin already rests on this mark, so holding still does
                        // not set the same zoom again.
                        if (abs(angle - currAngle_) > 0.1) {
                            shouldMoveTo(angle)
                        }
                        break
                    }
                    // Step one mark at a time when the finger is ahead of the pin
                    val angleGap = newClosetAngle - angle
                    if (angleGap > 1 && currAngle_ - angle < -1) {
                        shouldMoveTo(angle)
                        break
                    }
                    // Reached only when no mark lies within 1 degree of the target. For example, a
                    // target of 1.5 between marks 0 and 3, with the pin above, stops at mark 3.
                    if (angleGap < -1 && currAngle_ - angle > 1) {
                        shouldMoveTo(angle)
                        break
                    }
                }
            }
        } else {
            stopAdjust()
        }
        true
    }

    init {
        // The view itself is only as large as the zoom box, 32 or 50 dp, while the dial is far
        // larger.
        layoutParams = ConstraintLayout.LayoutParams(
            if (isSmallSize) 32.dpToPxS() else 50.dpToPxS(),
            if (isSmallSize) 32.dpToPxS() else 50.dpToPxS()
        )

        val zoomBoxSize = if (isSmallSize) 32.dpToPxS() else 50.dpToPxS();

        // With clipping off, the dial and pin can draw beyond this view's small bounds.
        clipChildren = false
        clipToOutline = false

        currentZoomView.apply {
            layoutParams = ConstraintLayout.LayoutParams(zoomBoxSize, zoomBoxSize)
            id = generateViewId()
            // Only this box listens, so a drag must start on it. After the down event is consumed,
            // move events keep coming to the box even outside its bounds.
            setOnTouchListener(onTouchListener)
        }
        addView(currentZoomView)

        currentZoomLabel.apply {
            layoutParams = ConstraintLayout.LayoutParams(
                if (isSmallSize) 24.dpToPxS() else 30.dpToPxS(),
                if (isSmallSize) 24.dpToPxS() else 30.dpToPxS()
            )

            id = generateViewId()
            // Pressed and default states each use a mutated copy of the drawable, so their two
            // tints stay separate and the shared resource is left untouched. State changes
            // cross-fade over 120 ms.
            background = StateListDrawable().apply {
                setEnterFadeDuration(120)
                setExitFadeDuration(120)
                addState(
                    intArrayOf(android.R.attr.state_pressed),
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_smooth_round_rect, context.theme
                    )!!.mutate().apply {
                        this.setTint(ZLColor.blackDeep.withAlpha(0.8f))
                    }
                )
                addState(
                    StateSet.WILD_CARD,
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_smooth_round_rect, context.theme
                    )!!.mutate().apply {
                        this.setTint(ZLColor.blackDeep.withAlpha(0.5f))
                    }
                )
            }
            gravity = Gravity.CENTER

            setNumFont(if (isSmallSize) 13f else 16f, bold = true)

            updatePadding(
                left = if (isSmallSize) 2.dpToPxS() else 4.dpToPxS(),
                top = 0,
                right = if (isSmallSize) 2.dpToPxS() else 4.dpToPxS(),
                bottom = if (isSmallSize) 0 else 1.dpToPxS()
            )
            setTextColor(Color.WHITE)

            text = "1x"

            isClickable = false
        }
        val currentZoomViewConstraintSet =
            ViewHelpers.addViewAndCloneConstraints(currentZoomView, currentZoomLabel, currentZoomView)
        // Pinning the label to all four sides of the box centers it.
        currentZoomViewConstraintSet.connect(currentZoomLabel.id, ConstraintSet.TOP,
            currentZoomView.id, ConstraintSet.TOP)
        currentZoomViewConstraintSet.connect(currentZoomLabel.id, ConstraintSet.BOTTOM,
            currentZoomView.id, ConstraintSet.BOTTOM)
        currentZoomViewConstraintSet.connect(currentZoomLabel.id, ConstraintSet.LEFT,
            currentZoomView.id, ConstraintSet.LEFT)
        currentZoomViewConstraintSet.connect(currentZoomLabel.id, ConstraintSet.RIGHT,
            currentZoomView.id, ConstraintSet.RIGHT)
        currentZoomViewConstraintSet.applyTo(currentZoomView)

        val dialViewSize = if (isSmallSize) 244.dpToPxS() else 360.dpToPxS();
        dialView.apply {
            layoutParams = ConstraintLayout.LayoutParams(dialViewSize,
                dialViewSize)
            id = generateViewId()
            alpha = 0f
            scaleX = 0.1f
            scaleY = 0.1f
        }
        // Index 0 puts the dial first in drawing order, beneath currentZoomView.
        addView(dialView, 0)
        val dialViewConstraintSet = ConstraintSet().apply {
            clone(this@ZoomInOutView)
            // The dial is constrained to both sides of a parent much smaller than itself, with top
            // and left margins of 16 or 40 dp.
            connect(dialView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                if (isSmallSize) 16.dpToPxS() else 40.dpToPxS())
            connect(dialView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM)
            connect(dialView.id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                if (isSmallSize) 16.dpToPxS() else 40.dpToPxS())
            connect(dialView.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT)
        }
        dialViewConstraintSet.applyTo(this)

        // The marks come from maxZoom at creation time; reCreateDial refreshes them later.
        dialView.zoomPaceDegrees = zoomPaceDegrees

        // The pin box is 40 or 60 dp smaller than the dial and centered in it. Rotating it about
        // its own center swings the pin and label around the dial's center.
        val pinViewBoxSize =
            dialViewSize - (if (isSmallSize) 40.dpToPxS() else 60.dpToPxS())
        pinViewBox.apply {
            ViewHelpers.setupLayoutSize(this, pinViewBoxSize, pinViewBoxSize)
        }
        dialView.addView(pinViewBox)
        ConstraintSet().apply {
            clone(dialView)
            connect(ViewHelpers.connectLayout(pinViewBox, this, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP),
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(ViewHelpers.connectLayout(pinViewBox, this, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            applyTo(dialView)
        }
        pinView.apply {
            layoutParams = ConstraintLayout.LayoutParams(pinViewBoxSize, pinViewBoxSize)
            id = generateViewId()
            setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.zoom_pin, context.theme))
            imageTintList = ColorStateList.valueOf(ZLColor.zoneD)
        }
        pinViewBox.addView(pinView)

        zoomLabel.apply {
            layoutParams = ConstraintLayout.LayoutParams(28.dpToPxS(), 28.dpToPxS())
            id = generateViewId()
            gravity = Gravity.CENTER
            setNumFont(if (isSmallSize) 16f else 18f, bold = true)
            setTextColor(ZLColor.blackDeep)
            rotation = 45f
            text = "1x"

            isClickable = false
        }
        val zoomLabelConstraintSet =
            ViewHelpers.addViewAndCloneConstraints(pinViewBox, zoomLabel, pinViewBox)
        // Biases of 0.15 on both axes place the label near the box's top-left corner, so the label
        // orbits with the pin.
        zoomLabelConstraintSet.setHorizontalBias(zoomLabel.id, 0.15f)
        zoomLabelConstraintSet.setVerticalBias(zoomLabel.id, 0.15f)
        zoomLabelConstraintSet.connect(zoomLabel.id, ConstraintSet.TOP,
            ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        zoomLabelConstraintSet.connect(
            ViewHelpers.connectTextView(zoomLabel, zoomLabelConstraintSet,
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM),
            ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        zoomLabelConstraintSet.connect(zoomLabel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT)
        zoomLabelConstraintSet.applyTo(pinViewBox)

        // Sets the initial pin angle and labels from the camera's current zoom.
        updatePinAndLabel()
    }

    /**
     * Runs when the maximum zoom changes: the dial gets the new mark list and the pin is re-placed
     * against it.
     */
    private fun reCreateDial() {
        dialView.zoomPaceDegrees = zoomPaceDegrees
        updatePinAndLabel()
    }

    /**
     * Builds the angle of every 0.1 zoom step, spread evenly from -30 to 30 degrees. With maxZoom
     * 3, paceCount is 20, giving 21 marks 3 degrees apart. toInt truncates, so maxZoom 2.55 gives
     * 15 steps ending at 2.5x. When maxZoom equals minZoom there is a single mark at -30, and
     * max(paceCount, 1) keeps the divisor nonzero. The list is rebuilt on each access.
     */
    private val zoomPaceDegrees: List<Float>
        get() {
            val list = ArrayList<Float>()
            val paceCount = (maxZoom-minZoom).times(10).toInt()
            for (i in 0..paceCount) {
                list.add(i.toFloat() * (60f/max(paceCount, 1)) + (-30f))
            }
            return list
        }

    /**
     * Clearing both finger points makes the next move event the drag's start, and the anchor takes
     * the pin's current rotation. The dial's running animation is cancelled and the dial reset to
     * alpha 0 and scale 0.1. A 300 ms decelerating grow and fade-in then starts, so every press
     * begins from the same state.
     */
    private fun handleTouchDown() {
        isAdjusting = true
        sendBroadcast(IntentActionName.OnAdjustZoomBroadcast)
        initFingerP = null
        currFingerP = null
        pinAnchorDegree = pinViewBox.rotation

        currentZoomView.alpha = 0f
        dialView.animate().cancel()
        dialView.alpha = 0f
        dialView.scaleX = 0.1f
        dialView.scaleY = 0.1f
        dialView.animate().setDuration(300).setInterpolator(DecelerateInterpolator(2f))
            .scaleX(1f).scaleY(1f).alpha(1f).start()
    }

    /**
     * Maps a mark angle back to its index and zoom; for example, index 5 with minZoom 1 gives 1.5,
     * passed through xDecimal(1). An angle that matches no mark within 0.01 degrees changes
     * nothing. The phone vibrates only when setCameraZoom returns true.
     */
    private fun shouldMoveTo(angle: Float) {
        for (i in 0..zoomPaceDegrees.indices.last) {
            if (abs(zoomPaceDegrees[i] - angle) < 0.01) {
                zlPrint("shouldMoveTo")
                val newZoom = (minZoom + (0.1f * i)).toDouble().xDecimal(1).toFloat()
                if (cameraManager.setCameraZoom(newZoom)) {
                    ZLDevice.vibratePhone()
                }
                break
            }
        }
    }

    /**
     * Cancelling first keeps an unfinished fade-in from overriding the reset to hidden. The stored
     * factor is the camera's value at release, and apply() writes it asynchronously.
     */
    private fun stopAdjust() {
        dialView.animate().cancel()
        dialView.alpha = 0f
        dialView.scaleX = 0.1f
        dialView.scaleY = 0.1f
        currentZoomView.alpha = 1f
        isAdjusting = false
        sendBroadcast(IntentActionName.OnStopAdjustZoomBroadcast)

        val editor = MyApp.sharedPref.edit()
        editor.putFloat("currentZoomFactor", cameraManager.currentZoomFactor)
        editor.apply()
    }

    @SuppressLint("SetTextI18n")
    private fun updatePinAndLabel() {
        // The pin goes to the first mark whose zoom is at or above the clamped factor, which
        // rounds up to the next 0.1 step: 1.23x with minimum 1 lands on mark 3 (1.3x). If no mark
        // qualifies, the pin rests at the last mark.
        val zoomFactor = min(max(cameraManager.currentZoomFactor, minZoom), maxZoom)
        var newAngle = zoomPaceDegrees.last()
        for (i in zoomPaceDegrees.indices) {
            if (i*0.1f + minZoom >= zoomFactor) {
                newAngle = zoomPaceDegrees[i]
                break
            }
        }
        // This is the only place the pin's rotation is set, and the drag logic reads it back from
        // here.
        pinViewBox.rotation = newAngle
        // Whole factors show without decimals, so 2.0 reads 2x; other factors go through
        // xDecimal(1), as in 1.5x.
        if (zoomFactor.toInt().toFloat() == zoomFactor) {
            zoomLabel.text = "${zoomFactor.toInt()}x"
            currentZoomLabel.text = "${zoomFactor.toInt()}x"
        } else {
            zoomLabel.text = "${zoomFactor.toDouble().xDecimal(1)}x"
            currentZoomLabel.text = "${zoomFactor.toDouble().xDecimal(1)}x"
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        //MARK: - Broadcast registers
        // Register to receive messages.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val intentAction = intent.action
                if (intentAction == IntentActionName.CameraZoomDidUpdatedBroadcast.text) {
                    updatePinAndLabel()
                } else if (intentAction == IntentActionName.MaxZoomUpdatedBroadcast.text) {
                    reCreateDial()
                }
            }
        }
        ContextCompat.registerReceiver(
            context,
            mMessageReceiver,
            IntentFilter(IntentActionName.CameraZoomDidUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            context,
            mMessageReceiver,
            IntentFilter(IntentActionName.MaxZoomUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        //MARK: - end Broadcast registers
    }

    override fun onDetachedFromWindow() {
        // One unregisterReceiver call removes both filter registrations of this receiver. Setting
        // the field to null keeps a later detach from unregistering it again.
        if (mMessageReceiver != null) {
            context.unregisterReceiver(mMessageReceiver)
            mMessageReceiver = null
        }
        super.onDetachedFromWindow()
    }
}
