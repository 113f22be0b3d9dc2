/*
 * Defers choosing the ViewModelStoreOwner to the wrapped producer, calling it again on every
 * invoke instead of caching its result.
 */
package com.obvodor.dartsmind.onlineGame

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Call that returns the [ViewModelStoreOwner] for the target ViewModel.
 */
class OnlineArenaFragmentOwnerProducer : Function0<ViewModelStoreOwner> {
    private val ownerProducer:Function0<ViewModelStoreOwner>

    constructor(ownerProducer: kotlin.jvm.functions.Function0<ViewModelStoreOwner>){
        this.ownerProducer=ownerProducer
    }


    public override fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke()
    }
}
