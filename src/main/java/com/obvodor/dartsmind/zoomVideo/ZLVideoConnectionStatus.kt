/*
 * Connection stages reported through ZoomVideoManagerDelegate.videoConnectionStatusUpdated, from
 * applying a JWT to remote users joining or leaving.
 */
package com.obvodor.dartsmind.zoomVideo

enum class ZLVideoConnectionStatus {
    ApplyingJWT,
    CreatingOrJoiningSession,
    CreateOrJoinSessionSuccess,
    SelfInSession,
    SelfVideoPrepared,
    SelfLeaveSession,
    SomeRemoteUserJoin,
    SomeRemoteUserLeave
}
