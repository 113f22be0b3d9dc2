/*
 * Handles the result of one avatar file download inside the long-list loop. It removes the user
 * from the pending queue and stores new non-empty data with a broadcast. It then advances the loop
 * with the remaining lists on both success and error, so a failed file does not stall the queue.
 */
package com.obvodor.dartsmind.appSupport

import android.os.Bundle

import cn.leancloud.LCFile

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AvatarDownloadObserver(private val userId: String, private val toDownloadUserIds: MutableList<String>, private val toDownloadFiles: MutableList<LCFile?>) : Observer<ByteArray> {
    override fun onNext(data: ByteArray) {
        pendingDownloadAvatarUserIds.removeAll { it == userId }

        if (userId !in AvatarManager.savedAvatarIds && data.isNotEmpty())
        {
            AvatarManager.saveAvatar(data, userId)
            sendBroadcast(IntentActionName.AvatarImageDataUpdatedBroadcast, Bundle().apply {
                putString("playerId", userId) })
        }

        zlPrint("downloadAvatar done: $userId")

        downloadAvatarLongListNext(toDownloadUserIds, toDownloadFiles)
    }

    override fun onSubscribe(d: Disposable) { }

    override fun onError(e: Throwable) {
        pendingDownloadAvatarUserIds.removeAll { it == userId }

        // For this error message an empty array is stored, the same marker used for a user with no
        // avatar file.
        if (e.message == "Callable returned null")
        {
            AvatarManager.saveAvatar(ByteArray(0), userId)
        }

        downloadAvatarLongListNext(toDownloadUserIds, toDownloadFiles)
    }

    override fun onComplete() { }
}
