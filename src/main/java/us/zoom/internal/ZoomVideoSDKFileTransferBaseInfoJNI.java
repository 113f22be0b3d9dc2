/*
 * Static accessors that read a file transfer's name, size, timestamp, send-to-all flag and status
 * from its native handle, each delegating to a private native method.
 */
package us.zoom.internal;

public class ZoomVideoSDKFileTransferBaseInfoJNI {
    public static String getFileName(long handler) {
        return getFileNameImpl(handler);
    }
    private static native String getFileNameImpl(long handler);

    public static long getFileSize(long handler) {
        return getFileSizeImpl(handler);
    }
    private static native long getFileSizeImpl(long handler);

    public static long getTimeStamp(long handler) {
        return getTimeStampImpl(handler);
    }
    private static native long getTimeStampImpl(long handler);

    public static boolean isSendToAll(long handler) {
        return isSendToAllImpl(handler);
    }
    private static native boolean isSendToAllImpl(long handler);

    /**
     * The native side builds and returns the FileStatus object itself.
     */
    public static FileStatus getStatus(long handler) {
        return getStatusImpl(handler);
    }
    private static native FileStatus getStatusImpl(long handler);
}
