/*
 * Picks, from the string resource id it is built with, which list of game names the select-game
 * screen offers and which background color goes with it, then preselects that list's first entry.
 * It also holds a scroll offset that callers set and read.
 */
package com.obvodor.dartsmind

import androidx.lifecycle.ViewModel

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.ZLColor

class SelectGameViewModel(val gameTypeStringId: Int) : ViewModel() {
    var bgColor: Int = ZLColor.redSoft
    var selectedGame: GameName = GameName.Game501
    val gameArray: List<GameName>
    var scrollViewOffset: Int = 0
    init {
        when (gameTypeStringId) {
            R.string.x01Games -> {
                gameArray = GameType.x01Types
                bgColor = ZLColor.redSoft
            }
            R.string.cricketGames -> {
                gameArray = GameType.cricketTypes
                bgColor = ZLColor.blackSoft
            }
            R.string.partyGames -> {
                gameArray = GameType.partyTypes
                bgColor = ZLColor.blackSoftWarm
            }
            R.string.practiceGames -> {
                gameArray = GameType.practiceTypes
                bgColor = ZLColor.yellowSoft
            }
            else -> {
                gameArray = GameType.x01Types
                bgColor = ZLColor.redSoft
            }
        }
        // first() throws on an empty list, so each GameType list used above must be non-empty.
        selectedGame = gameArray.first()
    }
    public override fun onCleared() {
        super.onCleared()
        zlPrint("SelectGameViewModel onCleared")
    }
}
