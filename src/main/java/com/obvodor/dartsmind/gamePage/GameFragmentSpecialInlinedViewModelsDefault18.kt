/*
 * Supplier that reads the Lazy owner, resolving it on first call, and returns its viewModelStore.
 */
package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class GameFragmentSpecialInlinedViewModelsDefault18(private val ownerDelegate:Lazy<ViewModelStoreOwner>):()->ViewModelStore{override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore}
