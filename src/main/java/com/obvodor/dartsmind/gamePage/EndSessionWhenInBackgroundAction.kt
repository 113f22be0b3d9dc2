/*
 * Leaves and resets the video session through zoomVideoManager, but only if this action's code
 * still equals the fragment's enterBackgroundCode and the app is still not in the foreground.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.zoomVideo.zoomVideoManager

internal class EndSessionWhenInBackgroundAction(
    private val code: String,
    private val fragment: GameFragment
) : Function0<Unit> {
    override fun invoke() {
        if (this.code == fragment.enterBackgroundCode && !AppVars.isInForeground()) {
            zoomVideoManager.leaveSessionAndReset(false)
        }
    }
}
