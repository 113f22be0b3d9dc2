/*
 * RxJava observer whose four callbacks all do nothing, so items, completion and errors are
 * discarded and the Disposable is not kept.
 */
package com.obvodor.dartsmind.gamePage

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

public class ClearBeforeExitPageObserver : Observer<Any> {
    override fun onComplete() {
    }

    override fun onError(error: Throwable) {
    }

    override fun onNext(t: Any) {
    }

    override fun onSubscribe(disposable: Disposable) {
    }
}
