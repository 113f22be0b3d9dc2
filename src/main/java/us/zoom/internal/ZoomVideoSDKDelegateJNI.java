/*
 * Forwards SDK events to a ZoomVideoSDKDelegate after turning raw values into Java objects: user
 * handles become users through JNIMappingHelper, int codes become enums, and other native handles
 * are wrapped in handler, message or raw-data objects. The constructor gets a native handle from
 * initImpl, which callers read through getNativeHandle, and release hands it back through
 * unitImpl. Nearly every event method checks the delegate field first, so once release clears it
 * those events are dropped. Session-leave handling also changes shared state: the annotation
 * helper map in JNIMappingHelper, the default camera, and the static send and receive file
 * cleanup.
 */
package us.zoom.internal;

import java.util.ArrayList;
import java.util.List;

import us.zoom.internal.video.SDKVideoRender;
import us.zoom.internal.video.SDKVideoUnitMgr;
import us.zoom.internal.video.VideoSessionMgr;
import us.zoom.sdk.IncomingLiveStreamStatus;
import us.zoom.sdk.ZoomVideoSDK;
import us.zoom.sdk.ZoomVideoSDKAnnotationHelper;
import us.zoom.sdk.ZoomVideoSDKCameraControlRequestType;
import us.zoom.sdk.ZoomVideoSDKChatMessage;
import us.zoom.sdk.ZoomVideoSDKDelegate;
import us.zoom.sdk.ZoomVideoSDKFileTransferStatus;
import us.zoom.sdk.ZoomVideoSDKUser;
import us.zoom.sdk.ZoomVideoSDKVideoView;

/**
 * Each instance owns one native delegate handle from construction until release, and sends every
 * event to the single delegate it was built with.
 */
public class ZoomVideoSDKDelegateJNI {
    private static final String TAG = "ZoomVideoSDKDelegateJNI";
    /**
     * Set by the constructor and nulled by release; the null checks in the event methods make
     * events after release into no-ops.
     */
    private ZoomVideoSDKDelegate delegate;
    /**
     * Non-zero from construction until release sets it to 0.
     */
    private long nativeHandle;

    private native long initImpl();

    /**
     * Frees the native delegate object behind the given handle.
     */
    private native void unitImpl(long jniDelegate);

    public ZoomVideoSDKDelegateJNI(ZoomVideoSDKDelegate delegate) {
        this.delegate = delegate;
        // The native object is created eagerly, so getNativeHandle returns a usable value right
        // after construction.
        nativeHandle = initImpl();
    }

    public long getNativeHandle() {
        return nativeHandle;
    }

    /**
     * The native object is freed with the current handle before the field is zeroed. A second call
     * would pass 0 to unitImpl.
     */
    public void release() {
        unitImpl(nativeHandle);
        nativeHandle = 0;
        delegate = null;
    }

    public void onSessionJoin() {
        if (delegate != null) {
            delegate.onSessionJoin();
        }
    }

    /**
     * Resets the default front camera and runs file-transfer cleanup whether or not a delegate is
     * set. The annotation cleanup and the leave event only run when a delegate is present.
     */
    public void onSessionLeave(int reason) {
        VideoSessionMgr.getInstance().setDefaultFrontCamera();
        if (delegate != null) {
            // Each helper still in the shared map is removed and reported through
            // onAnnotationHelperCleanUp before the leave event, so the app releases helpers before
            // it learns the session ended.
            for (Long key : JNIMappingHelper.annotationHelperMap.keySet()) {
                if (key != null) {
                    ZoomVideoSDKAnnotationHelper annHelper = JNIMappingHelper.removeAnnotationHelp(key);
                    delegate.onAnnotationHelperCleanUp(annHelper);
                }
            }
            // Clears whatever the loop left behind, such as an entry under a null key, which the
            // loop skips.
            JNIMappingHelper.clearAnnotationMap();
            delegate.onSessionLeave(JNIMappingHelper.mappingZoomVideoSDKSessionLeaveReason(reason));
        }
        // Static cleanup of send and receive file state runs even when no delegate is set, so file
        // objects do not outlive the session.
        ZoomVideoSDKSendFileImpl.onClean();
        ZoomVideoSDKReceiveFileImpl.onClean();
    }

    /**
     * Unlike the int overload, this one only forwards the event and does no camera, annotation or
     * file cleanup.
     */
    public void onSessionLeave() {
        if (delegate != null) {
            delegate.onSessionLeave();
        }
    }

    public void onError(int errorType, int detailErrorCode) {
        if (delegate != null) {
            delegate.onError(errorType);
        }
    }

    /**
     * Converts the handle list in order, one entry per handle, whatever getUserByHandle returns
     * for it. A null list means the delegate gets no call at all.
     */
    public void onUserVideoStatusChanged(List<Long> userList) {
        if (delegate != null && userList != null) {
            ArrayList<ZoomVideoSDKUser> videoStatusChangeList = new ArrayList<>();
            for (Long handle : userList) {
                videoStatusChangeList.add(JNIMappingHelper.getUserByHandle(handle));
            }
            delegate.onUserVideoStatusChanged(ZoomVideoSDK.getInstance().getVideoHelper(), videoStatusChangeList);
        }
    }

    public void onCommandReceived(long sender, String strCmd) {
        if (delegate != null) {
            delegate.onCommandReceived(JNIMappingHelper.getUserByHandle(sender), strCmd);
        }
    }

    public void onCommandChannelConnectResult(boolean isSuccess) {
        if (delegate != null) {
            delegate.onCommandChannelConnectResult(isSuccess);
        }
    }

    /**
     * Same conversion as the video status event: a null list suppresses the callback, and an empty
     * list gives an empty user list.
     */
    public void onUserJoin(List<Long> userList) {
        if (delegate != null && userList != null) {

            ArrayList<ZoomVideoSDKUser> userInfoList = new ArrayList<>();
            for (Long handle : userList) {
                userInfoList.add(JNIMappingHelper.getUserByHandle(handle));
            }
            delegate.onUserJoin(ZoomVideoSDK.getInstance().getUserHelper(), userInfoList);
        }
    }

    /**
     * Unlike onUserJoin, a null list still produces a callback, with an empty user list. The list
     * is built before the delegate check.
     */
    public void onUserLeave(List<Long> userList) {
        ArrayList<ZoomVideoSDKUser> userInfoList = new ArrayList<>();
        if (userList != null) {
            for (Long handle : userList) {
                userInfoList.add(JNIMappingHelper.getUserByHandle(handle));
            }
        }
        if (delegate != null) {
            delegate.onUserLeave(ZoomVideoSDK.getInstance().getUserHelper(), userInfoList);
        }
    }

    /**
     * Like onUserLeave, a null list becomes an empty list rather than a skipped callback.
     */
    public void onSpotlightVideoChanged(List<Long> userList) {
        ArrayList<ZoomVideoSDKUser> spotlightVideoList = new ArrayList<>();
        if (userList != null) {
            for (Long handle : userList) {
                spotlightVideoList.add(JNIMappingHelper.getUserByHandle(handle));
            }
        }
        if (delegate != null) {
            delegate.onSpotlightVideoChanged(ZoomVideoSDK.getInstance().getVideoHelper(), spotlightVideoList);
        }
    }

    /**
     * The int status is turned into the network status enum, and the single handle is resolved to
     * a user.
     */
    public void onUserVideoNetworkStatusChanged(int status, long userHandle) {
        if (delegate != null) {
            delegate.onUserVideoNetworkStatusChanged(JNIMappingHelper.mappingNetworkStatus(status), JNIMappingHelper.getUserByHandle(userHandle));
        }
    }

    public void onUserNameChanged(long userHandle) {
        if (delegate != null) {
            delegate.onUserNameChanged(JNIMappingHelper.getUserByHandle(userHandle));
        }
    }

    /**
     * The buffer, its length, the sample rate and the channel count are all read through the same
     * native info handle. That handle is also stored in the wrapper, so the wrapper can still
     * reach the native data later.
     */
    public void onMixedAudioRawDataReceived(long audioRawDataInfo) {
        if (delegate != null) {
            ZoomVideoSDKAudioRawDataImpl rawData = new ZoomVideoSDKAudioRawDataImpl(
                    AudioRawData.getBuffer(audioRawDataInfo),
                    AudioRawData.getBufferLen(audioRawDataInfo),
                    AudioRawData.getSampleRate(audioRawDataInfo),
                    AudioRawData.getChannelNum(audioRawDataInfo),
                    audioRawDataInfo);
            delegate.onMixedAudioRawDataReceived(rawData);
        }
    }

    /**
     * Same wrapping as the mixed audio event, plus the speaking user resolved from userHandle.
     */
    public void onOneWayAudioRawDataReceived(long audioRawDataInfo, long userHandle) {
        if (delegate != null) {
            ZoomVideoSDKAudioRawDataImpl audioRawData = new ZoomVideoSDKAudioRawDataImpl(
                    AudioRawData.getBuffer(audioRawDataInfo),
                    AudioRawData.getBufferLen(audioRawDataInfo),
                    AudioRawData.getSampleRate(audioRawDataInfo),
                    AudioRawData.getChannelNum(audioRawDataInfo),
                    audioRawDataInfo);
            delegate.onOneWayAudioRawDataReceived(audioRawData, JNIMappingHelper.getUserByHandle(userHandle));
        }

    }

    /**
     * Built like the other raw audio events, but handed to the delegate's
     * onShareAudioRawDataReceived.
     */
    public void onSharedAudioRawDataReceived(long audioRawDataInfo) {
        if (delegate != null) {
            ZoomVideoSDKAudioRawDataImpl audioRawData = new ZoomVideoSDKAudioRawDataImpl(
                    AudioRawData.getBuffer(audioRawDataInfo),
                    AudioRawData.getBufferLen(audioRawDataInfo),
                    AudioRawData.getSampleRate(audioRawDataInfo),
                    AudioRawData.getChannelNum(audioRawDataInfo),
                    audioRawDataInfo);
            delegate.onShareAudioRawDataReceived(audioRawData);
        }
    }

    public void onUserManagerChanged(long userHandle) {
        if (delegate != null) {
            delegate.onUserManagerChanged(JNIMappingHelper.getUserByHandle(userHandle));
        }
    }

    public void onUserHostChanged(long userHandle) {
        if (delegate != null) {
            delegate.onUserHostChanged(ZoomVideoSDK.getInstance().getUserHelper(), JNIMappingHelper.getUserByHandle(userHandle));
        }
    }

    /**
     * A null list suppresses the callback. Otherwise each handle becomes one user, in order.
     */
    public void onUserAudioStatusChanged(List<Long> userList) {

        if (delegate != null && userList != null) {
            ArrayList<ZoomVideoSDKUser> audioStatusChangedList = new ArrayList<>();
            for (Long handle : userList) {
                audioStatusChangedList.add(JNIMappingHelper.getUserByHandle(handle));
            }
            delegate.onUserAudioStatusChanged(ZoomVideoSDK.getInstance().getAudioHelper(), audioStatusChangedList);
        }
    }

    public void onUserRecordingConsent(long userHandle) {
        if (delegate != null) {
            delegate.onUserRecordingConsent(JNIMappingHelper.getUserByHandle(userHandle));
        }
    }

    public void onCalloutJoinSuccess(long userHandle, String phoneNumber) {
        if (delegate != null) {
            delegate.onCalloutJoinSuccess(JNIMappingHelper.getUserByHandle(userHandle), phoneNumber);
        }
    }

    /**
     * Each chat message field is read from the native message handle. The sender and receiver
     * handles are resolved to users, and the result is one immutable ZoomVideoSDKChatMessage
     * passed with the chat helper.
     */
    public void onChatNewMessageNotify(long chatMsgHandle) {
        if (delegate != null) {
            ZoomVideoSDKChatMessage chatMsg = new ZoomVideoSDKChatMessage(
                    IZoomVideoSDKChatMessage.getMessageID(chatMsgHandle),
                    JNIMappingHelper.getUserByHandle(IZoomVideoSDKChatMessage.getSendUser(chatMsgHandle)),
                    JNIMappingHelper.getUserByHandle(IZoomVideoSDKChatMessage.getReceiveUser(chatMsgHandle)),
                    IZoomVideoSDKChatMessage.getContent(chatMsgHandle),
                    IZoomVideoSDKChatMessage.getTimeStamp(chatMsgHandle),
                    IZoomVideoSDKChatMessage.isChatToAll(chatMsgHandle),
                    IZoomVideoSDKChatMessage.isSelfSend(chatMsgHandle));
            delegate.onChatNewMessageNotify(ZoomVideoSDK.getInstance().getChatHelper(), chatMsg);
        }
    }

    /**
     * A null list suppresses the callback, as with the other audio-status list events.
     */
    public void onUserActiveAudioChanged(List<Long> userList) {
        if (delegate != null && userList != null) {
            ArrayList<ZoomVideoSDKUser> activeUserList = new ArrayList<>();
            for (Long handle : userList) {
                activeUserList.add(JNIMappingHelper.getUserByHandle(handle));
            }
            delegate.onUserActiveAudioChanged(ZoomVideoSDK.getInstance().getAudioHelper(), activeUserList);
        }
    }

    public void onMicSpeakerVolumeChanged(int micVolume, int speakerVolume) {
        if (delegate != null) {
            delegate.onMicSpeakerVolumeChanged(micVolume, speakerVolume);
        }
    }

    public void onHostAskUnmute() {
        if (delegate != null) {
            delegate.onHostAskUnmute();
        }
    }

    /**
     * This overload receives the share status as an int code and maps it to the share status enum.
     */
    public void onUserShareStatusChanged(long userHandle, int shareStatus) {
        if (delegate != null) {
            ZoomVideoSDKUserImpl userImpl = JNIMappingHelper.getUserByHandle(userHandle);
            delegate.onUserShareStatusChanged(ZoomVideoSDK.getInstance().getShareHelper(), userImpl, JNIMappingHelper.mappingShareStatus(shareStatus));
        }
    }

    /**
     * This overload receives a share action handle, which ZoomVideoSDKShareActionProxy turns into
     * an action object tied to the resolved user.
     */
    public void onUserShareStatusChanged(long userHandle, long actionHandle) {
        if (delegate != null) {
            ZoomVideoSDKUserImpl userImpl = JNIMappingHelper.getUserByHandle(userHandle);
            delegate.onUserShareStatusChanged(ZoomVideoSDK.getInstance().getShareHelper(), userImpl, ZoomVideoSDKShareActionProxy.getShareAction(actionHandle, userImpl));
        }
    }

    /**
     * Finds the render registered for the canvas handle. If none exists, the delegate still gets
     * the event, with a null view.
     */
    public void onShareCanvasSubscribeFail(long shareActionHandle, long canvasHandle, long userHandle) {
        if (delegate == null) return;
        SDKVideoRender render = SDKVideoUnitMgr.getInstance().getVideoRenderByHandle(canvasHandle);
        ZoomVideoSDKVideoView view = render != null ? render.getSDKVideoView() : null;

        ZoomVideoSDKUserImpl userImpl = JNIMappingHelper.getUserByHandle(shareActionHandle);
        delegate.onShareCanvasSubscribeFail(userImpl, view, ZoomVideoSDKShareActionProxy.getShareAction(userHandle, userImpl));
    }

    /**
     * Resolves the handle to a user and reports it with the share helper.
     */
    public void onFailedToStartShare(long actionHandle) {
        if (delegate != null) {
            ZoomVideoSDKUserImpl userImpl = JNIMappingHelper.getUserByHandle(actionHandle);
            delegate.onFailedToStartShare(ZoomVideoSDK.getInstance().getShareHelper(), userImpl);
        }
    }

    public void onAnnotationPrivilegeChange(long annotationHandle, boolean isOn) {
    }

    /**
     * Pairs the resolved user with a share action obtained from the proxy for the action handle.
     */
    public void onAnnotationPrivilegeChange(long annotationHandle, long actionHandle) {
        if (delegate != null) {
            ZoomVideoSDKUserImpl userImpl = JNIMappingHelper.getUserByHandle(annotationHandle);
            delegate.onAnnotationPrivilegeChange(userImpl, ZoomVideoSDKShareActionProxy.getShareAction(actionHandle, userImpl));
        }
    }

    /**
     * Reports a helper only if it was still in the shared map. A helper already removed during
     * session leave is not reported a second time.
     */
    public void onAnnotationHelperCleanUp(long annotationHelperHandle) {
        if (delegate != null) {
            ZoomVideoSDKAnnotationHelper helper = JNIMappingHelper.removeAnnotationHelp(annotationHelperHandle);
            if (helper != null) {
                delegate.onAnnotationHelperCleanUp(helper);
            }

        }
    }

    /**
     * The int code is mapped to the test-mic status enum before forwarding.
     */
    public void onTestMicStatusChanged(int status) {
        if (delegate != null) {
            delegate.onTestMicStatusChanged(JNIMappingHelper.mappingZoomVideoSDKTestMicStatus(status));
        }
    }

    public void onChatPrivilegeChanged(int privilege) {
        if (delegate != null) {
            delegate.onChatPrivilegeChanged(ZoomVideoSDK.getInstance().getChatHelper(), JNIMappingHelper.mappingChatPrivilegeType(privilege));
        }
    }

    /**
     * A request handler is created only when type equals the ordinal of RequestControl. For any
     * other type the delegate receives a null handler together with the mapped request type.
     */
    public void onCameraControlRequestReceived(long userHandle, int type, long handler) {
        if (delegate != null) {
            ZoomVideoSDKCameraControlRequestHandlerImpl handlerImpl = null;
            if (type == ZoomVideoSDKCameraControlRequestType.ZoomVideoSDKCameraControlRequestType_RequestControl.ordinal()) {
                handlerImpl = new ZoomVideoSDKCameraControlRequestHandlerImpl(handler);
            }
            delegate.onCameraControlRequestReceived(JNIMappingHelper.getUserByHandle(userHandle), JNIMappingHelper.mappingCameraControlRequestType(type), handlerImpl);
        }
    }

    public void onCameraControlRequestResult(long userHandle, boolean isAccept) {
        if (delegate != null) {
            delegate.onCameraControlRequestResult(JNIMappingHelper.getUserByHandle(userHandle), isAccept);
        }
    }

    /**
     * A handler value of 0 means there is no consent to collect, and the delegate receives null.
     * Any non-zero value is wrapped so the app can answer through it.
     */
    public void onCloudRecordingStatus(int status, long handler) {
        if (delegate != null) {
            ZoomVideoSDKRecordingConsentHandlerImpl handlerImpl = null;
            if (handler != 0) {
                handlerImpl = new ZoomVideoSDKRecordingConsentHandlerImpl(handler);
            }
            delegate.onCloudRecordingStatus(JNIMappingHelper.mappingCloudRecordingStatus(status), handlerImpl);
        }
    }

    /**
     * A new password handler is wrapped around the native handle on every call, even for the same
     * handle.
     */
    public void onSessionNeedPassword(long handler) {
        if (delegate != null) {
            delegate.onSessionNeedPassword(new ZoomVideoSDKPasswordHandlerImpl(handler));
        }
    }

    /**
     * Same wrapping as onSessionNeedPassword, sent through the wrong-password callback.
     */
    public void onSessionPasswordWrong(long handler) {
        if (delegate != null) {
            delegate.onSessionPasswordWrong(new ZoomVideoSDKPasswordHandlerImpl(handler));
        }
    }

    /**
     * The delegate is called twice with the same mapped status and user. The first call carries a
     * pipe proxy; the second carries a canvas from getMultiStreamCanvas, keyed by the user ID read
     * from the pipe handle.
     */
    public void onMultiCameraStreamStatusChanged(int status, long userHandle, long videoPipeHandler) {
        if (delegate != null) {
            ZoomVideoSDKUserImpl user = JNIMappingHelper.getUserByHandle(userHandle);
            ZoomVideoSDKMultiSteamPipeProxy multiCameraVideoPipe = new ZoomVideoSDKMultiSteamPipeProxy(user, videoPipeHandler);
            delegate.onMultiCameraStreamStatusChanged(JNIMappingHelper.mappingMultiCameraStreamStatus(status), user, multiCameraVideoPipe);
            int multiUserID = JNIMappingHelper.getPipeUserID(videoPipeHandler);
            delegate.onMultiCameraStreamStatusChanged(JNIMappingHelper.mappingMultiCameraStreamStatus(status), user,
                    ZoomVideoSDKMultiSteamPipeProxy.getMultiStreamCanvas(user, multiUserID, videoPipeHandler));
        }
    }

    /**
     * The int status is mapped to the CRC device status enum before forwarding.
     */
    public void onCallCRCDeviceStatusChanged(int status) {
        if (delegate != null) {
            delegate.onCallCRCDeviceStatusChanged(JNIMappingHelper.mappingCRCDeviceStatusChanged(status));
        }
    }

    public void onVideoAlphaChannelStatusChanged(boolean isUseAlphaChannel) {
        if (delegate != null) {
            delegate.onVideoAlphaChannelStatusChanged(isUseAlphaChannel);
        }
    }

    /**
     * The phone status and the failure reason are mapped separately, so both arrive as enums.
     */
    public void onInviteByPhoneStatus(int phoneStatus, int reason) {
        if (delegate != null) {
            delegate.onInviteByPhoneStatus(JNIMappingHelper.mappingPhoneStatus(phoneStatus), JNIMappingHelper.mappingPhoneFailReason(reason));
        }
    }

    /**
     * Passes the live stream helper along with the mapped status.
     */
    public void onLiveStreamStatusChanged(int status) {
        if (delegate != null) {
            delegate.onLiveStreamStatusChanged(ZoomVideoSDK.getInstance().getLiveStreamHelper(), JNIMappingHelper.mappingLiveStreamStatus(status));
        }

    }

    public void onStartIncomingLiveStreamResponse(boolean isSuccess, String streamName) {
        if (delegate != null) {
            delegate.onStartIncomingLiveStreamResponse(isSuccess, streamName);
        }
    }

    public void onStopIncomingLiveStreamResponse(boolean isSuccess, String errorDetails) {
        if (delegate != null) {
            delegate.onStopIncomingLiveStreamResponse(isSuccess, errorDetails);
        }
    }

    /**
     * The status list is forwarded as given, with no conversion.
     */
    public void onIncomingLiveStreamStatusResponse(boolean complete, List<IncomingLiveStreamStatus> list) {
        if (delegate != null) {
            delegate.onIncomingLiveStreamStatusResponse(complete, list);
        }
    }

    public void onLiveTranscriptionStatus(int status) {
        if (delegate != null) {
            delegate.onLiveTranscriptionStatus(JNIMappingHelper.mappingLiveTranscriptionStatus(status));
        }
    }

    /**
     * The deleteBy code is mapped to the deletion type enum. The message ID is passed through as a
     * string.
     */
    public void onChatDeleteMessageNotify(String messageID, int deleteBy) {
        if (delegate != null) {
            delegate.onChatDeleteMessageNotify(ZoomVideoSDK.getInstance().getChatHelper(), messageID, JNIMappingHelper.mappingChatMessageDeleteType(deleteBy));
        }
    }

    public void onBindIncomingLiveStreamResponse(boolean isSuccess, String errorDetails) {
        if (delegate != null) {
            delegate.onBindIncomingLiveStreamResponse(isSuccess, errorDetails);
        }
    }

    public void onUnbindIncomingLiveStreamResponse(boolean isSuccess, String errorDetails) {
        if (delegate != null) {
            delegate.onUnbindIncomingLiveStreamResponse(isSuccess, errorDetails);
        }
    }

    /**
     * Reads the message ID, speaker ID and name, content, timestamp and type from the native info
     * handle into a new Java object.
     */
    public void onOriginalLanguageMsgReceived(long msgInfo) {
        if (delegate != null) {
            delegate.onOriginalLanguageMsgReceived(
                    new LiveTranscriptionMessageInfoImpl(
                    ILiveTranscriptionMessageInfo.getMessageID(msgInfo),
                    ILiveTranscriptionMessageInfo.getSpeakerID(msgInfo),
                    ILiveTranscriptionMessageInfo.getSpeakerName(msgInfo),
                    ILiveTranscriptionMessageInfo.getMessageContent(msgInfo),
                    ILiveTranscriptionMessageInfo.getTimeStamp(msgInfo),
                    ILiveTranscriptionMessageInfo.getMessageType(msgInfo)));
        }
    }

    /**
     * Builds the same kind of object as onOriginalLanguageMsgReceived but sends it through the
     * transcription callback.
     */
    public void onLiveTranscriptionMsgInfoReceived(long msgInfo) {
        if (delegate != null) {
            delegate.onLiveTranscriptionMsgInfoReceived(
                    new LiveTranscriptionMessageInfoImpl(
                            ILiveTranscriptionMessageInfo.getMessageID(msgInfo),
                            ILiveTranscriptionMessageInfo.getSpeakerID(msgInfo),
                            ILiveTranscriptionMessageInfo.getSpeakerName(msgInfo),
                            ILiveTranscriptionMessageInfo.getMessageContent(msgInfo),
                            ILiveTranscriptionMessageInfo.getTimeStamp(msgInfo),
                            ILiveTranscriptionMessageInfo.getMessageType(msgInfo)));
        }
    }

    /**
     * Builds two language objects, one from each handle, each holding its ID and name, and passes
     * them in the order current, then new.
     */
    public void onLiveTranscriptionMsgError( long current, long new_) {
        if (delegate != null) {
            delegate.onLiveTranscriptionMsgError(
                    new LiveTranscriptionLanguageImpl(
                            ILiveTranscriptionLanguage.getLTTLanguageID(current),
                            ILiveTranscriptionLanguage.getLTTLanguageName(current)),
                    new LiveTranscriptionLanguageImpl(
                            ILiveTranscriptionLanguage.getLTTLanguageID(new_),
                            ILiveTranscriptionLanguage.getLTTLanguageName(new_)));
        }
    }

    public void onLiveTranscriptionMsgReceived(String message, long msgInfo, int type) {
    }

    /**
     * The proxy host, port and description are read up front. The native handle is also kept in
     * the wrapper, so the app's reply can reach the native side.
     */
    public void onProxySettingNotification(long handler) {
        if (delegate != null) {
            delegate.onProxySettingNotification(new ZoomVideoSDKProxySettingHandlerImpl(
                    IZoomVideoSDKProxySettingHandler.getProxyHost(handler),
                    IZoomVideoSDKProxySettingHandler.getProxyPort(handler),
                    IZoomVideoSDKProxySettingHandler.getProxyDescription(handler),
                    handler
                    ));
        }
    }

    /**
     * Only the four certificate text fields are copied into the handler; the information handle
     * itself is not stored.
     */
    public void onSSLCertVerifiedFailNotification(long information) {
        if (delegate != null) {
            delegate.onSSLCertVerifiedFailNotification(new ZoomVideoSDKSSLCertVerificationHandlerImpl(
                    IZoomVideoSDKSSLCertificateInfo.getCertIssuedTo(information),
                    IZoomVideoSDKSSLCertificateInfo.getCertIssuedBy(information),
                    IZoomVideoSDKSSLCertificateInfo.getCertSerialNum(information),
                    IZoomVideoSDKSSLCertificateInfo.getCertFingerprint(information)
                    ));
        }
    }

    /**
     * A new receive-file wrapper is made around the native file handle on every status event, and
     * the int status is mapped to the transfer status enum.
     */
    public void onReceiveFileStatus(long fileInfo, int status) {
        if (delegate == null) return;
        ZoomVideoSDKReceiveFileImpl iReceive = new ZoomVideoSDKReceiveFileImpl(fileInfo);
        ZoomVideoSDKFileTransferStatus fileStatus = JNIMappingHelper.mappingFileTransferStatus(status);
        delegate.onReceiveFileStatus(iReceive, fileStatus);
    }

    /**
     * Same as receive-file status, but with a send-file wrapper around the handle.
     */
    public void onSendFileStatus(long handler, int status) {
        if (delegate == null) return;
        ZoomVideoSDKSendFileImpl iSend = new ZoomVideoSDKSendFileImpl(handler);
        ZoomVideoSDKFileTransferStatus fileStatus = JNIMappingHelper.mappingFileTransferStatus(status);
        delegate.onSendFileStatus(iSend, fileStatus);
    }
}
