/*
 * Resolves CreationExtras from an optional producer, else the owner's defaults, else empty extras.
 */
package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelsExtrasProducer4(
    val extrasProducer: (() -> CreationExtras)?,
    val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {

    /**
     * Example: a null producer and an owner without default factory support give
     * CreationExtras.Empty.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}
