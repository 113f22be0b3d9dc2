/*
 * Lets a ViewModelProvider build DartsRulesViewModel, which needs a constructor argument, by
 * supplying the gameName captured at factory creation.
 */
package com.obvodor.dartsmind

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class DartsRulesViewModelFactory(
    private val gameName: GameName
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel itself, and any other
        // requested class throws.
        if (modelClass.isAssignableFrom(DartsRulesViewModel::class.java)) {
            return DartsRulesViewModel(gameName) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
