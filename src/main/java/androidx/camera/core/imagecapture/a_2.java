/*
 * Adapts CaptureNode operations to the Consumer interface: mode 0 passes a ProcessingRequest to
 * onRequestAvailable, mode 1 passes it to the static CaptureNode.a, and any other mode sends a
 * CaptureError. The mode is fixed at construction.
 */
package androidx.camera.core.imagecapture;

import androidx.core.util.Consumer;

// Consumer whose action on the capture node is chosen by a.
public final class a_2 implements Consumer {
    public final int a;
    public final CaptureNode b;

    public a_2(CaptureNode node, int mode) {
        this.a = mode;
        this.b = node;
    }

    @Override
    public final void accept(Object obj) {
        int mode = this.a;
        CaptureNode node = this.b;
        switch (mode) {
            case 0:
                node.onRequestAvailable((ProcessingRequest) obj);
                return;
            case 1:
                CaptureNode.a(node, (ProcessingRequest) obj);
                return;
            default:
                node.sendCaptureError((TakePictureManager.CaptureError) obj);
                return;
        }
    }
}
