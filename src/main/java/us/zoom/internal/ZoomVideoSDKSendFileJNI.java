/*
 * Static wrappers that forward a send-file native handle unchanged to private native methods for
 * cancelling and for the receiver handle.
 */
package us.zoom.internal;

public class ZoomVideoSDKSendFileJNI {

    public static int cancelSend(long nativeHandle){
        return cancelSendImpl(nativeHandle);
    }

    public static long getReceiver(long nativeHandle){
        return getReceiverImpl(nativeHandle);
    }

    private static native int cancelSendImpl(long nativeHandle);
    private static native long getReceiverImpl(long nativeHandle);
}
