/*
 * Adapts two CaptureNode handlers to the image-reader callback: mode 0 hands the reader to
 * CaptureNode.d, and every other mode hands it to CaptureNode.b. The mode is fixed at
 * construction, so one instance always calls the same handler.
 */
package androidx.camera.core.imagecapture;

import androidx.camera.core.impl.ImageReaderProxy;

// Image listener whose action on the capture node is chosen by a.
public final class b_2 implements ImageReaderProxy.OnImageAvailableListener {
    public final int a;
    public final CaptureNode b;

    public b_2(CaptureNode node, int mode) {
        this.a = mode;
        this.b = node;
    }

    @Override
    public final void onImageAvailable(ImageReaderProxy imageReaderProxy) {
        int mode = this.a;
        CaptureNode node = this.b;
        switch (mode) {
            case 0:
                CaptureNode.d(node, imageReaderProxy);
                return;
            default:
                CaptureNode.b(node, imageReaderProxy);
                return;
        }
    }
}
