/*
 * Supplies the creation extras of the store owner held in the lazy value, or empty extras when
 * that owner offers no default factory.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

class CreationExtrasLambda2(val viewModelsLazy: Lazy<*>) : () -> CreationExtras { 
    override fun invoke(): CreationExtras { 
        val owner = (viewModelsLazy.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory
        return owner?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
