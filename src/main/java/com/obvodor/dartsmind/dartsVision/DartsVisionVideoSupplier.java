/*
 * Supplies one of six parts of a DartsVisionVideo, chosen by kind: preview, overlay, result view,
 * note button, close button or video capture. It returns whatever the matching static lazy helper
 * yields.
 */
package com.obvodor.dartsmind.dartsVision;

import kotlin.jvm.functions.Function0;

public final class DartsVisionVideoSupplier implements Function0 {

    public final int kind;
    public final DartsVisionVideo video;

    public DartsVisionVideoSupplier(DartsVisionVideo video, int kind) {
        this.kind = kind;
        this.video = video;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        DartsVisionVideo video = this.video;
        // Kinds 0 to 4 are listed; any other value, not only 5, returns the video capture.
        switch (kind) {
            case 0:
                return DartsVisionVideo.lazyPreviewView(video);
            case 1:
                return DartsVisionVideo.lazyOverlayView(video);
            case 2:
                return DartsVisionVideo.lazyResultView(video);
            case 3:
                return DartsVisionVideo.lazyNoteButton(video);
            case 4:
                return DartsVisionVideo.lazyCloseButton(video);
            default:
                return DartsVisionVideo.lazyVideoCapture(video);
        }
    }
}
