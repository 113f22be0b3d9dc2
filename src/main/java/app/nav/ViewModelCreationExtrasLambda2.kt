/*
 * Supplies CreationExtras for a lazily resolved ViewModelStoreOwner: reading the lazy value
 * resolves the owner, whose default creation extras are used when it implements
 * HasDefaultViewModelProviderFactory, otherwise CreationExtras.Empty.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasLambda2(
    private val lazyViewModel: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val extensionCreationExtras =
            lazyViewModel.value.let { return@let it as? HasDefaultViewModelProviderFactory }?.defaultViewModelCreationExtras
        return extensionCreationExtras
            ?: CreationExtras.Empty
    }
}
