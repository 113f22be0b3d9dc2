/*
 * Static entry points that pass a receive-file native handle, plus the save path for starting,
 * unchanged to private native methods and return their status code or sender handle.
 */
package us.zoom.internal;

public class ZoomVideoSDKReceiveFileJNI {

    public static int cancelReceive(long nativeHandle){
        return cancelReceiveImpl(nativeHandle);
    }

    public static long getSender(long nativeHandle){
        return getSenderImpl(nativeHandle);
    }

    public static int startReceive(long nativeHandle, String fileSavePath){
        return startReceiveImpl(nativeHandle, fileSavePath);
    }

    private static native int cancelReceiveImpl(long nativeHandle);
    private static native long getSenderImpl(long nativeHandle);
    private static native int startReceiveImpl(long nativeHandle, String fileSavePath);
}
