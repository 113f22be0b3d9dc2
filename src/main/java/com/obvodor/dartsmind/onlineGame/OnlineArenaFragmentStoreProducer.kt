package com.obvodor.dartsmind.onlineGame

import androidx.lifecycle.ViewModelStore
import kotlin.Lazy
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Call that returns the [ViewModelStore] of the [ViewModelStoreOwner] for this [Fragment].
 */
class OnlineArenaFragmentStoreProducer : Function0<ViewModelStore> {
    private val ownerDelegate:Lazy<ViewModelStoreOwner>

    constructor(ownerDelegate: Lazy<ViewModelStoreOwner>){
        this.ownerDelegate=ownerDelegate
    }


    /**
     * The lazy owner is resolved on the first call only; later calls reuse it but read its current
     * viewModelStore.
     */
    public override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
