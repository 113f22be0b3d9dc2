/*
 * Chooses the ViewModelProvider.Factory for HomeFragment: the lazily resolved owner's default
 * factory when the owner provides a non-null one, otherwise the fragment's own default factory.
 */
package app.nav

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.obvodor.dartsmind.HomeFragment

class HomeViewModelFactoryLambda(private val fragment: HomeFragment, private val ownerLazy: Lazy<ViewModelStoreOwner>) : Function0<ViewModelProvider.Factory> {
   override fun invoke(): ViewModelProvider.Factory {
      val owner: ViewModelStoreOwner = this.ownerLazy.value;
      if (owner is HasDefaultViewModelProviderFactory) {
         val factory: ViewModelProvider.Factory? = owner.defaultViewModelProviderFactory;
         if (factory != null) {
            return factory;
         }
      }

      // Reached when the owner does not implement HasDefaultViewModelProviderFactory or returns a
      // null factory.
      return this.fragment.defaultViewModelProviderFactory;
   }
}
