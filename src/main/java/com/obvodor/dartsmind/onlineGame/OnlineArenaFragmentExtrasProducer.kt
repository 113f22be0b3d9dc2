package com.obvodor.dartsmind.onlineGame

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

/**
 * Call that returns the extras from [extrasProducer], or else the default
 * [CreationExtras][androidx.lifecycle.viewmodel.CreationExtras] of the owner if it is a
 * [HasDefaultViewModelProviderFactory], or [CreationExtras.Empty] otherwise.
 */
class OnlineArenaFragmentExtrasProducer : Function0<CreationExtras> {
    /**
     * Null when no custom extras producer was supplied.
     */
    private val extrasProducer:Function0<CreationExtras?>?

    private val ownerDelegate:Lazy<ViewModelStoreOwner>

    constructor(extrasProducer: kotlin.jvm.functions.Function0<CreationExtras?>?, ownerDelegate: Lazy<ViewModelStoreOwner>){
        this.extrasProducer=extrasProducer
        this.ownerDelegate=ownerDelegate
    }


    /**
     * A producer that returns null falls back just like a missing producer. The owner is resolved
     * only in that fallback, so custom extras never force the lazy owner.
     */
    public override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: run {
            val owner = ownerDelegate.value
            return if ((owner is HasDefaultViewModelProviderFactory)) owner.defaultViewModelCreationExtras else CreationExtras.Empty
        }
    }
}
