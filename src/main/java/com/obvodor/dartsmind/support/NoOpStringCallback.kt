/*
 * Callback taking a non-null String and discarding it, with no effect.
 */
package com.obvodor.dartsmind.support

object NoOpStringCallback : (String) -> Unit {
    override fun invoke(p1: String) {
        // no-op
    }
}
