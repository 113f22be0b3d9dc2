/*
 * Picks a ViewModel factory: the lazy owner's default factory when it has one, otherwise the
 * CheckoutGuideFragment's own default factory.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.obvodor.dartsmind.CheckoutGuideFragment
import kotlin.Lazy

class ViewModelFactoryLambda2(val fragment: CheckoutGuideFragment,val viewModelsLazy: Lazy<*>) : () -> ViewModelProvider.Factory { 
    override fun invoke(): ViewModelProvider.Factory { 
    // Reading value initializes the lazy on first use, and the hard cast throws if it is not a
    // ViewModelStoreOwner.
    return ((viewModelsLazy.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
        ?: fragment.defaultViewModelProviderFactory
    }
}
