/*
 * Applies role and name changes to a user by forwarding the caller's long handle to native methods
 * with an Impl suffix. Every method except reclaimHost also forwards a second sdkHandle. Each
 * returns the native boolean unchanged, and the class keeps no state and checks nothing itself.
 */
package us.zoom.internal;

public class IZoomVideoSDKUserHelper {
    private static native boolean changeNameImpl(long handle, String name, long sdkHandle);

    private static native boolean removeUserImpl(long handle, long sdkHandle);

    private static native boolean makeHostImpl(long handle, long sdkHandle);

    private static native boolean makeManagerImpl(long handle, long sdkHandle);

    private static native boolean revokeManagerImpl(long handle, long sdkHandle);

    private static native boolean reclaimHostImpl(long handle);

    /**
     * The name string goes to native code with no null or empty check in Java.
     */
    public static boolean changeName(long paramLong, String name, long sdkHandle) {
        return changeNameImpl(paramLong, name, sdkHandle);
    }


    public static boolean removeUser(long paramLong, long sdkHandle) {
        return removeUserImpl(paramLong, sdkHandle);
    }

    public static boolean makeHost(long paramLong, long sdkHandle) {
        return makeHostImpl(paramLong, sdkHandle);
    }

    public static boolean makeManager(long paramLong, long sdkHandle) {
        return makeManagerImpl(paramLong, sdkHandle);
    }

    public static boolean revokeManager(long paramLong, long sdkHandle) {
        return revokeManagerImpl(paramLong, sdkHandle);
    }

    public static boolean reclaimHost(long paramLong) {
        return reclaimHostImpl(paramLong);
    }
}
