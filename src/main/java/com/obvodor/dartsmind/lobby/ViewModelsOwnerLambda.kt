/*
 * Casts whatever ownerProducer returns to ViewModelStoreOwner, so a result of any other type
 * throws ClassCastException when invoked.
 */
package com.obvodor.dartsmind.lobby

import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelsOwnerLambda(
    private val ownerProducer: () -> Any
) : () -> ViewModelStoreOwner {
    override fun invoke() = ownerProducer() as ViewModelStoreOwner
}
