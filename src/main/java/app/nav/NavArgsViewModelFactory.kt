/*
 * Builds NavArgsViewModel with the three values passed to the factory, so a ViewModelProvider can
 * create it with constructor arguments.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class NavArgsViewModelFactory(val navTitle: String, val subtitle: String?, val footnote: String?) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(NavArgsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return NavArgsViewModel(navTitle, subtitle, footnote) as T
        }
        // Reached for any requested class that NavArgsViewModel is not assignable to.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
