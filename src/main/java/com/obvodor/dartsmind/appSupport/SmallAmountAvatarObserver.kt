/*
 * Handles the user query made by downloadAvatar_smallAmount. A saved avatar, or a user without an
 * avatar file, is reported to doneFunc at once. Other users' files download after a staggered
 * delay through AvatarBitmapObserver. An empty or failed query reports nothing.
 */
package com.obvodor.dartsmind.appSupport

import android.graphics.Bitmap
import android.os.Bundle

import cn.leancloud.LCFile
import cn.leancloud.LCObject

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SmallAmountAvatarObserver(private val doneFunc: (String, Bitmap?) -> Unit, private val needKeepData : Boolean) : Observer<List<LCObject>> {
    override fun onSubscribe(d: Disposable) { }

    override fun onNext(users: List<LCObject>) {
        if (users.isNotEmpty())
        {
            // Counts only the scheduled downloads, to stagger them
            var index = 0
            for (user in users)
            {
                val userId: String = user.objectId!!

                if (userId in AvatarManager.savedAvatarIds)
                {
                    sendBroadcast(IntentActionName.AvatarImageDataUpdatedBroadcast, Bundle().apply { putString("playerId", userId) })
                    doneFunc(userId, AvatarManager.avatar(userId))
                    continue
                }

                val file: LCFile? = user.get("avatarPhoto") as? LCFile
                if (file != null)
                {
                    // For example, three files start at 0, 100 and 200 ms, even when saved users
                    // sit between them in the list.
                    delay ((index * 100).toLong()) {
                        // Checked again after the delay, since another request may have saved this
                        // avatar in the meantime.
                        if (userId in AvatarManager.savedAvatarIds)
                        {
                            sendBroadcast(IntentActionName.AvatarImageDataUpdatedBroadcast, Bundle().apply { putString("playerId", userId) })
                            doneFunc(userId, AvatarManager.avatar(userId))
                        }
                        else
                        {
                            file.dataInBackground.subscribe(AvatarBitmapObserver(needKeepData, userId, doneFunc))
                        }
                    }
                    index++
                }
                else
                {
                    // A user without an avatar file gets a null bitmap and is stored as an empty
                    // avatar only when needKeepData is set.
                    if (needKeepData)
                    {
                        AvatarManager.saveAvatar(ByteArray(0), userId)
                    }

                    doneFunc(userId, null)
                }
            }
        }
    }

    override fun onError(e: Throwable) { }

    override fun onComplete() { }
}
