/*
 * Supplies CreationExtras lazily: the owner is only resolved on invoke, and its default extras are
 * used when it offers them, otherwise the empty extras.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0

class CreationExtrasLambda(
	private val viewModelLazy: Lazy<ViewModelStoreOwner>,
) : Function0<CreationExtras> {

	override fun invoke(): CreationExtras {
		// Reading value forces the Lazy on the first invoke.
		val owner = viewModelLazy.value
		return if (owner is HasDefaultViewModelProviderFactory) {
			owner.defaultViewModelCreationExtras
		} else {
			CreationExtras.Empty
		}
	}

}
