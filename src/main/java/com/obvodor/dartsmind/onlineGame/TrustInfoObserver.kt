/*
 * Stores a list result on the current LCUser as goodPct and avgDartsTime, then pushes the user to
 * the cloud. Non-list items and errors are ignored.
 */
package com.obvodor.dartsmind.onlineGame

import com.obvodor.dartsmind.appSupport.updateOnlineUserToCloud
import com.obvodor.dartsmind.appSupport.zlPrint
import cn.leancloud.LCUser
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class TrustInfoObserver : Observer<Any> {
    override fun onSubscribe(disposable: Disposable) {

    }

    override fun onNext(t: Any) {
        //存储到LCUser的字段中。

        if (t is List<*>) {
            zlPrint("saveTrustInfo results: $t")
            // Expects at least two elements, index 0 becoming goodPct and index 1 avgDartsTime. A
            // shorter list throws IndexOutOfBoundsException.
            LCUser.currentUser()?.put("goodPct", t[0])

            LCUser.currentUser()?.put("avgDartsTime", t[1])

            updateOnlineUserToCloud()
        }
    }

    override fun onError(error: Throwable) {

    }

    override fun onComplete() {

    }

}
