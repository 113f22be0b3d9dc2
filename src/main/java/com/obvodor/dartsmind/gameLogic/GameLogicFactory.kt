/*
 * Provides the ViewModelProvider factory that passes game name, players, handicaps, game info,
 * versus type and lobby key into the GameLogic constructor. GameLogic is the only ViewModel class
 * it builds.
 */
package com.obvodor.dartsmind.gameLogic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class GameLogicFactory(
    private val gameName: GameName,
    private val playerIds: Array<String>,
    private val playerNames: Array<String>,
    private val localHandicapInfo: Array<String>,
    private val gameInfoString: String?,
    private val vsType: VsType,
    private val lobbyGameKey: String?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes when the requested class is GameLogic or one of its supertypes, so the new
        // GameLogic can be returned as T.
        if (modelClass.isAssignableFrom(GameLogic::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return GameLogic(
                gameName,
                playerIds,
                playerNames,
                localHandicapInfo,
                gameInfoString,
                vsType,
                lobbyGameKey
            ) as T
        }
        // Any other requested class fails here instead of being built.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
