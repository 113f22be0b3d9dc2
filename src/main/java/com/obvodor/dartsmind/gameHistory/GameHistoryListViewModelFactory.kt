/*
 * Lets a ViewModelProvider build GameHistoryListViewModel, or answer a request for a supertype of
 * it, with the player id and GameName given to this factory. Any other requested class throws
 * IllegalArgumentException.
 */
package com.obvodor.dartsmind.gameHistory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class GameHistoryListViewModelFactory(
    private val playerId: String,
    private val gameName: GameName
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(GameHistoryListViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return GameHistoryListViewModel(playerId, gameName) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
