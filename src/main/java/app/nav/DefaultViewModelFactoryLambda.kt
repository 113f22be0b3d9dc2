/*
 * Supplies the factory for a DeleteAccountFragment view model, preferring the lazily resolved
 * owner's default factory over the fragment's own.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.obvodor.dartsmind.DeleteAccountFragment
import kotlin.Lazy
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class DefaultViewModelFactoryLambda(private val fragment : DeleteAccountFragment, private val lazy : Lazy<ViewModelStoreOwner?>) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory>
{
	override fun invoke() : ViewModelProvider.Factory
	{
		// A null owner, or one without HasDefaultViewModelProviderFactory, falls back to the
		// fragment's factory.
		return                                        (lazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
	}
}
