/*
 * Singleton callback whose invoke has no effect.
 */
package com.obvodor.dartsmind.gamePage

internal object NoOpAction : Function0<Unit> {
    override fun invoke() { }
}
