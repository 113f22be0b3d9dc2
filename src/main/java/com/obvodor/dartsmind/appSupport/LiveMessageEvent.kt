/*
 * Carries a callback as an observed value; each callback the observer receives is invoked with the
 * receiver passed to setEventReceiver.
 */
package com.obvodor.dartsmind.appSupport

import androidx.lifecycle.LifecycleOwner

class LiveMessageEvent<T> : SingleLiveEvent<(T) -> Unit>() {
    fun sendEvent(event: ((T) -> Unit)?) {
        value = event
    }

    fun setEventReceiver(owner: LifecycleOwner, receiver: T) {
        observe(owner) { it?.invoke(receiver) }
    }
}
