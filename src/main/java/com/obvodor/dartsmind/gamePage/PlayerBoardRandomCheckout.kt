/*
 * Extends the checkout-capable player board with two small stat tiles, darts thrown and checkout
 * percentage, stacked at the right edge of the upper layout. The constructor builds and places
 * both tiles once. Each update call first lets the parent refresh, then rewrites both tile values
 * from this player's leg stats. The parent receives false as its fifth argument, where the X01
 * board passes true.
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

class PlayerBoardRandomCheckout(context: Context, boardH: Int, gameContext: GameContext, flag: Int, simplified: Boolean) : PlayerBoardCanCheckout(context, boardH, gameContext, flag, false, simplified){
    private val dartsThrownView = MiniStatsView(context, StatsKey.DartsThrown.displayText(context))
    private val checkoutPctView = MiniStatsView(context, StatsKey.CheckoutPct.displayText(context))

    init {
        // Both tiles share one size: 120x50 dp on pad-sized devices and 92x39 dp otherwise,
        // converted to pixels.
        val h1 = dpToPxS(if (ZLDevice.isPadSize) 50 else 39)
        val w1 = dpToPxS(if (ZLDevice.isPadSize) 120 else 92)
        dartsThrownView.layoutParams = ConstraintLayout.LayoutParams(w1, h1)
        // The ids must exist before the ConstraintSet below is built, because the set addresses
        // views only by id.
        dartsThrownView.id = View.generateViewId()
        dartsThrownView.nameView.alpha = 0.75f
        upperLayout.addView(dartsThrownView)

        checkoutPctView.layoutParams = ConstraintLayout.LayoutParams(w1, h1)
        checkoutPctView.id = View.generateViewId()
        checkoutPctView.nameView.alpha = 0.75f
        upperLayout.addView(checkoutPctView)

        // Cloning copies the constraints of the children already in upperLayout, so applying the
        // set later keeps the parent's placements and only adds the new links.
        val set = ConstraintSet()
        set.clone(upperLayout)

        set.connect(dartsThrownView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // Linking the first tile's bottom to the second tile's top, and the second tile's top back
        // to the first, forms a vertical chain from parent top to parent bottom. The 2 dp margin
        // separates the two tiles.
        set.connect(
            dartsThrownView.id, ConstraintSet.BOTTOM, checkoutPctView.id, ConstraintSet.TOP,
            dpToPxS(2)
        )
        set.connect(
            dartsThrownView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
            dpToPxS(14)
        )
        // With the packed style the two tiles sit together as a block, centred vertically in the
        // layout, instead of spreading apart.
        set.setVerticalChainStyle(dartsThrownView.id, ConstraintSet.CHAIN_PACKED)

        set.connect(checkoutPctView.id, ConstraintSet.TOP, dartsThrownView.id, ConstraintSet.BOTTOM)
        set.connect(
            checkoutPctView.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT,
            dpToPxS(14)
        )
        set.connect(checkoutPctView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.setVerticalChainStyle(checkoutPctView.id, ConstraintSet.CHAIN_PACKED)
        set.applyTo(upperLayout)
    }

    override fun update(gameContext: GameContext, signal: LogicSignal, needBlinkCurrent: Boolean) {
        super.update(gameContext, signal, needBlinkCurrent)

        // Flag is 1-based, so player 1 reads legStatsArray[0]. Both tiles read the same map and
        // format their values through statsValueStringFromKey.
        dartsThrownView.valueView.text = statsValueStringFromKey(
            StatsKey.DartsThrown,
            gameContext.legStatsArray[flag - 1] as MutableMap<StatsKey, Double?>
        );

        checkoutPctView.valueView.text = statsValueStringFromKey(
            StatsKey.CheckoutPct,
            gameContext.legStatsArray[flag - 1] as MutableMap<StatsKey, Double?>
        );
    }
}
