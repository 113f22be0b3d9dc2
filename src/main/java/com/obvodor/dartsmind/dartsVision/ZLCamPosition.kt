package com.obvodor.dartsmind.dartsVision

/**
 * The lens asked of ZLVideoCapture.startCapture; Front falls back to the back lens when the
 * device has no front camera.
 */
enum class ZLCamPosition {
    Front, Rear
}
