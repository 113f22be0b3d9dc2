/*
 * Supplies the ViewModelProvider.Factory for a lazily resolved ViewModel owner, falling back to a
 * fragment's factory when that owner offers none.
 */
package com.obvodor.dartsmind.onlineGame

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

/**
 * Call that returns a default [ViewModelProvider.Factory] if the owner is a
 * [HasDefaultViewModelProviderFactory], or [viewModelsFragment]'s factory otherwise.
 */
class OnlineArenaFragmentFactoryProducer : Function0<ViewModelProvider.Factory> {
    private val viewModelsFragment:Fragment

    private val ownerDelegate:Lazy<ViewModelStoreOwner>

    constructor(viewModelsFragment: Fragment, ownerDelegate: Lazy<ViewModelStoreOwner>){
        this.viewModelsFragment=viewModelsFragment
        this.ownerDelegate=ownerDelegate
    }


    public override fun invoke(): ViewModelProvider.Factory {
        // Reading ownerDelegate.value resolves the lazy owner on the first call, so the owner must
        // be obtainable by the time the factory is requested.
        val owner = ownerDelegate.value
        return if ((owner is HasDefaultViewModelProviderFactory)) (owner as HasDefaultViewModelProviderFactory).defaultViewModelProviderFactory else viewModelsFragment.getDefaultViewModelProviderFactory()
    }
}
