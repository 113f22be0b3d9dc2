/*
 * RxJava observer of LCObject results whose four callbacks all do nothing, so results and errors
 * are dropped silently.
 */
package com.obvodor.dartsmind.support

import cn.leancloud.LCObject
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class NoOpLCObjectObserver : Observer<LCObject> {
    override fun onSubscribe(d: Disposable) = Unit

    override fun onNext(t: LCObject) = Unit

    override fun onError(e: Throwable) = Unit

    override fun onComplete() = Unit
}
