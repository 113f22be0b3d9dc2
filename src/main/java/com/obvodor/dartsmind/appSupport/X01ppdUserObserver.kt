/*
 * Handles the reply for the head of the sequential x01ppd queue. On success or error, it removes
 * that userId and calls downloadX01ppd, which is what moves the chain on. A reply that is not a
 * List is discarded, but the chain still advances.
 */
package com.obvodor.dartsmind.appSupport

import android.os.Bundle

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class X01ppdUserObserver(private val userId: String) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: Any) {
        // 不论是否已存在，pending清除之。
        pendingDownloadX01ppdUserIds.removeAll { it == userId }
        val result = t as? List<Double>
        if (result != null) {
            X01AvgManager.updateData(userId, result)
            if (result[1] >= 1) {
                val infoBundle = Bundle()
                infoBundle.putString("playerId", userId)
                sendBroadcast(IntentActionName.X01ppdFetchedBroadcast, infoBundle)
            }
        }
        // The id is removed before this call, so the next step fetches a different head instead of
        // repeating this user.
        downloadX01ppd()
    }

    override fun onError(e: Throwable) {
        // 请求失败时的处理逻辑
        zlPrint("downloadX01ppd done: error")
        pendingDownloadX01ppdUserIds.removeAll { it == userId }
        downloadX01ppd()
    }

    override fun onComplete() {
    }
}
