/*
 * Receives SDK-side event callbacks and forwards them to a ZoomVideoSDKDelegate, resolving raw
 * render and user handles into view and user objects first. The constructor creates a native
 * counterpart whose handle getNativeHandle exposes, and release frees it and drops the delegate.
 * The two subscribe-failure callbacks share subscribeFailReason. onRawdataSubscribeVideoFail
 * stores the mapped reason, and a later onShareCanvasSubscribeFail attaches it to the share action
 * and resets it. That handoff only carries a reason when the raw-data callback arrives first.
 */
package us.zoom.internal;

import us.zoom.core.helper.ZMLog;
import us.zoom.internal.video.SDKVideoRender;
import us.zoom.internal.video.SDKVideoUnitMgr;
import us.zoom.sdk.ZoomVideoSDK;
import us.zoom.sdk.ZoomVideoSDKAnnotationHelper;
import us.zoom.sdk.ZoomVideoSDKDelegate;
import us.zoom.sdk.ZoomVideoSDKShareAction;
import us.zoom.sdk.ZoomVideoSDKShareHelper;
import us.zoom.sdk.ZoomVideoSDKVideoSubscribeFailReason;
import us.zoom.sdk.ZoomVideoSDKVideoView;
import us.zoom.sdk.ZoomVideoSDKVirtualBackgroundHelper;

public class IZoomInternalEventJNI {

    private static final String TAG = "IZoomInternalEventJNI";

    /**
     * Created in the constructor and set to 0 by release.
     */
    private long nativeHandle;
    /**
     * Starts at None, is overwritten by each raw-data subscribe failure, and is reset to None once
     * a share-canvas failure consumes it.
     */
    ZoomVideoSDKVideoSubscribeFailReason subscribeFailReason = ZoomVideoSDKVideoSubscribeFailReason.ZoomVideoSDKSubscribeFailReason_None;

    /**
     * The delegate is stored before the native side is initialised.
     */
    public IZoomInternalEventJNI(ZoomVideoSDKDelegate delegate) {
        this.delegate = delegate;
        this.nativeHandle = nativeInitImpl();
    }

    private native long nativeInitImpl();

    private native void unNativeInitImpl(long handle);

    /**
     * Becomes null after release, which makes every delegate-forwarding callback return without
     * acting.
     */
    private ZoomVideoSDKDelegate delegate;

    /**
     * Only a SimpleZoomVideoSDKDelegate hears this event; any other delegate type silently ignores
     * it.
     */
    public void annotateStartedUp(boolean isMyself, long renderHandle) {
        if (null == delegate)
            return;
        if (delegate instanceof SimpleZoomVideoSDKDelegate) {
            ((SimpleZoomVideoSDKDelegate) delegate).annotateStartedUp(isMyself, renderHandle);
        }
    }

    public long getNativeHandle() {
        return nativeHandle;
    }

    /**
     * Asks the SDK singleton rather than the delegate, and reports false when no virtual
     * background helper exists.
     */
    public boolean isSupportVirtualBackground() {
        ZoomVideoSDKVirtualBackgroundHelper virtualBackgroundHelper = ZoomVideoSDK.getInstance().getVirtualBackgroundHelper();
        if (null == virtualBackgroundHelper)
            return false;
        return virtualBackgroundHelper.isSupportVirtualBackground();
    }

    /**
     * The delegate is told of the shutdown first. The helper mapped to this render handle is then
     * removed, destroyed through the share helper if one exists, and finally reported as cleaned
     * up. When no helper was mapped, only the first notification happens.
     */
    public void onAnnotateShutDown(long renderHandle) {
        if (null == delegate)
            return;
        if (delegate instanceof SimpleZoomVideoSDKDelegate) {
            ((SimpleZoomVideoSDKDelegate) delegate).onAnnotateShutDown(renderHandle);
            ZoomVideoSDKAnnotationHelper annotationHelper = JNIMappingHelper.removeAnnotationHelpByRenderView(renderHandle);
            if (annotationHelper != null) {
                ZoomVideoSDKShareHelper shareHelper = ZoomVideoSDK.getInstance().getShareHelper();
                if (shareHelper != null)
                    shareHelper.destroyAnnotationHelper(annotationHelper);
                delegate.onAnnotationHelperCleanUp(annotationHelper);
            }

        }
    }

    /**
     * Example: a subscribeType of 0 goes to onVideoCanvasSubscribeFail and 1 goes to
     * onShareCanvasSubscribeFail. Any other value only updates the stored reason. If the render
     * handle is unknown, the view passed on is null.
     */
    public void onRawdataSubscribeVideoFail(int subscribeType, int reason, int size, long pUser, long renderHandle) {
        ZMLog.d(TAG, "onRawdataSubscribeVideoFail:" + subscribeType + "  reason:" + reason + " size:" + size + " pUser:" + pUser + " renderHandle:" + renderHandle);
        if (null == delegate)
            return;
        ZoomVideoSDKVideoView videoView = null;
        SDKVideoRender sdkVideoRender = SDKVideoUnitMgr.getInstance().getVideoRenderByHandle(renderHandle);
        if (null != sdkVideoRender) {
            videoView = sdkVideoRender.getSDKVideoView();
        }
        // The reason is stored before the type check, so it is kept even when no delegate call
        // follows, ready for the next share-canvas failure.
        subscribeFailReason = JNIMappingHelper.mappingZoomVideoSDKVideoSubscribeFailReason(reason);
        if (subscribeType == 0) {
            delegate.onVideoCanvasSubscribeFail(subscribeFailReason, JNIMappingHelper.getUserByHandle(pUser), videoView);
        } else if (subscribeType == 1) {
            delegate.onShareCanvasSubscribeFail(subscribeFailReason, JNIMappingHelper.getUserByHandle(pUser), videoView);
        }


    }

    /**
     * Uses the reason left by the preceding raw-data failure rather than one passed in. With no
     * such failure since the last reset, the share action receives None.
     */
    public void onShareCanvasSubscribeFail(long pUser, long renderHandle, long shareAction) {

        ZMLog.d(TAG, "onShareCanvasSubscribeFail: pUser:" + pUser + " renderHandle:" + renderHandle + "  shareAction:" + shareAction);
        if (null == delegate)
            return;
        ZoomVideoSDKVideoView videoView = null;
        SDKVideoRender sdkVideoRender = SDKVideoUnitMgr.getInstance().getVideoRenderByHandle(renderHandle);
        if (null != sdkVideoRender) {
            videoView = sdkVideoRender.getSDKVideoView();
        }
        ZoomVideoSDKUserImpl userByHandle = JNIMappingHelper.getUserByHandle(pUser);
        ZoomVideoSDKShareAction zoomVideoSDKShareAction = ZoomVideoSDKShareActionProxy.getShareAction(shareAction, userByHandle);
        if (null != zoomVideoSDKShareAction && zoomVideoSDKShareAction instanceof ZoomVideoSDKShareActionImpl) {
            ((ZoomVideoSDKShareActionImpl) zoomVideoSDKShareAction).setSubscribeFailReason(subscribeFailReason);
        }
        // The reset ensures a later failure with no new raw-data reason does not reuse this one.
        subscribeFailReason = ZoomVideoSDKVideoSubscribeFailReason.ZoomVideoSDKSubscribeFailReason_None;
        delegate.onShareCanvasSubscribeFail(userByHandle, videoView, zoomVideoSDKShareAction);

    }

    public void onShareDataSizeChanged(int shareType) {
        if (null == delegate)
            return;
        if (delegate instanceof SimpleZoomVideoSDKDelegate) {
            ((SimpleZoomVideoSDKDelegate) delegate).onShareDataSizeChanged(shareType);
        }
    }
    
    /**
     * The native counterpart is freed with the current handle before the handle is zeroed, so
     * getNativeHandle returns 0 afterwards.
     */
    public void release() {
        unNativeInitImpl(nativeHandle);
        nativeHandle = 0;
        delegate = null;
    }

}
