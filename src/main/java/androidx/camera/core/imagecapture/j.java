/*
 * Wraps one of two TakePictureManager steps as a Runnable: mode 0 calls the static
 * TakePictureManager.a, and any other mode calls issueNextRequest. The mode cannot change after
 * construction.
 */
package androidx.camera.core.imagecapture;

// Task whose action on the manager is chosen by a.
public final class j implements Runnable {
    public final int a;
    public final TakePictureManager b;

    public j(TakePictureManager takePictureManager, int mode) {
        this.a = mode;
        this.b = takePictureManager;
    }

    @Override
    public final void run() {
        int mode = this.a;
        TakePictureManager manager = this.b;
        switch (mode) {
            case 0:
                TakePictureManager.a(manager);
                return;
            default:
                manager.issueNextRequest();
                return;
        }
    }
}
