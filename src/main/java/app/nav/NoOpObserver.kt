package app.nav

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

// variant only tells the call sites apart; every variant ignores all events
class NoOpObserver(val variant: Int) : Observer<Any?> {
    /**
     * Subscribing with this discards every result and error, so none are reported.
     */
    override fun onSubscribe(disposable: Disposable) {
    }

    override fun onNext(t: Any) {
    }

    override fun onError(throwable: Throwable) {
    }

    override fun onComplete() {
    }

}
