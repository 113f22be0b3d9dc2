/*
 * Supplies a user's avatar bitmap, taking it from the shared in-memory dictionary when already
 * there and otherwise fetching the file's bytes in the background for AvatarDecodeObserver to
 * decode.
 */
package com.obvodor.dartsmind.support

import android.graphics.Bitmap
import cn.leancloud.LCFile

class AvatarCacheOrDownload(
    private val userId: String,
    private val doneFunc: (String, Bitmap) -> Unit,
    private val avatarFile: LCFile,
    private val needKeepData: Boolean
) : () -> Unit {

    override fun invoke() {
        if (AppVars.avatarImageDataDict.keys.contains(userId)) {
            val bundle = android.os.Bundle().apply {
                putString("playerId", userId)
            }
            // The cached path still broadcasts the update, so listeners react the same way they do
            // after a download.
            sendBroadcast(IntentActionName.AvatarImageDataUpdatedBroadcast, bundle)
            doneFunc(userId, AppVars.avatarImageDataDict[userId]!!)
            return
        }
        avatarFile.getDataInBackground().subscribe(
            AvatarDecodeObserver(needKeepData, userId, doneFunc),
        )
    }
}
