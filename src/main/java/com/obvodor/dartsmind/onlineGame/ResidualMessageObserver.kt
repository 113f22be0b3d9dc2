/*
 * Consumes a reactive source while discarding every item, error and completion signal, and keeps
 * no disposable.
 */
package com.obvodor.dartsmind.onlineGame

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ResidualMessageObserver : Observer<Any> {
    override fun onSubscribe(disposable: Disposable) {

    }

    override fun onNext(t: Any) {
        //收到信息什么都不干。

    }

    override fun onError(error: Throwable) {

    }

    override fun onComplete() {

    }
}
