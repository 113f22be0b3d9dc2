/*
 * For X01 games, shows the score this player had before the current round, struck through by a
 * line, next to a small outlined box holding the points scored in that round. The constructor
 * creates these views and hides them all in simplified mode. For two or fewer players it places
 * them beside the name; otherwise it stacks them at the top-left. onLayout hides them on narrow
 * boards when there are more than two players. update fills in both numbers and dims the views
 * while this board is not the active player.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import android.graphics.drawable.GradientDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont

class PlayerBoardX01(context: Context, boardH: Int, gameContext: GameContext, flag: Int, simplified: Boolean) : PlayerBoardCanCheckout(context, boardH, gameContext, flag, true, simplified){
    private val lastScoreView = TextView(context)
    private val crossLine = View(context)
    private val scoreGetThisRoundBox = ConstraintLayout(context)
    private val scoreGetThisRoundView = TextView(context)

    init {
        // setup the last score view
        ViewHelpers.setupTextView(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT, lastScoreView)
        lastScoreView.let {
            it.apply {
                if (ZLDevice.isPadSize) {
                    setMainFont(30f)
                } else {
                    setMainFont(26f)
                }

                setPadding(0, dpToPxS(1), 0, 0)
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                // This only seeds the text from the parent's score view; update overwrites it with
                // the pre-round score.
                text = scoreView.text

                // GONE views take no space, and onLayout returns early in simplified mode, so
                // these views stay gone for the whole life of a simplified board.
                visibility = if (simplified) View.GONE else View.VISIBLE
            }

            upperLayout.addView(it)
        }

        crossLine.let {
            // A width of 0 means "match constraints", so the line stretches to the left and right
            // edges of lastScoreView that are set below.
            it.layoutParams = ConstraintLayout.LayoutParams(0, dpToPxS(1))
            it.id = View.generateViewId()
            it.setBackgroundColor(Color.WHITE)

            it.visibility = if (simplified) View.GONE else View.VISIBLE

            upperLayout.addView(it)
        }

        scoreGetThisRoundBox.let {
            // The box is 34x26 dp on pad-sized devices and 32x24 dp otherwise. Its
            // GradientDrawable has only a 1 dp white stroke, so the box shows as an outline.
            it.layoutParams = ConstraintLayout.LayoutParams(
                    if (ZLDevice.isPadSize) dpToPxS(34) else dpToPxS(
                        32
                    ), if (ZLDevice.isPadSize) dpToPxS(26) else dpToPxS(24)
                )
            it.id = View.generateViewId()
            val drawable = GradientDrawable()
            drawable.setStroke(dpToPxS(1), Color.WHITE)

            it.background = drawable

            it.visibility = if (simplified) View.GONE else View.VISIBLE

            upperLayout.addView(it)
        }

        scoreGetThisRoundView.let {
            it.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintSet.WRAP_CONTENT,
                ConstraintSet.WRAP_CONTENT,
            )
            if (ZLDevice.isPadSize) {
                it.setMainFont(24f, bold = true)
            } else {
                it.setMainFont(22f, bold = true)
            }
            it.id = View.generateViewId()
            it.gravity = Gravity.CENTER

            it.setTextColor(Color.WHITE)

            it.text = "0"

            // The helper returns a ConstraintSet for the box with the number view already added.
            // The constraints pin the number to all four edges of the box, which centres it, with
            // a 1 px top margin.
            ViewHelpers.addViewAndCloneConstraints(
                scoreGetThisRoundBox,
                scoreGetThisRoundView,
                scoreGetThisRoundBox
            ).let { set ->
                set.connect(it.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 1)
                // connects the bottom and returns the view's id
                set.connect(
                    ViewHelpers.connectTextView(it, set, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM),
                    ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                set.connect(it.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                set.applyTo(scoreGetThisRoundBox)
            }


        }

        ConstraintSet().let {
            it.clone(upperLayout)

            // cross line
            it.connect(
                crossLine.id,
                ConstraintSet.TOP,
                lastScoreView.id,
                ConstraintSet.TOP
            )
            it.connect(
                crossLine.id,
                ConstraintSet.BOTTOM,
                lastScoreView.id,
                ConstraintSet.BOTTOM,
                dpToPxS(1)
            )
            it.connect(
                crossLine.id,
                ConstraintSet.LEFT,
                lastScoreView.id,
                ConstraintSet.LEFT
            )
            it.connect(crossLine.id, ConstraintSet.RIGHT, lastScoreView.id, ConstraintSet.RIGHT)

            // The side-by-side layout is used only for two or fewer players in a full board. Every
            // other case, including simplified boards whose views are already gone, takes the
            // compact stacked layout.
            if (playerAmount <= 2 && !simplified) {
                it.connect(
                    lastScoreView.id,
                    ConstraintSet.TOP,
                    upperLayout.id,
                    ConstraintSet.TOP
                )
                // Top and bottom links to the parent centre the number vertically, and the 27 dp
                // bottom margin pushes it upward.
                it.connect(
                    lastScoreView.id,
                    ConstraintSet.BOTTOM,
                    upperLayout.id,
                    ConstraintSet.BOTTOM,
                    dpToPxS(27)
                )

                // Player 1 aligns with the left edge of the name and puts the box 6 dp to the
                // right. Every other flag mirrors this: right-aligned to the name, with the box 6
                // dp to the left, so the two boards face each other.
                if (flag == 1) {
                    it.connect(
                        lastScoreView.id,
                        ConstraintSet.LEFT,
                        nameView.id,
                        ConstraintSet.LEFT
                    )
                    it.connect(
                        scoreGetThisRoundBox.id,
                        ConstraintSet.LEFT,
                        lastScoreView.id,
                        ConstraintSet.RIGHT,
                        dpToPxS(6)
                    )
                } else {
                    it.connect(
                        lastScoreView.id,
                        ConstraintSet.RIGHT,
                        nameView.id,
                        ConstraintSet.RIGHT
                    )
                    it.connect(
                        scoreGetThisRoundBox.id,
                        ConstraintSet.RIGHT,
                        lastScoreView.id,
                        ConstraintSet.LEFT,
                        dpToPxS(6)
                    )
                }

                // Tying the box's top and bottom to the number's top and bottom centres it
                // vertically on the digits.
                it.connect(
                    scoreGetThisRoundBox.id,
                    ConstraintSet.TOP,
                    lastScoreView.id,
                    ConstraintSet.TOP
                )
                it.connect(
                    scoreGetThisRoundBox.id,
                    ConstraintSet.BOTTOM,
                    lastScoreView.id,
                    ConstraintSet.BOTTOM
                )
            } else {
                // Compact layout: the number sits 4 dp from the top and 8 dp from the left. The
                // box goes 1 dp below it, sharing its left edge.
                it.connect(
                    lastScoreView.id,
                    ConstraintSet.TOP,
                    upperLayout.id,
                    ConstraintSet.TOP,
                    dpToPxS(4)
                )
                it.connect(
                    lastScoreView.id,
                    ConstraintSet.LEFT,
                    upperLayout.id,
                    ConstraintSet.LEFT,
                    dpToPxS(8)
                )

                it.connect(
                    scoreGetThisRoundBox.id,
                    ConstraintSet.LEFT,
                    lastScoreView.id,
                    ConstraintSet.LEFT
                )
                it.connect(
                    scoreGetThisRoundBox.id,
                    ConstraintSet.TOP,
                    lastScoreView.id,
                    ConstraintSet.BOTTOM,
                    dpToPxS(1)
                )
            }

            it.applyTo(upperLayout)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (simplified) {
            return
        }

        // INVISIBLE keeps the views' space, unlike GONE. Example: a 170 dp wide board with three
        // players hides them, while a board of any width with two players shows them.
        if (this.width < dpToPxS(185) && playerAmount > 2) {
            lastScoreView.visibility = View.INVISIBLE
            crossLine.visibility = View.INVISIBLE
            scoreGetThisRoundBox.visibility = View.INVISIBLE
        } else {
            lastScoreView.visibility = View.VISIBLE
            crossLine.visibility = View.VISIBLE
            scoreGetThisRoundBox.visibility = View.VISIBLE
        }
    }

    override fun update(gameContext: GameContext, signal: LogicSignal, needBlinkCurrent: Boolean) {
        super.update(gameContext, signal, needBlinkCurrent)
        // The !! throws if the leg stats have no ScoreGetOfLatestActiveRound entry. The stored
        // double is truncated to an int.
        val scoreGetThisRound = (gameContext.legStatsArray[flag - 1][StatsKey.ScoreGetOfLatestActiveRound]!!).toInt()
        // Adding this round's points back to the current score gives the score before the round.
        // For example, a current score of 301 with 60 scored shows 361 struck through, with 60 in
        // the box.
        val lastScore = gameContext.scores[flag - 1] + scoreGetThisRound

        lastScoreView.text = lastScore.toString()
        scoreGetThisRoundView.text = scoreGetThisRound.toString()

        // Both texts are set before this block, so the early returns below skip only the alpha
        // changes, never the numbers.
        if (!simplified) {
            // The alpha of lastScoreView stands for all three views. Once it matches the target,
            // the other views are assumed to match too and nothing more is set.
            if (flag == gameContext.playerFlag) {
                if (lastScoreView.alpha == 1f) {
                    return
                }

                lastScoreView.alpha = 1f
                crossLine.alpha = 1f
                scoreGetThisRoundBox.alpha = 1f
            } else {
                // lowAlpha comes from the parent board and dims these views while another player
                // is active.
                if (lastScoreView.alpha == lowAlpha) {
                    return
                }

                lastScoreView.alpha = lowAlpha
                crossLine.alpha = lowAlpha
                scoreGetThisRoundBox.alpha = lowAlpha
            }
        }
    }
}
