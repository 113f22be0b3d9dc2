/*
 * RxJava observer whose callbacks are all empty, so it ignores items, completion, errors and its
 * Disposable.
 */
package com.obvodor.dartsmind.gamePage

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

public class OnViewCreatedObserver : Observer<Any> {
    override fun onComplete() {
    }

    override fun onError(error: Throwable) {
    }

    override fun onNext(t: Any) {
    }

    override fun onSubscribe(disposable: Disposable) {
    }

}
