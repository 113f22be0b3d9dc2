/*
 * Exposes native screen-share controls to Java as static methods. Each method forwards its
 * arguments, unchanged and in the same order, to a private native method with the same name plus
 * Impl, and returns that method's int or boolean result as-is. The first argument of every call is
 * a long handle chosen by the caller. The class has no fields, so it holds no handle, keeps no
 * state between calls and does no checking of its own. No static initializer here loads a library,
 * so the native implementations must already be linked before the first call, or the JVM throws
 * UnsatisfiedLinkError.
 */
package us.zoom.internal;

public class IZoomVideoSDKShareHelper {

    private static native int enableShareDeviceAudioImpl(long handle, boolean enable);

    private static native boolean isShareDeviceAudioEnabledImpl(long handle);

    private static native int enablePlaySharingAudioRawdataImpl(long handle, boolean enable);

    private static native long createAnnotationHelperImpl(long handle, long sdkHandle);

    private static native int destroyAnnotationHelperImpl(long handle, long shareHelper);

    private static native boolean isAnnotationFeatureSupportImpl(long handle);

    private static native boolean isSharingOutImpl(long handle);

    private static native boolean isOtherSharingImpl(long handle);

    private static native boolean isScreenSharingOutImpl(long handle);

    private static native boolean isShareLockedImpl(long handle);

    private static native int lockShareImpl(long handle, boolean lock);

    private static native boolean isViewerAnnotationDisabledImpl(long handle);

    private static native int disableViewerAnnotationImpl(long handle, boolean disable);

    private static native boolean isMultiShareEnabledImpl(long handle);

    private static native int enableMultiShareImpl(long handle, boolean enable);

    private static native int startShareViewImpl(long handle, long sdkHandle, Object preference);

    private static native int stopShareImpl(long handle);

    private static native int startSharingExternalSourceImpl(long handle, long sdkHandle, long streamHandler, boolean shareComputerSound);

    private static native int pauseShareImpl(long handle);

    private static native int resumeShareImpl(long handle);

    /**
     * Returns a raw long from native code. The class stores nothing, so the caller alone must keep
     * this value.
     */
    public static long createAnnotationHelper(long paramLong1, long sdkHandle) {
        return createAnnotationHelperImpl(paramLong1, sdkHandle);
    }

    public static int destroyAnnotationHelper(long paramLong, long shareHelper) {
        return destroyAnnotationHelperImpl(paramLong, shareHelper);
    }

    public static boolean isAnnotationFeatureSupport(long paramLong) {
        return isAnnotationFeatureSupportImpl(paramLong);
    }

    public static boolean isSharingOut(long paramLong) {
        return isSharingOutImpl(paramLong);
    }

    public static boolean isOtherSharing(long paramLong) {
        return isOtherSharingImpl(paramLong);
    }

    public static boolean isScreenSharingOut(long paramLong) {
        return isScreenSharingOutImpl(paramLong);
    }

    public static boolean isShareLocked(long paramLong) {
        return isShareLockedImpl(paramLong);
    }

    /**
     * Returns the native int status directly. No Java code turns a failing code into an exception,
     * so callers must check it themselves, as with every int-returning method here.
     */
    public static int lockShare(long paramLong, boolean lock) {
        return lockShareImpl(paramLong, lock);
    }

    public static boolean isViewerAnnotationDisabled(long paramLong) {
        return isViewerAnnotationDisabledImpl(paramLong);
    }

    public static int disableViewerAnnotation(long paramLong, boolean disable) {
        return disableViewerAnnotationImpl(paramLong, disable);
    }

    public static boolean isMultiShareEnabled(long paramLong) {
        return isMultiShareEnabledImpl(paramLong);
    }

    public static int enableMultiShare(long paramLong, boolean enable) {
        return enableMultiShareImpl(paramLong, enable);
    }


    /**
     * The preference parameter is typed as Object, so Java accepts any reference here and leaves
     * all type checking to the native side.
     */
    public static int startShareView(long paramLong, long sdkHandle, Object preference) {
        return startShareViewImpl(paramLong, sdkHandle, preference);
    }

    public static int stopShare(long paramLong) {
        return stopShareImpl(paramLong);
    }

    /**
     * The four arguments keep their order: handle, sdkHandle, streamHandler, then
     * share_computer_sound, which becomes the native shareComputerSound flag.
     */
    public static int startSharingExternalSource(long paramLong, long sdkHandle, long streamHandler, boolean share_computer_sound) {
        return startSharingExternalSourceImpl(paramLong, sdkHandle, streamHandler, share_computer_sound);
    }

    public static int pauseShare(long paramLong) {
        return pauseShareImpl(paramLong);
    }

    public static int resumeShare(long paramLong) {
        return resumeShareImpl(paramLong);
    }



    public static int enableShareDeviceAudio(long paramLong, boolean bShareAudio) {
        return enableShareDeviceAudioImpl(paramLong, bShareAudio);
    }

    public static boolean isShareDeviceAudioEnabled(long paramLong) {
        return isShareDeviceAudioEnabledImpl(paramLong);
    }

    /**
     * The play flag goes into the native enable parameter, passing true or false through with no
     * inversion.
     */
    public static int enablePlaySharingAudioRawdata(long paramLong, boolean play) {
        return enablePlaySharingAudioRawdataImpl(paramLong, play);
    }
}
