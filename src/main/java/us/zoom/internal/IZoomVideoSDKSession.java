/*
 * Wraps native session queries as static pass-throughs keyed by a session handle. Users, the host
 * and the local user come back as raw long handles, and remote users as a list of Long. Names, IDs
 * and passwords come back as strings. Statistics calls hand a JNIOutPut object to the native side
 * and return an int, and file transfer has a send call plus queries for whether it is enabled, the
 * size limit and the allowed types.
 */
package us.zoom.internal;

import java.util.List;

public class IZoomVideoSDKSession {

    private static native boolean isValidUserImpl(long handle, long pUser);
    /**
     * Checks a raw user handle against the session; this can screen handles before they are
     * resolved elsewhere.
     */
    public static boolean isValidUser(long longHandle, long pUser) {
        return isValidUserImpl(longHandle, pUser);
    }

    private static native List<Long> getRemoteUsersImpl(long handle);
    /**
     * Holds the remote users' handles only; the local user is read separately through getMyself.
     */
    public static List<Long> getRemoteUsers(long longHandle) {
        return getRemoteUsersImpl(longHandle);
    }

    private static native long getSessionNumberImpl(long handle);
    public static long getSessionNumber(long longHandle) {
        return getSessionNumberImpl(longHandle);
    }

    private static native String getSessionNameImpl(long handle);
    public static String getSessionName(long longHandle) {
        return getSessionNameImpl(longHandle);
    }

    private static native String getSessionPasswordImpl(long handle);
    public static String getSessionPassword(long longHandle) {
        return getSessionPasswordImpl(longHandle);
    }

    private static native String getSessionIDImpl(long handle);
    public static String getSessionID(long longHandle) {
        return getSessionIDImpl(longHandle);
    }

    private static native long getSessionHostImpl(long handle);
    /**
     * Returns a handle, not a user object; getSessionHostName gives the host's name directly.
     */
    public static long getSessionHost(long longHandle) {
        return getSessionHostImpl(longHandle);
    }

    private static native long getMyselfImpl(long handle);
    public static long getMyself(long longHandle) {
        return getMyselfImpl(longHandle);
    }

    private static native int transferFileImpl(long handle, String filePath);
    public static int transferFile(long longHandle, String filePath) {
        return transferFileImpl(longHandle, filePath);
    }

    private static native boolean isFileTransferEnableImpl(long handle);
    public static boolean isFileTransferEnable(long longHandle) {
        return isFileTransferEnableImpl(longHandle);
    }

    private static native int getSessionVideoStatisticInfoImpl(long handle, JNIOutPut jniOutPut);
    /**
     * The caller's JNIOutPut is passed in with the handle, and the int result is the native return
     * code. Audio and share statistics below follow the same pattern.
     */
    public static int getSessionVideoStatisticInfo(long longHandle, JNIOutPut jniOutPut) {
        return getSessionVideoStatisticInfoImpl(longHandle, jniOutPut);
    }

    private static native int getSessionAudioStatisticInfoImpl(long handle, JNIOutPut jniOutPut);
    public static int getSessionAudioStatisticInfo(long longHandle, JNIOutPut jniOutPut) {
        return getSessionAudioStatisticInfoImpl(longHandle, jniOutPut);
    }

    private static native int getSessionShareStatisticInfoImpl(long handle, JNIOutPut jniOutPut);
    public static int getSessionShareStatisticInfo(long longHandle, JNIOutPut jniOutPut) {
        return getSessionShareStatisticInfoImpl(longHandle, jniOutPut);
    }

    private static native long getMaxTransferFileSizeImpl(long handle);
    /**
     * Returned as a long, so large limits fit without overflow on the Java side.
     */
    public static long getMaxTransferFileSize(long longHandle) {
        return getMaxTransferFileSizeImpl(longHandle);
    }

    private static native String getSessionPhonePasscodeImpl(long handle);
    public static String getSessionPhonePasscode(long longHandle) {
        return getSessionPhonePasscodeImpl(longHandle);
    }

    private static native String getTransferFileTypeWhiteListImpl(long handle);
    /**
     * The allowed file types arrive as a single string; any splitting is left to callers.
     */
    public static String getTransferFileTypeWhiteList(long longHandle) {
        return getTransferFileTypeWhiteListImpl(longHandle);
    }

    private static native String getSessionHostNameImpl(long handle);
    public static String getSessionHostName(long longHandle) {
        return getSessionHostNameImpl(longHandle);
    }

}
