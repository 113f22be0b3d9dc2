/*
 * Reads properties of one user from native code and sets that user's volume. Each public static
 * method passes the caller's long user handle straight to a same-named native method with an Impl
 * suffix. Results come back as strings, booleans, lists of Long, raw longs or JNIOutPut objects,
 * and the class returns each one without wrapping or checking it. There are no fields, so nothing
 * is cached and every query goes to native code again.
 */
package us.zoom.internal;

import java.util.List;

public class IZoomVideoSDKUser {
    private static native String getUserIDImpl(long handle);

    private static native String getUserNameImpl(long handle);

    private static native String getUserReferenceImpl(long handle);

    private static native String getCustomIdentityImpl(long handle);

    private static native JNIOutPut getShareStatisticInfoImpl(long handle);

    private static native JNIOutPut getAudioStatusImpl(long handle);

    private static native JNIOutPut getVideoStatisticInfoImpl(long handle);

    private static native boolean getUserVolumeImpl(long handle, JNIOutPut output, boolean isSub);

    private static native boolean setUserVolumeImpl(long handle, float level, boolean isSubscribe);

    private static native boolean canSetUserVolumeImpl(long handle, boolean isSubscribe);

    private static native boolean isHostImpl(long handle);

    private static native boolean isManagerImpl(long handle);

    private static native boolean isVideoSpotLightedImpl(long handle);

    private static native List<Long> getShareActionListImpl(long handle);

    private static native boolean isIncomingLiveStreamUserImpl(long handle);

    private static native boolean hasIndividualRecordingConsentImpl(long handle);

    private static native long getRemoteCameraControlHelperImpl(long handle);

    private static native long getVideoPipeImpl(long handle);

    private static native List<Long> getMultiCameraStreamListImpl(long handle);

    private static native int transferFileImpl(long handle, String fileId);

    /**
     * Get the user ID corresponding to the user object.
     * @param paramLong user object handle
     */
    public static String getUserID(long paramLong) {
        return getUserIDImpl(paramLong);
    }


    public static String getUserName(long paramLong) {
        return getUserNameImpl(paramLong);
    }

    public static String getUserReference(long paramLong) {
        return getUserReferenceImpl(paramLong);
    }

    public static String getCustomIdentity(long paramLong) {
        return getCustomIdentityImpl(paramLong);
    }

    /**
     * Returns the JNIOutPut object produced by native code. This wrapper reads none of its fields,
     * so its contents are defined entirely by the native side; the same holds for the audio and
     * video statistic getters below.
     */
    public static JNIOutPut getShareStatisticInfo(long paramLong) {
        return getShareStatisticInfoImpl(paramLong);
    }

    public static JNIOutPut getAudioStatus(long paramLong) {
        return getAudioStatusImpl(paramLong);
    }

    public static JNIOutPut getVideoStatisticInfo(long paramLong) {
        return getVideoStatisticInfoImpl(paramLong);
    }

    /**
     * The caller supplies the JNIOutPut object, and the native call receives that same reference
     * along with isSub, which is passed through untouched. The boolean return is the only result
     * seen directly in Java.
     */
    public static boolean getUserVolume(long paramLong, JNIOutPut output, boolean isSub) {
        return getUserVolumeImpl(paramLong, output, isSub);
    }

    /**
     * The float level is not range-checked in Java; any value, negative or NaN included, reaches
     * native code unchanged.
     */
    public static boolean setUserVolume(long paramLong, float level, boolean isSubscribe) {
        return setUserVolumeImpl(paramLong, level, isSubscribe);
    }

    public static boolean canSetUserVolume(long paramLong, boolean isSubscribe) {
        return canSetUserVolumeImpl(paramLong, isSubscribe);
    }

    public static boolean isHost(long paramLong) {
        return isHostImpl(paramLong);
    }

    public static boolean isManager(long paramLong) {
        return isManagerImpl(paramLong);
    }

    public static boolean isVideoSpotLighted(long paramLong) {
        return isVideoSpotLightedImpl(paramLong);
    }

    /**
     * Returns the list reference exactly as native code built it, and each element is a raw long
     * value from native code.
     */
    public static List<Long> getShareActionList(long paramLong) {
        return getShareActionListImpl(paramLong);
    }

    public static boolean isIncomingLiveStreamUser(long paramLong) {
        return isIncomingLiveStreamUserImpl(paramLong);
    }

    public static boolean hasIndividualRecordingConsent(long paramLong) {
        return hasIndividualRecordingConsentImpl(paramLong);
    }

    /**
     * Returns a raw long from native code with no Java wrapper, and this class keeps no copy of
     * it.
     */
    public static long getRemoteCameraControlHelper(long paramLong) {
        return getRemoteCameraControlHelperImpl(paramLong);
    }

    public static long getVideoPipe(long paramLong) {
        return getVideoPipeImpl(paramLong);
    }

    public static List<Long> getMultiCameraStreamList(long paramLong) {
        return getMultiCameraStreamListImpl(paramLong);
    }

    public static int transferFile(long paramLong, String fileId) {
        return transferFileImpl(paramLong, fileId);
    }

}
