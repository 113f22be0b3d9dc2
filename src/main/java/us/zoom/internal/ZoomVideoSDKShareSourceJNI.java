/*
 * Bridges an app-supplied share source to the native layer. The constructor creates a native
 * delegate bound to this object, whose handle is passed when external sharing starts, and the send
 * callbacks forward to the source.
 */
package us.zoom.internal;

import us.zoom.sdk.ZoomVideoSDKShareSource;

public class ZoomVideoSDKShareSourceJNI {
    private long nativeHandle = 0L;
    private ZoomVideoSDKShareSource shareSource;

    public ZoomVideoSDKShareSourceJNI(ZoomVideoSDKShareSource zoomVideoSDKShareSource) {
        this.shareSource = zoomVideoSDKShareSource;
        this.nativeHandle = createShareSourceDelegateImpl();
    }

    private native long createShareSourceDelegateImpl();

    public static native void release(long handle);

    public long getNativeHandle() {
        return this.nativeHandle;
    }

    public void onShareSendStarted(long sender) {
        if (this.shareSource != null) {
            this.shareSource.onShareSendStarted(JNIMappingHelper.createShareSender(this.shareSource, sender));
        }
    }

    public void onShareSendStopped() {
        if (this.shareSource != null) {
            JNIMappingHelper.removeShareSender(this.shareSource);
            this.shareSource.onShareSendStopped();
        }
        // The native delegate is released once and the handle set to zero, so a repeated stop does
        // not release it twice.
        if (0L != this.nativeHandle) {
            release(this.nativeHandle);
            this.nativeHandle = 0L;
        }
    }
}
