/*
 * Wraps a function as a LiveData observer, forwarding each changed value to it.
 */
package com.obvodor.dartsmind.gamePage

private class ObserverFunctionAdapter(private val function: (p0: Any) -> Unit) :
    androidx.lifecycle.Observer<Any> {
    override fun onChanged(p0: Any) {
        function(p0)
    }

}
