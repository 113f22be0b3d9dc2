/*
 * Checks by server time whether an invitation stamped at timeStampSecond is still valid, and
 * passes it to processInvitation only then; errors are just logged.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.LCException
import cn.leancloud.types.LCDate
import com.obvodor.dartsmind.appSupport.zlPrint
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class InvitationExpiryObserver(
    private val timeStampSecond: Long,
    private val manager: OnlineGameManager,
    private val msgCode: String,
    private val gameInfoString: String,
    private val versionString: String) : Observer<LCDate> {

    override fun onError(error: Throwable) {
        zlPrint("get server leg end date error: ${(error as? LCException)?.message ?: error.message}")
    }

    override fun onSubscribe(disposable: Disposable) { }

    override fun onComplete() { }

    override fun onNext(serverDate: LCDate) {

        // Age is server seconds minus the stamp: with stamp 1000, server time 1030 and
        // invitationExpireTime 60, the age is 30 and the invitation is processed. An age of 60 or
        // more, or below -1, is dropped.
        if ((serverDate.date.time / 1000 - timeStampSecond < -1L) or (serverDate.date.time / 1000 - timeStampSecond >=manager.invitationExpireTime)) {
            zlPrint("该邀请，按端上本地时间和服务端时间来算，都已经过期。无需处理了。")
            return
        } else {
            zlPrint("该邀请，按端上本地时间来算已经过期，但服务端时间显示依然有效。可以处理。")
            manager.processInvitation(msgCode, gameInfoString, versionString)
        }
    }
}
