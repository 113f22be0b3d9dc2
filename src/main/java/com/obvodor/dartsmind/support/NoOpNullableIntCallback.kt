/*
 * Callback taking a nullable Int and ignoring it, null included.
 */
package com.obvodor.dartsmind.support

object NoOpNullableIntCallback : (Int?) -> Unit {
    override fun invoke(p1: Int?) {
        // no-op
    }
}
