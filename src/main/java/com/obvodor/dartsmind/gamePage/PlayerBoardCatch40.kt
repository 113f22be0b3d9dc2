/*
 * Pairs the bust overlay inherited from PlayerBoardCanCheckout with two stat tiles, main score and
 * checkout percentage, stacked at the right edge of upperLayout. The tiles are created and
 * constrained once in the constructor. Each update first runs the inherited overlay cleanup and
 * base refresh, then reads both values from this player's map in mainLegStatsArray at index flag -
 * 1.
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
class PlayerBoardCatch40(
    context: Context,
    boardH: Int,
    gameContext: GameContext,
    flag: Int,
    simplified: Boolean,
) : PlayerBoardCanCheckout(context, boardH, gameContext, flag, special2PLayout = false, simplified = simplified) {

    private val mainScoreView = MiniStatsView(context, StatsKey.MainScore.displayText(context))
    private val checkoutPctView = MiniStatsView(context, StatsKey.CheckoutPct.displayText(context))


    init {

        // Phone tiles here are 39 dp high, a little shorter than the 42 dp in PlayerBoardBobs27;
        // tablet tiles stay 120 x 54 dp.
        val separatorViewH = if (ZLDevice.isPadSize) dpToPxS(54) else dpToPxS(39)
        val separatorViewW = if (ZLDevice.isPadSize) dpToPxS(120) else dpToPxS(92)


        mainScoreView.layoutParams = ConstraintLayout.LayoutParams(separatorViewW, separatorViewH)
        mainScoreView.id = View.generateViewId()
        mainScoreView.nameView.alpha = 0.75F
        // Both tiles must be in upperLayout before the clone below, or the cloned set would hold
        // no entries for them.
        upperLayout.addView(mainScoreView)

        checkoutPctView.layoutParams = ConstraintLayout.LayoutParams(separatorViewW, separatorViewH)
        checkoutPctView.id = View.generateViewId()
        checkoutPctView.nameView.alpha = 0.75F
        upperLayout.addView(checkoutPctView)

        // Stats views constraints: packed vertical chain on the right side
        val set = ConstraintSet()
        set.clone(upperLayout)

        set.connect(mainScoreView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(mainScoreView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
            dpToPxS(14)
        )
        // The mutual top and bottom links make a packed vertical chain. The tiles stay 2 dp apart,
        // and the pair is centred between the parent's top and bottom, 14 dp in from the right.
        set.connect(mainScoreView.id, ConstraintSet.BOTTOM, checkoutPctView.id, ConstraintSet.TOP, dpToPxS(2))
        set.setVerticalChainStyle(mainScoreView.id, ConstraintSet.CHAIN_PACKED)

        set.connect(checkoutPctView.id, ConstraintSet.TOP, mainScoreView.id, ConstraintSet.BOTTOM,)
        set.connect(checkoutPctView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(14))
        set.connect(checkoutPctView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.setVerticalChainStyle(checkoutPctView.id, ConstraintSet.CHAIN_PACKED)

        set.applyTo(upperLayout)
    }


    @Suppress("UNCHECKED_CAST")
    override fun update(gameContext: GameContext, signal: LogicSignal, needBlinkCurrent: Boolean) {
        // The super call hides any bust overlay and refreshes the base board before the tile texts
        // are written.
        super.update(gameContext, signal, needBlinkCurrent)

        mainScoreView.valueView.text = statsValueStringFromKey(
            StatsKey.MainScore,
            gameContext.mainLegStatsArray!![flag - 1] as MutableMap<StatsKey, Double?>
        )

        checkoutPctView.valueView.text = statsValueStringFromKey(
            StatsKey.CheckoutPct,
            gameContext.mainLegStatsArray!![flag - 1] as MutableMap<StatsKey, Double?>
        )
    }

}
