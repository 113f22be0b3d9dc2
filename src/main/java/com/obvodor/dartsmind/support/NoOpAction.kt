/*
 * Zero-argument callback that does nothing, for places needing a default action.
 */
package com.obvodor.dartsmind.support

object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
