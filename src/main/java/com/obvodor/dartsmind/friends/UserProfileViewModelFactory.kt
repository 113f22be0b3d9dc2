/*
 * Lets a ViewModelProvider build a UserProfileViewModel with the player id, name and pro flag
 * stored here.
 */
package com.obvodor.dartsmind.friends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class UserProfileViewModelFactory(
    private val playerId: String,
    private val playerName: String,
    private val isPro: Boolean
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(UserProfileViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return UserProfileViewModel(playerId, playerName, isPro) as T
        }
        // Any other requested class fails here instead of being built with the wrong type.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
