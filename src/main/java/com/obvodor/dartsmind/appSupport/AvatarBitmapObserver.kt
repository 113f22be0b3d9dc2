/*
 * Decodes one downloaded avatar byte array into a bitmap and, only if decoding succeeds,
 * optionally stores the raw bytes under the user id, broadcasts the update with that id as
 * playerId and passes the bitmap to doneFunc.
 */
package com.obvodor.dartsmind.appSupport

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AvatarBitmapObserver(private val needKeepData : Boolean, private val userId: String, private val doneFunc: (String, Bitmap?) -> Unit) : Observer<ByteArray> {
    override fun onSubscribe(d: Disposable) { }

    override fun onNext(data: ByteArray) {
        // A null decode result skips saving, the broadcast and the callback, and onError is empty,
        // so doneFunc is never called for such a user.
        BitmapFactory.decodeByteArray(data, 0, data.size)?.let { image ->
            if (needKeepData)
            {
                AvatarManager.saveAvatar(data, userId)
            }

            sendBroadcast(IntentActionName.AvatarImageDataUpdatedBroadcast, Bundle().apply { putString("playerId", userId) })
            doneFunc(userId, image)
        }
    }

    override fun onError(e: Throwable) { }

    override fun onComplete() { }
}
