/*
 * Callback taking an Int and discarding it, with no effect.
 */
package com.obvodor.dartsmind.support

object NoOpIntCallback : (Int) -> Unit {
    override fun invoke(p1: Int) {
        // no-op
    }
}
