/*
 * Builds LegDetailViewModel instances from the allowDelete and legDescription values the factory
 * was created with, whenever a ViewModelProvider calls create.
 */
package com.obvodor.dartsmind.gameHistory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

// This factory constructs the LegDetailViewModel with the provided parameters.
class LegDetailViewModelFactory(
    private val allowDelete: Boolean,
    private val legDescription: String?
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This check passes for LegDetailViewModel and for any of its supertypes, since it asks
        // whether the requested class can hold one.
        if (modelClass.isAssignableFrom(LegDetailViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return LegDetailViewModel(allowDelete, legDescription) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
