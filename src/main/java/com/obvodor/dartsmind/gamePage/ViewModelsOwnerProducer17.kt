/*
 * Forwards every invocation to ownerProducer; no caching, so each call reruns that function.
 */
package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelsOwnerProducer17(val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
