/*
 * Handles a fetched list of numbers for one user: it passes each number through
 * NumberListConverter into a new list of doubles, stores that list in the shared per-user
 * dictionary, broadcasts when the second value is at least one, and then reports success. Results
 * that are not lists return early, and errors are ignored, so successFunc is not called in either
 * case.
 */
package com.obvodor.dartsmind.support

import com.obvodor.dartsmind.friends.NumberListConverter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class X01ppdInfoObserver(
    private val userId: String,
    private val successFunc: (String) -> Unit
) : Observer<Any> {
    override fun onSubscribe(d: Disposable) = Unit

    override fun onNext(t: Any) {
        com.google.common.base.a_2.B("downloadX01ppdInfo_smallAmount done: ", userId)
        val result = t as? List<Number> ?: return
        // each value is appended to the cached list by the helper
        val converted = ArrayList<Double>(result.size)
        for (number in result) {
            NumberListConverter.addToList(number, converted)
        }
        AppVars.x01ppdDict[userId] = converted
        // This reads the second value, so the list needs at least two entries; for example, [40.5,
        // 1] broadcasts and [40.5, 0.5] does not, yet both are stored and both reach successFunc.
        if (result[1].toDouble() >= 1.0) {
            val bundle = android.os.Bundle().apply {
                putString("playerId", userId)
            }
            sendBroadcast(IntentActionName.X01ppdFetchedBroadcast, bundle)
        }
        successFunc(userId)
    }

    override fun onError(e: Throwable) = Unit

    override fun onComplete() = Unit
}
