/*
 * Turns a stream of per-frame camera-check flags into one reminder overlay on top of the video.
 * addFlag keeps a sliding window of recent flags. Once the window is full, it tests each flag kind
 * in a fixed priority order. The first kind that holds a large enough share and differs from
 * mergedFlag sets the message and background, then shows them through fadeInSelf. For PerfectBoard
 * it runs showReadyToDarts instead. readyToDartsAnimationCode is a token shared by the two show
 * methods, so a newer call stops an older delayed fade-out.
 */
package com.obvodor.dartsmind.dartsVision

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AnticipateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLButtonStyle
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

class VideoAdjustReminder(context: Context): ConstraintLayout(context) {
    /**
     * Window of recent flags, with the oldest at index 0. addFlag trims it to at most
     * dvMind.tipThreshold entries.
     */
    private var flagArray: MutableList<DVReminderFlag> = emptyList<DVReminderFlag>().toMutableList()
    /**
     * Reminder currently shown. Each branch in addFlag fires only when its flag differs from this,
     * so a majority that stays the same does not restart the animations. It starts as None, so the
     * first majority always fires.
     */
    private var mergedFlag = DVReminderFlag.None
    private val bgView = ConstraintLayout(context)
    private val readyToDartsLabel = TextView(context)
    /**
     * Token checked inside the delayed block of showReadyToDarts. Any later assignment, including
     * the one in fadeInSelf, makes a pending fade-out do nothing.
     */
    private var readyToDartsAnimationCode = ""
    private val label = TextView(context)
    val setupTipButton = ZLButton(context, ZLButtonSize.Normal)
    /**
     * Called from addFlag when PerfectBoard first reaches its share, before the ready label is
     * shown.
     */
    var onPerfectPosition: () -> Unit = { }
    /**
     * Called from addFlag when NoDartboard first reaches its share, after the message has been
     * faded in.
     */
    var onLostDartBoard: () -> Unit = { }

    init {
        // The overlay starts fully transparent. Only fadeInSelf sets alpha back to 1.
        alpha = 0f
        clipChildren = true
        clipToOutline = true

        bgView.apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            id = generateViewId()

            background = GradientDrawable().apply {
                setColor(withAlpha(ZLColor.blackDeep, 0.8f))
                cornerRadius = dpToPxS(6).toFloat()
            }

            clipChildren = true
            clipToOutline = true

            // bgView is added first, so it draws beneath the labels and the button added after it.
            this@VideoAdjustReminder.addView(this)
        }

        // Setup your label text view
        readyToDartsLabel.apply {
            // A width of 0 means match constraints, so the label fills the space between the 10dp
            // side margins connected below.
            layoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = generateViewId()
            setMainFont(24f, bold = true)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            text = context.getString(R.string.readyToDarts).uppercase(Locale.ROOT)
            // TextView has no addView, so this call goes to the enclosing VideoAdjustReminder.
            addView(this)
        }


        // Setup your label text view
        label.apply {
            layoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = generateViewId()
            setMainFont(18f, bold = true)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            text = ""
            // Caps the message at two lines, so the button below keeps a stable position.
            maxLines = 2
            addView(this)
        }

        // Setup the tip button
        setupTipButton.apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPxS(40))
            id = generateViewId()
            textView.text = context.getString(R.string.setupTips)
            // State lists use the first entry that matches. The pressed entry must come before
            // WILD_CARD, or the pressed tint would never apply.
            textView.setTextColor(colorStateListOf(
                intArrayOf(android.R.attr.state_pressed) to withAlpha(ZLColor.blueSoft, 0.5f),
                StateSet.WILD_CARD to ZLColor.blueSoft
            ))
            textView.setFixedFontSize(18f)
            textView.setPadding(dpToPxS(12), dpToPxS(1), dpToPxS(18), 0)
            style = ZLButtonStyle.PureText

            // Add arrow icon
            addIcon(R.drawable.ic_thicker_arrow, ButtonIconPosition.Right, dpToPxS(14), sideMargin = dpToPxS(12))
            // iconView is nullable, so the tint is skipped if addIcon produced no icon. It matches
            // the text colours.
            iconView?.imageTintList = colorStateListOf(
                intArrayOf(android.R.attr.state_pressed) to withAlpha(ZLColor.blueSoft, 0.5f),
                StateSet.WILD_CARD to ZLColor.blueSoft
            )
            this@VideoAdjustReminder.addView(this)
        }

        // Apply constraints
        ConstraintSet().apply {
            // Cloning copies the children added above, so the connections below apply to views
            // already in the layout.
            clone(this@VideoAdjustReminder)

            // Center readyToDartsLabel in the parent
            connect(readyToDartsLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // With both top and bottom tied to the parent and no bias set, the label is centred
            // vertically.
            connect(readyToDartsLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(readyToDartsLabel.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(10))
            connect(readyToDartsLabel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(10))

            // Center label in the parent
            connect(label.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(label.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(label.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(10))
            connect(label.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(10))

            // A bias of 0.31 puts 31% of the free vertical space above the label and 69% below it.
            // This lifts the message to leave room for the button.
            setVerticalBias(label.id, 0.31f)

            // Position button below label, slightly overlapping it
            connect(setupTipButton.id, ConstraintSet.TOP, label.id, ConstraintSet.BOTTOM, -dpToPxS(8))
            connect(setupTipButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(setupTipButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

            applyTo(this@VideoAdjustReminder)
        }
    }

    /**
     * Shows the label and button with a fresh token, which cancels any pending ready fade-out.
     * Alpha and scale are reset to 1 because that fade-out leaves the view at alpha 0 and scale 3.
     */
    private fun fadeInSelf() {
        readyToDartsAnimationCode = ShortUID.uidString()
        clearAnimation()
        alpha = 1f
        scaleX = 1f
        scaleY = 1f
        readyToDartsLabel.visibility = GONE
        label.visibility = VISIBLE
        setupTipButton.visibility = VISIBLE
        label.clearAnimation()
        // The label starts invisible at 1.4x and settles to 1x over 400 with a decelerating curve,
        // which gives a zoom-in effect.
        label.alpha = 0f
        label.scaleX = 1.4f
        label.scaleY = 1.4f
        label.animate()
            .setDuration(400)
            .setInterpolator(DecelerateInterpolator(2f))
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .start()
    }

    /**
     * Shows only the ready label. This method does not restore alpha or scale itself, so the label
     * appears only if the view is already showing.
     */
    private fun showReadyToDarts() {
        val code = ShortUID.uidString()
        readyToDartsAnimationCode = code
        readyToDartsLabel.visibility = VISIBLE
        label.visibility = GONE
        setupTipButton.visibility = GONE
        // After the delay, the whole overlay fades out and grows to 3x. It does this only if no
        // later call has replaced the token. A ViewPropertyAnimator starts on its own, even
        // without start().
        delay(1800) {
            if (readyToDartsAnimationCode == code) {
                animate()
                    .setDuration(400)
                    .setInterpolator(AnticipateInterpolator(2.2f))
                    .alpha(0f)
                    .scaleX(3f)
                    .scaleY(3f)
            }
        }
    }

    /**
     * Adds one flag and trims from the front, so the window holds the latest dvMind.tipThreshold
     * flags. Nothing is decided until the window is full.
     */
    fun addFlag(flag: DVReminderFlag) {
        flagArray.add(flag)
        while (flagArray.size > dvMind.tipThreshold) {
            flagArray.removeAt(0)
        }

        if (flagArray.size < dvMind.tipThreshold) {
            return
        }


        val flagNoneCount = flagArray.count { it == DVReminderFlag.NoDartboard }.toDouble()
        val totalCount = flagArray.size.toDouble()
        // Example with a window of 10: eight NoDartboard flags give 8 >= 0.8 × 10, so this branch
        // fires. With seven, it falls through to the later checks.
        if (flagNoneCount >= 0.8 * totalCount && mergedFlag != DVReminderFlag.NoDartboard) {
            mergedFlag = DVReminderFlag.NoDartboard
            label.text = context.getString(R.string.noDartboard)
            bgView.background = GradientDrawable().apply {
                setColor(withAlpha(ZLColor.blackDeep, 0.8f))
                cornerRadius = dpToPxS(6).toFloat()
            }
            fadeInSelf()
            onLostDartBoard()
            return
        }

        // Checks run in this order: NoDartboard, MakeAllPartsVisible, CamViewTilted,
        // MoveCamCloser, TooStraight, PerfectBoard. The first one that passes returns. If none
        // passes, the current reminder stays as it is.
        val countMakePartsVisible = flagArray.count { it == DVReminderFlag.MakeAllPartsVisible }.toDouble()
        if (countMakePartsVisible >= 0.8 * totalCount && mergedFlag != DVReminderFlag.MakeAllPartsVisible) {
            mergedFlag = DVReminderFlag.MakeAllPartsVisible
            label.text = context.getString(R.string.makeAllPartsVisible)
            bgView.background = GradientDrawable().apply {
                setColor(withAlpha(ZLColor.blackDeep, 0.8f))
                cornerRadius = dpToPxS(6).toFloat()
            }
            fadeInSelf()
            return
        }

        val countViewTilted = flagArray.count { it == DVReminderFlag.CamViewTilted }.toDouble()
        // Tilt uses a lower 50% share, so 5 of 10 tilted frames are enough. It is also the only
        // reminder with a red background.
        if (countViewTilted >= 0.5f * totalCount && mergedFlag != DVReminderFlag.CamViewTilted) {
            mergedFlag = DVReminderFlag.CamViewTilted
            label.text = context.getString(R.string.videoTilted)
            bgView.background = GradientDrawable().apply {
                setColor(withAlpha(ZLColor.redDeep, 0.95f))
                cornerRadius = dpToPxS(6).toFloat()
            }
            fadeInSelf()
            return
        }

        val countMoveCloser = flagArray.count { it == DVReminderFlag.MoveCamCloser }.toDouble()
        if (countMoveCloser >= 0.8 * totalCount && mergedFlag != DVReminderFlag.MoveCamCloser) {
            mergedFlag = DVReminderFlag.MoveCamCloser
            label.text = context.getString(R.string.moveCameraCloser)
            bgView.background = GradientDrawable().apply {
                setColor(withAlpha(ZLColor.blackDeep, 0.8f))
                cornerRadius = dpToPxS(6).toFloat()
            }
            fadeInSelf()
            return
        }

        val flagTooStraightOffset = flagArray.count { it == DVReminderFlag.TooStraight }.toDouble()
        if (flagTooStraightOffset >= 0.8 * totalCount && mergedFlag != DVReminderFlag.TooStraight) {
            mergedFlag = DVReminderFlag.TooStraight
            label.text = context.getString(R.string.cameraTooStraight)
            bgView.background = GradientDrawable().apply {
                setColor(withAlpha(ZLColor.blackDeep, 0.8f))
                cornerRadius = dpToPxS(6).toFloat()
            }
            fadeInSelf()
            return
        }

        // PerfectBoard leaves the label text alone, because showReadyToDarts hides the label and
        // shows readyToDartsLabel.
        val flagPerfectCount = flagArray.count { it == DVReminderFlag.PerfectBoard }.toDouble()
        if (flagPerfectCount >= 0.8 * totalCount && mergedFlag != DVReminderFlag.PerfectBoard) {
            mergedFlag = DVReminderFlag.PerfectBoard
            bgView.background = GradientDrawable().apply {
                setColor(withAlpha(ZLColor.greenSoft, 0.8f))
                cornerRadius = dpToPxS(6).toFloat()
            }
            onPerfectPosition()
            showReadyToDarts()
            return
        }
    }

}
