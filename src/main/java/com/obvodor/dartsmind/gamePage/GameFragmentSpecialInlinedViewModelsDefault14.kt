/*
 * Supplies CreationExtras in priority order: extrasProducer's result, then the owner's default
 * creation extras, then CreationExtras.Empty. When extrasProducer is non-null it always wins, and
 * the Lazy owner is not touched.
 */
package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class GameFragmentSpecialInlinedViewModelsDefault14(private val extrasProducer:(()->CreationExtras)?,private val ownerDelegate:Lazy<ViewModelStoreOwner>):()->CreationExtras{
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?:
    (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?:
    CreationExtras.Empty
}
