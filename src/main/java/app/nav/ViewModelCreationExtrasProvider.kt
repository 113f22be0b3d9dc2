/*
 * Supplies CreationExtras for a view model from a lazily resolved owner: the owner's default
 * extras if it provides them, otherwise CreationExtras.Empty.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

class ViewModelCreationExtrasProvider(
        private val viewModelLazy: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // The owner is resolved when invoke runs, not at construction.
        val viewModelFactory = viewModelLazy.value
        return if (viewModelFactory is HasDefaultViewModelProviderFactory) {
            viewModelFactory.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
