/*
 * Exposes the SDK's top-level native entry points as static methods, each a direct pass-through to
 * a private native counterpart of the same name plus Impl. Initialisation, cleanup and leaving
 * return int status codes. Joining and every helper getter return raw long handles, and the
 * sibling I*Helper wrapper classes take handles of this form as their first argument. Log export
 * and the version come back as strings. No argument or result is checked or converted on the Java
 * side.
 */
package us.zoom.internal;

public class IZoomVideoSDK {
    /**
     * The parameters travel as an untyped Object, so the native side alone decides what it
     * accepts.
     */
    private static native int initializeImpl(Object params);
    public static int initialize(Object params) {
        return initializeImpl(params);
    }
    private static native void setInternalEventImpl(long handle);
    /**
     * Takes a raw native handle rather than a Java event object.
     */
    public static void setInternalEvent(long handle) {
        setInternalEventImpl(handle);
    }
    private static native int cleanupImpl();
    public static int cleanup() {
        return cleanupImpl();
    }
    private static native void addListenerImpl(long handle);
    /**
     * The paired removeListener is handed the same kind of raw handle to undo this registration.
     */
    public static void addListener(long longHandle) {
        addListenerImpl(longHandle);
    }
    private static native void removeListenerImpl(long handle);
    public static void removeListener(long longHandle) {
        removeListenerImpl(longHandle);
    }
    private static native long joinSessionImpl(Object params);
    /**
     * Unlike initialize, this returns a long handle rather than an int status.
     */
    public static long joinSession(Object params) {
        return joinSessionImpl(params);
    }
    private static native int leaveSessionImpl(boolean end);
    /**
     * The end flag is forwarded unchanged; its meaning rests with the native side.
     */
    public static int leaveSession(boolean end) {
        return leaveSessionImpl(end);
    }
    private static native long getSessionInfoImpl();
    /**
     * Returns a raw long for the session, not a Java object; callers wrap it or pass it on.
     */
    public static long getSessionInfo() {
        return getSessionInfoImpl();
    }
    private static native boolean isInSessionImpl();
    public static boolean isInSession() {
        return isInSessionImpl();
    }
    private static native long getUserHelperImpl();
    /**
     * This getter and the helper getters after it each return an opaque long handle. None of the
     * results is checked for zero here, so a failed lookup surfaces to the caller as whatever
     * value the native side returned.
     */
    public static long getUserHelper() {
        return getUserHelperImpl();
    }
    private static native long getAudioHelperImpl(); 
    public static long getAudioHelper() {
        return getAudioHelperImpl();
    }
    private static native long getVideoHelperImpl(); 
    public static long getVideoHelper() {
        return getVideoHelperImpl();
    }
    private static native long getShareHelperImpl();
    public static long getShareHelper() {
        return getShareHelperImpl();
    }
    private static native long getCmdChannelImpl();
    public static long getCmdChannel() {
        return getCmdChannelImpl();
    }
    private static native long getRecordingHelperImpl();
    public static long getRecordingHelper() {
        return getRecordingHelperImpl();
    }
    private static native long getPhoneHelperImpl();
    public static long getPhoneHelper() {
        return getPhoneHelperImpl();
    }
    private static native long getCRCHelperImpl();
    public static long getCRCHelper() {
        return getCRCHelperImpl();
    }
    private static native long getLiveStreamHelperImpl();
    public static long getLiveStreamHelper() {
        return getLiveStreamHelperImpl();
    }
    private static native long getLiveTranscriptionHelperImpl();
    public static long getLiveTranscriptionHelper() {
        return getLiveTranscriptionHelperImpl();
    }
    private static native long getChatHelperImpl();
    public static long getChatHelper() {
        return getChatHelperImpl();
    }
    private static native long getNetworkConnectionHelperImpl();
    public static long getNetworkConnectionHelper() {
        return getNetworkConnectionHelperImpl();
    }

    private static native long getAudioSettingHelperImpl();
    public static long getAudioSettingHelper() {
        return getAudioSettingHelperImpl();
    }

    private static native long getVideoSettingHelperImpl();
    public static long getVideoSettingHelper() {
        return getVideoSettingHelperImpl();
    }

    private static native long getShareSettingHelperImpl();
    public static long getShareSettingHelper() {
        return getShareSettingHelperImpl();
    }

    private static native String exportLogImpl();
    /**
     * Returns the exported log reference as a string straight from the native side, with no null
     * check.
     */
    public static String exportLog() {
        return exportLogImpl();
    }

    private static native long getInternalHelperImpl();
    public static long getInternalHelper() {
        return getInternalHelperImpl();
    }

    private static native int cleanAllExportedLogsImpl();
    /**
     * Returns an int status; no Java-side state tracks which logs were exported.
     */
    public static int cleanAllExportedLogs() {
        return cleanAllExportedLogsImpl();
    }

    private static native long getIncomingLiveStreamHelperImpl();
    public static long getIncomingLiveStreamHelper() {
        return getIncomingLiveStreamHelperImpl();
    }

    private static native String getSDKVersionImpl();
    /**
     * Reads the version from the native library at call time rather than from a Java constant.
     */
    public static String getSDKVersion() {
        return getSDKVersionImpl();
    }
    private static native long getAudioDeviceTestHelperImpl();
    public static long getAudioDeviceTestHelper() {
        return getAudioDeviceTestHelperImpl();
    }


}
