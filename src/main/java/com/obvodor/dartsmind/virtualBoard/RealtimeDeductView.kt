/*
 * An overlay that previews a score deduction. It shows the current score in a small label with a
 * thin line drawn across it, and a second, larger label just below. update fills both labels from
 * the player's score and the entered score. In normal mode the lower label shows the remainder or
 * "BUST". In remaining mode it shows the entered score inside an outlined box. It is hidden
 * through alpha when there is nothing to show. updateDownLabelConstraints re-anchors the lower
 * label for the mode, so callers switching modes are expected to call it alongside update.
 */
package com.obvodor.dartsmind.virtualBoard

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.constraintlayout.widget.ConstraintSet.WRAP_CONTENT

import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode
import com.obvodor.dartsmind.zlSupport.setMainFont

class RealtimeDeductView(context: Context): ConstraintLayout(context) {
    private val currentScoreLabel: TextView
    private val downLabel: TextView

    init {
        currentScoreLabel = TextView(context)
        downLabel = TextView(context)

        // -1 is the ARGB int for opaque white, so both labels and the line are drawn in
        // half-transparent white.
        val centerColor = (-1).withAlpha(.5f)

        ViewHelpers.setupTextView(WRAP_CONTENT, WRAP_CONTENT, currentScoreLabel)
        currentScoreLabel.let {
            it.setMainFont(24f)
            it.maxLines = 1
            it.setTextColor(centerColor)
            // Initial text only, until update overwrites it.
            it.text = "501"

            addView(it)
        }

        val dividerLine = View(context).also {
            // The height is 1dp plus one extra pixel, so the line stays visible even when 1dp
            // rounds to 0px.
            it.layoutParams = LayoutParams(0, 1.dpToPxS() + 1)
            it.id = View.generateViewId()
            it.setBackgroundColor(centerColor)
            addView(it)
        }

        with(downLabel) {
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            id = generateViewId()
            maxLines = 1
            setMainFont(32f)
            setTextColor(centerColor)
            text = "222"

            addView(this)
        }

        ConstraintSet().apply {
            clone(this@RealtimeDeductView)
            // The helper's return value is used as the id whose top is tied to the parent's top.
            connect(ViewHelpers.connectTextView(currentScoreLabel, this, LEFT, PARENT_ID, LEFT), TOP, PARENT_ID, TOP)

            connect(dividerLine.id, LEFT, currentScoreLabel.id, LEFT)
            connect(dividerLine.id, RIGHT, currentScoreLabel.id, RIGHT)
            connect(dividerLine.id, TOP, currentScoreLabel.id, TOP)
            connect(dividerLine.id, BOTTOM, currentScoreLabel.id, BOTTOM)
            // The line is bounded by the score label's top and bottom, and the 0.45 bias places it
            // just above the middle, crossing the number.
            setVerticalBias(dividerLine.id,  .45f)

            connect(downLabel.id, LEFT, PARENT_ID, LEFT)
            // The negative margin pulls the lower label 5dp up into the score label's box so the
            // two sit tightly.
            connect(downLabel.id, TOP, currentScoreLabel.id, BOTTOM, -5.dpToPxS())

            applyTo(this@RealtimeDeductView)
        }
    }

    fun update(playerScore: Int, inputScoreInfo: InputScoreInfo, outMode: OutMode?, isRemainingMode: Boolean, isUntouchedInRemainingMode: Boolean) {
        currentScoreLabel.text = playerScore.toString()

        // For example, a score of 40 with 39 entered gives a remaining of 1.
        val remaining = playerScore - inputScoreInfo.scoreGet

        if (!isRemainingMode) {
            // The preview is hidden when nothing has been entered or the user has marked the turn
            // as bust.
            alpha = if (
                (inputScoreInfo.scoreGet == 0)
                || (inputScoreInfo.isMarkedAsBustByUser == true)
            ) 0f else 1f

            // Font, background, gravity and padding are reset here because remaining mode may have
            // restyled the same label earlier.
            downLabel.setMainFont(32f)
            downLabel.background = null
            downLabel.gravity = Gravity.LEFT
            downLabel.setPadding(0, 0, 0, 0)

            // A negative remainder, or exactly 1 left in D or M out mode, shows "BUST". For
            // example, 40 with 50 entered gives -10, and 40 with 39 entered in mode D gives 1.
            downLabel.text = if (remaining >= 0 && !(remaining == 1 && (outMode == OutMode.D || outMode == OutMode.M))) {
                "$remaining"

            } else "BUST"

        }
        else {
            // Unlike normal mode, an entry of zero stays visible unless isUntouchedInRemainingMode
            // is also true.
            alpha = if ((inputScoreInfo.scoreGet == 0 && isUntouchedInRemainingMode) || (inputScoreInfo.isMarkedAsBustByUser == true)) 0f else 1f

            downLabel.setMainFont(26f)
            // Only a stroke is set, so the label gets a 1dp half-white outline with no fill.
            val backgroundCircle = GradientDrawable().apply {
                setStroke(1.dpToPxS(), Color.WHITE.withAlpha(.5f))
            }

            downLabel.background = backgroundCircle
            downLabel.gravity = Gravity.CENTER
            downLabel.setPadding(
                6.dpToPxS(),
                1.dpToPxS(),
                6.dpToPxS(),
                0
            )

            // A negative entered score shows "×" with wider side padding instead of a number.
            if (inputScoreInfo.scoreGet < 0) {
                downLabel.setPadding(
                    8.dpToPxS(),
                    1.dpToPxS(),
                    8.dpToPxS(),
                    0
                )

                downLabel.text = "×"

            } else {
                // Entries above 180 are shown as entered, skipping the bust check. At or below
                // 180, only a remainder of exactly 1 in D or M mode turns into "BUST". A negative
                // remainder still shows the entered score.
                downLabel.text = if (inputScoreInfo.scoreGet > 180) {
                    inputScoreInfo.scoreGet.toString()

                } else {
                    if (remaining == 1 && (outMode == OutMode.D || outMode == OutMode.M)) {
                        "BUST"
                    } else {
                        inputScoreInfo.scoreGet.toString()
                    }
                }
            }
        }
    }

    /**
     * Clears all four anchors before reconnecting, so no constraint from the previous mode
     * survives. Both modes pin the label to the parent's left. They differ only in the upward
     * overlap: 5dp in normal mode and 2dp in remaining mode.
     */
    fun updateDownLabelConstraints(isRemainingMode: Boolean) {
        ConstraintSet().apply {
            clone(this@RealtimeDeductView)
            clear(downLabel.id, TOP)
            clear(downLabel.id, BOTTOM)
            clear(downLabel.id, LEFT)
            clear(downLabel.id, RIGHT)

            if (!isRemainingMode) {
                connect(downLabel.id, LEFT, PARENT_ID, LEFT)
                connect(downLabel.id, TOP, currentScoreLabel.id, BOTTOM, -5.dpToPxS())

            } else {
                connect(downLabel.id, LEFT, PARENT_ID, LEFT)
                connect(downLabel.id, TOP, currentScoreLabel.id, BOTTOM, -2.dpToPxS())
            }

            applyTo(this@RealtimeDeductView)
        }
    }

}
