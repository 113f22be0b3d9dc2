/*
 * Picks CreationExtras in order: the result of a non-null extrasProducer, then the defaults of an
 * owner implementing HasDefaultViewModelProviderFactory, otherwise CreationExtras.Empty. The owner
 * is only resolved when extrasProducer is null.
 */
package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class GameFragmentSpecialInlinedViewModelsDefault19(private val extrasProducer:(()->CreationExtras)?,private val ownerDelegate:Lazy<ViewModelStoreOwner>):()->CreationExtras{
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?:
    (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?:
    CreationExtras.Empty
}
