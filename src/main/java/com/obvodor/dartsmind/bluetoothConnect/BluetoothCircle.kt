/*
 * A round button view: a white circle with a centered label sits on a slightly larger colored
 * disc, and the view switches between a normal look and an active look. setCircleState reads
 * isSelected and sends control to setAsActiveState or setAsNormalState. The active path swaps in
 * selectedText, shows the icon and the quit hint, darkens the disc and scales it up, then starts a
 * RadarView once the growth ends. The normal path removes any radar, cancels the disc animation,
 * shrinks the disc back and restores the color chosen by isEnabled. Callers change isSelected
 * first, then call setCircleState to show the change.
 */
package com.obvodor.dartsmind.bluetoothConnect

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.countLines
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * normalText is shown while not selected and selectedText while selected; both are uppercased
 * before display, and their line counts set the label's maxLines.
 */
class BluetoothCircle(
    context: Context,
    private val normalText: String,
    private val selectedText: String
) : ConstraintLayout(context) {

    // Dimensions
    private val maxRatio = 1.5f
    /**
     * Diameter of the white circle in pixels. The container and the disc are circleD plus 6dp,
     * which leaves a 3dp ring of disc color around the circle.
     */
    private val circleD = dpToPxS(162, maxRatio)
    /**
     * Factor the disc grows by in the active state. It also sets the animation times: on phones
     * the grow takes 70*6 = 420 ms and the shrink 35*6 = 210 ms, and on pad size they take 630 ms
     * and 315 ms.
     */
    private val scaleAmount = if (ZLDevice.isPadSize) 9f else 6f

    private val ripple = View(context)
    private val circle = ConstraintLayout(context)
    private val label = TextView(context)
    private val bluetoothIcon = ImageView(context)
    private val tapToQuitLabel = TextView(context)

    /**
     * Non-null only while a radar is attached; only showRadarEffect and removeRadarEffect create
     * or clear it.
     */
    private var radar: RadarView? = null

    init {

        layoutParams = LayoutParams(
            circleD + dpToPxS(6, maxRatio),
            circleD + dpToPxS(6, maxRatio)
        )
        id = View.generateViewId()
        // Lets the scaled disc and the radar draw past this view's own bounds.
        clipChildren = false
        clipToOutline = false

        ripple.layoutParams = LayoutParams(
            circleD + dpToPxS(6, maxRatio),
            circleD + dpToPxS(6, maxRatio)
        )
        ripple.id = View.generateViewId()
        ripple.background = GradientDrawable().apply {
            setColor(getRippleColor())
            // A corner radius of half the side turns the square gradient into a full circle.
            cornerRadius = 0.5f * (circleD + dpToPxS(6, maxRatio))
        }
        addView(ripple)

        circle.layoutParams = LayoutParams(circleD, circleD)
        circle.id = View.generateViewId()
        circle.background = createRippleDrawable(
            Color.WHITE,
            ZLColor.grayRipple_soft,
            circleD * 0.5f,
            dpToPxS(4, maxRatio),
            ZLColor.blackSoft
        )
        // The outer ConstraintSet gives the circle no constraints, so it sits at the top-left
        // corner; shifting it by half the 6dp margin centers it on the disc.
        circle.x = dpToPxS(6, maxRatio) * 0.5f
        circle.y = dpToPxS(6, maxRatio) * 0.5f
        addView(circle)

        // A width of 0 plus the 0.7 percent width set below makes the label 70% of the circle's
        // width. Its full height lets the center gravity place the text vertically.
        label.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
        label.id = View.generateViewId()
        label.setTextColor(ZLColor.blackSoft)
        label.setMainFont(36f, maxRatio, true)
        label.gravity = Gravity.CENTER
        label.maxLines = 2
        label.text = normalText.uppercase()
        circle.addView(label)

        // Bluetooth Icon
        bluetoothIcon.layoutParams = LayoutParams(
            dpToPxS(36, maxRatio),
            dpToPxS(36, maxRatio)
        )
        bluetoothIcon.id = View.generateViewId()
        bluetoothIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bluetooth))
        bluetoothIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
        bluetoothIcon.imageTintList = ColorStateList.valueOf(ZLColor.graySoft)
        circle.addView(bluetoothIcon)

        tapToQuitLabel.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        tapToQuitLabel.id = View.generateViewId()
        tapToQuitLabel.setTextColor(ZLColor.graySoft)
        tapToQuitLabel.setMainFont(16f, maxRatio, true)
        tapToQuitLabel.gravity = Gravity.CENTER
        tapToQuitLabel.text = context.getString(R.string.tapToQuit)
        addView(tapToQuitLabel)

        // Each child must be added and given an id before clone, or the set holds no entry for it.
        ConstraintSet().also {
            it.clone(circle)
            it.connect(label.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            it.connect(label.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            it.constrainPercentWidth(label.id, 0.7f)
            it.connect(bluetoothIcon.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(8, maxRatio))
            it.connect(bluetoothIcon.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            it.connect(bluetoothIcon.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            it.applyTo(circle)
        }

        ConstraintSet().also {
            it.clone(this)
            it.connect(ripple.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            it.connect(ripple.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            it.connect(ripple.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            it.connect(ripple.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            // The hint is tied to the disc's unscaled bottom edge. Scaling only changes drawing,
            // not layout, so the hint stays in place while the disc grows.
            it.connect(
                tapToQuitLabel.id,
                ConstraintSet.TOP,
                ripple.id,
                ConstraintSet.BOTTOM,
                dpToPxS(1, maxRatio)
            )

            it.connect(
                tapToQuitLabel.id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT
            )
            it.connect(
                tapToQuitLabel.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT
            )

            it.applyTo(this)
        }

        // isSelected is false at construction, so the view starts in the normal state with the
        // icon and the hint hidden, and with no animation.
        setCircleState(false)

    }

    private fun getRippleColor() =
        if (isEnabled) ZLColor.greenSoft else ZLColor.yellowSoft

    // ============ ANIMATIONS ================

    private fun setAsActiveState(needAnimation: Boolean) {
        bluetoothIcon.visibility = VISIBLE
        tapToQuitLabel.visibility = VISIBLE
        label.text = selectedText.uppercase()
        label.maxLines = selectedText.countLines()

        // In the active state a darkened grayDeep replaces the enabled or disabled color.
        ripple.background = GradientDrawable().apply {
            setColor(ZLColor.grayDeep.darker(0.12f))
            cornerRadius = 0.5f * (circleD + dpToPxS(6, maxRatio))
        }

        // The radar starts only after the growth finishes. A cancelled animation skips its end
        // action, so no radar appears if the state changes mid-grow.
        if (needAnimation) {
            ripple.animate()
                .scaleX(scaleAmount)
                .scaleY(scaleAmount)
                .setDuration((70 * scaleAmount).toLong())
                .setInterpolator(DecelerateInterpolator(2f))
                .withEndAction {
                    showRadarEffect()
                }
                .start()
        } else {
            ripple.scaleX = scaleAmount
            ripple.scaleY = scaleAmount
            showRadarEffect()
        }
    }

    private fun setAsNormalState(needAnimation: Boolean) {
        // The radar goes first, so none remains on screen while the disc shrinks.
        removeRadarEffect()
        bluetoothIcon.visibility = INVISIBLE
        tapToQuitLabel.visibility = INVISIBLE
        label.text = normalText.uppercase()
        label.maxLines = normalText.countLines()

        // Cancelling stops a grow that may still be running, so its end action can't start a radar
        // after the reset. The shrink then starts from the current scale.
        ripple.animate().cancel()

        if (needAnimation) {
            ripple.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration((35 * scaleAmount).toLong())
                .setInterpolator(DecelerateInterpolator(2f))
                .withEndAction {
                    // The disc keeps the active color until the shrink ends, and only then gets
                    // the enabled or disabled color back.
                    resetNormalRipple()
                }
                .start()
        } else {
            ripple.scaleX = 1f
            ripple.scaleY = 1f
            resetNormalRipple()
        }
    }

    private fun resetNormalRipple() {
        ripple.background = GradientDrawable().apply {
            setColor(getRippleColor())
            cornerRadius = 0.5f * (circleD + dpToPxS(6, maxRatio))
        }
    }


    /**
     * Any existing radar is removed first, so repeated calls never stack two radars. The new radar
     * is circleD*scaleAmount on each side, the same as the fully grown disc, and constraints on
     * all four edges center it in this view.
     */
    fun showRadarEffect() {
        removeRadarEffect()
        radar = RadarView(context, dpToPxS(80).toFloat()).also {
            it.layoutParams = LayoutParams(
                (circleD * scaleAmount).toInt(),
                (circleD * scaleAmount).toInt()
            )
            it.id = View.generateViewId()
        }
        addView(radar)
        ConstraintSet().also {
            it.clone(this)
            // The radar is added before clone so the set has an entry for its id.
            it.connect(radar!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            it.connect(radar!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            it.connect(radar!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            it.connect(
                radar!!.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            it.applyTo(this)
        }

        radar!!.startRadar()
    }

    /**
     * Stops the radar, detaches it and clears the reference, so the next showRadarEffect starts
     * fresh.
     */
    fun removeRadarEffect() {
        radar?.stopRadar()
        removeView(radar)
        radar = null
    }

    /**
     * This is the public way to apply state changes. It reads isSelected at call time, and
     * needAnimation decides between animated and instant scaling.
     */
    fun setCircleState(needAnimation: Boolean) {
        if (isSelected) setAsActiveState(needAnimation)
        else setAsNormalState(needAnimation)
    }

    /**
     * A disabled view shows the disc and circle at 25% opacity. The disc color is not changed
     * here; getRippleColor picks it up at the next normal reset.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        ripple.alpha = if (enabled) 1.0f else 0.25f
        circle.alpha = if (enabled) 1.0f else 0.25f
    }
}
