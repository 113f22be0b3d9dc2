/*
 * Wraps a one-argument function as a lifecycle Observer that forwards each onChanged value to it.
 */
package com.obvodor.dartsmind.onlineGame

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapter for a [Lambda] instance that represents the `onChanged` callback in the observer
 * interface.
 */
internal class OnlineArenaFragmentObserverAdapter : Observer<Any?>, FunctionAdapter {
    private val function:Function1<Any?,Unit>

    constructor(function: kotlin.jvm.functions.Function1<Any?,Unit>){
        this.function=function
    }


    /**
     * Adapters are equal when their wrapped functions are equal, so removing an observer with a
     * fresh adapter around the same function matches the registered one; hashCode uses the same
     * delegate to stay consistent.
     */
    public override fun equals(other: Any?): Boolean {
        if ((other !is Observer<*>) || (other !is FunctionAdapter)) {
            return false
        }
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    public override fun getFunctionDelegate(): Function<*> {
        return function
    }

    public override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    public override fun onChanged(value: Any?): Unit {
        function.invoke(value)
    }
}
