/*
 * A Function0 that, when invoked, shuts down or restarts the camera executor of a ZLVideoCapture
 * and passes along a stored tag.
 */
package com.obvodor.dartsmind.dartsVision;

import kotlin.jvm.functions.Function0;

public final class VideoCaptureSupplier implements Function0 {

    public final int kind;
    public final ZLVideoCapture capture;
    public final String tag;

    public VideoCaptureSupplier(ZLVideoCapture capture, String tag, int kind) {
        this.kind = kind;
        this.capture = capture;
        this.tag = tag;
    }

    @Override
    public final Object invoke() {
        // Kind 0 shuts down and any other kind restarts; the helper's return value is passed back
        // to the caller.
        switch (kind) {
            case 0:
                return ZLVideoCapture.shutdownCameraExecutor(capture, tag);
            default:
                return ZLVideoCapture.restartCameraExecutor(capture, tag);
        }
    }
}
