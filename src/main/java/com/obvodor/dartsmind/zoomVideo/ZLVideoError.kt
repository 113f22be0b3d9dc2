/*
 * Failure reasons for showing video, plus NoError for when none of them applies.
 */
package com.obvodor.dartsmind.zoomVideo

enum class ZLVideoError {
    NotSupportVideo,
    NotInSession,
    VideoNotPrepared,
    RenderFailed,
    VideoOff,
    NoError
}
