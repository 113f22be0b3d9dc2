/*
 * Callbacks an implementer receives about video: connection stage changes, remote users joining or
 * leaving, camera and audio switches for itself or a given SDK user, and requests to remove or
 * show the video UI.
 */
package com.obvodor.dartsmind.zoomVideo

import us.zoom.sdk.ZoomVideoSDKUser

interface ZoomVideoManagerDelegate {
    fun videoConnectionStatusUpdated(status: ZLVideoConnectionStatus)
    fun remoteVideoUserJoin(videoUser: ZoomVideoSDKUser)
    fun remoteVideoUserLeave(videoUser: ZoomVideoSDKUser)
    fun selfCameraOnOff(videoOn: Boolean)
    fun videoUserCameraOnOff(videoUser: ZoomVideoSDKUser, videoOn: Boolean)
    fun selfAudioOnOff(unmute: Boolean)
    fun videoUserAudioOnOff(videoUser: ZoomVideoSDKUser, unmute: Boolean)
    fun removeVideoUI()
    fun showVideoUI()
}
