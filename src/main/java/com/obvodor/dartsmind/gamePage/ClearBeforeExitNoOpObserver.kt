/*
 * RxJava observer that discards every signal, errors included, so subscribing it just runs the
 * source.
 */
package com.obvodor.dartsmind.gamePage

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ClearBeforeExitNoOpObserver : Observer<Any> {
    override fun onSubscribe(disposable: Disposable) {}

    override fun onNext(t: Any) {}

    override fun onError(error: Throwable) {}

    override fun onComplete() {}
}
