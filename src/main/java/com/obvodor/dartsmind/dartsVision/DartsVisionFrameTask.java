/*
 * A Runnable that carries one Bitmap to a DartsVisionVideo, so the frame can be posted and shown
 * later as either a plain frame or a result frame.
 */
package com.obvodor.dartsmind.dartsVision;

import android.graphics.Bitmap;

public final class DartsVisionFrameTask implements Runnable {

    public final int kind;
    public final DartsVisionVideo video;
    public final Bitmap frameBitmap;

    public DartsVisionFrameTask(DartsVisionVideo video, Bitmap frameBitmap, int kind) {
        this.kind = kind;
        this.video = video;
        this.frameBitmap = frameBitmap;
    }

    @Override
    public final void run() {
        // Kind 0 calls showFrame; any other kind calls showResultFrame with the same bitmap.
        switch (kind) {
            case 0:
                DartsVisionVideo.showFrame(video, frameBitmap);
                return;
            default:
                DartsVisionVideo.showResultFrame(video, frameBitmap);
                return;
        }
    }
}
