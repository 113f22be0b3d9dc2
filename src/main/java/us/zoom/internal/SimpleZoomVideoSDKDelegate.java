/*
 * Implements every callback of ZoomVideoSDKDelegate as a no-op, plus four extra methods that do
 * nothing or return false, so a listener can extend it and override only the events it needs. No
 * method keeps state or reads its arguments; helpers, handlers, user lists and raw data passed in
 * are all dropped. Overloaded callbacks such as the two onSessionLeave and the two
 * onUserShareStatusChanged forms are separate methods, so a subclass must override each form it
 * wants to receive.
 */
package us.zoom.internal;

import java.util.List;

import us.zoom.sdk.IncomingLiveStreamStatus;
import us.zoom.sdk.UVCCameraStatus;
import us.zoom.sdk.ZoomVideoSDKAnnotationHelper;
import us.zoom.sdk.ZoomVideoSDKAudioHelper;
import us.zoom.sdk.ZoomVideoSDKAudioRawData;
import us.zoom.sdk.ZoomVideoSDKCRCCallStatus;
import us.zoom.sdk.ZoomVideoSDKCameraControlRequestHandler;
import us.zoom.sdk.ZoomVideoSDKCameraControlRequestType;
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
 * Being concrete rather than abstract, it can be registered as it stands as a listener that
 * ignores every event.
 */
public class SimpleZoomVideoSDKDelegate implements ZoomVideoSDKDelegate {
    @Override
    public void onSessionJoin() {

    }

    /**
     * The no-argument form; the overload taking a ZoomVideoSDKSessionLeaveReason further down is a
     * distinct method, so overriding only one of them leaves the other a no-op.
     */
    @Override
    public void onSessionLeave() {

    }

    @Override
    public void onError(int messageId) {

    }

    /**
     * The user lists handed to the join, leave and status-change callbacks are never read here.
     */
    @Override
    public void onUserJoin(ZoomVideoSDKUserHelper helper, List<ZoomVideoSDKUser> userList) {

    }

    @Override
    public void onUserLeave(ZoomVideoSDKUserHelper helper, List<ZoomVideoSDKUser> userList) {

    }

    @Override
    public void onUserVideoStatusChanged(ZoomVideoSDKVideoHelper helper, List<ZoomVideoSDKUser> userList) {

    }

    @Override
    public void onUserAudioStatusChanged(ZoomVideoSDKAudioHelper helper, List<ZoomVideoSDKUser> userList) {

    }

    @Override
    public void onUserManagerChanged(ZoomVideoSDKUser user) {

    }

    @Override
    public void onUserNameChanged(ZoomVideoSDKUser user) {

    }

    @Override
    public void onUserActiveAudioChanged(ZoomVideoSDKAudioHelper helper, List<ZoomVideoSDKUser> list) {

    }

    /**
     * The password handler is dropped, so nothing is answered through it unless a subclass
     * overrides this method and uses the handler.
     */
    @Override
    public void onSessionNeedPassword(ZoomVideoSDKPasswordHandler handler) {

    }

    @Override
    public void onSessionPasswordWrong(ZoomVideoSDKPasswordHandler handler) {

    }

    /**
     * The three raw-audio callbacks (mixed, one-way per user, and shared) each receive frame data
     * and discard it.
     */
    @Override
    public void onMixedAudioRawDataReceived(ZoomVideoSDKAudioRawData rawData) {

    }

    @Override
    public void onOneWayAudioRawDataReceived(ZoomVideoSDKAudioRawData rawData, ZoomVideoSDKUser user) {

    }

    @Override
    public void onShareAudioRawDataReceived(ZoomVideoSDKAudioRawData rawData) {

    }

    @Override
    public void onSendFileStatus(ZoomVideoSDKSendFile file, ZoomVideoSDKFileTransferStatus status) {

    }

    @Override
    public void onReceiveFileStatus(ZoomVideoSDKReceiveFile file, ZoomVideoSDKFileTransferStatus status) {

    }

    @Override
    public void onSpotlightVideoChanged(ZoomVideoSDKVideoHelper helper, List<ZoomVideoSDKUser> userList) {

    }

    @Override
    public void onUserVideoNetworkStatusChanged(ZoomVideoSDKNetworkStatus status, ZoomVideoSDKUser user) {

    }

    /**
     * Both the sender and the command string are ignored.
     */
    @Override
    public void onCommandReceived(ZoomVideoSDKUser sender, String strCmd) {

    }

    @Override
    public void onCommandChannelConnectResult(boolean bSuccess) {

    }

    @Override
    public void onCallCRCDeviceStatusChanged(ZoomVideoSDKCRCCallStatus status) {

    }

    @Override
    public void onVideoCanvasSubscribeFail(ZoomVideoSDKVideoSubscribeFailReason reason, ZoomVideoSDKUser fail_user, ZoomVideoSDKVideoView view) {

    }

    /**
     * Two onShareCanvasSubscribeFail overloads exist, one taking a failure reason and one taking a
     * share action; both are empty and each must be overridden separately.
     */
    @Override
    public void onShareCanvasSubscribeFail(ZoomVideoSDKVideoSubscribeFailReason reason, ZoomVideoSDKUser fail_user, ZoomVideoSDKVideoView view) {

    }

    @Override
    public void onShareCanvasSubscribeFail(ZoomVideoSDKUser fail_user, ZoomVideoSDKVideoView view, ZoomVideoSDKShareAction action) {

    }

    @Override
    public void onUserShareStatusChanged(ZoomVideoSDKShareHelper helper, ZoomVideoSDKUser user, ZoomVideoSDKShareAction action) {

    }

    /**
     * Overload of the previous method that receives a ZoomVideoSDKShareStatus instead of a
     * ZoomVideoSDKShareAction; both do nothing.
     */
    @Override
    public void onUserShareStatusChanged(ZoomVideoSDKShareHelper helper, ZoomVideoSDKUser user, ZoomVideoSDKShareStatus status) {

    }

    @Override
    public void onTestMicStatusChanged(ZoomVideoSDKTestMicStatus status) {

    }

    @Override
    public void onMicSpeakerVolumeChanged(int micVolume, int speakerVolume) {

    }

    /**
     * Overload of the parameterless onSessionLeave that also carries the leave reason; it too is
     * empty.
     */
    @Override
    public void onSessionLeave(ZoomVideoSDKSessionLeaveReason reason) {

    }

    @Override
    public void onVideoAlphaChannelStatusChanged(boolean isAlphaModeOn) {

    }

    @Override
    public void onUserHostChanged(ZoomVideoSDKUserHelper helper, ZoomVideoSDKUser user) {

    }

    @Override
    public void onHostAskUnmute() {

    }

    /**
     * Both the phone status and the failure reason are ignored.
     */
    @Override
    public void onInviteByPhoneStatus(ZoomVideoSDKPhoneStatus status, ZoomVideoSDKPhoneFailedReason reason) {

    }

    @Override
    public void onCalloutJoinSuccess(ZoomVideoSDKUser user, String phoneNumber) {

    }

    /**
     * The recording consent handler is ignored along with the recording status.
     */
    @Override
    public void onCloudRecordingStatus(ZoomVideoSDKRecordingStatus status, ZoomVideoSDKRecordingConsentHandler handler) {

    }

    @Override
    public void onUserRecordingConsent(ZoomVideoSDKUser user) {

    }

    @Override
    public void onLiveTranscriptionStatus(ZoomVideoSDKLiveTranscriptionHelper.ZoomVideoSDKLiveTranscriptionStatus status) {

    }

    @Override
    public void onOriginalLanguageMsgReceived(ZoomVideoSDKLiveTranscriptionHelper.ILiveTranscriptionMessageInfo messageInfo) {

    }

    @Override
    public void onLiveTranscriptionMsgInfoReceived(ZoomVideoSDKLiveTranscriptionHelper.ILiveTranscriptionMessageInfo messageInfo) {

    }

    @Override
    public void onLiveTranscriptionMsgError(ZoomVideoSDKLiveTranscriptionHelper.ILiveTranscriptionLanguage spokenLanguage, ZoomVideoSDKLiveTranscriptionHelper.ILiveTranscriptionLanguage transcriptLanguage) {

    }

    @Override
    public void onChatNewMessageNotify(ZoomVideoSDKChatHelper helper, ZoomVideoSDKChatMessage message) {

    }

    @Override
    public void onChatDeleteMessageNotify(ZoomVideoSDKChatHelper helper, String messageID, ZoomVideoSDKChatMessageDeleteType messageDeleteType) {

    }

    @Override
    public void onChatPrivilegeChanged(ZoomVideoSDKChatHelper helper, ZoomVideoSDKChatPrivilegeType currentPrivilege) {

    }

    /**
     * The request handler that comes with a camera control request is not used, so this class
     * takes no action on the request.
     */
    @Override
    public void onCameraControlRequestReceived(ZoomVideoSDKUser requestUser, ZoomVideoSDKCameraControlRequestType requestType, ZoomVideoSDKCameraControlRequestHandler requestHandler) {

    }

    @Override
    public void onCameraControlRequestResult(ZoomVideoSDKUser user, boolean bApprove) {

    }

    @Override
    public void onLiveStreamStatusChanged(ZoomVideoSDKLiveStreamHelper helper, ZoomVideoSDKLiveStreamStatus status) {

    }

    @Override
    public void onMultiCameraStreamStatusChanged(ZoomVideoSDKMultiCameraStreamStatus status, ZoomVideoSDKUser user, ZoomVideoSDKRawDataPipe pipe) {

    }

    /**
     * Second onMultiCameraStreamStatusChanged overload, with a video canvas in place of the raw
     * data pipe of the previous one.
     */
    @Override
    public void onMultiCameraStreamStatusChanged(ZoomVideoSDKMultiCameraStreamStatus status, ZoomVideoSDKUser user, ZoomVideoSDKVideoCanvas canvas) {

    }

    /**
     * The certificate info object is not examined.
     */
    @Override
    public void onSSLCertVerifiedFailNotification(ZoomVideoSDKSSLCertificateInfo info) {

    }

    @Override
    public void onUVCCameraStatusChange(String deviceId, UVCCameraStatus status) {

    }

    /**
     * The proxy setting handler is not used.
     */
    @Override
    public void onProxySettingNotification(ZoomVideoSDKProxySettingHandler handler) {

    }

    @Override
    public void onAnnotationPrivilegeChange(ZoomVideoSDKUser sharingUser, ZoomVideoSDKShareAction shareAction) {

    }

    @Override
    public void onFailedToStartShare(ZoomVideoSDKShareHelper helper, ZoomVideoSDKUser user) {

    }

    public void onAnnotateShutDown(long windowID) {
        return;
    }

    /**
     * Always returns false; callers that query it get false unless a subclass overrides it.
     */
    public boolean enableCache() {
        return false;
    }

    public void onShareDataSizeChanged(int shareDataType) {
        return;
    }

    public void annotateStartedUp(boolean success, long windowID) {
        return;
    }

    /**
     * The five incoming live stream responses below each receive a success flag with either a
     * status list or a message, and all of them ignore both.
     */
    @Override
    public void onIncomingLiveStreamStatusResponse(boolean success, List<IncomingLiveStreamStatus> statusList) {

    }

    @Override
    public void onStartIncomingLiveStreamResponse(boolean success, String message) {

    }

    @Override
    public void onStopIncomingLiveStreamResponse(boolean success, String message) {

    }

    @Override
    public void onBindIncomingLiveStreamResponse(boolean success, String message) {

    }

    @Override
    public void onUnbindIncomingLiveStreamResponse(boolean success, String message) {

    }

    /**
     * The annotation helper passed here is not used.
     */
    @Override
    public void onAnnotationHelperCleanUp(ZoomVideoSDKAnnotationHelper helper) {

    }
}
