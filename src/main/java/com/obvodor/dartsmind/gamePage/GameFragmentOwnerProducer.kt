package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.ViewModelStoreOwner

/** An implementation of Function0 that casts the result of a function to return a ViewModelStoreOwner */
@Suppress("UNCHECKED_CAST")
class GameFragmentOwnerProducer(private val ownerProducer: () -> Any) : () -> ViewModelStoreOwner {
    /**
     * A producer that returns anything other than a ViewModelStoreOwner fails here with
     * ClassCastException.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke() as ViewModelStoreOwner
}
