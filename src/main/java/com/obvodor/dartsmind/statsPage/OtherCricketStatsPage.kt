/*
 * Builds a scrollable page that holds four cricket-variant stats views for one player, each sized
 * with the same navigation ratio. In landscape the views form a two-column grid, with even
 * positions on the left and odd ones on the right. In portrait they stack in one column.
 * Constraints are built once in init, so the orientation read then fixes the layout for the life
 * of the page.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLScrollView

class OtherCricketStatsPage(context: Context, private val playerId: String) : ConstraintLayout(context) {
    /**
     * Shared scale for every dp conversion here, and it is passed to each child view, so margins
     * and contents scale together.
     */
    private val maxRatio = navRatio

    private val sideMargin = dpToPxS(12, maxRatio)

    val noScoreCricketStatsView = NoScoreCricketStatsView(context, playerId, GameName.NoScoreCricket, maxRatio)
    val tacticStatsView = TacticStatsView(context, playerId, GameName.Tactic, maxRatio)
    val randomCricketStatsView = RandomCricketStatsView(context, playerId, GameName.RandomCricket, maxRatio)
    val cutThroatStatsView = CutThroatStatsView(context, playerId, GameName.CutThroat, maxRatio)

    /**
     * With isFillViewport, the inner layout is stretched to at least the visible height even when
     * the stats are shorter.
     */
    private val scrollView = ZLScrollView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        id = View.generateViewId()
        clipChildren = true
        clipToOutline = true
        isFillViewport = true
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        val constraintLayout = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
        }

        scrollView.addView(constraintLayout)
        addView(scrollView)

        // Ids are generated before any constraint is built, since each connect call refers to
        // views by id.
        noScoreCricketStatsView.id = View.generateViewId()
        constraintLayout.addView(noScoreCricketStatsView)
        tacticStatsView.id = View.generateViewId()
        constraintLayout.addView(tacticStatsView)
        randomCricketStatsView.id = View.generateViewId()
        constraintLayout.addView(randomCricketStatsView)
        cutThroatStatsView.id = View.generateViewId()
        constraintLayout.addView(cutThroatStatsView)

        // The order here sets positions. Index parity picks the landscape column, and each view
        // hangs below the one two places earlier in landscape, or just before it in portrait.
        val viewArray = listOf(noScoreCricketStatsView, tacticStatsView, randomCricketStatsView, cutThroatStatsView)

        if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val constraints = ViewHelpers.cloneConstraints(constraintLayout)

            var evenCount = 0
            var oddCount = 0

            for (i in viewArray.indices) {
                val isLeft = i % 2 == 0
                if (isLeft) {
                    // The cast requires each view to implement StatsViewProtocol. The running sums
                    // compare the column heights once the last view is reached.
                    evenCount += (viewArray[i] as StatsViewProtocol).viewHeight
                } else {
                    oddCount += (viewArray[i] as StatsViewProtocol).viewHeight
                }

                // The first view reads viewArray[1], so the landscape grid needs at least two
                // views, and a 30dp gap separates the columns.
                if (i == 0) {
                    constraints.apply {
                        connect(viewArray[0].id, LEFT, constraintLayout.id, LEFT, sideMargin)
                        connect(viewArray[0].id, RIGHT, viewArray[1].id, LEFT, dpToPxS(30, maxRatio))
                        connect(viewArray[0].id, TOP, constraintLayout.id, TOP, dpToPxS(10, maxRatio))
                    }
                } else if (i == 1) {
                    constraints.apply {
                        connect(viewArray[1].id, LEFT, viewArray[0].id, RIGHT)
                        connect(viewArray[1].id, RIGHT, constraintLayout.id, RIGHT, sideMargin)
                        // Top-aligned with the first view so both columns start at the same
                        // height.
                        connect(viewArray[1].id, TOP, viewArray[0].id, TOP)
                    }
                } else {
                    constraints.apply {
                        // Shares the horizontal edges of the view above it in the same column,
                        // 24dp below it.
                        connect(viewArray[i].id, LEFT, viewArray[i - 2].id, LEFT)
                        connect(viewArray[i].id, RIGHT, viewArray[i - 2].id, RIGHT)
                        connect(viewArray[i].id, TOP, viewArray[i - 2].id, BOTTOM, dpToPxS(24, maxRatio))
                    }
                }

                // Only the taller column's last view is tied to the parent's bottom, so that
                // column sets the scroll content height. With four views, i = 3 is odd: the left
                // total is h0 + h2 and the right total is h1 + h3. If the left total is at least
                // the right, view 2 gets the bottom constraint, otherwise view 3 does, so ties go
                // to the left column.
                if (i == viewArray.size - 1) {
                    if (isLeft) {
                        if (evenCount >= oddCount) {
                            constraints.connect(viewArray[i].id, BOTTOM, constraintLayout.id, BOTTOM, dpToPxS(25, maxRatio))
                        } else {
                            constraints.connect(viewArray[i - 1].id, BOTTOM, constraintLayout.id, BOTTOM, dpToPxS(25, maxRatio))
                        }
                    } else {
                        if (evenCount >= oddCount) {
                            constraints.connect(viewArray[i - 1].id, BOTTOM, constraintLayout.id, BOTTOM, dpToPxS(25, maxRatio))
                        } else {
                            constraints.connect(viewArray[i].id, BOTTOM, constraintLayout.id, BOTTOM, dpToPxS(25, maxRatio))
                        }
                    }
                }
            }

            constraints.applyTo(constraintLayout)
        } else {
            val constraints = ViewHelpers.cloneConstraints(constraintLayout)

            viewArray.forEachIndexed { i, view ->
                constraints.apply {
                    // Both sides are pinned to the parent with equal margins, so each view spans
                    // the width.
                    connect(view.id, LEFT, constraintLayout.id, LEFT, sideMargin)
                    connect(view.id, RIGHT, constraintLayout.id, RIGHT, sideMargin)

                    if (i == 0) {
                        constraints.connect(view.id, TOP, constraintLayout.id, TOP, dpToPxS(10, maxRatio))
                    } else {
                        connect(view.id, TOP, viewArray[i - 1].id, BOTTOM, dpToPxS(24, maxRatio))
                    }

                    if (i == viewArray.size - 1) {
                        // The bottom link closes the vertical chain, letting the stack define the
                        // inner layout's height for scrolling.
                        constraints.connect(view.id, BOTTOM, constraintLayout.id, BOTTOM, dpToPxS(30, maxRatio))
                    }
                }
            }

            constraints.applyTo(constraintLayout)
        }
    }
}
