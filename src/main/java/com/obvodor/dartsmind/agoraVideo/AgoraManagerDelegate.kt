/*
 * Receives video-channel events: own connection, membership and audio, showing or removing the
 * video UI, and remote users' presence, camera and audio by uid.
 */
package com.obvodor.dartsmind.agoraVideo

interface AgoraManagerDelegate {
    fun selfConnectionUpdated()
    fun selfInChannel()
    fun selfLeaveChannel()
    fun showVideoUI()
    fun removeVideoUI()
    fun remoteUserJoin(uid: Int)
    fun remoteUserLeave(uid: Int)
    fun remoteCameraOnOff(uid: Int, videoOn: Boolean)
    fun remoteAudioOnOff(uid: Int, audioOn: Boolean)
    fun selfAudioOnOff(audioOn: Boolean)
}
