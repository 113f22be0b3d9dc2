/*
 * Wraps a native handle for an incoming file transfer and forwards cancel, start and sender
 * queries to ZoomVideoSDKReceiveFileJNI. Each new instance is recorded weakly in a static list, so
 * onClean can zero the handle of every instance still reachable in a single pass.
 */
package us.zoom.internal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.ZoomVideoSDKReceiveFile;
import us.zoom.sdk.ZoomVideoSDKUser;

public class ZoomVideoSDKReceiveFileImpl extends ZoomVideoSDKFileTransferBaseInfoImpl implements ZoomVideoSDKReceiveFile {

    /**
     * Weak references keep this list from holding instances alive; it only grows until onClean
     * empties it.
     */
    private static List<WeakReference<ZoomVideoSDKReceiveFileImpl>> mCachedFiles = new ArrayList<>();

    public ZoomVideoSDKReceiveFileImpl(long nativeHandle) {
        super(nativeHandle);
        mCachedFiles.add(new WeakReference<>(this));
    }

    /**
     * After this, every surviving instance passes 0 to the native calls, and instances created
     * later are tracked in the emptied list.
     */
    public static void onClean() {
        for(WeakReference<ZoomVideoSDKReceiveFileImpl> item : mCachedFiles) {
            ZoomVideoSDKReceiveFileImpl itemImpl = item.get();
            if(itemImpl == null){
                continue;
            }
            itemImpl.nativeHandle = 0;
        }
        mCachedFiles.clear();
    }

    @Override
    public int cancelReceive() {
        return ZoomVideoSDKReceiveFileJNI.cancelReceive(nativeHandle);
    }

    @Override
    public ZoomVideoSDKUser getSender() {
        long sender = ZoomVideoSDKReceiveFileJNI.getSender(nativeHandle);
        // The native sender handle is turned into a user object through JNIMappingHelper.
        return JNIMappingHelper.getUserByHandle(sender);
    }

    @Override
    public int startReceive(String fileSavePath) {
        return ZoomVideoSDKReceiveFileJNI.startReceive(nativeHandle, fileSavePath);
    }
}
