/*
 * Supplies a ViewModelProvider.Factory. It uses the lazily resolved owner's default factory when
 * that owner implements HasDefaultViewModelProviderFactory, and otherwise falls back to the
 * fragment's own default factory. Reading ownerDelegate.value resolves the Lazy.
 */
package com.obvodor.dartsmind.gamePage

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class GameFragmentSpecialInlinedViewModelsDefault10(private val thisViewModels:Fragment,private val ownerDelegate:Lazy<ViewModelStoreOwner>):()->ViewModelProvider.Factory{
    override fun invoke(): ViewModelProvider.Factory = ownerDelegate.value.let {it as? HasDefaultViewModelProviderFactory}?.defaultViewModelProviderFactory ?: thisViewModels.defaultViewModelProviderFactory
}
