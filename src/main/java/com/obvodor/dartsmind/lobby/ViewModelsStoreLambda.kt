/*
 * Returns the ViewModelStore of the lazily resolved owner, and the first call creates that owner.
 */
package com.obvodor.dartsmind.lobby

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

private class ViewModelsStoreLambda(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke() = ownerDelegate.value.viewModelStore
}
