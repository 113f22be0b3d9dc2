/*
 * Combines the inherited bust overlay with two stat tiles, darts thrown and checkout percentage,
 * placed as a vertical pair at the right of upperLayout. Construction adds, ids and constrains the
 * tiles in a single ConstraintSet pass. On every update the parent classes first clear the overlay
 * and refresh the board. Both tile values are then taken from mainLegStatsArray at index flag - 1,
 * which must therefore be non-null and hold an entry for this player.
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
class PlayerBoardCheckout41to60(
    context: Context,
    boardH: Int,
    gameContext: GameContext,
    flag: Int,
    simplified: Boolean,
) : PlayerBoardCanCheckout(context, boardH, gameContext, flag, special2PLayout = false, simplified = simplified) {

    private val dartsThrownView = MiniStatsView(context, StatsKey.DartsThrown.displayText(context))
    private val checkoutPctView = MiniStatsView(context, StatsKey.CheckoutPct.displayText(context))


    init {

        // Tile size follows device class: 120 x 54 dp on tablet-sized screens, 92 x 39 dp
        // otherwise.
        val separatorViewH = if (ZLDevice.isPadSize) dpToPxS(54) else dpToPxS(39)
        val separatorViewW = if (ZLDevice.isPadSize) dpToPxS(120) else dpToPxS(92)


        dartsThrownView.layoutParams = ConstraintLayout.LayoutParams(separatorViewW, separatorViewH)
        // A generated id is what ConstraintSet uses to look the tile up; without it the
        // connections below have no target.
        dartsThrownView.id = View.generateViewId()
        dartsThrownView.nameView.alpha = 0.75F
        upperLayout.addView(dartsThrownView)

        checkoutPctView.layoutParams = ConstraintLayout.LayoutParams(separatorViewW, separatorViewH)
        checkoutPctView.id = View.generateViewId()
        checkoutPctView.nameView.alpha = 0.75F
        upperLayout.addView(checkoutPctView)

        // Stats views constraints: packed vertical chain on the right side
        val set = ConstraintSet()
        // Cloning captures every child now in upperLayout, including the two new tiles, so applyTo
        // leaves the inherited constraints intact.
        set.clone(upperLayout)

        set.connect(dartsThrownView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(dartsThrownView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
            dpToPxS(14)
        )
        // Linking darts thrown down to checkout percentage, and back up again, forms a chain. The
        // packed style keeps the two tiles touching except for the 2 dp margin.
        set.connect(dartsThrownView.id, ConstraintSet.BOTTOM, checkoutPctView.id, ConstraintSet.TOP, dpToPxS(2))
        set.setVerticalChainStyle(dartsThrownView.id, ConstraintSet.CHAIN_PACKED)

        set.connect(checkoutPctView.id, ConstraintSet.TOP, dartsThrownView.id, ConstraintSet.BOTTOM,)
        set.connect(checkoutPctView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(14))
        set.connect(checkoutPctView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.setVerticalChainStyle(checkoutPctView.id, ConstraintSet.CHAIN_PACKED)

        set.applyTo(upperLayout)
    }

    /**
     * The casts assume StatsKey keys and Double? values; only the map type itself is checked when
     * they run.
     */
    @Suppress("UNCHECKED_CAST")
    override fun update(gameContext: GameContext, signal: LogicSignal, needBlinkCurrent: Boolean) {
        super.update(gameContext, signal, needBlinkCurrent)

        dartsThrownView.valueView.text = statsValueStringFromKey(
            StatsKey.DartsThrown,
            gameContext.mainLegStatsArray!![flag - 1] as MutableMap<StatsKey, Double?>
        )

        checkoutPctView.valueView.text = statsValueStringFromKey(
            StatsKey.CheckoutPct,
            gameContext.mainLegStatsArray!![flag - 1] as MutableMap<StatsKey, Double?>
        )
    }

}
