/*
 * Represents one screen share as a Java object over a native share action handle, caching its
 * source id, owning user, a lazily built share canvas and the last subscribe fail reason.
 * setNativeHandle rebinds the object to a new native handle and pushes that handle into the
 * existing canvas, so one object can serve successive handles for the same source. After onDestroy
 * the handle is 0 and the getters fall back to null, None or false instead of calling native code.
 */
package us.zoom.internal;

import us.zoom.sdk.ZoomVideoSDKRawDataPipe;
import us.zoom.sdk.ZoomVideoSDKShareAction;
import us.zoom.sdk.ZoomVideoSDKShareStatus;
import us.zoom.sdk.ZoomVideoSDKUser;
import us.zoom.sdk.ZoomVideoSDKVideoCanvas;
import us.zoom.sdk.ZoomVideoSDKVideoSubscribeFailReason;

public class ZoomVideoSDKShareActionImpl implements ZoomVideoSDKShareAction {

    private static final String TAG = "ZoomVideoSDKShareAction";
    private long nativeHandle;
    /**
     * Read from native code only for nonzero handles, so it keeps its last value after onDestroy
     * or a rebind to 0.
     */
    private int sourceId;
    private ZoomVideoSDKUser user;
    private VideoCanvasProxy shareCanvas;
    private ZoomVideoSDKVideoSubscribeFailReason subscribeFailReason;


    public ZoomVideoSDKShareActionImpl(long nativeHandle, ZoomVideoSDKUser user){
        setNativeHandle(nativeHandle, user);
    }

    @Override
    public ZoomVideoSDKVideoCanvas getShareCanvas() {
        if(nativeHandle == 0){
            return null;
        }
        // One canvas is built per object and reused; a reused canvas is given the current handle
        // on each call, in case setNativeHandle ran before the canvas existed.
        if(shareCanvas == null) {
            shareCanvas = new VideoCanvasProxy(true, 0, 0, nativeHandle);
        }else {
            shareCanvas.setNativeShareAction(nativeHandle);
        }
        return shareCanvas;
    }

    @Override
    public ZoomVideoSDKRawDataPipe getSharePipe() {
        if(nativeHandle == 0) {
            return null;
        }
        // A new pipe proxy is built on every call with no multi-stream pipe; the user must be a
        // ZoomVideoSDKUserImpl or null, or the cast throws.
        ZoomVideoSDKSharePipeProxy sharePipeProxy = new ZoomVideoSDKSharePipeProxy((ZoomVideoSDKUserImpl)user, 0, nativeHandle);
        return sharePipeProxy;
    }

    @Override
    public int getShareSourceId() {
        return sourceId;
    }

    @Override
    public ZoomVideoSDKShareStatus getShareStatus() {
        if(nativeHandle == 0) {
            // A zero handle reports None without calling native code.
            return ZoomVideoSDKShareStatus.ZoomVideoSDKShareStatus_None;
        }
        int status = IZoomVideoSDKShareAction.getShareStatus(nativeHandle);
        return JNIMappingHelper.mappingShareStatus(status);
    }

    @Override
    public ZoomVideoSDKVideoSubscribeFailReason getSubscribeFailReason() {
        // Holds whatever setSubscribeFailReason last stored, or null if it was never set.
        return subscribeFailReason;
    }

    @Override
    public boolean isAnnotationPrivilegeEnabled() {
        if(nativeHandle == 0) {
            return false;
        }
        return IZoomVideoSDKShareAction.isAnnotationPrivilegeEnabled(nativeHandle);
    }

    /**
     * The raw data pipe is removed while the handle is still nonzero, because zeroing it first
     * would pass 0 to JNIMappingHelper.
     */
    public void onDestroy(){
        JNIMappingHelper.removeRawDataPipe(nativeHandle);
        this.nativeHandle = 0;
        if(shareCanvas != null){
            shareCanvas.onRemovePipe();
        }
    }

    public void setNativeHandle(long nativeHandle, ZoomVideoSDKUser user) {
        this.nativeHandle = nativeHandle;
        this.user = user;
        // A zero handle leaves sourceId unchanged but is still pushed to the canvas below.
        if(nativeHandle != 0) {
            this.sourceId = IZoomVideoSDKShareAction.getShareSourceId(nativeHandle);
        }
        if(shareCanvas != null){
            shareCanvas.setNativeShareAction(nativeHandle);
        }
    }

    public void setSubscribeFailReason(ZoomVideoSDKVideoSubscribeFailReason reason) {
        this.subscribeFailReason = reason;
    }
}
