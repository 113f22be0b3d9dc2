/*
 * Variant of the shared player board with no score display. It overrides layoutBoard to hide the
 * score view and stretch the name view across the whole upper layout.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext

class PlayerBoardNoScore(
    context: Context,
    boardH: Int,
    gameContext: GameContext,
    flag: Int,
    simplified: Boolean
) :
    PlayerBoard(context, boardH, gameContext, flag, false, simplified) {

    override fun layoutBoard(gameContext: GameContext) {

        // GONE rather than INVISIBLE frees the score view's space. The name view is then tied to
        // all four edges of upperLayout, so it sits centred there with its new padding.
        scoreView.visibility = ConstraintLayout.GONE
        nameView.setPadding(
            dpToPxS(6),
            dpToPxS(4),
            dpToPxS(6),
            dpToPxS(1)
        )


        val set = ConstraintSet()
        set.clone(upperLayout)
        set.connect(
            nameView.id,
            ConstraintSet.TOP,
            upperLayout.id,
            ConstraintSet.TOP
        )
        set.connect(
            nameView.id,
            ConstraintSet.BOTTOM,
            upperLayout.id,
            ConstraintSet.BOTTOM
        )
        set.connect(
            nameView.id,
            ConstraintSet.LEFT,
            upperLayout.id,
            ConstraintSet.LEFT
        )
        set.connect(
            nameView.id,
            ConstraintSet.RIGHT,
            upperLayout.id,
            ConstraintSet.RIGHT
        )
        set.applyTo(upperLayout)
    }
}
