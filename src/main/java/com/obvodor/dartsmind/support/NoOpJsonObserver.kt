/*
 * RxJava observer of JSON objects whose four callbacks all do nothing, so results and errors are
 * dropped silently.
 */
package com.obvodor.dartsmind.support

import cn.leancloud.json.JSONObject
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class NoOpJsonObserver : Observer<JSONObject> {
    override fun onSubscribe(d: Disposable) = Unit

    override fun onNext(t: JSONObject) = Unit

    override fun onError(e: Throwable) = Unit

    override fun onComplete() = Unit
}
