/*
 * Supplies the CreationExtras for a ViewModel lookup. A caller-given producer wins, and otherwise
 * the owner's default extras are used when the owner offers them, or empty extras when it does
 * not.
 */
package com.obvodor.dartsmind.lobby

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelsExtrasLambda(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    /**
     * The owner lazy is only resolved when extrasProducer is null.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: ownerDelegate.value.let { owner ->
            if (owner is HasDefaultViewModelProviderFactory)
                owner.defaultViewModelCreationExtras
            else
                CreationExtras.Empty
        }
}
