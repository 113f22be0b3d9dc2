/*
 * Supplier that resolves the lazy owner on first use and returns that owner's viewModelStore.
 */
package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class GameFragmentSpecialInlinedViewModelsDefault13(private val ownerDelegate:Lazy<ViewModelStoreOwner>):()->ViewModelStore{override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore}
