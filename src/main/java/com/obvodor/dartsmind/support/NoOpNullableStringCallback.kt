/*
 * Callback taking a nullable String and ignoring it, null included.
 */
package com.obvodor.dartsmind.support

object NoOpNullableStringCallback : (String?) -> Unit {
    override fun invoke(p1: String?) {
        // no-op
    }
}
