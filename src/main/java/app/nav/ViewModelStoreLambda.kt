/*
 * Returns the ViewModelStore of the owner held in the lazy value. Every kind branch, including
 * else, evaluates the same expression, so kind never changes the result. Reading value initializes
 * the lazy on first call, and the hard cast throws ClassCastException if the value is not a
 * ViewModelStoreOwner.
 */
package app.nav

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

class ViewModelStoreLambda(val viewModelsLazy: Lazy<*>, val kind:Int) : () -> ViewModelStore { 
    override fun invoke(): ViewModelStore { 
        // Example: kind 3 and kind 99 on the same lazy return the same store.
        when(kind){
            // No store is created here; the owner's existing store is returned.
            0 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            1 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            2 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            3 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            4 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            5 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            6 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            7 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            8 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            9 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            10 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            11 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            12 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            13 -> return((viewModelsLazy.value as ViewModelStoreOwner).viewModelStore)
            else -> return (viewModelsLazy.value as ViewModelStoreOwner).viewModelStore
        }
    }
}
