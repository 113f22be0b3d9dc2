/*
 * Builds a PlayerStatsViewModel bound to the given player id and refuses every other ViewModel
 * class.
 */
package com.obvodor.dartsmind.statsPage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PlayerStatsViewModelFactory(private val playerId: String) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PlayerStatsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PlayerStatsViewModel(playerId) as T
        }
        // This is reached for any requested class that PlayerStatsViewModel cannot be assigned to.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
