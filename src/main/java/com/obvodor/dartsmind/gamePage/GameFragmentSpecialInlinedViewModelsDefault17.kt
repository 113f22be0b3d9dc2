/*
 * Supplier that delegates to ownerProducer on every call, without caching the result.
 */
package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.ViewModelStoreOwner

class GameFragmentSpecialInlinedViewModelsDefault17(private val ownerProducer:()->ViewModelStoreOwner):()->ViewModelStoreOwner{override fun invoke()= ownerProducer.invoke()}
