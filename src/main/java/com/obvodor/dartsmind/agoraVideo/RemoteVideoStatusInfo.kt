/*
 * Mutable holder for three flags: channel membership, video on and audio on.
 */
package com.obvodor.dartsmind.agoraVideo

data class RemoteVideoStatusInfo(var inChannel:Boolean, var videoOn:Boolean, var audioOn:Boolean)
