/*
 * Supplies a ViewModelProvider.Factory lazily: it uses the resolved owner's default factory when
 * the owner provides one, and otherwise the fragment's own default factory.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.obvodor.dartsmind.LocalPlayersFragment
import kotlin.jvm.functions.Function0

class ViewModelFactoryLambda(
	private val fragment: LocalPlayersFragment,
	private val viewModelLazy: Lazy<ViewModelStoreOwner>,
) : Function0<ViewModelProvider.Factory> {

	override fun invoke(): ViewModelProvider.Factory {
		// The Lazy is only resolved when the factory is requested, not when this object is built.
		val owner = viewModelLazy.value
		return if (owner is HasDefaultViewModelProviderFactory) {
			owner.defaultViewModelProviderFactory
		} else {
			fragment.defaultViewModelProviderFactory
		}
	}

}
