/*
 * Creates PlayerViewModel instances bound to one player id; a request for PlayerViewModel or any
 * of its supertypes gets one, anything else throws IllegalArgumentException.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PlayerViewModelFactory(private val playerId: String) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PlayerViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PlayerViewModel(playerId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
