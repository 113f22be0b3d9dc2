/*
 * Relays session events from the native video SDK to application listeners, and ties USB camera
 * monitoring to the session's lifetime. init wraps one private SimpleZoomVideoSDKDelegate in two
 * JNI bridge objects and registers their native handles, so native callbacks enter that delegate,
 * which fans each one out over the shared sdkDelegates list. Most events are re-posted to a
 * main-looper Handler before fan-out. Raw audio, user leave, share status, multi-camera, spotlight
 * and annotation events are forwarded on the thread that delivered them. Session join starts a
 * USBMonitor whose listener turns camera attach, detach and cancel into UVC status events, and a
 * session leave that carries a reason destroys it again.
 */
package us.zoom.internal;

import android.os.Handler;
import android.os.Looper;

import com.belrozo.nydus.UVCDevice;
import com.belrozo.uvc.USBMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.voiceengine.VoiceEngineCompat;

import us.zoom.core.helper.ZMLog;
import us.zoom.sdk.IncomingLiveStreamStatus;
import us.zoom.sdk.UVCCameraStatus;
import us.zoom.sdk.ZoomVideoSDK;
import us.zoom.sdk.ZoomVideoSDKAnnotationHelper;
import us.zoom.sdk.ZoomVideoSDKAudioHelper;
import us.zoom.sdk.ZoomVideoSDKAudioRawData;
import us.zoom.sdk.ZoomVideoSDKCRCCallStatus;
import us.zoom.sdk.ZoomVideoSDKCameraControlRequestHandler;
import us.zoom.sdk.ZoomVideoSDKCameraControlRequestType;
import us.zoom.sdk.ZoomVideoSDKCameraDevice;
import us.zoom.sdk.ZoomVideoSDKChatHelper;
import us.zoom.sdk.ZoomVideoSDKChatMessage;
import us.zoom.sdk.ZoomVideoSDKChatMessageDeleteType;
import us.zoom.sdk.ZoomVideoSDKChatPrivilegeType;
import us.zoom.sdk.ZoomVideoSDKDelegate;
import us.zoom.sdk.ZoomVideoSDKFileTransferStatus;
import us.zoom.sdk.ZoomVideoSDKLiveStreamHelper;
import us.zoom.sdk.ZoomVideoSDKLiveStreamStatus;
import us.zoom.sdk.ZoomVideoSDKLiveTranscriptionHelper;
import us.zoom.sdk.ZoomVideoSDKMultiCameraStreamStatus;
import us.zoom.sdk.ZoomVideoSDKNetworkStatus;
import us.zoom.sdk.ZoomVideoSDKPasswordHandler;
import us.zoom.sdk.ZoomVideoSDKPhoneFailedReason;
import us.zoom.sdk.ZoomVideoSDKPhoneStatus;
import us.zoom.sdk.ZoomVideoSDKProxySettingHandler;
import us.zoom.sdk.ZoomVideoSDKRawDataPipe;
import us.zoom.sdk.ZoomVideoSDKReceiveFile;
import us.zoom.sdk.ZoomVideoSDKRecordingConsentHandler;
import us.zoom.sdk.ZoomVideoSDKRecordingStatus;
import us.zoom.sdk.ZoomVideoSDKSSLCertificateInfo;
import us.zoom.sdk.ZoomVideoSDKSendFile;
import us.zoom.sdk.ZoomVideoSDKSessionLeaveReason;
import us.zoom.sdk.ZoomVideoSDKShareAction;
import us.zoom.sdk.ZoomVideoSDKShareHelper;
import us.zoom.sdk.ZoomVideoSDKShareStatus;
import us.zoom.sdk.ZoomVideoSDKTestMicStatus;
import us.zoom.sdk.ZoomVideoSDKUser;
import us.zoom.sdk.ZoomVideoSDKUserHelper;
import us.zoom.sdk.ZoomVideoSDKVideoCanvas;
import us.zoom.sdk.ZoomVideoSDKVideoHelper;
import us.zoom.sdk.ZoomVideoSDKVideoSubscribeFailReason;
import us.zoom.sdk.ZoomVideoSDKVideoView;

/**
 * Holds one listener list per instance; applications register listeners with addListener, and
 * native events reach them only after init has registered the bridges built around the inner
 * delegate.
 */
public class ZoomVideoSDKDelegateHelper {
    private static final String TAG = "ZoomVideoSDKDelegateHelper";
    /**
     * Bound to the main looper in the constructor, so every posted fan-out and each bridge release
     * queued by unInit runs on the main thread, in the order it was posted.
     */
    private Handler handler;
    /**
     * Copy-on-write so a native thread can iterate while the main thread adds or removes
     * listeners. Each loop walks a snapshot, so a listener removed during a dispatch still
     * receives that dispatch, and one added during it starts with the next event.
     */
    private List<ZoomVideoSDKDelegate> sdkDelegates = new CopyOnWriteArrayList<>();

    /**
     * Created lazily in init from the inner delegate; a task posted by unInit releases it and then
     * sets it to null.
     */
    private ZoomVideoSDKDelegateJNI sdkDelegateJNI;
    private IZoomInternalEventJNI internalEventJNI;
    /**
     * The single receiver of native callbacks for this helper; both JNI bridges are built around
     * it, so it is the only route from native events to sdkDelegates.
     */
    private SimpleZoomVideoSDKDelegate delegate = new SimpleZoomVideoSDKDelegate() {
        @Override
        public void onSessionJoin() {
            // Set on the calling thread before the post, so the audio engine already treats the
            // app as in a meeting by the time listeners run onSessionJoin.
            VoiceEngineCompat.setIsInMeeting(true);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Inside these tasks the loop variable shadows the outer delegate field, so
                    // delegate always names the listener being called, not the inner relay.
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onSessionJoin();
                    }
                    // Runs on the main thread after every listener has seen the join, so the USB
                    // monitor lives from session join until the reason-carrying session leave
                    // below destroys it.
                    ZoomVideoSDKDelegateHelper.this.startUSBMonitor();
                }
            });

        }

        @Override
        public void onSessionLeave() {
            // Calls the base implementation first, then clears the audio engine's in-meeting flag;
            // the reason-carrying overload below does not touch that flag.
            super.onSessionLeave();
            //after session leave,set value as false
            VoiceEngineCompat.setIsInMeeting(false);
        }

        @Override
        public void onSessionLeave(final ZoomVideoSDKSessionLeaveReason reason) {
            // Posted, so the leave reaches listeners after any event tasks already queued on the
            // main thread ahead of it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onSessionLeave(reason);
                        // Each listener gets the reason overload first and then the plain one, so
                        // a listener that overrides either form learns of the leave.
                        delegate.onSessionLeave();
                    }

                    // Runs only after every listener has returned from both leave calls, so the
                    // native mapping is updated once all listeners have handled the leave.
                    JNIMappingHelper.onSessionLeave();

                    // Stops the monitor started at join; a later join registers the listener again
                    // and restarts it through startUSBMonitor.
                    USBMonitor.getInstance().destroy(SDKApplication.getInstance());
                }
            });
        }

        @Override
        public void onError(final int errorCode) {
            // This is the pattern most events below follow: a posted task captures the final
            // parameters and runs the listener loop on the main thread, so listeners never run on
            // the native callback thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onError(errorCode);
                    }
                }
            });
        }

        // The same list object is passed to every listener; they share it rather than each
        // receiving its own copy.
        @Override
        public void onUserVideoStatusChanged(final ZoomVideoSDKVideoHelper zoomVideoSDKVideoHelper, final List<ZoomVideoSDKUser> list) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onUserVideoStatusChanged(zoomVideoSDKVideoHelper, list);
                    }
                }
            });

        }

        @Override
        public void onUserVideoNetworkStatusChanged(final ZoomVideoSDKNetworkStatus zoomVideoSDKNetworkStatus, final ZoomVideoSDKUser zoomVideoSDKUser) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onUserVideoNetworkStatusChanged(zoomVideoSDKNetworkStatus, zoomVideoSDKUser);
                    }
                }
            });

        }

        @Override
        public void onSpotlightVideoChanged(ZoomVideoSDKVideoHelper videoHelper, List<ZoomVideoSDKUser> userList) {
            // Forwarded directly on the delivering thread without a main-thread post, unlike most
            // events here, so listeners must cope with being called off the main thread.
            for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                delegate.onSpotlightVideoChanged(videoHelper, userList);
            }
        }

        @Override
        public void onVideoCanvasSubscribeFail(final ZoomVideoSDKVideoSubscribeFailReason fail_reason, final ZoomVideoSDKUser pUser, final ZoomVideoSDKVideoView view) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onVideoCanvasSubscribeFail(fail_reason, pUser, view);
                    }
                }
            });

        }

        @Override
        public void onVideoAlphaChannelStatusChanged(final boolean isAlphaModeOn) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onVideoAlphaChannelStatusChanged(isAlphaModeOn);
                    }
                }
            });

        }

        // These parameters are not declared final, but they are effectively final, which is all
        // the anonymous Runnable needs to capture them.
        @Override
        public void onUserActiveAudioChanged(ZoomVideoSDKAudioHelper audioHelper, List<ZoomVideoSDKUser> userList) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onUserActiveAudioChanged(audioHelper, userList);
                    }
                }
            });

        }


        @Override
        public void onTestMicStatusChanged(final ZoomVideoSDKTestMicStatus zoomVideoSDKTestMicStatus) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onTestMicStatusChanged(zoomVideoSDKTestMicStatus);
                    }
                }
            });

        }

        @Override
        public void onMicSpeakerVolumeChanged(final int micVolume, final int speakerVolume) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onMicSpeakerVolumeChanged(micVolume, speakerVolume);
                    }
                }
            });

        }

        @Override
        public void onUserAudioStatusChanged(final ZoomVideoSDKAudioHelper audioHelper, final List<ZoomVideoSDKUser> zoomVideoSDKUserInfoList) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onUserAudioStatusChanged(audioHelper, zoomVideoSDKUserInfoList);
                    }
                }
            });

        }


        @Override
        public void onReceiveFileStatus(final ZoomVideoSDKReceiveFile receiveFile, final ZoomVideoSDKFileTransferStatus status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onReceiveFileStatus(receiveFile, status);
                    }
                }
            });

        }

        @Override
        public void onSendFileStatus(final ZoomVideoSDKSendFile sendFile, final ZoomVideoSDKFileTransferStatus status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onSendFileStatus(sendFile, status);
                    }
                }
            });

        }

        @Override
        public void onUserHostChanged(final ZoomVideoSDKUserHelper zoomVideoSDKUserHelper, final ZoomVideoSDKUser userInfo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onUserHostChanged(zoomVideoSDKUserHelper, userInfo);
                    }
                }
            });

        }

        @Override
        public void onUserManagerChanged(final ZoomVideoSDKUser userInfo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onUserManagerChanged(userInfo);
                    }
                }
            });

        }

        @Override
        public void onUserNameChanged(final ZoomVideoSDKUser userInfo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onUserNameChanged(userInfo);
                    }
                }
            });

        }

        @Override
        public void onUserRecordingConsent(final ZoomVideoSDKUser userInfo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onUserRecordingConsent(userInfo);
                    }
                }
            });

        }


        // Unlike onUserLeave below, the join reaches listeners from a posted task on the main
        // thread.
        @Override
        public void onUserJoin(final ZoomVideoSDKUserHelper zoomVideoSDKUserHelper, final List<ZoomVideoSDKUser> zoomVideoSDKUserInfoList) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onUserJoin(zoomVideoSDKUserHelper, zoomVideoSDKUserInfoList);
                    }

                }
            });

        }

        @Override
        public void onUserLeave(final ZoomVideoSDKUserHelper zoomVideoSDKUserHelper, final List<ZoomVideoSDKUser> zoomVideoSDKUserInfoList) {
            // Listeners run synchronously on the delivering thread, and all of them are called
            // before the native mapping is told about the departure.
            for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                delegate.onUserLeave(zoomVideoSDKUserHelper, zoomVideoSDKUserInfoList);
            }

            // pass the native handles of the users who left to the native mapping.
            ArrayList<Long> userHandles = new ArrayList<Long>();
            // A null list produces an empty handle list, so the mapping call below still happens.
            if (zoomVideoSDKUserInfoList != null) {
                for (ZoomVideoSDKUser user : zoomVideoSDKUserInfoList) {
                    // Every element must be a ZoomVideoSDKUserImpl; any other implementation in
                    // the list throws ClassCastException here, after listeners have already been
                    // called.
                    userHandles.add(((ZoomVideoSDKUserImpl) user).getNativeHandle());
                }
            }
            JNIMappingHelper.onUserLeave(userHandles);

        }


        // Raw audio frames skip the main-thread post; each listener runs on the delivering thread
        // and holds that thread for as long as it takes.
        @Override
        public void onMixedAudioRawDataReceived(ZoomVideoSDKAudioRawData data) {
            for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                delegate.onMixedAudioRawDataReceived(data);
            }
        }

        @Override
        public void onOneWayAudioRawDataReceived(ZoomVideoSDKAudioRawData data, ZoomVideoSDKUser user) {
            for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                delegate.onOneWayAudioRawDataReceived(data, user);
            }
        }

        @Override
        public void onShareAudioRawDataReceived(ZoomVideoSDKAudioRawData data) {
            for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                delegate.onShareAudioRawDataReceived(data);
            }
        }

        @Override
        public void onCommandReceived(final ZoomVideoSDKUser sender, final String strCmd) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onCommandReceived(sender, strCmd);
                    }
                }
            });

        }

        @Override
        public void onCommandChannelConnectResult(final boolean isSuccess) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onCommandChannelConnectResult(isSuccess);
                    }
                }
            });

        }

        @Override
        public void onChatNewMessageNotify(final ZoomVideoSDKChatHelper zoomVideoSDKChatHelper, final ZoomVideoSDKChatMessage zoomVideoSDKChatMessage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onChatNewMessageNotify(zoomVideoSDKChatHelper, zoomVideoSDKChatMessage);
                    }
                }
            });

        }

        @Override
        public void onInviteByPhoneStatus(final ZoomVideoSDKPhoneStatus status, final ZoomVideoSDKPhoneFailedReason reason) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onInviteByPhoneStatus(status, reason);
                    }
                }
            });

        }

        @Override
        public void onMultiCameraStreamStatusChanged(final ZoomVideoSDKMultiCameraStreamStatus status, final ZoomVideoSDKUser user, final ZoomVideoSDKVideoCanvas canvas) {
            // Both multi-camera overloads fan out directly on the delivering thread.
            for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                delegate.onMultiCameraStreamStatusChanged(status, user, canvas);
            }

        }

        @Override
        public void onMultiCameraStreamStatusChanged(final ZoomVideoSDKMultiCameraStreamStatus status, final ZoomVideoSDKUser user, final ZoomVideoSDKRawDataPipe zoomVideoSDKRawDataPipe) {
            for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                delegate.onMultiCameraStreamStatusChanged(status, user, zoomVideoSDKRawDataPipe);
            }

            // Cleanup happens only for a Left status that has a pipe; any other status, or a null
            // pipe, just notifies listeners.
            if (status == ZoomVideoSDKMultiCameraStreamStatus.Status_Left && zoomVideoSDKRawDataPipe != null) {
                // The pipe must be a ZoomVideoSDKRawDataPipeProxy; the cast throws for any other
                // implementation.
                ZoomVideoSDKRawDataPipeProxy rawDataPipe = (ZoomVideoSDKRawDataPipeProxy) zoomVideoSDKRawDataPipe;
                // The underlying pipe leaves the native mapping first, then the proxy is told
                // through onRemovePipe, and both steps come after every listener has seen the Left
                // status.
                JNIMappingHelper.removeRawDataPipe(rawDataPipe.getPipe());

                rawDataPipe.onRemovePipe();
            }

        }

        @Override
        public void onChatDeleteMessageNotify(final ZoomVideoSDKChatHelper chatHelper, final String msgID, final ZoomVideoSDKChatMessageDeleteType deleteBy) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {

                        delegate.onChatDeleteMessageNotify(chatHelper, msgID, deleteBy);
                    }
                }
            });

        }

        @Override
        public void onChatPrivilegeChanged(final ZoomVideoSDKChatHelper chatHelper, final ZoomVideoSDKChatPrivilegeType currentPrivilege) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onChatPrivilegeChanged(chatHelper, currentPrivilege);
                    }
                }
            });

        }

        @Override
        public void onUserShareStatusChanged(ZoomVideoSDKShareHelper zoomVideoSDKShareHelper, final ZoomVideoSDKUser user, final ZoomVideoSDKShareAction zoomVideoSDKShareAction) {

            // Two passes: listeners first receive the share-action overload, then the status-only
            // overload with the status read from the action.
            for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                delegate.onUserShareStatusChanged(zoomVideoSDKShareHelper, user, zoomVideoSDKShareAction);
            }

            // Read once for the second pass; the Stop check below reads the status from the action
            // again.
            final ZoomVideoSDKShareStatus shareStatus = zoomVideoSDKShareAction.getShareStatus();

            for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                delegate.onUserShareStatusChanged(zoomVideoSDKShareHelper, user, shareStatus);
            }

            // The action is destroyed only after both listener passes have returned; the cast
            // requires a ZoomVideoSDKShareActionImpl.
            if (zoomVideoSDKShareAction.getShareStatus() == ZoomVideoSDKShareStatus.ZoomVideoSDKShareStatus_Stop) {
                ((ZoomVideoSDKShareActionImpl) zoomVideoSDKShareAction).onDestroy();
            }

        }

        // Empty: listeners receive the status-only overload from the action overload above, not
        // from here, so filling this in would not change what they already get.
        @Override
        public void onUserShareStatusChanged(final ZoomVideoSDKShareHelper zoomVideoSDKShareHelper, final ZoomVideoSDKUser user, final ZoomVideoSDKShareStatus status) {

        }

        @Override
        public void onLiveStreamStatusChanged(final ZoomVideoSDKLiveStreamHelper liveStreamHelper, final ZoomVideoSDKLiveStreamStatus status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onLiveStreamStatusChanged(liveStreamHelper, status);
                    }
                }
            });

        }

        @Override
        public void onLiveTranscriptionStatus(final ZoomVideoSDKLiveTranscriptionHelper.ZoomVideoSDKLiveTranscriptionStatus status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onLiveTranscriptionStatus(status);
                    }
                }
            });

        }

        @Override
        public void onOriginalLanguageMsgReceived(final ZoomVideoSDKLiveTranscriptionHelper.ILiveTranscriptionMessageInfo messageInfo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onOriginalLanguageMsgReceived(messageInfo);
                    }
                }
            });

        }

        @Override
        public void onLiveTranscriptionMsgInfoReceived(final ZoomVideoSDKLiveTranscriptionHelper.ILiveTranscriptionMessageInfo messageInfo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onLiveTranscriptionMsgInfoReceived(messageInfo);
                    }
                }
            });

        }

        @Override
        public void onLiveTranscriptionMsgError(final ZoomVideoSDKLiveTranscriptionHelper.ILiveTranscriptionLanguage spokenLanguage, final ZoomVideoSDKLiveTranscriptionHelper.ILiveTranscriptionLanguage transcriptLanguage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onLiveTranscriptionMsgError(spokenLanguage, transcriptLanguage);
                    }
                }
            });

        }

        @Override
        public void onProxySettingNotification(final ZoomVideoSDKProxySettingHandler hand) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onProxySettingNotification(hand);
                    }
                }
            });

        }

        @Override
        public void onSSLCertVerifiedFailNotification(final ZoomVideoSDKSSLCertificateInfo info) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onSSLCertVerifiedFailNotification(info);
                    }
                }
            });

        }

        @Override
        public void onCloudRecordingStatus(final ZoomVideoSDKRecordingStatus status, final ZoomVideoSDKRecordingConsentHandler hand) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onCloudRecordingStatus(status, hand);
                    }
                }
            });

        }

        @Override
        public void onCallCRCDeviceStatusChanged(final ZoomVideoSDKCRCCallStatus status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onCallCRCDeviceStatusChanged(status);
                    }
                }
            });

        }

        @Override
        public void onShareCanvasSubscribeFail(final ZoomVideoSDKVideoSubscribeFailReason fail_reason, final ZoomVideoSDKUser pUser, final ZoomVideoSDKVideoView view) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onShareCanvasSubscribeFail(fail_reason, pUser, view);
                    }
                }
            });

        }

        @Override
        public void onSessionNeedPassword(final ZoomVideoSDKPasswordHandler hand) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onSessionNeedPassword(hand);
                    }
                }
            });

        }

        @Override
        public void onSessionPasswordWrong(final ZoomVideoSDKPasswordHandler hand) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onSessionPasswordWrong(hand);
                    }
                }
            });

        }

        @Override
        public void onShareCanvasSubscribeFail(final ZoomVideoSDKUser pUser, final ZoomVideoSDKVideoView view, final ZoomVideoSDKShareAction shareAction) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onShareCanvasSubscribeFail(pUser, view, shareAction);
                    }
                }
            });

        }

        @Override
        public void onAnnotationPrivilegeChange(final ZoomVideoSDKUser shareOwner, final ZoomVideoSDKShareAction shareAction) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onAnnotationPrivilegeChange(shareOwner, shareAction);
                    }
                }
            });

        }

        // Forwarded on the calling thread; the helper's own public onAnnotationHelperCleanUp
        // method also ends up here.
        @Override
        public void onAnnotationHelperCleanUp(ZoomVideoSDKAnnotationHelper annotationHelper) {
            for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                delegate.onAnnotationHelperCleanUp(annotationHelper);
            }
        }

        @Override
        public void onAnnotateShutDown(long nativeHandle) {
            // Only listeners that are SimpleZoomVideoSDKDelegate instances receive this; listeners
            // that implement only ZoomVideoSDKDelegate are skipped.
            for (ZoomVideoSDKDelegate d : sdkDelegates) {
                if (d instanceof SimpleZoomVideoSDKDelegate) {
                    ((SimpleZoomVideoSDKDelegate) d).onAnnotateShutDown(nativeHandle);
                }

            }
        }

        // Filtered the same way as onAnnotateShutDown, and also delivered without a main-thread
        // post.
        @Override
        public void annotateStartedUp(boolean bViewerMode, long nativeHandle) {
            for (ZoomVideoSDKDelegate d : sdkDelegates) {
                if (d instanceof SimpleZoomVideoSDKDelegate) {
                    ((SimpleZoomVideoSDKDelegate) d).annotateStartedUp(bViewerMode, nativeHandle);
                }

            }
        }

        @Override
        public void onStartIncomingLiveStreamResponse(final boolean bSuccess, final String strRTMPUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onStartIncomingLiveStreamResponse(bSuccess, strRTMPUrl);
                    }
                }
            });

        }

        @Override
        public void onStopIncomingLiveStreamResponse(final boolean bSuccess, final String strRTMPUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onStopIncomingLiveStreamResponse(bSuccess, strRTMPUrl);
                    }
                }
            });

        }

        @Override
        public void onBindIncomingLiveStreamResponse(final boolean bSuccess, final String strRTMPUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onBindIncomingLiveStreamResponse(bSuccess, strRTMPUrl);
                    }
                }
            });

        }

        @Override
        public void onUnbindIncomingLiveStreamResponse(final boolean bSuccess, final String strRTMPUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onUnbindIncomingLiveStreamResponse(bSuccess, strRTMPUrl);
                    }
                }
            });

        }

        @Override
        public void onIncomingLiveStreamStatusResponse(final boolean bSuccess, final List<IncomingLiveStreamStatus> streamsStatusList) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onIncomingLiveStreamStatusResponse(bSuccess, streamsStatusList);
                    }
                }
            });

        }

        @Override
        public void onHostAskUnmute() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onHostAskUnmute();
                    }
                }
            });

        }

        @Override
        public void onCameraControlRequestReceived(final ZoomVideoSDKUser attendee, final ZoomVideoSDKCameraControlRequestType requestType, final ZoomVideoSDKCameraControlRequestHandler requestHandler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onCameraControlRequestReceived(attendee, requestType, requestHandler);
                    }
                }
            });

        }

        @Override
        public void onCameraControlRequestResult(final ZoomVideoSDKUser attendee, final boolean isApproved) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                        delegate.onCameraControlRequestResult(attendee, isApproved);
                    }
                }
            });

        }

        // Posted to the main thread like most events, but delivered only to listeners that are
        // SimpleZoomVideoSDKDelegate instances.
        @Override
        public void onShareDataSizeChanged(final int share_source_id) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ZoomVideoSDKDelegate d : sdkDelegates) {
                        if (d instanceof SimpleZoomVideoSDKDelegate) {
                            ((SimpleZoomVideoSDKDelegate) d).onShareDataSizeChanged(share_source_id);
                        }

                    }
                }
            });

        }


    };

    public ZoomVideoSDKDelegateHelper() {
        // Taking the main looper explicitly fixes the dispatch thread to the main thread,
        // whichever thread constructs the helper.
        handler = new Handler(Looper.getMainLooper());
    }

    public void addListener(ZoomVideoSDKDelegate d) {
        if (d == null) {
            return;
        }

        // Null is ignored. Removing before adding keeps each listener at most once and moves a
        // re-added one to the end: with [A, B], adding A gives [B, A], so A now hears each event
        // after B.
        sdkDelegates.remove(d);
        sdkDelegates.add(d);
    }

    public void removeListener(ZoomVideoSDKDelegate d) {
        if (d == null) {
            return;
        }

        // Null is ignored; removing a listener that is absent leaves the list unchanged.
        sdkDelegates.remove(d);
    }

    public void init() {
        // Each bridge is built only when absent, so repeat calls reuse the same objects, while the
        // two native registration calls below still run on every call.
        if (sdkDelegateJNI == null) {
            sdkDelegateJNI = new ZoomVideoSDKDelegateJNI(this.delegate);
        }

        if (internalEventJNI == null) {
            internalEventJNI = new IZoomInternalEventJNI(this.delegate);
        }

        // register the delegate and internal event JNI instances with the native SDK.
        IZoomVideoSDK.addListener(sdkDelegateJNI.getNativeHandle());
        // Both handles come from bridges created above, so each bridge exists before its handle is
        // registered.
        IZoomVideoSDK.setInternalEvent(internalEventJNI.getNativeHandle());
    }

    public void unInit() {
        // The release is posted rather than done inline, so it runs on the main thread after any
        // event tasks already queued there.
        if (sdkDelegateJNI != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Rechecked inside the task because unInit may be called twice before the
                    // queue runs: the first queued task releases the bridge and clears the field,
                    // and the second finds null and skips the release.
                    if (sdkDelegateJNI != null) {
                        sdkDelegateJNI.release();
                    }

                    sdkDelegateJNI = null;
                }
            });
        }

        if (internalEventJNI != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (internalEventJNI != null) {
                        internalEventJNI.release();
                    }

                    internalEventJNI = null;
                }
            });
        }

        // Cleared at once, not posted, so event tasks still waiting in the main queue iterate an
        // empty list and reach no listener.
        sdkDelegates.clear();
    }

    /**
     * Routes through the inner delegate, so listeners are called synchronously on the caller's
     * thread.
     */
    public void onAnnotationHelperCleanUp(ZoomVideoSDKAnnotationHelper zoomVideoSDKAnnotationHelper) {
        if (delegate != null) {
            delegate.onAnnotationHelperCleanUp(zoomVideoSDKAnnotationHelper);
        }
    }

    /**
     * Notifies every registered listener that the session has been left.
     */
    public void onClean() {
        // Runs on the caller's thread and calls only the plain onSessionLeave. Unlike a leave from
        // native code, it does not clear the audio engine flag, update the mapping or destroy the
        // USB monitor.
        for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
            delegate.onSessionLeave();
        }
    }

    private void sinkUVCCameraStatusChanged(final UVCCameraStatus status, final String cameraDeviceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ZoomVideoSDKDelegate delegate : sdkDelegates) {
                    // Listeners take the device id first and the status second, the reverse of
                    // this method's parameter order; the call runs on the main thread.
                    delegate.onUVCCameraStatusChange(cameraDeviceId, status);
                }
            }
        });
    }

    /**
     * Registered with USBMonitor by startUSBMonitor. It stops video when the selected camera is
     * unplugged, tells UVCDevice about attach and detach, and reports all three outcomes to
     * listeners.
     */
    private USBMonitor.DeviceListener mOnDeviceStatusListener = new USBMonitor.DeviceListener() {

        @Override
        public void onDetach(USBMonitor.DeviceController device) {
            // Null controllers, and controllers without device info, are ignored, so no status
            // event is sent for them.
            if (device == null) {
                return;
            }

            // getInfo is called once for this log line and again for the value used below.
            ZMLog.i(TAG, "onDetach deviceInfo: " + device.getInfo());
            USBMonitor.DeviceInfo deviceInfo = device.getInfo();
            if (deviceInfo == null) {
                return;
            }

            // check video helper camera device id, if current used Camera detached, stop video.
            ZoomVideoSDKVideoHelper zoomVideoSDKVideoHelper = ZoomVideoSDK.getInstance().getVideoHelper();
            // With no video helper, video is left alone, but the detach is still reported below.
            if (zoomVideoSDKVideoHelper != null) {
                ZoomVideoSDKVideoHelperImpl videoHelper = (ZoomVideoSDKVideoHelperImpl) zoomVideoSDKVideoHelper;
                ZoomVideoSDKCameraDevice selectedCamera = videoHelper.getSelectDevice();

                // Stays at this empty default when no camera is selected.
                String currentCameraDeviceId = "";
                if (selectedCamera != null) {
                    currentCameraDeviceId = selectedCamera.getDeviceId();
                }
                String detachCameraDeviceId = deviceInfo.uniqueId;

                // Video stops only when the detached device's uniqueId equals the selected
                // camera's id; a null uniqueId skips the comparison.
                if (detachCameraDeviceId != null && detachCameraDeviceId.equals(currentCameraDeviceId)) {
                    zoomVideoSDKVideoHelper.stopVideo();
                }
            }

            // notify the detached camera device id.
            UVCDevice.getInstance().notifyDeviceAttach(deviceInfo.uniqueId, false);
            // Posted after the stop request and the UVCDevice notification, so by the time
            // listeners run on the main thread, both have already happened.
            sinkUVCCameraStatusChanged(UVCCameraStatus.DETACHED, deviceInfo.uniqueId);
        }

        @Override
        public void onAttach(USBMonitor.DeviceController device) {
            if (device == null) {
                return;
            }

            ZMLog.i(TAG, "onConnect deviceInfo: " + device.getInfo());
            USBMonitor.DeviceInfo deviceInfo = device.getInfo();
            if (deviceInfo == null) {
                return;
            }

            // notify the attached camera device id.
            UVCDevice.getInstance().notifyDeviceAttach(deviceInfo.uniqueId, true);
            // Attach only notifies UVCDevice and listeners; it neither selects nor starts the
            // camera.
            sinkUVCCameraStatusChanged(UVCCameraStatus.ATTACHED, deviceInfo.uniqueId);
        }

        @Override
        public void onCancel(USBMonitor.DeviceController controller) {
            if (controller == null) {
                return;
            }
            ZMLog.i(TAG, "onCancel deviceInfo: " + controller.getInfo());
            USBMonitor.DeviceInfo deviceInfo = controller.getInfo();
            if (deviceInfo == null) {
                return;
            }
            // A cancel produces only a CANCELED status event; UVCDevice is not notified.
            sinkUVCCameraStatusChanged(UVCCameraStatus.CANCELED, deviceInfo.uniqueId);
        }
    };

    private void startUSBMonitor() {
        // Removing first keeps the listener registered once, even though every session join calls
        // this method.
        USBMonitor.getInstance().removeListener(mOnDeviceStatusListener);
        USBMonitor.getInstance().addListener(mOnDeviceStatusListener);
        // Started with the application instance from SDKApplication and a null second argument;
        // the reason-carrying onSessionLeave destroys it.
        USBMonitor.getInstance().start(SDKApplication.getInstance(), null);
    }
}
