/*
 * Posts lambdas through a SingleLiveEvent; the observer runs each one once on the receiver its
 * lifecycle owner supplies.
 */
package com.obvodor.dartsmind.support

import androidx.lifecycle.LifecycleOwner

class LiveMessageEvent<T> : SingleLiveEvent<((T) -> Unit)?>(){
    fun sendEvent(event: ((T) -> Unit)?) {
        this.setValue(event)
    }

    fun setEventReceiver(owner: LifecycleOwner, receiver: T) {
            this.observe(owner, { it?.invoke(receiver) })
    }
}
