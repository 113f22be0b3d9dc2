/*
 * Shared singleton callback that does nothing when invoked.
 */
package com.obvodor.dartsmind.lobby

internal object EmptyCircleCallback : () -> Unit{
    override fun invoke() {
    }
}
