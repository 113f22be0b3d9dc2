/*
 * Supplies the ViewModel factory lazily: when invoked it resolves the owner, uses that owner's
 * default factory if it offers one, and otherwise falls back to the language fragment's own
 * default factory.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.obvodor.dartsmind.LanguageFragment
import kotlin.Lazy

// Implementation of the by viewModels() extension
class LanguageViewModelFactoryLambda(val languageFragment: LanguageFragment, val viewModelLazy: Lazy<ViewModelStoreOwner>): Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = viewModelLazy.value
        return (if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelProviderFactory else null)
            ?: languageFragment.defaultViewModelProviderFactory
    }
}
