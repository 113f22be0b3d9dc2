/*
 * Wraps native calls for calling a room device from a session, all as static pass-throughs keyed
 * by a helper handle. They cover reading the session's SIP address, checking availability, placing
 * a call and cancelling it.
 */
package us.zoom.internal;

public class IZoomVideoSDKCRCHelper {

    private static native String getSessionSIPAddressImpl(long handle);
    public static String getSessionSIPAddress(long longHandle) {
        return getSessionSIPAddressImpl(longHandle);
    }

    private static native boolean isCRCEnabledImpl(long handle);
    public static boolean isCRCEnabled(long longHandle) {
        return isCRCEnabledImpl(longHandle);
    }

    private static native int cancelCallCRCDeviceImpl(long handle);
    public static int cancelCallCRCDevice(long longHandle) {
        return cancelCallCRCDeviceImpl(longHandle);
    }

    private static native int callCRCDeviceImpl(long handle , String roomName, int protocol);
    /**
     * The room name and the integer protocol code are forwarded without validation.
     */
    public static int callCRCDevice(long longHandle , String roomName, int protocol) {
        return callCRCDeviceImpl(longHandle, roomName, protocol);
    }
}
