/*
 * Resolves the lazily held owner at call time and returns its default CreationExtras when it
 * provides a default factory, or CreationExtras.Empty otherwise.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelOwnerExtrasLambda(private val ownerLazy: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
  override fun invoke(): CreationExtras {
    val owner = ownerLazy.value
    return (owner as? HasDefaultViewModelProviderFactory)
      .let { if (it != null) it.defaultViewModelCreationExtras else CreationExtras.Empty }
  }
}
