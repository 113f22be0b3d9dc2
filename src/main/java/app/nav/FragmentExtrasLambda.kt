/*
 * Supplies the CreationExtras for a lazily resolved ViewModelStoreOwner, using the owner's default
 * extras when it offers them and CreationExtras.Empty otherwise.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class FragmentExtrasLambda(private val ownerLazy: Lazy<ViewModelStoreOwner>) : Function0<CreationExtras> {
   override fun invoke(): CreationExtras {
      // Reading value here forces the lazy owner to resolve on first call.
      val owner: ViewModelStoreOwner = this.ownerLazy.value;
      val factory: HasDefaultViewModelProviderFactory? = owner as? HasDefaultViewModelProviderFactory;
      if (factory != null) {
         return factory.defaultViewModelCreationExtras;
      }

      return CreationExtras.Empty;
   }
}
