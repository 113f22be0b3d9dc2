/*
 * RxJava observer that ignores every item, error and completion; subscribing it just runs the
 * source.
 */
package com.obvodor.dartsmind.gamePage

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ViewCreatedNoOpObserver : Observer<Any> {
    override fun onSubscribe(disposable: Disposable) {}

    override fun onNext(t: Any) {}

    override fun onError(error: Throwable) {}

    override fun onComplete() {}
}
