/*
 * RxJava observer that calls downloadX01ppdInfo_smallAmount with the user ids given at
 * construction; errors and completion are ignored.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.appSupport.downloadX01ppdInfo_smallAmount
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ClearBeforeExitObserver(userIds: List<String>) : Observer<Any> {
    val userIds: List<String>

    init {
        this.userIds = userIds
    }

    override fun onSubscribe(disposable: Disposable) {}

    /**
     * Runs once per emitted item; the item's value itself is never read.
     */
    override fun onNext(t: Any) {
        downloadX01ppdInfo_smallAmount(userIds)
    }

    override fun onError(error: Throwable) {}

    override fun onComplete() {}
}
