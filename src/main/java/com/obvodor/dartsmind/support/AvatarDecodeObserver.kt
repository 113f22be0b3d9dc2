/*
 * Decodes downloaded avatar bytes into a bitmap, caches it per user when asked, then broadcasts
 * the update and calls the completion callback with the user id and bitmap.
 */
package com.obvodor.dartsmind.support

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AvatarDecodeObserver(
    private val needKeepData: Boolean,
    private val userId: String,
    private val doneFunc: (String, Bitmap) -> Unit
) : Observer<ByteArray> {

    override fun onSubscribe(d: Disposable) = Unit
    override fun onComplete() = Unit
    /**
     * Download failures are ignored, so doneFunc is not called for them.
     */
    override fun onError(e: Throwable) = Unit

    override fun onNext(data: ByteArray) {
        // Bytes that do not decode return early, with no caching, broadcast or callback.
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return
        // Without needKeepData the bitmap goes only to the broadcast listeners and the callback.
        if (needKeepData && AppVars.avatarImageDataDict[userId] != bitmap) {
            AppVars.avatarImageDataDict[userId] = bitmap
        }
        val bundle = android.os.Bundle().apply {
            putString("playerId", userId)
        }
        sendBroadcast(IntentActionName.AvatarImageDataUpdatedBroadcast, bundle)
        doneFunc(userId, bitmap)
    }
}
