/*
 * Holds one user's mutable session, video and audio-unmute flags together.
 */
package com.obvodor.dartsmind.zoomVideo

data class UserVideoStatusInfo (
    var inSession: Boolean,
    var videoOn: Boolean,
    var unmute: Boolean
)
