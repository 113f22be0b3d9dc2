/*
 * Forwards requests for cameras, video quality, mirroring, rotation, virtual backgrounds, alpha
 * channel mode, spotlighting, original aspect ratio and preview to native code. Each static method
 * calls a private native method with the same name plus Impl. Every call starts with a
 * caller-supplied long handle, and further longs such as items, users and view handles are passed
 * through as raw values. Lists come back from native code as lists of Long. The class has no
 * fields, does no validation and turns no status code into an exception, so callers must read each
 * int or boolean result themselves.
 */
package us.zoom.internal;

import java.util.List;

public class IZoomVideoSDKVideoHelper {
    private static native boolean switchCameraImpl(long handle);

    private static native boolean selectCameraImpl(long handle, String deviceId);

    private static native List<Long> getCameraListImpl(long handle);

    private static native int getNumberOfCamerasImpl(long handle);

    private static native int setVideoQualityPreferenceImpl(long handle, Object preference);

    private static native boolean isMyVideoMirroredImpl(long handle);

    private static native int mirrorMyVideoImpl(long handle, boolean isMirror);

    private static native boolean rotateMyVideoImpl(long handle, int rotation);

    private static native long getSelectedVirtualBackgroundItemImpl(long handle);

    private static native List<Long> getVirtualBackgroundItemListImpl(long handle);

    private static native int setVirtualBackgroundItemImpl(long handle, long item);

    private static native int addVirtualBackgroundItemImpl(long handle, JNIOutPut output, String imageFilePath);

    private static native int removeVirtualBackgroundItemImpl(long handle, long item);

    private static native int enableAlphaChannelModeImpl(long handle, boolean enable);

    private static native boolean isAlphaChannelModeEnabledImpl(long handle);

    private static native boolean canEnableAlphaChannelModeImpl(long handle);

    private static native boolean isDeviceSupportAlphaChannelModeImpl(long handle);

    private static native List<Long> getSpotlightedVideoUserListImpl(long handle);

    private static native int spotLightVideoImpl(long handle, long user);

    private static native int unSpotLightVideoImpl(long handle, long user);

    private static native int unSpotlightAllVideosImpl(long handle);

    private static native boolean isOriginalAspectRatioEnabledImpl(long handle);

    private static native boolean enableOriginalAspectRatioImpl(long handle, boolean enable);

    private static native int startVideoImpl(long handle);

    private static native int stopVideoImpl(long handle);

    private static native int startVideoPreviewImpl(long handle, long viewHandle, String resCfg);

    private static native int stopVideoPreviewImpl(long handle, long viewHandle);

    public static boolean switchCamera(long paramLong) {
        return switchCameraImpl(paramLong);
    }

    /**
     * The device_id string is forwarded as the native deviceId with no null check in Java.
     */
    public static boolean selectCamera(long paramLong, String device_id) {
        return selectCameraImpl(paramLong, device_id);
    }

    public static List<Long> getCameraList(long paramLong) {
        return getCameraListImpl(paramLong);
    }

    public static int getNumberOfCameras(long paramLong) {
        return getNumberOfCamerasImpl(paramLong);
    }

    /**
     * The preference parameter is typed as Object, so the compiler accepts any reference, and only
     * the native side can reject a preference of the wrong type.
     */
    public static int setVideoQualityPreference(long paramLong, Object preference) {
        return setVideoQualityPreferenceImpl(paramLong, preference);
    }

    public static boolean isMyVideoMirrored(long paramLong) {
        return isMyVideoMirroredImpl(paramLong);
    }

    public static int mirrorMyVideo(long paramLong, boolean isMirror) {
        return mirrorMyVideoImpl(paramLong, isMirror);
    }

    /**
     * The rotation int is not limited to any set of values in Java, so whatever the caller passes
     * reaches native code.
     */
    public static boolean rotateMyVideo(long paramLong, int rotation) {
        return rotateMyVideoImpl(paramLong, rotation);
    }

    public static long getSelectedVirtualBackgroundItem(long paramLong) {
        return getSelectedVirtualBackgroundItemImpl(paramLong);
    }

    public static List<Long> getVirtualBackgroundItemList(long paramLong) {
        return getVirtualBackgroundItemListImpl(paramLong);
    }

    /**
     * The objectArrayHandle argument is passed unchanged into the native item parameter.
     */
    public static int setVirtualBackgroundItem(long paramLong, long objectArrayHandle) {
        return setVirtualBackgroundItemImpl(paramLong, objectArrayHandle);
    }

    /**
     * The native call receives the caller's JNIOutPut reference together with the image path. The
     * int return is the only status seen directly in Java.
     */
    public static int addVirtualBackgroundItem(long paramLong, JNIOutPut output, String imageFilePath) {
        return addVirtualBackgroundItemImpl(paramLong, output, imageFilePath);
    }

    public static int removeVirtualBackgroundItem(long paramLong, long item) {
        return removeVirtualBackgroundItemImpl(paramLong, item);
    }

    public static int enableAlphaChannelMode(long paramLong, boolean enable) {
        return enableAlphaChannelModeImpl(paramLong, enable);
    }

    public static boolean isAlphaChannelModeEnabled(long paramLong) {
        return isAlphaChannelModeEnabledImpl(paramLong);
    }

    public static boolean canEnableAlphaChannelMode(long paramLong) {
        return canEnableAlphaChannelModeImpl(paramLong);
    }

    public static boolean isDeviceSupportAlphaChannelMode(long paramLong) {
        return isDeviceSupportAlphaChannelModeImpl(paramLong);
    }

    public static List<Long> getSpotlightedVideoUserList(long paramLong) {
        return getSpotlightedVideoUserListImpl(paramLong);
    }

    /**
     * pUser is forwarded unchanged as the native user argument.
     */
    public static int spotLightVideo(long paramLong, long pUser) {
        return spotLightVideoImpl(paramLong, pUser);
    }

    public static int unSpotLightVideo(long paramLong, long pUser) {
        return unSpotLightVideoImpl(paramLong, pUser);
    }

    public static int unSpotlightAllVideos(long paramLong) {
        return unSpotlightAllVideosImpl(paramLong);
    }

    public static boolean isOriginalAspectRatioEnabled(long paramLong) {
        return isOriginalAspectRatioEnabledImpl(paramLong);
    }

    public static boolean enableOriginalAspectRatio(long paramLong, boolean enable) {
        return enableOriginalAspectRatioImpl(paramLong, enable);
    }

    /**
     * Returns the native int status directly. Java does not guard against starting twice or
     * stopping without starting.
     */
    public static int startVideo(long paramLong) {
        return startVideoImpl(paramLong);
    }

    public static int stopVideo(long paramLong) {
        return stopVideoImpl(paramLong);
    }

    /**
     * The view handle and the jresCfg resolution string pass through in that order, and the string
     * is not parsed or checked in Java.
     */
    public static int startVideoPreview(long paramLong,long view_handle, String jresCfg) {
        return startVideoPreviewImpl(paramLong,view_handle,jresCfg);
    }

    /**
     * Takes a view handle, as startVideoPreview does, but nothing in Java tracks which views have
     * a preview running.
     */
    public static int stopVideoPreview(long paramLong,long view_handle) {
        return stopVideoPreviewImpl(paramLong,view_handle);
    }
}
