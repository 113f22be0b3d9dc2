/*
 * Wraps native queries on one share action, keyed by its handle. They return a share pipe handle,
 * whether annotation privilege is on, and integer status, subscribe-fail-reason and source-id
 * codes.
 */
package us.zoom.internal;

public class IZoomVideoSDKShareAction {

    private static native long getSharePipeImpl(long handle);
    /**
     * Returns another raw long handle rather than a pipe object.
     */
    public static long getSharePipe(long longHandle) {
        return getSharePipeImpl(longHandle);
    }
    private static native boolean isAnnotationPrivilegeEnabledImpl(long handle);
    public static boolean isAnnotationPrivilegeEnabled(long longHandle) {
        return isAnnotationPrivilegeEnabledImpl(longHandle);
    }
    private static native int getShareStatusImpl(long handle);
    public static int getShareStatus(long longHandle) {
        return getShareStatusImpl(longHandle);
    }

    private static native int getSubscribeFailReasonImpl(long handle);
    /**
     * Returns the raw native code. IZoomInternalEventJNI turns such codes into
     * ZoomVideoSDKVideoSubscribeFailReason values through JNIMappingHelper.
     */
    public static int getSubscribeFailReason(long longHandle) {
        return getSubscribeFailReasonImpl(longHandle);
    }

    private static native int getShareSourceIdImpl(long handle);
    public static int getShareSourceId(long longHandle) {
        return getShareSourceIdImpl(longHandle);
    }

}
