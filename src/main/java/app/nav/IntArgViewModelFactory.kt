/*
 * Factory that builds SelectGameViewModel with a fixed Int argument and rejects any other
 * requested class.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class IntArgViewModelFactory(private val argument: Int) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Because of isAssignableFrom, a request for a supertype also gets a SelectGameViewModel.
        if (modelClass.isAssignableFrom(SelectGameViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SelectGameViewModel(argument) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
