/*
 * Adapts a native video or share stream to the ZoomVideoSDKVideoCanvas interface, binding it to
 * views through the SDKVideoRender stored in each view's tag. A canvas is backed by a user object,
 * a multi-stream pipe handle or a share action handle. It is valid while any of these is set, and
 * onRemovePipe clears all three so that later calls return 1 or null. subscribe drops any existing
 * binding before rendering, and unSubscribe triggers annotation cleanup for share canvases.
 * Results are 0 for success and 1 for an invalid canvas, wrong state or, in unSubscribe, a null
 * view. Failed rendering gives 2, and null arguments to the setters give 7.
 */
package us.zoom.internal;

import us.zoom.internal.video.SDKVideoRender;
import us.zoom.sdk.ZoomVideoSDK;
import us.zoom.sdk.ZoomVideoSDKAnnotationHelper;
import us.zoom.sdk.ZoomVideoSDKCanvasType;
import us.zoom.sdk.ZoomVideoSDKShareHelper;
import us.zoom.sdk.ZoomVideoSDKShareStatus;
import us.zoom.sdk.ZoomVideoSDKVideoAspect;
import us.zoom.sdk.ZoomVideoSDKVideoCanvas;
import us.zoom.sdk.ZoomVideoSDKVideoResolution;
import us.zoom.sdk.ZoomVideoSDKVideoStatus;
import us.zoom.sdk.ZoomVideoSDKVideoView;

public class VideoCanvasProxy implements ZoomVideoSDKVideoCanvas {

    private ZoomVideoSDKUserImpl user;

    /**
     * Native pipe handle; 0 means no pipe is attached.
     */
    private long multiStreamPipe;

    private boolean isShare;

    /**
     * Set only by a successful subscribe and cleared at the start of every unSubscribe;
     * setResolution refuses to act while it is false.
     */
    private boolean isSubscribed = false;

    private long nativeShareAction;

    /**
     * User id returned by getCanvasUserId when no user object is attached.
     */
    private int cmmUserId;

    public VideoCanvasProxy(boolean isShare, ZoomVideoSDKUserImpl user) {
        this.isShare = isShare;
        this.user = user;
    }

    @Override
    public int subscribe(ZoomVideoSDKVideoView videoview, ZoomVideoSDKVideoAspect aspect) {
        if (!isValid()) {
            return 1;
        }
        return subscribe(videoview, aspect, ZoomVideoSDKVideoResolution.ZoomVideoSDKResolution_Auto);
    }

    @Override
    public int subscribe(ZoomVideoSDKVideoView videoview, ZoomVideoSDKVideoAspect aspect, ZoomVideoSDKVideoResolution resolution) {
        if (!isValid()) {
            return 1;
        }
        SDKVideoRender sdkVideoRender = (SDKVideoRender) videoview.getTag(SDKVideoRender.KEY_TAG);
        int result = 2;
        // If the view's render already has a subscribe id of 0 or more, it is unsubscribed first,
        // even when another canvas bound it, so the new subscription replaces the old one.
        if (isSubscribed || (sdkVideoRender != null && sdkVideoRender.getSubscribeId()>=0)){
            // already have a subscribe, you need unsubscribe first
            unSubscribe(videoview);
        }
        // Without a render in the view's tag nothing is subscribed, and result stays 2.
        if (sdkVideoRender != null) {
            // The aspect enum's ordinal is passed as the render's mode, so reordering the
            // ZoomVideoSDKVideoAspect constants changes the mode sent.
            sdkVideoRender.setVideoAspectMode(aspect.ordinal());
            sdkVideoRender.setResolution(resolution);
            if (isShare) {
                // Share canvases subscribe by the source id read from the native share action;
                // video canvases subscribe by getCanvasUserId.
                result = sdkVideoRender.subscribeShare(
                        IZoomVideoSDKShareAction.getShareSourceId(nativeShareAction),
                        1) ? 0 : 2;
            } else {
                result = sdkVideoRender.subscribeVideo(getCanvasUserId(), 0) ? 0 : 2;
            }
        }
        if (result == 0) {
            isSubscribed = true;
        }
        return result;
    }

    public VideoCanvasProxy(boolean isShare, int cmmUserId, long multiStreamPipe) {
        this.isShare = isShare;
        this.cmmUserId = cmmUserId;
        this.multiStreamPipe = multiStreamPipe;
    }

    public VideoCanvasProxy(boolean isShare, int cmmUserId, long multiStreamPipe, long nativeShareAction) {
        this.isShare = isShare;
        this.cmmUserId = cmmUserId;
        this.multiStreamPipe = multiStreamPipe;
        this.nativeShareAction = nativeShareAction;
    }

    /**
     * The parameter shadows the field: unSubscribe passes the render's share source id, not this
     * canvas's share action. Cleanup runs only for share canvases with a positive id, and only
     * when the SDK exposes both a share helper and its internal annotation helper. That helper is
     * then handed to the SDK's onAnnotationHelperCleanUp.
     */
    private void destroyAnnotate(long nativeShareAction) {
        if (this.getCanvasType() == ZoomVideoSDKCanvasType.ZoomVideoSDKCanvasType_ShareData) {
            if (nativeShareAction > 0L) {
                ZoomVideoSDKShareHelper shareHelper = ZoomVideoSDK.getInstance().getShareHelper();
                if (shareHelper != null) {
                    ZoomVideoSDKAnnotationHelper helper = ((ZoomVideoSDKShareHelperImpl)shareHelper).getInternalAnnotateHelper();
                    if (helper != null) {
                        ((ZoomVideoSDKImpl) ZoomVideoSDK.getInstance()).onAnnotationHelperCleanUp(helper);
                    }
                }
            }

        }
    }

    /**
     * True while any backing source remains; for example, a canvas built with user null, pipe 0
     * and share action 0 is invalid from the start.
     */
    private boolean isValid() {
        return user != null || multiStreamPipe != 0 || nativeShareAction != 0;
    }

    @Override
    public ZoomVideoSDKCanvasType getCanvasType() {
        return isShare ? ZoomVideoSDKCanvasType.ZoomVideoSDKCanvasType_ShareData : ZoomVideoSDKCanvasType.ZoomVideoSDKCanvasType_VideoData;
    }

    public int getCanvasUserId() {
        if (user == null) {
            return cmmUserId;
        }
        // With a user attached, the id is resolved from its native handle on each call instead of
        // being taken from cmmUserId.
        return JNIMappingHelper.getInternalUserID(user.getNativeHandle());
    }

    public long getMultiStreamPipe() {
        return multiStreamPipe;
    }

    @Override
    public ZoomVideoSDKShareStatus getShareStatus() {
        if(!isValid()){
            return null;
        }
        // Without a user, the share action's status is preferred over the pipe's, and with neither
        // set the result is null.
        if (user == null) {
            if (nativeShareAction != 0) {
                ZoomVideoSDKShareStatus shareStatus = JNIMappingHelper.mappingShareStatus(IZoomVideoSDKShareAction.getShareStatus(nativeShareAction));
                return shareStatus;
            }
            if (0L == multiStreamPipe) {
                return null;
            }
            ZoomVideoSDKShareStatus shareStatus = JNIMappingHelper.mappingShareStatus(IZoomVideoSDKRawDataPipe.getShareStatus(multiStreamPipe));
            return shareStatus;
        }
        return user.getSharePipe().getShareStatus();
    }

    @Override
    public ZoomVideoSDKVideoStatus getVideoStatus() {
        if(!isValid()){
            return null;
        }
        if (user == null) {
            if (0L == multiStreamPipe) {
                return null;
            }
            // The native output's device and on flags are wrapped in a new status object on each
            // call.
            JNIOutPut jniOutPut = IZoomVideoSDKRawDataPipe.getVideoStatus(multiStreamPipe);
            return new ZoomVideoSDKVideoStatusImpl(jniOutPut.isHasVideoDevice, jniOutPut.isOn);
        }
        return user.getVideoPipe().getVideoStatus();
    }

    /**
     * After this call isValid is false, so subscribe, setAspectMode, setResolution and unSubscribe
     * return 1 and both status getters return null.
     */
    public void onRemovePipe() {
        user = null;
        multiStreamPipe = 0;
        nativeShareAction = 0;
    }

    @Override
    public int setAspectMode(ZoomVideoSDKVideoView videoview, ZoomVideoSDKVideoAspect aspect) {
        if (!isValid()) {
            return 1;
        }
        if (isShare) {
            return 1;
        }
        // Unlike setResolution, this works without a prior subscribe, and it returns 0 even when
        // the view has no render.
        if (videoview == null || aspect == null) {
            return 7;
        }
        SDKVideoRender sdkVideoRender = (SDKVideoRender) videoview.getTag(SDKVideoRender.KEY_TAG);
        if (sdkVideoRender != null) {
            sdkVideoRender.setVideoAspectMode(aspect.ordinal());
        }
        return 0;
    }

    public void setNativeShareAction(long nativeShareAction) {
        this.nativeShareAction = nativeShareAction;
    }

    @Override
    public int setResolution(ZoomVideoSDKVideoView videoview, ZoomVideoSDKVideoResolution resolution) {
        if (!isValid()) {
            return 1;
        }
        if (isShare) {
            return 1;
        }
        if (videoview == null || resolution == null) {
            return 7;
        }
        if (!isSubscribed) {
            return 1;
        }
        SDKVideoRender sdkVideoRender = (SDKVideoRender) videoview.getTag(SDKVideoRender.KEY_TAG);
        if (sdkVideoRender != null) {
            sdkVideoRender.setResolution(resolution);
        }
        return 0;
    }

    @Override
    public int unSubscribe(ZoomVideoSDKVideoView videoview) {
        if (!isValid()) {
            return 1;
        }
        if (videoview == null) {
            return 1;
        }
        // Cleared before the render is checked, so the canvas counts as unsubscribed even when
        // this returns 2.
        isSubscribed = false;
        SDKVideoRender sdkVideoRender = (SDKVideoRender) videoview.getTag(SDKVideoRender.KEY_TAG);
        if (sdkVideoRender != null) {
            // Read before unSubscribeVideo runs, and passed to destroyAnnotate only after the
            // unsubscribe succeeds.
            long shareSourceId = sdkVideoRender.getShareSourceId();
            if (sdkVideoRender.unSubscribeVideo()) {
                destroyAnnotate(shareSourceId);
                return 0;
            }
        }
        return 2;
    }


}
