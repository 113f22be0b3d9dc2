/*
 * Adapts a session user, a native multi-stream pipe handle or a native share action handle to the
 * ZoomVideoSDKRawDataPipe interface, forwarding every operation to static native calls on
 * IZoomVideoSDKRawDataPipe. Each call resolves a native pipe handle through getPipe rather than
 * caching one, so the result follows whatever the user or share action currently reports.
 * Subscription state is held in JNIMappingHelper, keyed by listener: subscribe first clears any
 * earlier registration of the same listener, and unSubscribe uses the pipe recorded at subscribe
 * time. onRemovePipe detaches the user and multi-stream handle, after which only a share action
 * handle keeps the proxy valid.
 */
package us.zoom.internal;

import us.zoom.core.helper.ZMLog;
import us.zoom.sdk.ZoomVideoSDK;
import us.zoom.sdk.ZoomVideoSDKRawDataPipe;
import us.zoom.sdk.ZoomVideoSDKRawDataPipeDelegate;
import us.zoom.sdk.ZoomVideoSDKRawDataType;
import us.zoom.sdk.ZoomVideoSDKShareStatus;
import us.zoom.sdk.ZoomVideoSDKVideoResolution;
import us.zoom.sdk.ZoomVideoSDKVideoStatus;
import us.zoom.sdk.ZoomVideoSDKVirtualBackgroundItem;
import us.zoom.video_sdk.m;

public class ZoomVideoSDKRawDataPipeProxy implements ZoomVideoSDKRawDataPipe {

    private static final String TAG = "ZoomVideoSDKRawDataPipe";
    protected ZoomVideoSDKUserImpl zoomVideoSDKUser;
    /**
     * Zero means no multi-stream pipe; when nonzero it wins over every other source in getPipe.
     */
    protected long multiStreamPipe = 0;
    /**
     * Not cleared by onRemovePipe, so a share-backed proxy stays valid after it.
     */
    protected long nativeShareAction;

    public ZoomVideoSDKRawDataPipeProxy(ZoomVideoSDKUserImpl zoomVideoSDKUser) {
        this.zoomVideoSDKUser = zoomVideoSDKUser;
    }

    public ZoomVideoSDKRawDataPipeProxy(ZoomVideoSDKUserImpl zoomVideoSDKUser, long mstreamPipe) {
        this.multiStreamPipe = mstreamPipe;
        this.zoomVideoSDKUser = zoomVideoSDKUser;
    }

    public ZoomVideoSDKRawDataPipeProxy(ZoomVideoSDKUserImpl zoomVideoSDKUser, long mstreamPipe, long nativeShareAction) {
        this.multiStreamPipe = mstreamPipe;
        this.zoomVideoSDKUser = zoomVideoSDKUser;
        this.nativeShareAction = nativeShareAction;
    }

    /**
     * Re-applies the currently selected virtual background item after a successful subscribe; with
     * nothing selected it does nothing.
     */
    private void enableVB() {
        ZoomVideoSDKVirtualBackgroundItem vb = ZoomVideoSDK.getInstance().getVirtualBackgroundHelper().getSelectedVirtualBackgroundItem();
        if(vb != null) {
            ZoomVideoSDK.getInstance().getVirtualBackgroundHelper().setVirtualBackgroundItem(vb);
        }
    }

    /**
     * Valid when any one of the three sources is set; for example, a proxy built with only a share
     * action handle still passes after onRemovePipe.
     */
    private boolean isValid() {
        return zoomVideoSDKUser != null || multiStreamPipe != 0 || nativeShareAction != 0;
    }

    /**
     * Resolution order: a nonzero multiStreamPipe is returned as is, for example 5 gives 5 with no
     * native call; otherwise the video type asks the user for its video pipe, giving 0 when there
     * is no user.
     */
    public long getPipe() {
        if(multiStreamPipe != 0) {
            return multiStreamPipe;
        }
        ZoomVideoSDKRawDataType datatype = getRawdataType();
        long pipe = 0;
        if(datatype == ZoomVideoSDKRawDataType.RAW_DATA_TYPE_VIDEO) {
            if(zoomVideoSDKUser != null) {
                pipe = IZoomVideoSDKUser.getVideoPipe(zoomVideoSDKUser.getNativeHandle());
            }
        }else {
            pipe = IZoomVideoSDKShareAction.getSharePipe(nativeShareAction);
        }
        return pipe;
    }

    @Override
    public ZoomVideoSDKRawDataType getRawdataType() {
        return ZoomVideoSDKRawDataType.RAW_DATA_TYPE_VIDEO;
    }

    @Override
    public ZoomVideoSDKShareStatus getShareStatus() {
        // Only a share action handle yields a status, so user-only or multi-stream-only proxies
        // get null.
        if(!isValid()){
            return null;
        }
        if(nativeShareAction != 0) {
            int status = IZoomVideoSDKShareAction.getShareStatus(nativeShareAction);
            return JNIMappingHelper.mappingShareStatus(status);
        }
        return null;
    }

    @Override
    public String getVideoDeviceName() {
        if(!isValid()){
            return "";
        }
        long pipe = getPipe();
        return IZoomVideoSDKRawDataPipe.getVideoDeviceName(pipe);
    }

    @Override
    public ZoomVideoSDKVideoStatus getVideoStatus() {
        // Outside a session this reports a present, switched-on device without querying native
        // code.
        if(!ZoomVideoSDK.getInstance().isInSession()) {
            return new ZoomVideoSDKVideoStatusImpl(true, true);
        }
        if(!isValid()){
            return null;
        }
        if(zoomVideoSDKUser == null) {
            return null;
        }
        // Uses the user's own video pipe and ignores multiStreamPipe, so a proxy without a user
        // returns null here.
        long pipe = IZoomVideoSDKUser.getVideoPipe(zoomVideoSDKUser.getNativeHandle());
        if(pipe == 0) {
            return null;
        }
        JNIOutPut output = IZoomVideoSDKRawDataPipe.getVideoStatus(pipe);
        ZoomVideoSDKVideoStatusImpl impl = new ZoomVideoSDKVideoStatusImpl(output.isHasVideoDevice, output.isOn);
        return impl;
    }

    public void onRemovePipe() {
        this.zoomVideoSDKUser = null;
        this.multiStreamPipe = 0;
    }

    @Override
    public int subscribe(ZoomVideoSDKVideoResolution resolution, ZoomVideoSDKRawDataPipeDelegate listener) {
        if(!isValid()){
            return 1;
        }
        // Dropping any earlier registration first keeps one listener from being bound to two
        // native delegates; an unknown listener just returns 0.
        unSubscribe(listener);
        // 1080P is lowered to 720P whenever m.a() returns false; other resolutions pass through
        // unchanged.
        if(resolution == ZoomVideoSDKVideoResolution.VideoResolution_1080P) {
            if(!m.a()) {
                resolution = ZoomVideoSDKVideoResolution.VideoResolution_720P;
            }
        }
        // Stays 1 when no pipe resolves, so a zero pipe reports failure without a native call.
        int res = 1;
        long pipe = getPipe();
        if(pipe!=0) {
            // The user handle is passed as 0 when the proxy has no user, as for share or
            // multi-stream pipes.
            long listenerHandle = JNIMappingHelper.createRawDataPipeDelegate(listener, pipe, zoomVideoSDKUser != null ? zoomVideoSDKUser.getNativeHandle() : 0);
            res = IZoomVideoSDKRawDataPipe.subscribe(pipe, resolution.getValue(), listenerHandle);
            if(res == 0){
                enableVB();
            }
        }
        return res;
    }

    @Override
    public int unSubscribe(ZoomVideoSDKRawDataPipeDelegate listener) {
        // A null listener returns 7 before the validity check, so it gives 7 even on an invalid
        // proxy.
        if(listener == null) {
            return 7;
        }
        if(!isValid()){
            return 1;
        }
        JNIMappingHelper.PipeDelegateWrap delegateWrap = JNIMappingHelper.getRawDataPipeDelegate(listener);
        // A listener that was never subscribed, or was already removed, counts as success.
        if(delegateWrap == null) {
            return 0;
        }
        long listenerHandle = delegateWrap.jniListener;
        // The pipe stored at subscribe time is used instead of getPipe, so it still matches after
        // the user's pipe changes or onRemovePipe runs.
        long pipe = delegateWrap.videoPipe;
        if (pipe == 0) {
            return 1;
        }

        int res =  IZoomVideoSDKRawDataPipe.unSubscribe(pipe, listenerHandle);
        ZMLog.d("JNIMappingHelper", "unSubscribe:" +pipe+" ret:"+res);
        // The mapping is kept when native unsubscribe fails, so a later call can retry with the
        // same handles.
        if(res == 0){
            JNIMappingHelper.removeRawDataPipeDelegate(listener);
        }
        return res;
    }
}
