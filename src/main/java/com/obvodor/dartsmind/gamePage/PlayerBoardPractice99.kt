/*
 * Adds an S/D/T hits panel to the shared player board for the Practice 99 game. update creates the
 * panel the first time the game context reports section mode 4. Its layout depends on
 * playerAmount: with one player it is centred vertically at the right edge, and with more it sits
 * just above the name view. Each update then writes this player's single, double and triple hit
 * counts from legStatsArray and dims the panel when it is not this player's turn.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.views.MiniStatsView
import com.obvodor.dartsmind.zlSupport.ZLDevice

class PlayerBoardPractice99(
    context: Context,
    boardH: Int,
    gameContext: GameContext,
    flag: Int,
    simplified: Boolean
) :
    PlayerBoard(context, boardH, gameContext, flag, true, simplified) {

    /**
     * Stays null until update first sees section mode 4.
     */
    private var sdtHitsView: MiniStatsView? = null

    // ================== PRIVATE FUNCTIONS
    private fun createSDTHitView() {
        // Sizes are larger on pads: label height 39 dp and max width 105 dp on phones, 50 dp and
        // 125 dp on pads.
        val labelH = dpToPxS(if (ZLDevice.isPadSize) 50 else 39)
        var maxWidth = dpToPxS(if (ZLDevice.isPadSize) 125 else 105)

        // The view is only created in S/D/T section mode
        if (GameSettings.Practice99Setting.sectionMode == 4) {
            val nameText = StatsKey.Hits.displayText(context)
            sdtHitsView = MiniStatsView(context, nameText).apply {
                // With one player the panel is 4 dp taller and its max width grows by 5 dp.
                layoutParams = ConstraintLayout.LayoutParams(
                    0,
                    if (playerAmount == 1) labelH + dpToPxS(4) else labelH
                )
                id = ConstraintLayout.generateViewId()
                // Prefixes the board's existing player name with "S/D/T  ", two spaces included.
                nameView.text = "S/D/T  ${nameView.text}"
                if (playerAmount == 1) maxWidth += dpToPxS(5)
            }
            upperLayout.addView(sdtHitsView)
        }

        val set = ConstraintSet()
        set.clone(upperLayout)

        // Width is 42% of the upper layout, capped at maxWidth.
        set.constrainPercentWidth(sdtHitsView!!.id, 0.42f)
        set.constrainMaxWidth(sdtHitsView!!.id, maxWidth)

        if (playerAmount == 1) {
            set.connect(
                sdtHitsView!!.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            set.connect(
                sdtHitsView!!.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            set.connect(
                sdtHitsView!!.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                dpToPxS(14)
            )
        } else {
            sdtHitsView!!.apply {
                // Connect to name view
                set.connect(this.id, ConstraintSet.BOTTOM, this@PlayerBoardPractice99.nameView.id, ConstraintSet.TOP)
                // Player 1 lines up with the name view's left edge; every other player lines up
                // with its right edge.
                if (flag == 1) set.connect(this.id, ConstraintSet.LEFT, this@PlayerBoardPractice99.nameView.id, ConstraintSet.LEFT)
                else set.connect(this.id, ConstraintSet.RIGHT, this@PlayerBoardPractice99.nameView.id, ConstraintSet.RIGHT)
            }
        }
        set.applyTo(upperLayout)

        // With three or more players, or on a simplified board, the panel keeps its layout but is
        // hidden.
        if (playerAmount >= 3 || simplified) sdtHitsView?.visibility =
            ConstraintLayout.INVISIBLE

    }

    override fun update(
        gameContext: GameContext,
        signal: LogicSignal,
        needBlinkCurrent: Boolean
    ) {
        super.update(gameContext, signal, needBlinkCurrent)

        // The null check means the panel is created and added only once, however many updates
        // follow.
        if (sdtHitsView == null && gameContext.sectionMode == 4) {
            createSDTHitView()
        }
        // Stats for this 1-based player. The single, double and triple hit keys must be present
        // once the panel exists, or the !! throws.
        val hitsData = gameContext.legStatsArray[flag - 1]
        if (sdtHitsView != null) {
            val sHits = hitsData[StatsKey.SingleHits]!!.toInt()
            val dHits = hitsData[StatsKey.DoubleHits]!!.toInt()
            val tHits = hitsData[StatsKey.TripleHits]!!.toInt()
            // For example, 5 singles, 2 doubles and 1 triple show as "S: 5,  D: 2,  T: 1".
            sdtHitsView!!.valueView.text = "S: ${sHits},  D: ${dHits},  T: $tHits"
        }

        // For the current player the name shows at 0.8 alpha and the value fully opaque. Other
        // players use the base board's lowAlpha for both.
        if (gameContext.playerFlag == flag) {
            sdtHitsView?.nameView?.alpha = 0.8f
            sdtHitsView?.valueView?.alpha = 1f
        } else {
            sdtHitsView?.nameView?.alpha = lowAlpha
            sdtHitsView?.valueView?.alpha = lowAlpha
        }
    }
}
