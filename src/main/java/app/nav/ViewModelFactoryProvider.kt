/*
 * Chooses the ViewModelProvider.Factory for a view model: the lazily resolved owner's default
 * factory when it offers one, else the default factory of the given RulesListFragment.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.obvodor.dartsmind.RulesListFragment
import kotlin.Lazy

class ViewModelFactoryProvider(
        private val fragment: RulesListFragment,
        private val viewModelLazy: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        val viewModelFactory = viewModelLazy.value
        return if (viewModelFactory is HasDefaultViewModelProviderFactory) {
            // The elvis covers an owner that implements the interface but returns no factory.
            viewModelFactory.defaultViewModelProviderFactory
                    ?: fragment.defaultViewModelProviderFactory
        } else {
            fragment.defaultViewModelProviderFactory
        }
    }
}
