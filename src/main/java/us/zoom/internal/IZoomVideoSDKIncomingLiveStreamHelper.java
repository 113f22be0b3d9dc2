/*
 * Wraps native calls for incoming live streams as static pass-throughs keyed by a helper handle. A
 * stream is bound and unbound by URL and started and stopped by stream ID, and its status is read
 * as an int.
 */
package us.zoom.internal;

public class IZoomVideoSDKIncomingLiveStreamHelper {

    private static native int bindIncomingLiveStreamImpl(long handle, String URL);
    /**
     * The URL passed to unbindIncomingLiveStream names the binding to undo; both are forwarded
     * unchanged.
     */
    public static int bindIncomingLiveStream(long handle , String url) {
        return bindIncomingLiveStreamImpl(handle, url);
    }

    private static native int unbindIncomingLiveStreamImpl(long handle, String URL);
    public static int unbindIncomingLiveStream(long handle , String url) {
        return unbindIncomingLiveStreamImpl(handle, url);
    }

    private static native int startIncomingLiveStreamImpl(long handle, String streamID);
    /**
     * Started and stopped by stream ID rather than by the bound URL.
     */
    public static int startIncomingLiveStream(long handle, String streamID) {
        return startIncomingLiveStreamImpl(handle, streamID);
    }

    private static native int stopIncomingLiveStreamImpl(long handle, String streamID);
    public static int stopIncomingLiveStream(long handle, String streamID) {
        return stopIncomingLiveStreamImpl(handle, streamID);
    }

    private static native int getIncomingLiveStreamStatusImpl(long handle);
    public static int getIncomingLiveStreamStatus(long handle) {
        return getIncomingLiveStreamStatusImpl(handle);
    }
}
