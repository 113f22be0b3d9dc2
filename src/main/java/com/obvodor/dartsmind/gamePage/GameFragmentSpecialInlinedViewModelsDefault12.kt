/*
 * Supplier that calls ownerProducer each time and returns its owner unchanged.
 */
package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.ViewModelStoreOwner

class GameFragmentSpecialInlinedViewModelsDefault12(private val ownerProducer:()->ViewModelStoreOwner):()->ViewModelStoreOwner{override fun invoke()= ownerProducer.invoke()}
