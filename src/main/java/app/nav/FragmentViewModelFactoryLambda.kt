/*
 * Supplies the ViewModelProvider.Factory used for PhotoEditFragment's view models. It resolves the
 * lazy ViewModelStoreOwner and uses that owner's default factory when the owner offers one;
 * otherwise it falls back to the fragment's own default factory.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.obvodor.dartsmind.PhotoEditFragment

class FragmentViewModelFactoryLambda(val fragment: PhotoEditFragment, val viewModelLazy: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return when (val owner = viewModelLazy.value) {
            is HasDefaultViewModelProviderFactory -> {
                owner.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
            }
            else -> fragment.defaultViewModelProviderFactory
        }
    }
}
