/*
 * Wraps a native handle for an outgoing file transfer, forwarding cancel and receiver queries to
 * ZoomVideoSDKSendFileJNI. Instances register weakly in a static list so onClean can zero all live
 * handles together.
 */
package us.zoom.internal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.ZoomVideoSDKSendFile;
import us.zoom.sdk.ZoomVideoSDKUser;

public class ZoomVideoSDKSendFileImpl extends ZoomVideoSDKFileTransferBaseInfoImpl implements ZoomVideoSDKSendFile {

    private static List<WeakReference<ZoomVideoSDKSendFileImpl>> mCachedFiles = new ArrayList<>();

    public ZoomVideoSDKSendFileImpl(long nativeHandle) {
        super(nativeHandle);
        mCachedFiles.add(new WeakReference<>(this));
    }

    /**
     * Zeroes the handle of each still-reachable instance, then empties the list; cleared instances
     * then pass 0 to native calls.
     */
    public static void onClean() {
        for(WeakReference<ZoomVideoSDKSendFileImpl> item : mCachedFiles) {
            ZoomVideoSDKSendFileImpl itemImpl = item.get();
            if(itemImpl == null){
                continue;
            }
            itemImpl.nativeHandle = 0;
        }
        mCachedFiles.clear();
    }

    @Override
    public int cancelSend() {
        return ZoomVideoSDKSendFileJNI.cancelSend(nativeHandle);
    }

    @Override
    public ZoomVideoSDKUser getReceiver() {
        long receiver = ZoomVideoSDKSendFileJNI.getReceiver(nativeHandle);
        return JNIMappingHelper.getUserByHandle(receiver);
    }
}
