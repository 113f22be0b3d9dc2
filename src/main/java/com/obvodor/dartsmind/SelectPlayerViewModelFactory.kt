/*
 * Lets the ViewModel provider build a SelectPlayerViewModel bound to a given game, since that
 * class needs a GameName in its constructor; any other requested class throws
 * IllegalArgumentException.
 */
package com.obvodor.dartsmind

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class SelectPlayerViewModelFactory(private val game: GameName) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T: ViewModel>  create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SelectPlayerViewModel::class.java)) {
            return SelectPlayerViewModel(game) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
