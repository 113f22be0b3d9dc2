/*
 * Extends the X01 board with a label inside the next-player-or-round button that shows a score
 * taken from the game logic. The init block places the label in the button with a ConstraintSet.
 * On each update the label shows the second field of the SubLegWillComplete flag's info, and is
 * hidden when that flag is not there.
 */
package com.obvodor.dartsmind.virtualBoard

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintSet

import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont

class VirtualBoard9Darts(context: Context, playerAmount: Int, gameName: GameName) :
    VirtualBoardX01(context, playerAmount, gameName) {
    /**
     * Lives inside nextPlayerOrRoundButton, so the parent class must have created that button
     * before this init block runs.
     */
    private val nextNumberLabel = TextView(context)

    init {
        ViewHelpers.setupTextView(-2, -2, nextNumberLabel)
        nextNumberLabel.setMainFont(20.0f)
        nextNumberLabel.setTextColor(ZLColor.blackSoft)
        nextNumberLabel.setGravity(Gravity.CENTER)
        // Starting text, shown until the first update sets or hides the label.
        nextNumberLabel.setText("121")
        nextPlayerOrRoundButton!!.addView(nextNumberLabel)

        val cs = ConstraintSet()
        cs.clone(nextPlayerOrRoundButton!!)
        cs.connect(nextNumberLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        cs.connect(nextNumberLabel.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        // The vertical bias puts the label in the lower part of the button: 0.8 in portrait, 0.85
        // otherwise.
        if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            cs.setVerticalBias(nextNumberLabel.getId(), 0.8f)
        } else {
            cs.setVerticalBias(nextNumberLabel.getId(), 0.85f)
        }
        // The view whose id ViewHelpers.connectTextView returns gets its right edge tied to the
        // parent's right edge, next to the left link set by that helper.
        cs.connect(
            ViewHelpers.connectTextView(
                nextNumberLabel,
                cs,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT
            ), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
        )
        cs.applyTo(nextPlayerOrRoundButton!!)
    }

    override fun update(uiFlagInfoSet: Set<UIFlagInfo>, signal: LogicSignal, extraInfo: Any?) {
        super.update(uiFlagInfoSet, signal, extraInfo)

        val subLegWillCompleteFlag =
            uiFlagInfoSet.find { uiFlagInfo: UIFlagInfo -> uiFlagInfo.flag === UIFlag.SubLegWillComplete }
        val subLegFinishScore = subLegWillCompleteFlag?.info
        if (subLegFinishScore != null) {
            // The info must contain a "|"; for "a|40" the label shows "40".
            val score = subLegFinishScore.split("|").toTypedArray()[1]
            nextNumberLabel.setText(score)
            nextNumberLabel.setVisibility(VISIBLE)
            return
        }

        // Reached when the flag is missing or its info is null.
        nextNumberLabel.setVisibility(GONE)
    }
}
