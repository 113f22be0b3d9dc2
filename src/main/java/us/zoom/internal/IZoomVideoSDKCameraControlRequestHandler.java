/*
 * Wraps the native approve and decline answers to a camera-control request, each keyed by the
 * request's handle and returning an int status.
 */
package us.zoom.internal;

public class IZoomVideoSDKCameraControlRequestHandler {

    private static native int declineImpl(long handle);
    public static int decline(long longHandle) {
        return declineImpl(longHandle);
    }

    private static native int approveImpl(long handle);
    public static int approve(long longHandle) {
        return approveImpl(longHandle);
    }
}
