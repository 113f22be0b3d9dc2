/*
 * Gives capture a preview view and receives camera on/off notices.
 */
package com.obvodor.dartsmind.dartsVision

import androidx.camera.view.PreviewView

interface ZLVideoCaptureDelegate {
    val previewView: PreviewView
    fun selfCameraOnOff(videoOn: Boolean)
}
