/*
 * Extends the checkout-capable player board with two small stats panels, darts thrown and checkout
 * percentage, stacked at the right edge of the inherited upperLayout. The init builds and places
 * them once. update first lets the parent refresh the board, then rewrites both values from this
 * player's entry in the main leg stats, so after each update the panels match the GameContext
 * passed in.
 */
package com.obvodor.dartsmind.gamePage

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

// ============================================PlayerBoard9Darts============================================
// ============================================PlayerBoard9Darts============================================
// ============================================PlayerBoard9Darts============================================

//===============================================================================================================
class PlayerBoard9Darts(context: Context, boardH: Int, gameContext: GameContext, flag: Int, simplified: Boolean)
    : PlayerBoardCanCheckout(context, boardH, gameContext, flag, false, simplified ) {

    /**
     * Both panels live in upperLayout, and only their value text changes after construction.
     */
    private val dartsThrownView: MiniStatsView
    private val checkoutPctView: MiniStatsView

    //===============================================================================================================
    init {
        dartsThrownView = MiniStatsView(context, statsText = StatsKey.DartsThrown.displayText(context))
        checkoutPctView = MiniStatsView(context , statsText = StatsKey.CheckoutPct.displayText(context) )

        // Both panels share one size: 120 by 50 dp on pad-sized devices, 92 by 39 dp otherwise.
        val dartsThrownSize = Pair(
            dpToPxS(if(ZLDevice.isPadSize) 120 else 92),
            dpToPxS(if(ZLDevice.isPadSize) 50 else 39))

        dartsThrownView.layoutParams = LayoutParams(dartsThrownSize.first, dartsThrownSize.second)
        dartsThrownView.id = View.generateViewId()
        // Only the name label is dimmed to 75 percent; the value text keeps its own alpha.
        dartsThrownView.nameView.alpha = 0.75f
        upperLayout.addView(dartsThrownView)


        checkoutPctView.layoutParams = LayoutParams(dartsThrownSize.first, dartsThrownSize.second)
        checkoutPctView.id = View.generateViewId()
        checkoutPctView.nameView.alpha = 0.75f
        upperLayout.addView(checkoutPctView)


        // stack both stats views at the right edge as a packed vertical chain
        ConstraintSet().apply {
            // Cloning after both addView calls lets the set see the two new ids.
            clone(upperLayout)


            connect(dartsThrownView.id, LayoutParams.TOP, ConstraintSet.PARENT_ID, LayoutParams.TOP )
            connect(dartsThrownView.id, LayoutParams.RIGHT, ConstraintSet.PARENT_ID, LayoutParams.RIGHT, dpToPxS(14) )
            // Darts thrown sits 2 dp above checkout percentage. With the chain's ends tied to the
            // parent's top and bottom, the packed style keeps the pair together and centres it
            // vertically, 14 dp from the right edge.
            connect(dartsThrownView.id, LayoutParams.BOTTOM, checkoutPctView.id, LayoutParams.TOP, dpToPxS(2) )
            setVerticalChainStyle(dartsThrownView.id, LayoutParams.CHAIN_PACKED)

            connect(checkoutPctView.id, LayoutParams.TOP, dartsThrownView.id, LayoutParams.BOTTOM)
            connect(checkoutPctView.id, LayoutParams.RIGHT, ConstraintSet.PARENT_ID, LayoutParams.RIGHT, dpToPxS(14) )
            connect(checkoutPctView.id, LayoutParams.BOTTOM, ConstraintSet.PARENT_ID, LayoutParams.BOTTOM )
            setVerticalChainStyle(checkoutPctView.id, LayoutParams.CHAIN_PACKED)

            applyTo(upperLayout)
        }
    }

    //===============================================================================================================
    override fun update(gameContext: GameContext, signal: LogicSignal, needBlinkCurrent: Boolean) {
        super.update(gameContext, signal, needBlinkCurrent)
        // flag is one-based, so player 2 reads index 1. mainLegStatsArray must be non-null and
        // hold an entry for this player, and that entry is cast to a map from StatsKey to nullable
        // Double.
        dartsThrownView.valueView.text = statsValueStringFromKey(StatsKey.DartsThrown, gameContext.mainLegStatsArray!![flag - 1] as MutableMap<StatsKey, Double?>)
        checkoutPctView.valueView.text = statsValueStringFromKey(StatsKey.CheckoutPct, gameContext.mainLegStatsArray!![flag - 1] as MutableMap<StatsKey, Double?>)
    }

    //===============================================================================================================
}
