/*
 * Lets a ViewModelProvider build a MatchDetailViewModel that carries allowDelete; a request for
 * any class that MatchDetailViewModel cannot be assigned to fails.
 */
package com.obvodor.dartsmind.gameHistory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

// This factory constructs the MatchDetailViewModel with the provided parameter.
class MatchDetailViewModelFactory(
    private val allowDelete: Boolean
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel itself, which then gets a
        // MatchDetailViewModel.
        if (modelClass.isAssignableFrom(MatchDetailViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MatchDetailViewModel(allowDelete) as T
        }
        // Reached only when the requested class is unrelated, so a wrong factory wiring fails at
        // once rather than returning a mismatched model.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
