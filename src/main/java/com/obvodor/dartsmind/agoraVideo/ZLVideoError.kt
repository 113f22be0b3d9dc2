/*
 * Enumerates video error states, with NoError marking the absence of an error.
 */
package com.obvodor.dartsmind.agoraVideo

enum class ZLVideoError {
    NotSupportVideo, NotInChannel, RenderFailed, VideoOff, NoError, StillConnecting
}
