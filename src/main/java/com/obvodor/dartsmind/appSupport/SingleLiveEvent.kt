package com.obvodor.dartsmind.appSupport

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/*
 * It avoids posting multiple events that depend on the same live data to the
 * Activity. Such a scenario can happen when there are two instances of the viewModel (shared viewModel)
 *
 * - means 每一个 observe，有可能可以调用多个 observer，所以 observe 方法时一般就配合单一的 observer
 */

@Suppress("unused")
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * Set by setValue and cleared by the first observer to see it, so each value is delivered at
     * most once.
     */
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        if (hasActiveObservers()) { // multiple observers registered but only one will be notified of changes.
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Observe the internal MutableLiveData
        super.observe(owner) { t ->
            if ( pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }

    @MainThread
    override fun setValue(t: T?) {
        // Must be set before super.setValue dispatches, or the wrapped observer would find it
        // false and drop the value.
        pending.set(true)
        super.setValue(t)
    }

    /* Used for cases where T is Void, to make calls cleaner.*/
    @MainThread
    @Suppress("unused")
    fun call() {
        // Delivers null; the pending flag still makes the observer fire.
        value = null
    }

    companion object {

        private const val TAG = "SingleLiveEvent"
    }
}
