/*
 * Lays out one CricketMarksBoard per player side by side and forwards each new game state to them.
 * The constructor reads gameName, playerAmount and validZones from the GameContext, creates and
 * numbers the boards, and chains them across the full width with a ConstraintSet. The player count
 * is fixed at construction, and update walks that same count, so a later context must carry at
 * least that many entries in cricketMarkDictArray. Both the constructor and update require
 * validZones to be non-null.
 */
package com.obvodor.dartsmind.gamePage

import android.annotation.SuppressLint
import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLColor

@SuppressLint("ViewConstructor")
class CricketMarksSection(
    context: Context,
    gameContext: GameContext
) : ConstraintLayout(context) {
    private val boards: MutableList<CricketMarksBoard> = mutableListOf()
    private val gameName: GameName
    private val playerAmount: Int

    init {
        gameName = gameContext.gameName
        playerAmount = gameContext.playerAmount
        setBackgroundColor(ZLColor.grayLight)

        // Boards get 1-based numbers: player index 0 is passed as 1.
        for (i in 0..<playerAmount) {
            val board = CricketMarksBoard(
                context,
                gameName,
                gameContext.validZones!!,
                i + 1,
            )
            boards.add(board)
            addView(board)
        }

        ConstraintSet().also {
            // Cloning takes in the boards just added, so the connections below apply to existing
            // children; nothing changes on screen until applyTo runs.
            it.clone(this)

            // Builds a horizontal chain: the first board is pinned to the parent's left, the last
            // to the parent's right, and each board links to its neighbours. Only the RIGHT links
            // carry a 1dp margin, which leaves a thin gap showing the gray background. For 3
            // players: board0 goes from the parent to board1 (+1dp), board1 from board0 to board2
            // (+1dp), and board2 from board1 to the parent.
            if (playerAmount >= 2) {
                for (i in 0..<playerAmount) {
                    if (i == 0) {
                        it.connect(boards[i].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                        it.connect(
                            boards[i].id, ConstraintSet.RIGHT,
                            boards[i + 1].id, ConstraintSet.LEFT,
                            dpToPx(1)
                        )
                    } else if (i == playerAmount - 1) {
                        it.connect(
                            boards[i].id,
                            ConstraintSet.LEFT,
                            boards[i - 1].id,
                            ConstraintSet.RIGHT
                        )
                        it.connect(boards[i].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    } else {
                        it.connect(
                            boards[i].id,
                            ConstraintSet.LEFT,
                            boards[i - 1].id,
                            ConstraintSet.RIGHT
                        )
                        it.connect(
                            boards[i].id, ConstraintSet.RIGHT,
                            boards[i + 1].id, ConstraintSet.LEFT,
                            dpToPx(1)
                        )
                    }
                }
            } else {
                // A single board is pinned to both parent edges.
                it.connect(boards[0].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                it.connect(boards[0].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            }

            it.applyTo(this)
        }
    }

    fun showZoneCode() {
        // Only the first board receives this call.
        boards[0].showZoneCode()
    }

    fun update(
        gameContext: GameContext
    ) {
        // The i-th mark dictionary goes to the i-th board, and every board gets the same
        // validZones and playerFlag.
        for (i in 0..<playerAmount) {
            boards[i].update(
                gameContext.validZones!!,
                gameContext.cricketMarkDictArray!![i],
                gameContext.playerFlag
            )
        }
    }
}
