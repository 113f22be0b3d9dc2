/*
 * Returns a factory from the lazily resolved owner when it implements
 * HasDefaultViewModelProviderFactory. In every other case it returns the fragment's
 * defaultViewModelProviderFactory, so the result is never null.
 */
package com.obvodor.dartsmind.gamePage

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class GameFragmentSpecialInlinedViewModelsDefault15(private val thisViewModels:Fragment,private val ownerDelegate:Lazy<ViewModelStoreOwner>):()->ViewModelProvider.Factory{
    override fun invoke(): ViewModelProvider.Factory = ownerDelegate.value.let {it as? HasDefaultViewModelProviderFactory}?.defaultViewModelProviderFactory ?: thisViewModels.defaultViewModelProviderFactory
}
