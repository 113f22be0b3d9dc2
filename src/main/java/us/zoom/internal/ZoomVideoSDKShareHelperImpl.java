/*
 * Implements the SDK share helper by passing most calls to the native share helper from
 * IZoomVideoSDK, with Java-side checks for OS level, permission and arguments added first. Screen,
 * view and external-source sharing each start a native share session and then hand the content to
 * ScreenShareServer, ShareServer or a JNI share-source wrapper. One annotation helper is kept in
 * the wrap field. The delegate registered in the constructor sets its native handle when
 * annotation or sharing starts, and clears the wrap on cleanup. Stopping a share shuts down the
 * Java-side servers and annotation state before stopping the native session.
 */
package us.zoom.internal;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import us.zoom.core.helper.ZMLog;
import us.zoom.internal.share.DesktopModeReceiver;
import us.zoom.internal.share.ScreenShareServer;
import us.zoom.internal.share.ShareServer;
import us.zoom.internal.video.SDKVideoUnitMgr;
import us.zoom.libtools.utils.ZmOsUtils;
import us.zoom.sdk.ZoomVideoSDK;
import us.zoom.sdk.ZoomVideoSDKAnnotationHelper;
import us.zoom.sdk.ZoomVideoSDKSession;
import us.zoom.sdk.ZoomVideoSDKShareAction;
import us.zoom.sdk.ZoomVideoSDKShareAudioSource;
import us.zoom.sdk.ZoomVideoSDKShareHelper;
import us.zoom.sdk.ZoomVideoSDKShareSource;
import us.zoom.sdk.ZoomVideoSDKShareStatus;
import us.zoom.sdk.ZoomVideoSDKUser;
import us.zoom.sdk.ZoomVideoSDKVideoView;
import us.zoom.video_sdk.StringConcatHelper;

public class ZoomVideoSDKShareHelperImpl implements ZoomVideoSDKShareHelper, DesktopModeReceiver.DesktopModeListener {
    private static final String TAG = "ZoomVideoSDKShareHelperImpl";
    /**
     * Session callbacks that keep the annotation wrap in step with native events. A wrap created
     * before sharing began carries native handle 0, and it is bound here once a share handle is
     * known.
     */
    SimpleZoomVideoSDKDelegate delegate = new SimpleZoomVideoSDKDelegate() {
        @Override
        public void annotateStartedUp(boolean sharing, long sharehandle) {
            // Only a pending wrap is bound. An already bound wrap is left alone, so a repeated
            // start-up does not create a second native helper.
            if (ZoomVideoSDKShareHelperImpl.this.wrap != null && ZoomVideoSDKAnnotationHelperWrap.getNativeHandle(ZoomVideoSDKShareHelperImpl.this.wrap) == 0L) {
                ZoomVideoSDKAnnotationHelperWrap.setNativeHandle(ZoomVideoSDKShareHelperImpl.this.wrap, IZoomVideoSDKShareHelper.createAnnotationHelper(IZoomVideoSDK.getShareHelper(), sharehandle));
                // The JNI map is keyed by native handle, so it must be rekeyed after the handle
                // changes; otherwise lookups by the new handle would not find this helper.
                JNIMappingHelper.updateNativeHandleKey(ZoomVideoSDKAnnotationHelperWrap.getAnnotationHelper(ZoomVideoSDKShareHelperImpl.this.wrap), ZoomVideoSDKAnnotationHelperWrap.getNativeHandle(ZoomVideoSDKShareHelperImpl.this.wrap));
            }
        }

        @Override
        public void onAnnotationHelperCleanUp(ZoomVideoSDKAnnotationHelper helper) {
            // Dropping the wrap lets the next createAnnotationHelper call build a fresh one.
            ZoomVideoSDKShareHelperImpl.this.wrap = null;
        }

        @Override
        public void onAnnotationPrivilegeChange(ZoomVideoSDKUser sender, ZoomVideoSDKShareAction shareAction) {
            // A revoked privilege is ignored here, so only a grant can bind a pending wrap.
            if (!shareAction.isAnnotationPrivilegeEnabled())
                return;
            if (ZoomVideoSDKShareHelperImpl.this.wrap != null) {
                long nativeHandle = ZoomVideoSDKAnnotationHelperWrap.getNativeHandle(ZoomVideoSDKShareHelperImpl.this.wrap);
                if (nativeHandle == 0L) {
                    ZoomVideoSDKVideoView videoView = JNIMappingHelper.getVideoViewFromNativeHandle(nativeHandle);
                    if (videoView != null) {
                        // For a viewer, the share handle comes from the render info of the view
                        // that shows the share.
                        long nativeHandle1 = SDKVideoUnitMgr.getInstance().getShareRenderInfo(videoView);
                        if (nativeHandle1 != 0L) {
                            ZoomVideoSDKAnnotationHelperWrap.setNativeHandle(ZoomVideoSDKShareHelperImpl.this.wrap, IZoomVideoSDKShareHelper.createAnnotationHelper(IZoomVideoSDK.getShareHelper(), nativeHandle1));
                            JNIMappingHelper.updateNativeHandleKey(ZoomVideoSDKAnnotationHelperWrap.getAnnotationHelper(ZoomVideoSDKShareHelperImpl.this.wrap), ZoomVideoSDKAnnotationHelperWrap.getNativeHandle(ZoomVideoSDKShareHelperImpl.this.wrap));
                        }
                    }
                }
            }
        }

        @Override
        public void onSessionLeave() {
            // Leaving the session ends any outgoing share; stopShare returns 1 at once when
            // nothing is shared out.
            ZoomVideoSDKShareHelperImpl.this.stopShare();
        }

        @Override
        public void onUserShareStatusChanged(ZoomVideoSDKShareHelper helper, ZoomVideoSDKUser user, ZoomVideoSDKShareStatus shareStatus) {
            ZoomVideoSDKSession session = ZoomVideoSDK.getInstance().getSession();
            // Only the local user's own share start binds a pending wrap. It passes 0 as the share
            // handle, matching the null render view that createAnnotationHelper requires for an
            // own share.
            if (session != null &&
                    user == session.getMySelf() &&
                    shareStatus == ZoomVideoSDKShareStatus.ZoomVideoSDKShareStatus_Start &&
                    ZoomVideoSDKShareHelperImpl.this.wrap != null && ZoomVideoSDKAnnotationHelperWrap.getNativeHandle(ZoomVideoSDKShareHelperImpl.this.wrap) == 0L) {
                ZoomVideoSDKAnnotationHelperWrap.setNativeHandle(ZoomVideoSDKShareHelperImpl.this.wrap, IZoomVideoSDKShareHelper.createAnnotationHelper(IZoomVideoSDK.getShareHelper(), 0L));
                JNIMappingHelper.updateNativeHandleKey(ZoomVideoSDKAnnotationHelperWrap.getAnnotationHelper(ZoomVideoSDKShareHelperImpl.this.wrap), ZoomVideoSDKAnnotationHelperWrap.getNativeHandle(ZoomVideoSDKShareHelperImpl.this.wrap));
            }
        }
    };
    /**
     * The single annotation helper this object manages, paired with its native handle; null when
     * none exists.
     */
    private ZoomVideoSDKAnnotationHelperWrap wrap;

    public ZoomVideoSDKShareHelperImpl() {
        ZoomVideoSDK.getInstance().addListener(this.delegate);
    }

    /**
     * Sends message code 3, carrying the helper, to the annotate interface when one is available;
     * it is called after the native helper is destroyed.
     */
    private void destroyAnnotationHelperInternal(@NonNull ZoomVideoSDKAnnotationHelper helper) {
        AnnotateIPCHelper.AnnotateInterface annotate = AnnotateIPCHelper.getInstance().getAnnotateInterface();
        if (annotate != null) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = helper;
            annotate.sendMessage(msg);
        }
    }

    private void resetAnnotationForStopShareScreen() {
        // Message code 5 is sent only while the screen share server reports sharing, so a view or
        // external-source share leaves annotation untouched.
        if (ScreenShareServer.getInstance().isSharing()) {
            AnnotateIPCHelper.AnnotateInterface annotate = AnnotateIPCHelper.getInstance().getAnnotateInterface();
            if (annotate != null) {
                Message msg = new Message();
                msg.what = 5;
                annotate.sendMessage(msg);
            }
        }
    }

    private int startShareSession(long nativeHandle) {
        // A default ShareOption is used for every share started through this method.
        ShareOption shareOption = new ShareOption();
        return IZoomVideoSDKShareHelper.startShareView(IZoomVideoSDK.getShareHelper(), nativeHandle, shareOption);
    }

    private int stopShareSession() {
        return IZoomVideoSDKShareHelper.stopShare(IZoomVideoSDK.getShareHelper());
    }

    @Override
    public ZoomVideoSDKAnnotationHelper createAnnotationHelper(ZoomVideoSDKVideoView renderView) {
        // Requires an active share and a matching view. Sharing only outward needs a null
        // renderView, viewing only another user's share needs a renderView, and when both are true
        // either is accepted. For example, isSharingOut true, isOtherSharing false and a non-null
        // view returns null at the third check.
        if (!isSharingOut() && !isOtherSharing())
            return null;
        if (!isSharingOut() && renderView == null)
            return null;
        if (!isOtherSharing() && renderView != null)
            return null;
        // Only the first successful call creates a helper. Later calls return the existing one,
        // even when a different renderView is passed.
        if (this.wrap == null) {
            long nativeHandle = SDKVideoUnitMgr.getInstance().getShareRenderInfo(renderView);
            // The render info handle is turned into a native annotation helper handle, and that
            // handle is what the wrap stores.
            nativeHandle = IZoomVideoSDKShareHelper.createAnnotationHelper(IZoomVideoSDK.getShareHelper(), nativeHandle);
            ZoomVideoSDKAnnotationHelper item = RTCConfVBHelper.createAnnotationHelperImpl(renderView, nativeHandle);
            ZMLog.i("ZoomVideoSDKShareHelperImpl", new StringBuilder("renderView ").append((renderView == null) ? "null" : renderView).append("annotationHelper: ").append((item != null) ? (Object) item : "null").toString());
            this.wrap = new ZoomVideoSDKAnnotationHelperWrap(item, nativeHandle);
        }
        return ZoomVideoSDKAnnotationHelperWrap.getAnnotationHelper(this.wrap);
    }

    @Override
    public int destroyAnnotationHelper(ZoomVideoSDKAnnotationHelper helper) {
        int result;
        // Returns 7 for a null helper or for one that is not the current wrap's helper, so a stale
        // or foreign helper cannot clear the wrap.
        if (helper == null)
            return 7;
        if (this.wrap == null || ZoomVideoSDKAnnotationHelperWrap.getAnnotationHelper(this.wrap) != helper)
            return 7;
        long nativeHandle = ZoomVideoSDKAnnotationHelperWrap.getNativeHandle(this.wrap);
        // The native result is only logged. Once the helper has matched, the wrap is cleared and 0
        // is returned whatever the result.
        result = IZoomVideoSDKShareHelper.destroyAnnotationHelper(IZoomVideoSDK.getShareHelper(), nativeHandle);
        ZMLog.i("ZoomVideoSDKShareHelperImpl", StringConcatHelper.concat("destroyAnnotationHelper: error: ", result));
        this.wrap = null;
        destroyAnnotationHelperInternal(helper);
        return 0;
    }

    @Override
    public int disableViewerAnnotation(boolean disable) {
        return IZoomVideoSDKShareHelper.disableViewerAnnotation(IZoomVideoSDK.getShareHelper(), disable);
    }

    @Override
    public int enableMultiShare(boolean enable) {
        return IZoomVideoSDKShareHelper.enableMultiShare(IZoomVideoSDK.getShareHelper(), enable);
    }

    @Override
    public int enablePlaySharingAudioRawdata(boolean enable) {
        return IZoomVideoSDKShareHelper.enablePlaySharingAudioRawdata(IZoomVideoSDK.getShareHelper(), enable);
    }

    @Override
    public int enableShareDeviceAudio(boolean isEnable) {
        // Device-audio sharing needs API 29 or later and a granted RECORD_AUDIO permission;
        // otherwise 1 is returned without calling native code.
        if (Build.VERSION.SDK_INT < 29) {
            ZMLog.d("ZoomVideoSDKShareHelperImpl", StringConcatHelper.concat("enableShareDeviceAudio SDK_INT:", Build.VERSION.SDK_INT));
            return 1;
        }
        if (SDKApplication.getInstance().checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
            ZMLog.d("ZoomVideoSDKShareHelperImpl", "enableShareDeviceAudio not RECORD_AUDIO permission");
            return 1;
        }
        return IZoomVideoSDKShareHelper.enableShareDeviceAudio(IZoomVideoSDK.getShareHelper(), isEnable);
    }

    public ZoomVideoSDKAnnotationHelper getInternalAnnotateHelper() {
        return (this.wrap != null) ? ZoomVideoSDKAnnotationHelperWrap.getAnnotationHelper(this.wrap) : null;
    }

    @Override
    public boolean isAnnotationFeatureSupport() {
        return IZoomVideoSDKShareHelper.isAnnotationFeatureSupport(IZoomVideoSDK.getShareHelper());
    }

    @Override
    public boolean isMultiShareEnabled() {
        return IZoomVideoSDKShareHelper.isMultiShareEnabled(IZoomVideoSDK.getShareHelper());
    }

    @Override
    public boolean isOtherSharing() {
        return IZoomVideoSDKShareHelper.isOtherSharing(IZoomVideoSDK.getShareHelper());
    }

    @Override
    public boolean isScreenSharingOut() {
        // True only when the native layer reports an outgoing share and the screen share server is
        // also active, which tells screen shares apart from view or external-source shares.
        if (!isSharingOut())
            return false;
        return (ScreenShareServer.getInstance().isSharing());
    }

    @Override
    public boolean isShareDeviceAudioEnabled() {
        // Below API 29 this reports false without asking the native layer, matching the check in
        // enableShareDeviceAudio.
        if (Build.VERSION.SDK_INT < 29)
            return false;
        return IZoomVideoSDKShareHelper.isShareDeviceAudioEnabled(IZoomVideoSDK.getShareHelper());
    }

    @Override
    public boolean isShareLocked() {
        return IZoomVideoSDKShareHelper.isShareLocked(IZoomVideoSDK.getShareHelper());
    }

    @Override
    public boolean isSharingOut() {
        return IZoomVideoSDKShareHelper.isSharingOut(IZoomVideoSDK.getShareHelper());
    }

    public boolean isValidHandle(long handle) {
        // Compares a native annotation handle with the current wrap's handle; false when no wrap
        // exists.
        return (this.wrap == null) ? false : ((ZoomVideoSDKAnnotationHelperWrap.getNativeHandle(this.wrap) == handle));
    }

    @Override
    public boolean isViewerAnnotationDisabled() {
        return IZoomVideoSDKShareHelper.isViewerAnnotationDisabled(IZoomVideoSDK.getShareHelper());
    }

    @Override
    public int lockShare(boolean bLock) {
        return IZoomVideoSDKShareHelper.lockShare(IZoomVideoSDK.getShareHelper(), bLock);
    }

    @Override
    public void onDesktopModeChange(boolean enable) {
    }

    @Override
    public int pauseShare() {
        return IZoomVideoSDKShareHelper.pauseShare(IZoomVideoSDK.getShareHelper());
    }

    @Override
    public int resumeShare() {
        return IZoomVideoSDKShareHelper.resumeShare(IZoomVideoSDK.getShareHelper());
    }

    @Override
    public int startShareScreen(Intent data) {
        // Requires Android 5.0 or later and a non-null intent, returning 1 or 7 otherwise.
        if (!ZmOsUtils.isAtLeastL())
            return 1;
        if (data == null)
            return 7;
        // The sharing flag is set before the native session starts and cleared again if the
        // session fails, so isScreenSharingOut and resetAnnotationForStopShareScreen do not see a
        // screen share that failed to start.
        ScreenShareServer.getInstance().setIsSharing(true);
        // This helper's hash code serves as the native share handle for a screen share, while
        // startShareView uses the view's hash code.
        int result = startShareSession(hashCode());
        if (result == 0) {
            // Capture is prepared only after the native session has accepted the share.
            ScreenShareServer.getInstance().prepare(data, this);
        } else {
            ScreenShareServer.getInstance().setIsSharing(false);
        }
        return result;
    }

    @Override
    public int startShareView(View view) {
        if (view == null)
            return 7;
        int result = startShareSession(view.hashCode());
        if (result == 0)
            ShareServer.getInstance().setShareView(view);
        return result;
    }

    @Override
    public int startSharingExternalSource(ZoomVideoSDKShareSource shareSource, ZoomVideoSDKShareAudioSource extendedAudioSource, boolean disableDefaultAudio) {
        long extendedAudioSourceHandle = 0L;
        // Without an extended audio source, the native call receives handle 0 for it.
        if (extendedAudioSource != null)
            extendedAudioSourceHandle = (new ZoomVideoSDKAudioSourceJNI(extendedAudioSource)).getNativeHandle();
        // A new JNI wrapper is created on each call; it releases its own native handle when the
        // share send stops.
        ZoomVideoSDKShareSourceJNI jni = new ZoomVideoSDKShareSourceJNI(shareSource);
        long shareSourceHandle = jni.getNativeHandle();
        return IZoomVideoSDKShareHelper.startSharingExternalSource(IZoomVideoSDK.getShareHelper(), shareSourceHandle, extendedAudioSourceHandle, disableDefaultAudio);
    }

    @Override
    public int stopShare() {
        // Returns 1 without touching any server when nothing is shared out.
        if (!isSharingOut())
            return 1;
        ShareServer.getInstance().endShare();
        // Runs before ScreenShareServer.stopShare because it reads that server's sharing flag to
        // decide whether to reset annotation.
        resetAnnotationForStopShareScreen();
        ScreenShareServer.getInstance().stopShare();
        return stopShareSession();
    }

    /**
     * Pairs the Java annotation helper with its native handle. The handle is 0 while binding to a
     * share is pending and is updated by the delegate callbacks.
     */
    public class ZoomVideoSDKAnnotationHelperWrap {
        private ZoomVideoSDKAnnotationHelper annotationHelper;

        private long nativeHandle;

        public ZoomVideoSDKAnnotationHelperWrap(ZoomVideoSDKAnnotationHelper item, long handle) {
            this.annotationHelper = item;
            this.nativeHandle = handle;
        }

        /**
         * The accessors take the wrap as an argument, and every caller here checks it for null
         * first.
         */
        public static ZoomVideoSDKAnnotationHelper getAnnotationHelper(ZoomVideoSDKAnnotationHelperWrap wrap) {
            return wrap.annotationHelper;
        }

        public static long getNativeHandle(ZoomVideoSDKAnnotationHelperWrap wrap) {
            return wrap.nativeHandle;
        }

        public static void setNativeHandle(ZoomVideoSDKAnnotationHelperWrap wrap, long nativeHandle) {
            wrap.nativeHandle = nativeHandle;
        }
    }
}
