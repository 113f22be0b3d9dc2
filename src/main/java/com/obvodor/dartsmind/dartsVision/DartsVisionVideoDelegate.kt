/*
 * Requires an implementer to expose an optional Detector and an optional AgoraSelfVideoView, both
 * read-only.
 */
package com.obvodor.dartsmind.dartsVision

import com.obvodor.dartsmind.agoraVideo.AgoraSelfVideoView

interface DartsVisionVideoDelegate {
    val detector: Detector?
    val selfVideoView: AgoraSelfVideoView?
}
