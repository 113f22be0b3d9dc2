/*
 * Settles an invitation from the outcome of a reactive call. Any emitted item declines it toward
 * the creator parsed from gameInfoString, while an error hands it to processInvitation instead.
 */
package com.obvodor.dartsmind.onlineGame

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class InvitationFallbackObserver(
    private val gameInfoString: String,
    private val manager: OnlineGameManager,
    private val msgCode: String,
    private val versionString: String) : Observer<Any> {
    override fun onSubscribe(disposable: Disposable) {

    }

    override fun onNext(t: Any) {
        //收到结果，直接拒绝该邀请。
        val creatorId = GameInfoParser.getCreatorId(gameInfoString)
        // A decline is sent for each emission, so a source that emits several items sends several
        // declines.
        manager.sendResponseToPlayer("-", msgCode, DartIMCat.DeclineBecauseOtherCaseUnavailable, creatorId)

    }

    override fun onError(error: Throwable) {
        //出错时将处理邀请的权力交给OnlineGameManager。
        manager.processInvitation(msgCode, gameInfoString, versionString)
    }

    override fun onComplete() {

    }
}
