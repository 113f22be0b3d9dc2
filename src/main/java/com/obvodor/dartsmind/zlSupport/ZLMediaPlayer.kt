/*
 * MediaPlayer subclass whose factory opens a raw resource, passes the descriptor's offset and
 * length range to the player and prepares it synchronously, returning null instead of throwing on
 * any failure.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.media.MediaPlayer
import com.obvodor.dartsmind.appSupport.zlPrint

class ZLMediaPlayer : MediaPlayer() {
    companion object {
        fun create(context: Context, resId: Int): ZLMediaPlayer? {
            return try {
                val assetFileDescriptor = context.resources.openRawResourceFd(resId) ?: return null
                val player = ZLMediaPlayer()

                player.setDataSource(
                    assetFileDescriptor.fileDescriptor,
                    assetFileDescriptor.startOffset,
                    assetFileDescriptor.length
                )
                // The caller may close the descriptor as soon as setDataSource returns, so it is
                // closed here, before the blocking prepare.
                assetFileDescriptor.close()
                player.prepare()
                player
            } catch (e: Exception) {
                zlPrint("ZLMediaPlayer create failed: $e")
                null
            }
        }
    }

    var tag: String = ""
}
