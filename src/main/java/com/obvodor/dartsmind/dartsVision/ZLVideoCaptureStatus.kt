/*
 * Capture lifecycle states; only Started makes isVideoOn true.
 */
package com.obvodor.dartsmind.dartsVision

enum class ZLVideoCaptureStatus {
    Starting, Started, Stopping, Stopped
}
