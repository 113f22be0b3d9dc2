/*
 * Wraps one virtual scoring board, chosen from the game name and the player book, and stretches it
 * to fill this layout. The board is built in the virtualBoard initializer, which runs before init
 * because Kotlin runs property initializers and init blocks in declaration order. init then sizes
 * the board to match the parent and adds it. Several branches cast playerBook or extraInfo to the
 * type their board needs and throw if the caller passed something else.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.obvodor.dartsmind.gameLogic.CanInputWholeRoundInterface
import com.obvodor.dartsmind.gameLogic.CricketInterface
import com.obvodor.dartsmind.gameLogic.HasSectionModeInterface
import com.obvodor.dartsmind.gameLogic.PlayerBook
import com.obvodor.dartsmind.gameLogic.PlayerBookKiller
import com.obvodor.dartsmind.gameLogic.PlayerBookTactic
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.virtualBoard.VirtualBoard
import com.obvodor.dartsmind.virtualBoard.VirtualBoard9Darts
import com.obvodor.dartsmind.virtualBoard.VirtualBoardCricket
import com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRound
import com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRoundModel
import com.obvodor.dartsmind.virtualBoard.VirtualBoardJDC
import com.obvodor.dartsmind.virtualBoard.VirtualBoardKiller
import com.obvodor.dartsmind.virtualBoard.VirtualBoardOneTargetZone
import com.obvodor.dartsmind.virtualBoard.VirtualBoardTactic
import com.obvodor.dartsmind.virtualBoard.VirtualBoardWithAnyDT
import com.obvodor.dartsmind.virtualBoard.VirtualBoardWithTargetZone
import com.obvodor.dartsmind.virtualBoard.VirtualBoardX01

class VirtualBoardSection(context: Context,
                          playerBook: PlayerBook,
                          playerAmount: Int,
                          playerSectionH: Int,
                          gameName: GameName,
                          extraInfo: Any? = null
): ConstraintLayout(context) {
    /**
     * Branches are tested top to bottom and the first match wins, so a name in
     * GameType.cricketTypes takes the first branch even if a later list also names it.
     */
    val virtualBoard: VirtualBoard = when {
        gameName in GameType.cricketTypes -> {
            if (gameName == GameName.Tactic) {
                clipChildren = false
                // Smart-casts playerBook for the next call and throws ClassCastException if the
                // book is not a PlayerBookTactic.
                playerBook as PlayerBookTactic
                VirtualBoardTactic(context, playerBook.validZones,
                playerBook.validDZones,
                playerBook.validTZones,
                    playerAmount, playerSectionH)
            } else {
                VirtualBoardCricket(context, (playerBook as CricketInterface).validZones,
                    playerAmount, gameName, playerSectionH
                )
            }
        }
        gameName == GameName.JDC -> {
            VirtualBoardJDC(context, playerAmount)
        }
        gameName in listOf(GameName.CricketCountUp, GameName.Shanghai, GameName.RoundTheWorld) -> {
            VirtualBoardWithTargetZone(context, playerAmount, gameName, false, false)
        }
        gameName == GameName.Killer -> {
            VirtualBoardKiller(context, playerAmount, (playerBook as PlayerBookKiller).sectionMode)
        }
        gameName in listOf(GameName.HalfIt, GameName.Bermuda) -> {
            VirtualBoardWithAnyDT(context, playerAmount)
        }
        gameName == GameName.Bobs27 -> {
            // Bobs27 always uses section mode 2, unlike the games below that read the mode from
            // the player book.
            VirtualBoardOneTargetZone(context, playerAmount, gameName, 2)
        }
        gameName == GameName.NineDartsDoubleOut -> {
            VirtualBoard9Darts(context, playerAmount, gameName)
        }
        gameName in listOf(GameName.AroundTheClock, GameName.Practice99, GameName.HammerCricket) -> {
            val sectionMode = (playerBook as HasSectionModeInterface).sectionMode
            // Mode 4 gets the board with a target zone; any other mode gets a one-zone board. For
            // example, Practice99 with sectionMode 2 builds VirtualBoardOneTargetZone with mode 2.
            if (sectionMode == 4) {
                VirtualBoardWithTargetZone(context, playerAmount, gameName, false, false)
            } else {
                VirtualBoardOneTargetZone(context, playerAmount, gameName, sectionMode)
            }
        }
        playerBook is CanInputWholeRoundInterface -> {
            // EachDart input uses the X01 board. Any other mode needs extraInfo to be a
            // VirtualBoardInputWholeRoundModel, and the cast throws on the default null or on
            // another type.
            if ((playerBook as CanInputWholeRoundInterface).scoreInputMode == ScoreInputMode.EachDart) {
                VirtualBoardX01(context, playerAmount, gameName)
            } else {
                VirtualBoardInputWholeRound(context, playerAmount, gameName, extraInfo as VirtualBoardInputWholeRoundModel)
            }

        }
        else -> {
            // Every game not matched above falls back to the X01 board.
            VirtualBoardX01(context, playerAmount, gameName)
        }
    }

    init {
        clipChildren = false
        clipToOutline = false
        // MATCH_PARENT in both directions makes the board take the whole size given to this
        // section.
        virtualBoard.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(virtualBoard)
    }
}
