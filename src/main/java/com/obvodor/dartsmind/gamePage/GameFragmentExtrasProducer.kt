package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import kotlin.Lazy

/**
 * An implementation of Function0 that returns CreationExtras by
 *  1. reading from extrasProducer and returning the result OR
 *  2. extracting/returning the default extras from an owner OR
 *  3. returning CreationExtras.Empty
 */
class GameFragmentExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    /**
     * The owner is only resolved when no extrasProducer is given. An owner without a default
     * factory yields CreationExtras.Empty instead of failing.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: (ownerDelegate.value.let { owner ->
            if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras
            else CreationExtras.Empty
        })
}
