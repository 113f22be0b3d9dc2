/*
 * An in-game top button whose icon is tinted dark green when agoraManager.selfConnection equals 3
 * and video capture is on, and soft black otherwise. The tint is set at construction and checked
 * again after delay(200) on each updateState call.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.content.res.ColorStateList

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.dartsVision.zlVideoCapture
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLColor

class VideoButton(context: Context): InGameTopButton(context, false, R.drawable.global, 0.7f) {
    /**
     * Holds the id of the most recently scheduled check.
     */
    private var taskCode = ""
    init {
        if (agoraManager.selfConnection == 3 && zlVideoCapture.isVideoOn) {
            image.imageTintList = ColorStateList.valueOf(ZLColor.greenSoft.darker())
        } else {
            image.imageTintList = ColorStateList.valueOf(ZLColor.blackSoft)
        }
    }

    override fun updateState() {
        val code = ShortUID.uidString()
        taskCode = code
        // Only the latest scheduled update applies the tint
        delay(200) {
            // A later updateState call replaces taskCode, so earlier pending callbacks see a
            // mismatch and do nothing, and a burst of calls applies the tint only once.
            if (taskCode == code) {
                if (agoraManager.selfConnection == 3 && zlVideoCapture.isVideoOn) {
                    image.imageTintList = ColorStateList.valueOf(ZLColor.greenSoft.darker())
                } else {
                    image.imageTintList = ColorStateList.valueOf(ZLColor.blackSoft)
                }
            }
        }
    }
}
