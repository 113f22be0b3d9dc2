/*
 * Wraps a function as an AndroidX LiveData Observer and passes each changed value straight to it.
 */
package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.Observer

internal class LifecycleObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any> {
    override fun onChanged(t: Any?) = function(t)

    // Two adapters wrapping the same function are the same observer
    override fun equals(other: Any?): Boolean =
        other is LifecycleObserverAdapter && function == other.function

    /**
     * Hashing the wrapped function keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int = function.hashCode()
}
