/*
 * Extends the base player board with two small stat tiles, double hit rate and high score reached,
 * stacked at the right edge of upperLayout. The constructor adds both tiles and positions them in
 * one ConstraintSet pass. Each update lets the base board refresh first, then rewrites both values
 * from this player's map in legStatsArray. That map is read at index flag - 1, so flag is treated
 * as one-based.
 */
package com.obvodor.dartsmind.gamePage

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.statsValueStringFromKey
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.views.MiniStatsView
import com.obvodor.dartsmind.zlSupport.ZLDevice

@SuppressLint("ViewConstructor")
class PlayerBoardBobs27(
    context: Context,
    boardH: Int,
    gameContext: GameContext,
    flag: Int,
    simplified: Boolean,
) : PlayerBoard(context, boardH, gameContext, flag, special2PLayout = false, simplified = simplified) {

    private val doubleHitRateView = MiniStatsView(context, StatsKey.DoubleHitRate.displayText(context))
    private val highScoreReachedView = MiniStatsView(context, StatsKey.HighScoreReached.displayText(context))


    init {

        // Tablet-sized devices get larger tiles, 120 x 54 dp against 92 x 42 dp on phones,
        // converted to pixels by dpToPxS.
        val separatorViewH = dpToPxS(if (ZLDevice.isPadSize) 54 else 42)
        val separatorViewW = dpToPxS(if (ZLDevice.isPadSize) 120 else 92)


        doubleHitRateView.layoutParams = ConstraintLayout.LayoutParams(separatorViewW, separatorViewH)
        // ConstraintSet keys every constraint by view id, so each tile needs a generated id before
        // the set is built.
        doubleHitRateView.id = View.generateViewId()
        doubleHitRateView.nameView.alpha = 0.75F
        upperLayout.addView(doubleHitRateView)

        highScoreReachedView.layoutParams = ConstraintLayout.LayoutParams(separatorViewW, separatorViewH)
        highScoreReachedView.id = View.generateViewId()
        highScoreReachedView.nameView.alpha = 0.75F
        upperLayout.addView(highScoreReachedView)

        // Stats views constraints: packed vertical chain on the right side
        val set = ConstraintSet()
        // Cloning after both addView calls captures the base board's existing constraints along
        // with the new tiles, so applyTo keeps the earlier layout instead of resetting it.
        set.clone(upperLayout)

        set.connect(doubleHitRateView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(doubleHitRateView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
            dpToPxS(14)
        )
        // The two tiles link to each other top-to-bottom and bottom-to-top, which forms a chain.
        // The packed style keeps them 2 dp apart and centres the pair vertically between parent
        // top and bottom.
        set.connect(doubleHitRateView.id, ConstraintSet.BOTTOM, highScoreReachedView.id, ConstraintSet.TOP, dpToPxS(2))
        set.setVerticalChainStyle(doubleHitRateView.id, ConstraintSet.CHAIN_PACKED)

        set.connect(highScoreReachedView.id, ConstraintSet.TOP, doubleHitRateView.id, ConstraintSet.BOTTOM,)
        set.connect(highScoreReachedView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(14))
        set.connect(highScoreReachedView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.setVerticalChainStyle(highScoreReachedView.id, ConstraintSet.CHAIN_PACKED)

        set.applyTo(upperLayout)
    }

    /**
     * These casts check only that the value is a map at runtime; the StatsKey and Double? element
     * types are not verified.
     */
    @Suppress("UNCHECKED_CAST")
    override fun update(gameContext: GameContext, signal: LogicSignal, needBlinkCurrent: Boolean) {
        super.update(gameContext, signal, needBlinkCurrent)

        doubleHitRateView.valueView.text = statsValueStringFromKey(
            StatsKey.DoubleHitRate,
            gameContext.legStatsArray[flag - 1] as MutableMap<StatsKey, Double?>
        )

        highScoreReachedView.valueView.text = statsValueStringFromKey(
            StatsKey.HighScoreReached,
            gameContext.legStatsArray[flag - 1] as MutableMap<StatsKey, Double?>
        )
    }

}
