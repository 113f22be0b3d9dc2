/*
 * Extends the checkout-capable score board with a panel in the top-left corner: a large grey
 * number crossed by a horizontal line, and beneath it a bordered box holding the points scored in
 * the current round. The init block builds the three views and anchors the line and the box to the
 * number, so moving lastScoreView carries the others with it. Each update first lets the
 * superclass refresh, then rewrites both texts from the current player's score and leg stats.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class ScoreBoardX01(context: Context, gameContext: GameContext): ScoreBoardCanCheckout(context, gameContext) {
    private val scoreGetThisRoundView = TextView(context)
    private val lastScoreView = TextView(context)
    init {
        // last score view
        ViewHelpers.setupTextView(-2, -2, lastScoreView)
        lastScoreView.apply {
            setMainFont(50f)
            setGravity(Gravity.CENTER)
            setTextColor(ZLColor.graySoft)
            // Shows the superclass's scoreView text until the first update replaces it.
            text = scoreView.text
            addView(this)
        }
        // horizontal line
        val horizontalLine = View(context).apply {
            // Width 0 lets the left and right anchors set below stretch the line to the number's
            // width.
            layoutParams = ConstraintLayout.LayoutParams(0, dpToPxS(2))
            id = View.generateViewId()
            setBackgroundColor(ZLColor.graySoft)
            addView(this)
        }
        // score get this round view
        val scoreGetThisRoundBox = ConstraintLayout(context).apply {
            val box = this
            // Fixed 54 by 42 dp box with a 1 dp border; its single child is centred inside it.
            val layoutParamsCustom = ConstraintLayout.LayoutParams(dpToPxS(54), dpToPxS(42))
            layoutParams = layoutParamsCustom
            id = View.generateViewId()
            background = GradientDrawable().apply {
                setStroke(dpToPxS(1), ZLColor.grayDeep)
            }
            this@ScoreBoardX01.addView(this)
            scoreGetThisRoundView.run {
                layoutParams = ConstraintLayout.LayoutParams(-2, -2)
                id = View.generateViewId()
                setMainFont(40f, bold = true)
                setGravity(Gravity.CENTER)
                setTextColor(ZLColor.blackSoft)
                text = "0"
                ViewHelpers.addViewAndCloneConstraints(box, this, box).apply {
                    connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 2)
                    connect(
                        ViewHelpers.connectTextView(scoreGetThisRoundView, this, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM),
                        ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                    )
                    connect(id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    applyTo(box)
                }
            }
        }
        ConstraintSet().apply {
            clone(this@ScoreBoardX01)
            connect(lastScoreView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(9))
            connect(lastScoreView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(8))
            connect(horizontalLine.id, ConstraintSet.LEFT, lastScoreView.id, ConstraintSet.LEFT)
            connect(horizontalLine.id, ConstraintSet.RIGHT, lastScoreView.id, ConstraintSet.RIGHT)
            // Top and bottom are both tied to the number's edges with a 4 dp bottom margin, so the
            // 2 dp line crosses the number slightly above its midpoint.
            connect(horizontalLine.id, ConstraintSet.TOP, lastScoreView.id, ConstraintSet.TOP)
            connect(horizontalLine.id, ConstraintSet.BOTTOM, lastScoreView.id, ConstraintSet.BOTTOM, dpToPxS(4))
            connect(scoreGetThisRoundBox.id, ConstraintSet.LEFT, lastScoreView.id, ConstraintSet.LEFT)
            // The box starts under the number, flush with its left edge, with a top margin of -4
            // dp.
            connect(scoreGetThisRoundBox.id, ConstraintSet.TOP, lastScoreView.id, ConstraintSet.BOTTOM, -dpToPxS(4))
            applyTo(this@ScoreBoardX01)
        }
    }
    override fun update(gameContext: GameContext, signal: LogicSignal) {
        super.update(gameContext, signal)
        gameContext.run {
            // The !! throws if the leg stats lack the round score; playerFlag is 1-based, hence
            // the minus one.
            val scoreGetThisTurn: Int = legStatsArray[playerFlag - 1][StatsKey.ScoreGetOfLatestActiveRound]!!.toInt()
            // Adds the round's points back onto scores, e.g. a score of 241 with 60 scored this
            // round shows 301 here and 60 in the box.
            lastScoreView.text = (scores[playerFlag - 1] + scoreGetThisTurn).toString()
            scoreGetThisRoundView.text = scoreGetThisTurn.toString()
        }
    }
}
