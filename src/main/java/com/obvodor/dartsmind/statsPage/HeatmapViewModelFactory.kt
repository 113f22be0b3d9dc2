/*
 * Creates a HeatmapViewModel for a ViewModelProvider and passes in the game name and leg amount
 * that the provider cannot supply by itself.
 */
package com.obvodor.dartsmind.statsPage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class HeatmapViewModelFactory(private val gameName: GameName, private val legAmount: Int) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(HeatmapViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return HeatmapViewModel(gameName, legAmount) as T
        }
        // Any other requested class is rejected with an exception.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
