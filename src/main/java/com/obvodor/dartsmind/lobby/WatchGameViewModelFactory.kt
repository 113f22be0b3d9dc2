/*
 * Creates WatchGameViewModel with the two constructor strings that the default factory cannot
 * supply.
 */
package com.obvodor.dartsmind.lobby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class WatchGameViewModelFactory(private val gameContextString:String, private val lobbyGameKey:String): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // isAssignableFrom also accepts a request for a supertype of WatchGameViewModel.
        if (modelClass.isAssignableFrom(WatchGameViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return WatchGameViewModel(gameContextString, lobbyGameKey) as T
        }
        // Any other model class is rejected rather than built.
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
