/*
 * Builds ResetStatsViewModel with the playerId given to this factory. The default provider can
 * only call a no-argument constructor, so the id has to be supplied here.
 */
package com.obvodor.dartsmind

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory for constructing ResetStatsViewModel with parameters
 */
class ResetStatsViewModelFactory(private val playerId: String) :
    ViewModelProvider.Factory {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts ResetStatsViewModel or any supertype requested. Any other class
        // throws.
        if (modelClass.isAssignableFrom(ResetStatsViewModel::class.java)) {
            // The unchecked cast holds because the check above passed.
            return ResetStatsViewModel(playerId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
