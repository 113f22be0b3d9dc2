package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

/** An implementation of Function0 that returns a ViewModelStore by using an existing ViewModelStoreOwner */
class GameFragmentStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    /**
     * The owner is resolved on first read of the lazy value, and later calls reuse that same
     * owner.
     */
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
