/*
 * Adapts a stored function object into a LiveData Observer: each onChanged value is passed
 * straight to that object, called as a one-argument function. equals and hashCode delegate to the
 * wrapped object, so two adapters around the same function compare equal, which lets an observer
 * be matched when it is looked up or removed again.
 */
package app.nav

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * The Int tag set by each public constructor is kept in kind.
 */
class ObserverFunctionAdapter private constructor(private val kind: Int, private val function: Any) :
    Observer<Any?>, FunctionAdapter {
    constructor(function: androidx.navigation.i) : this(0, function) {}
    // the extra parameter only distinguishes the constructor overloads
    constructor(function: androidx.navigation.i, b: Byte) : this(1, function) {}
    constructor(function: androidx.navigation.i, c: Char) : this(3, function) {}
    constructor(function: ProfileSettingsCallback) : this(2, function) {}

    /**
     * The wrapped object must implement Function1, or this cast throws.
     */
    override fun onChanged(p0: Any?) {
        (function as Function1<Any?, *>).invoke(p0)
    }

    override val functionDelegate: kotlin.Function<*>
        get() = function as kotlin.Function<*>

    override fun equals(other: Any?): Boolean {
        // Compares against any Observer that is also a FunctionAdapter by its delegate, not by the
        // adapter's identity.
        return if (other is Observer<*> && other is FunctionAdapter) function == other.functionDelegate else false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
