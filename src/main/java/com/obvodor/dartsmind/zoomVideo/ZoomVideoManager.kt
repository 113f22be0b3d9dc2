/*
 * Drives one Zoom Video SDK session for an online darts game. It joins the session named by the
 * game's active message code, tracks each participant's presence, camera and microphone state, and
 * steers the local camera toward the rear lens. Joining runs as a retry loop on a main-thread
 * handler: each attempt fetches a token from a LeanCloud cloud function before calling
 * joinSession, and joinSessionInProgress stops attempts from overlapping. SDK callbacks arrive
 * through the listener registered in init; they update userVideoStatusInfoDict and flags such as
 * isSelfVideoPrepared, then go on to the weakly held delegate. isSelfVideoPrepared gates audio
 * start and video rotation, and a SharedPreferences entry records the paying user so
 * deductCoinIfNeed can charge a coin later.
 */
package com.obvodor.dartsmind.zoomVideo

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import android.os.Looper

import camera.CameraSupportHolder

import cn.leancloud.LCCloud
import cn.leancloud.LCUser

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.mainActivity
import com.obvodor.dartsmind.onlineGame.OnlineGameStatus
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.appSupport.refreshLCUser
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ZLDevice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import us.zoom.sdk.IncomingLiveStreamStatus
import us.zoom.sdk.UVCCameraStatus
import us.zoom.sdk.ZoomVideoSDK
import us.zoom.sdk.ZoomVideoSDKAnnotationHelper
import us.zoom.sdk.ZoomVideoSDKAudioHelper
import us.zoom.sdk.ZoomVideoSDKAudioOption
import us.zoom.sdk.ZoomVideoSDKAudioRawData
import us.zoom.sdk.ZoomVideoSDKCRCCallStatus
import us.zoom.sdk.ZoomVideoSDKCameraControlRequestHandler
import us.zoom.sdk.ZoomVideoSDKCameraControlRequestType
import us.zoom.sdk.ZoomVideoSDKCameraDevice
import us.zoom.sdk.ZoomVideoSDKCameraFacingType
import us.zoom.sdk.ZoomVideoSDKChatHelper
import us.zoom.sdk.ZoomVideoSDKChatMessage
import us.zoom.sdk.ZoomVideoSDKChatMessageDeleteType
import us.zoom.sdk.ZoomVideoSDKChatPrivilegeType
import us.zoom.sdk.ZoomVideoSDKDelegate
import us.zoom.sdk.ZoomVideoSDKFileTransferStatus
import us.zoom.sdk.ZoomVideoSDKLiveStreamHelper
import us.zoom.sdk.ZoomVideoSDKLiveStreamStatus
import us.zoom.sdk.ZoomVideoSDKLiveTranscriptionHelper
import us.zoom.sdk.ZoomVideoSDKMultiCameraStreamStatus
import us.zoom.sdk.ZoomVideoSDKNetworkStatus
import us.zoom.sdk.ZoomVideoSDKPasswordHandler
import us.zoom.sdk.ZoomVideoSDKPhoneFailedReason
import us.zoom.sdk.ZoomVideoSDKPhoneStatus
import us.zoom.sdk.ZoomVideoSDKProxySettingHandler
import us.zoom.sdk.ZoomVideoSDKRawDataPipe
import us.zoom.sdk.ZoomVideoSDKReceiveFile
import us.zoom.sdk.ZoomVideoSDKRecordingConsentHandler
import us.zoom.sdk.ZoomVideoSDKRecordingStatus
import us.zoom.sdk.ZoomVideoSDKSSLCertificateInfo
import us.zoom.sdk.ZoomVideoSDKSendFile
import us.zoom.sdk.ZoomVideoSDKSession
import us.zoom.sdk.ZoomVideoSDKSessionContext
import us.zoom.sdk.ZoomVideoSDKSessionLeaveReason
import us.zoom.sdk.ZoomVideoSDKShareAction
import us.zoom.sdk.ZoomVideoSDKShareHelper
import us.zoom.sdk.ZoomVideoSDKShareStatus
import us.zoom.sdk.ZoomVideoSDKTestMicStatus
import us.zoom.sdk.ZoomVideoSDKUser
import us.zoom.sdk.ZoomVideoSDKUserHelper
import us.zoom.sdk.ZoomVideoSDKVideoCanvas
import us.zoom.sdk.ZoomVideoSDKVideoHelper
import us.zoom.sdk.ZoomVideoSDKVideoOption
import us.zoom.sdk.ZoomVideoSDKVideoSubscribeFailReason
import us.zoom.sdk.ZoomVideoSDKVideoView

/**
 * Each instance registers its own listener with the shared SDK singleton when it is constructed.
 */
class ZoomVideoManager {

    /**
     * Held weakly so the manager does not keep its UI owner alive; every call goes through get()
     * and is silently dropped once the target has been collected.
     */
    var delegate: WeakReference<ZoomVideoManagerDelegate>? = null
    /**
     * Filled by findBestBackCamAndFrontCam on session join; while null, tryToSwitchCamera falls
     * back to the SDK's no-argument switch.
     */
    private var frontCam: ZoomVideoSDKCameraDevice? = null
    private var bestBackCam: ZoomVideoSDKCameraDevice? = null
    /**
     * True when the last camera switch landed on the front camera; tryToUseRearCamera leaves the
     * front camera in place while this is set, unless told to ignore it.
     */
    private var userSwitchToFrontCamera: Boolean = false
    /**
     * Set only after joinSession returns a session and cleared in onSessionLeave; joinVideoSession
     * needs it true before it treats an existing session as reusable.
     */
    private var hasConnectedSession: Boolean = false
    /**
     * Set just before the asynchronous token request and cleared on each exit path, so retries
     * that fire while a request is pending return at once.
     */
    private var joinSessionInProgress: Boolean = false
    /**
     * Runs the join retry loop on the main thread; stopRepeatJoinSession clears every pending
     * callback on it.
     */
    private val repeatJoinSessionHandler = Handler(Looper.getMainLooper())
    /**
     * Preference key shared by recordVideoPayerIdIfNeed, which writes it, and deductCoinIfNeed,
     * which reads and removes it.
     */
    val needDeductCoinUserIdKey = "needDeductCoinUserIdKey"
    val audioVideoRequestCode = 102
    var isSelfInSession: Boolean = false
    /**
     * Becomes true the first time the local user's video reports on; startAudio and
     * updateVideoOrientation do nothing until then.
     */
    var isSelfVideoPrepared: Boolean = false
    private fun findBestBackCamAndFrontCam() {
        val cameraManager: CameraManager =
            MyApplication.appContext!!.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        // The back camera with the longest focal length is treated as the best one
        var backCamId: String? = null
        // Example: back cameras with focal lengths [4.2] and [6.0, 2.5] give maxima 4.2 and 6.0,
        // so the second wins. The strict comparison keeps the first camera on a tie, and a camera
        // reporting no focal lengths is skipped.
        var largestLensFocalLength = 0.0f
        val cameraIds = cameraManager.cameraIdList
        for (cameraId in cameraIds) {
            val characteristics = cameraManager.getCameraCharacteristics(cameraId)
            val cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING)
            if (cOrientation != CameraCharacteristics.LENS_FACING_BACK) {
                continue
            }
            characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                ?.takeIf { it.isNotEmpty() }
                ?.maxOrNull()?.let {
                    if (it > largestLensFocalLength) {
                        largestLensFocalLength = it
                        backCamId = cameraId
                    }
                }
        }

        // Matching relies on an SDK device id equalling the camera2 id; if none matches,
        // bestBackCam keeps its previous value. With several front cameras, the last one in the
        // list is kept.
        val cameraList = ZoomVideoSDK.getInstance().videoHelper?.cameraList
        if (cameraList == null || cameraList.size < 1) {
            return
        }
        cameraList.forEach {
            if (it.deviceId == backCamId) {
                bestBackCam = it
                zlPrint("did find the bestBackCam, id: ${it.deviceId}")
            } else if (it.cameraFacingType == ZoomVideoSDKCameraFacingType.ZoomVideoSDKCameraFacingType_Front) {
                frontCam = it
                zlPrint("did find the frontCam, id: ${it.deviceId}")
            }
        }
    }

    /**
     * Returns the facing of the camera the SDK marks as selected; with an empty list or no
     * selected device it reports front, so callers treat an unknown state as front.
     */
    private fun getCurrentCameraFacing(): ZoomVideoSDKCameraFacingType {
        var facing: ZoomVideoSDKCameraFacingType =
            ZoomVideoSDKCameraFacingType.ZoomVideoSDKCameraFacingType_Front
        val cameraList = ZoomVideoSDK.getInstance().videoHelper?.cameraList
        if (cameraList == null || cameraList.size < 1) return facing
        for (camera in cameraList) {
            if (camera.isSelectedDevice) {
                facing = camera.cameraFacingType
                break
            }
        }
        return facing
    }

    /**
     * Guards run in order: no overlapping attempt, a logged-in user, game info and active message
     * code present, and an online game in progress. Failing the last guard also stops the retry
     * loop.
     */
    private fun joinVideoSession() {
        if (joinSessionInProgress) {
            zlPrint("正在尝试joinVideoSession，请不要重复操作")
            return
        }
        val currUser = LCUser.currentUser()
        if (currUser == null) {
            zlPrint("账号未登录，不能加入video session")
            joinSessionInProgress = false
            return
        }
        if (onlineGameManager.data.gameInfoString == null || onlineGameManager.data.activeMessageCode == null) {
            zlPrint("gameInfoString/activeMessageCode 为空，不能加入video session")
            joinSessionInProgress = false
            return
        }
        if (onlineGameManager.data.status != OnlineGameStatus.InOnlineGame) {
            zlPrint("未在进行在线比赛，不能加入video session")
            joinSessionInProgress = false
            stopRepeatJoinSession()
            return
        }

        val activeMessageCode = onlineGameManager.data.activeMessageCode!!
        val normalizeActiveMessageCode = activeMessageCode.lowercase()
        // Reuse example: session name "abcd1234" and code "ABCD1234-X9" match once lowercased, so
        // if hasConnectedSession holds, only own video is restarted instead of rejoining. Names
        // shorter than 8 characters never count as a match.
        val existingSessionName = currentSession?.sessionName
        if (existingSessionName != null &&
            existingSessionName.length >= 8 &&
            normalizeActiveMessageCode.contains(existingSessionName.lowercase()) &&
            hasConnectedSession
        ) {
            joinSessionInProgress = false
            if (!isSelfVideoOn) {
                startVideo()
                startAudio(!isSelfAudioUnmute)
            }
            return
        }

        // Marked before the network call because the token arrives asynchronously and the retry
        // loop may call this method again meanwhile.
        joinSessionInProgress = true
        // The trimmed code serves both as the session name sent for the token and as the name of
        // the session joined, so the two always agree.
        val joinSessionName = activeMessageCode.trim()
        val identity = currUser.objectId.trim()
        val userName = currUser.username.removeInvalidNameCharacters()
        delegate?.get()?.videoConnectionStatusUpdated(ZLVideoConnectionStatus.ApplyingJWT)
        // The cloud function receives the session name, the user's objectId as identity, and role
        // 1.
        LCCloud.callFunctionInBackground(
            "generateJWT",
            mapOf("sessionName" to joinSessionName, "userIdentity" to identity, "role" to 1)
        ).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}
            override fun onError(throwable: Throwable) {
                zlPrint("JWT获取失败")
                joinSessionInProgress = false
            }

            override fun onComplete() {}
            // Any response that is not a non-empty String counts as a failed fetch; the flag is
            // cleared so the next retry can try again.
            override fun onNext(response: Any) {
                val jwt: String? = response as? String
                if (jwt.isNullOrEmpty()) {
                    zlPrint("JWT获取失败")
                    joinSessionInProgress = false
                    return
                }
                zlPrint("jwt received")

                delegate?.get()?.videoConnectionStatusUpdated(ZLVideoConnectionStatus.CreatingOrJoiningSession)

                // 加入或创建 session
                val audioOption = ZoomVideoSDKAudioOption()
                // Audio connects on join but starts muted; unmuting goes through startAudio later.
                audioOption.mute = true
                audioOption.connect = true
                val videoOption = ZoomVideoSDKVideoOption()
                val params = ZoomVideoSDKSessionContext()
                params.token = jwt
                params.sessionName = joinSessionName
                params.userName = userName
                params.audioOption = audioOption
                params.videoOption = videoOption
                params.preProcessor = CustomPreProcessor()
                // A non-null return is treated as success here; isSelfInSession is set separately,
                // when the SDK calls onSessionJoin.
                val session = ZoomVideoSDK.getInstance().joinSession(params)
                if (session != null) {
                    zlPrint("Create/Join session success: $userName")
                    hasConnectedSession = true
                    joinSessionInProgress = false
                    delegate?.get()?.videoConnectionStatusUpdated(ZLVideoConnectionStatus.CreateOrJoinSessionSuccess)
                } else {
                    zlPrint("加入session失败")
                    joinSessionInProgress = false
                }
            }
        })
    }

    /**
     * Clearing first keeps a single chain of retries. The first attempt runs after 3 seconds, not
     * immediately, and each run calls joinVideoSession and then schedules the next run.
     */
    private fun tryToRepeatJoinSession() {
        stopRepeatJoinSession()
        // Retries joining every 3 seconds until stopRepeatJoinSession() is called
        class MyRunnable : Runnable {
            override fun run() {
                joinVideoSession()
                repeatJoinSessionHandler.postDelayed(
                    MyRunnable(),
                    3000
                )
            }
        }
        repeatJoinSessionHandler.postDelayed(
            MyRunnable(),
            3000
        )
    }

    /**
     * Rotates outgoing video to the display rotation, a Surface.ROTATION_* value from 0 to 3.
     * Skipped before own video is prepared, or when no activity or display is available.
     */
    private fun updateVideoOrientation() {
        if (!isSelfVideoPrepared) {
            return
        }
        val videoHelper = ZoomVideoSDK.getInstance()?.videoHelper ?: return

        val displayRotation: Int
        // API 30 and above read the activity's display; older versions use the window manager's
        // deprecated default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display = mainActivity?.display ?: return
            displayRotation = display.rotation
        } else {
            @Suppress("DEPRECATION")
            displayRotation =
                mainActivity?.windowManager?.defaultDisplay?.rotation ?: return
        }

        videoHelper.rotateMyVideo(displayRotation)
    }

    /**
     * Only the session, user, video and audio callbacks act; every other override is left empty.
     */
    val listener: ZoomVideoSDKDelegate = object : ZoomVideoSDKDelegate {
        override fun onSessionJoin() {
            zlPrint("VideoManager onSessionJoin")
            // Cameras are looked up once per join, so bestBackCam and frontCam reflect the device
            // list at that moment.
            findBestBackCamAndFrontCam()
            isSelfInSession = true
            delegate?.get()?.videoConnectionStatusUpdated(ZLVideoConnectionStatus.SelfInSession)
        }

        override fun onMixedAudioRawDataReceived(rawData: ZoomVideoSDKAudioRawData?) {
        }

        override fun onOneWayAudioRawDataReceived(
            rawData: ZoomVideoSDKAudioRawData?,
            user: ZoomVideoSDKUser?
        ) {
        }

        override fun onShareAudioRawDataReceived(rawData: ZoomVideoSDKAudioRawData?) {
        }

        override fun onSessionPasswordWrong(handler: ZoomVideoSDKPasswordHandler?) {
        }

        override fun onSessionNeedPassword(handler: ZoomVideoSDKPasswordHandler?) {
        }

        // Resets every per-session flag, including the user's front-camera choice, so the next
        // join starts from scratch; the status map is replaced with a new empty one.
        override fun onSessionLeave(reason: ZoomVideoSDKSessionLeaveReason?) {
            zlPrint("VideoManager onSessionLeave")
            joinSessionInProgress = false
            isSelfInSession = false
            isSelfVideoPrepared = false
            hasConnectedSession = false
            userSwitchToFrontCamera = false
            userVideoStatusInfoDict = mutableMapOf()
            delegate?.get()?.videoConnectionStatusUpdated(ZLVideoConnectionStatus.SelfLeaveSession)
        }

        override fun onError(errorCode: Int) {
            zlPrint("VideoManager onError: $errorCode")
        }

        // Users are keyed by customIdentity; a user without one is still passed to the delegate
        // but not recorded. The join status is sent once per batch whenever the list is non-null,
        // even if it is empty.
        override fun onUserJoin(userHelper: ZoomVideoSDKUserHelper?, users: MutableList<ZoomVideoSDKUser>?) {
            val userNames = users?.map { it.customIdentity }
            zlPrint("VideoManager onUserJoin: $userNames")
            users?.forEach { user ->
                user.customIdentity?.let { identity ->
                    if (userVideoStatusInfoDict[identity] == null) {
                        userVideoStatusInfoDict[identity] = UserVideoStatusInfo(true, false, false)
                    } else {
                        userVideoStatusInfoDict[identity]?.setInSession(true)
                    }
                }
                delegate?.get()?.remoteVideoUserJoin(user)
            }
            if (users != null) {
                delegate?.get()?.videoConnectionStatusUpdated(ZLVideoConnectionStatus.SomeRemoteUserJoin)
            }
        }

        // Entries for leaving users are kept with the in-session mark cleared, not removed, so
        // their last video and audio state stays in the map.
        override fun onUserLeave(userHelper: ZoomVideoSDKUserHelper?, users: MutableList<ZoomVideoSDKUser>?) {
            val userNames = users?.map { it.customIdentity }
            zlPrint("VideoManager onUserLeave: $userNames")
            users?.forEach { user ->
                user.customIdentity?.let { identity ->
                    if (userVideoStatusInfoDict[identity] == null) {
                        userVideoStatusInfoDict[identity] = UserVideoStatusInfo(false, false, false)
                    } else {
                        userVideoStatusInfoDict[identity]?.setInSession(false)
                    }
                }
                delegate?.get()?.remoteVideoUserLeave(user)
            }
            if (users != null) {
                delegate?.get()?.videoConnectionStatusUpdated(ZLVideoConnectionStatus.SomeRemoteUserLeave)
            }
        }

        override fun onUserVideoStatusChanged(
            videoHelper: ZoomVideoSDKVideoHelper?,
            users: MutableList<ZoomVideoSDKUser>?
        ) {
            zlPrint("VideoManager onUserVideoStatusChanged")
            users?.forEach { user ->
                val isVideoOn = user.videoPipe?.videoStatus?.isOn == true
                user.customIdentity?.let { identity ->
                    if (userVideoStatusInfoDict[identity] == null) {
                        userVideoStatusInfoDict[identity] = UserVideoStatusInfo(true, isVideoOn, false)
                    } else {
                        userVideoStatusInfoDict[identity]?.setVideoOn(isVideoOn)
                    }
                    // The local user is recognised by matching the LeanCloud objectId against the
                    // SDK identity.
                    if (LCUser.currentUser()?.objectId == identity) {
                        delegate?.get()?.selfCameraOnOff(isVideoOn)
                        // Only the first on-event after joining prepares own video; it then tries
                        // the rear camera and reports SelfVideoPrepared. Later toggles only notify
                        // selfCameraOnOff.
                        val isFirstVideoOn = isVideoOn && !isSelfVideoPrepared
                        if (isFirstVideoOn) {
                            isSelfVideoPrepared = true
                            tryToUseRearCamera()
                            delegate?.get()?.videoConnectionStatusUpdated(ZLVideoConnectionStatus.SelfVideoPrepared)
                        }
                    }
                }
                delegate?.get()?.videoUserCameraOnOff(user, isVideoOn)
            }
        }

        override fun onUserAudioStatusChanged(
            audioHelper: ZoomVideoSDKAudioHelper?,
            users: MutableList<ZoomVideoSDKUser>?
        ) {
            zlPrint("VideoManager onUserAudioStatusChanged")
            users?.forEach { user ->
                val isUnmute = user.audioStatus?.isMuted == false
                user.customIdentity?.let { identity ->
                    if (userVideoStatusInfoDict[identity] == null) {
                        userVideoStatusInfoDict[identity] = UserVideoStatusInfo(true, false, isUnmute)
                    } else {
                        userVideoStatusInfoDict[identity]?.setUnmute(isUnmute)
                    }
                    if (LCUser.currentUser()?.objectId == identity) {
                        delegate?.get()?.selfAudioOnOff(isUnmute)
                    }
                }
                delegate?.get()?.videoUserAudioOnOff(user, isUnmute)
            }
        }

        override fun onUserShareStatusChanged(
            shareHelper: ZoomVideoSDKShareHelper?,
            userInfo: ZoomVideoSDKUser?,
            status: ZoomVideoSDKShareStatus?
        ) {
        }

        override fun onUserShareStatusChanged(
            shareHelper: ZoomVideoSDKShareHelper?,
            userInfo: ZoomVideoSDKUser?,
            shareAction: ZoomVideoSDKShareAction?
        ) {
        }

        override fun onLiveStreamStatusChanged(
            liveStreamHelper: ZoomVideoSDKLiveStreamHelper?,
            status: ZoomVideoSDKLiveStreamStatus?
        ) {
        }

        override fun onChatNewMessageNotify(
            chatHelper: ZoomVideoSDKChatHelper?,
            messageItem: ZoomVideoSDKChatMessage?
        ) {
        }

        override fun onChatPrivilegeChanged(
            chatHelper: ZoomVideoSDKChatHelper?,
            currentPrivilege: ZoomVideoSDKChatPrivilegeType?
        ) {
        }

        override fun onUserHostChanged(userHelper: ZoomVideoSDKUserHelper?, userInfo: ZoomVideoSDKUser?) {
        }

        override fun onUserManagerChanged(user: ZoomVideoSDKUser?) {
        }

        override fun onUserNameChanged(user: ZoomVideoSDKUser?) {
        }

        override fun onCloudRecordingStatus(
            status: ZoomVideoSDKRecordingStatus?,
            handler: ZoomVideoSDKRecordingConsentHandler?
        ) {
        }

        override fun onHostAskUnmute() {
        }

        override fun onInviteByPhoneStatus(
            status: ZoomVideoSDKPhoneStatus?,
            reason: ZoomVideoSDKPhoneFailedReason?
        ) {
        }

        override fun onMultiCameraStreamStatusChanged(
            status: ZoomVideoSDKMultiCameraStreamStatus?,
            user: ZoomVideoSDKUser?,
            videoPipe: ZoomVideoSDKRawDataPipe?
        ) {
        }

        override fun onMultiCameraStreamStatusChanged(
            status: ZoomVideoSDKMultiCameraStreamStatus?,
            user: ZoomVideoSDKUser?,
            canvas: ZoomVideoSDKVideoCanvas?
        ) {
        }

        override fun onMicSpeakerVolumeChanged(micVolume: Int, speakerVolume: Int) {
        }

        override fun onUserActiveAudioChanged(
            audioHelper: ZoomVideoSDKAudioHelper?,
            list: MutableList<ZoomVideoSDKUser>?
        ) {
        }

        @Deprecated("Deprecated in Java")
        override fun onSessionLeave() {
        }

        override fun onUserVideoNetworkStatusChanged(
            status: ZoomVideoSDKNetworkStatus?,
            user: ZoomVideoSDKUser?
        ) {
        }

        override fun onUVCCameraStatusChange(cameraId: String?, status: UVCCameraStatus?) {
        }

        override fun onShareCanvasSubscribeFail(
            failReason: ZoomVideoSDKVideoSubscribeFailReason?,
            user: ZoomVideoSDKUser?,
            view: ZoomVideoSDKVideoView?
        ) {
        }

        override fun onVideoAlphaChannelStatusChanged(isAlphaModeOn: Boolean) {
        }

        override fun onVideoCanvasSubscribeFail(
            failReason: ZoomVideoSDKVideoSubscribeFailReason?,
            user: ZoomVideoSDKUser?,
            view: ZoomVideoSDKVideoView?
        ) {
        }

        override fun onShareCanvasSubscribeFail(
            user: ZoomVideoSDKUser?,
            view: ZoomVideoSDKVideoView?,
            shareAction: ZoomVideoSDKShareAction?
        ) {
        }

        override fun onAnnotationHelperCleanUp(helper: ZoomVideoSDKAnnotationHelper?) {
        }

        override fun onAnnotationPrivilegeChange(
            shareOwner: ZoomVideoSDKUser?,
            shareAction: ZoomVideoSDKShareAction?
        ) {
        }

        override fun onSpotlightVideoChanged(
            videoHelper: ZoomVideoSDKVideoHelper?,
            userList: MutableList<ZoomVideoSDKUser>?
        ) {
        }

        override fun onCalloutJoinSuccess(user: ZoomVideoSDKUser?, phoneNumber: String?) {
        }

        override fun onReceiveFileStatus(
            file: ZoomVideoSDKReceiveFile?,
            status: ZoomVideoSDKFileTransferStatus?
        ) {
        }

        override fun onSendFileStatus(
            file: ZoomVideoSDKSendFile?,
            status: ZoomVideoSDKFileTransferStatus?
        ) {
        }

        override fun onProxySettingNotification(handler: ZoomVideoSDKProxySettingHandler?) {
        }

        override fun onSSLCertVerifiedFailNotification(info: ZoomVideoSDKSSLCertificateInfo?) {
        }

        override fun onCameraControlRequestReceived(
            user: ZoomVideoSDKUser?,
            requestType: ZoomVideoSDKCameraControlRequestType?,
            requestHandler: ZoomVideoSDKCameraControlRequestHandler?
        ) {
        }

        override fun onCameraControlRequestResult(user: ZoomVideoSDKUser?, isApproved: Boolean) {
        }

        override fun onChatDeleteMessageNotify(
            chatHelper: ZoomVideoSDKChatHelper?,
            msgId: String?,
            deleteBy: ZoomVideoSDKChatMessageDeleteType?
        ) {
        }

        override fun onLiveTranscriptionStatus(status: ZoomVideoSDKLiveTranscriptionHelper.ZoomVideoSDKLiveTranscriptionStatus?) {
        }

        override fun onLiveTranscriptionMsgInfoReceived(messageInfo: ZoomVideoSDKLiveTranscriptionHelper.ILiveTranscriptionMessageInfo?) {
        }

        override fun onOriginalLanguageMsgReceived(messageInfo: ZoomVideoSDKLiveTranscriptionHelper.ILiveTranscriptionMessageInfo?) {
        }

        override fun onLiveTranscriptionMsgError(
            spokenLanguage: ZoomVideoSDKLiveTranscriptionHelper.ILiveTranscriptionLanguage?,
            transcriptLanguage: ZoomVideoSDKLiveTranscriptionHelper.ILiveTranscriptionLanguage?
        ) {
        }

        override fun onCommandChannelConnectResult(isSuccess: Boolean) {
        }

        override fun onCommandReceived(sender: ZoomVideoSDKUser?, strContent: String?) {
        }

        override fun onTestMicStatusChanged(status: ZoomVideoSDKTestMicStatus?) {
        }

        override fun onStartIncomingLiveStreamResponse(
            isSuccess: Boolean,
            description: String?
        ) {
        }

        override fun onStopIncomingLiveStreamResponse(
            isSuccess: Boolean,
            description: String?
        ) {
        }

        override fun onIncomingLiveStreamStatusResponse(
            bSuccess: Boolean,
            streamsStatusList: MutableList<IncomingLiveStreamStatus>?
        ) {
        }

        override fun onCallCRCDeviceStatusChanged(status: ZoomVideoSDKCRCCallStatus?) {
        }

        override fun onBindIncomingLiveStreamResponse(
            bSuccess: Boolean,
            strStreamKeyID: String?
        ) {
        }

        override fun onUnbindIncomingLiveStreamResponse(
            bSuccess: Boolean,
            strStreamKeyID: String?
        ) {
        }

        override fun onFailedToStartShare(shareHelper: ZoomVideoSDKShareHelper?, user: ZoomVideoSDKUser?) {
        }

        override fun onUserRecordingConsent(user: ZoomVideoSDKUser?) {
        }

    }

    /**
     * Property initializers and init blocks run in declaration order, so listener is already built
     * here.
     */
    init {
        ZoomVideoSDK.getInstance().addListener(listener);
    }

    /**
     * Read from the SDK on every access rather than cached.
     */
    val currentSession: ZoomVideoSDKSession? get() = ZoomVideoSDK.getInstance().session

    /**
     * Keyed by SDK custom identity and replaced with a new map on session leave, so a reference
     * held across a leave no longer sees updates.
     */
    var userVideoStatusInfoDict = mutableMapOf<String, UserVideoStatusInfo>()

    val isUsingFrontCam: Boolean get() = getCurrentCameraFacing() == ZoomVideoSDKCameraFacingType.ZoomVideoSDKCameraFacingType_Front

    /**
     * Both this and isSelfVideoOn read false when there is no session or no status.
     */
    val isSelfAudioUnmute: Boolean get() = currentSession?.mySelf?.audioStatus?.isMuted == false

    val isSelfVideoOn: Boolean get() = currentSession?.mySelf?.videoPipe?.videoStatus?.isOn == true

    /**
     * Runs only when the stored payer id equals the logged-in user. The key is removed only after
     * the cloud function emits a value, so after an error it stays and a later call retries.
     * successFunc runs after the user record is refreshed and the coin broadcast is sent.
     */
    fun deductCoinIfNeed(successFunc: () -> Unit = {}) {
        val currUserId = LCUser.currentUser()?.objectId ?: return
        val dataPref = MyApplication.appContext!!.getSharedPreferences("otherSharedDataFileKey", Context.MODE_PRIVATE)
        val userIdNeedDeductCoin = dataPref.getString(needDeductCoinUserIdKey, null) ?: return
        if (userIdNeedDeductCoin == currUserId) {
            LCCloud.callFunctionInBackground(
                "deductCoinFromUser",
                mapOf("userId" to currUserId)
            ).subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}
                override fun onError(throwable: Throwable) {}
                override fun onComplete() {}
                override fun onNext(response: Any) {
                    val editor = dataPref.edit()
                    editor.remove(needDeductCoinUserIdKey)
                    editor.apply()
                    zlPrint("成功扣除1个coin")
                    refreshLCUser({
                        sendBroadcast(IntentActionName.CoinsUpdatedBroadcast)
                        successFunc()
                    })
                }
            })
        }
    }

    /**
     * Tears everything down and returns false when there is no current payer, the device can't run
     * video games, or no delegate reference is set; only the reference is checked, not its target.
     * On success, the first join attempt is scheduled 3 seconds out and the video UI is shown at
     * once.
     */
    fun joinSessionAndShowVideoIfNeed(): Boolean {
        zlPrint("joinSessionAndShowVideoIfNeed, payerId: ${onlineGameManager.data.payerIdInfo.current}")
        if (onlineGameManager.data.payerIdInfo.current == null || !onlineGameManager.isDeviceSupportVideoGame() || delegate == null) {
            leaveSessionAndReset(true)
            return false
        }

        tryToRepeatJoinSession()
        delegate?.get()?.showVideoUI()
        return true
    }

    /**
     * Retries stop first so the loop cannot rejoin after the leave. endSession is forwarded to the
     * SDK's leaveSession, and both views' render flags are reset to false.
     */
    fun leaveSessionAndReset(endSession: Boolean) {
        stopRepeatJoinSession()
        stopAudio()
        stopVideo()
        ZoomVideoSDK.getInstance()?.leaveSession(endSession)
        RemoteVideoView.setRenderSuccessBefore(false)
        SelfVideoView.setRenderSuccessBefore(false)
        delegate?.get()?.removeVideoUI()
    }

    /**
     * Stores the current user's id only when that user is the game's payer and a game is in
     * progress; apply() writes to disk asynchronously.
     */
    fun recordVideoPayerIdIfNeed() {
        val currUserId = LCUser.currentUser()?.objectId
        if (
            onlineGameManager.data.payerIdInfo.current != null &&
            onlineGameManager.data.payerIdInfo.current == currUserId &&
            onlineGameManager.data.status == OnlineGameStatus.InOnlineGame
        ) {
            val editor = MyApplication.appContext!!
                .getSharedPreferences("otherSharedDataFileKey", Context.MODE_PRIVATE)
                .edit()
            editor.putString(needDeductCoinUserIdKey, currUserId)
            editor.apply()
        }
    }

    /**
     * Does nothing until own video is prepared, and without microphone permission it shows a toast
     * instead. After audio starts, isMute picks mute or unmute for the local user.
     */
    fun startAudio(isMute: Boolean) {
        val audioHelper = ZoomVideoSDK.getInstance()?.audioHelper ?: return
        if (!isSelfVideoPrepared) {
            return
        }
        if (!ZLDevice.hasAudioPermission) {
            AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.microphonePermissionNotGranted)
            return
        }
        ZoomVideoSDK.getInstance()?.audioHelper?.startAudio()
        currentSession?.mySelf?.also {
            if (!isMute) {
                ZoomVideoSDK.getInstance()?.audioHelper?.unMuteAudio(it)
            } else {
                ZoomVideoSDK.getInstance()?.audioHelper?.muteAudio(it)
            }
        }
    }

    /**
     * Starting video and the rear-camera attempt happen only when video is off; orientation is
     * refreshed on every call.
     */
    fun startVideo() {
        if (!isSelfVideoOn) {
            ZoomVideoSDK.getInstance()?.videoHelper?.startVideo()
            tryToUseRearCamera()
        }
        updateVideoOrientation()
    }

    fun stopAudio() {
        ZoomVideoSDK.getInstance()?.audioHelper?.stopAudio()
    }

    fun stopRepeatJoinSession() {
        repeatJoinSessionHandler.removeCallbacksAndMessages(null)
    }

    fun stopVideo() {
        ZoomVideoSDK.getInstance()?.videoHelper?.stopVideo()
    }

    /**
     * Toggles between frontCam and bestBackCam, using the SDK's no-argument switchCamera() when
     * the target device is unknown. Requires camera support and own video on.
     */
    fun tryToSwitchCamera() {
        val videoHelper = ZoomVideoSDK.getInstance()?.videoHelper ?: return
        if (!CameraSupportHolder.instance.isSupported || !isSelfVideoOn) {
            return
        }
        if (getCurrentCameraFacing() == ZoomVideoSDKCameraFacingType.ZoomVideoSDKCameraFacingType_Front) {
            bestBackCam?.also {
                videoHelper.switchCamera(it)
                zlPrint("switch to bestBackCam")
            } ?: run {
                videoHelper.switchCamera()
            }
        } else {
            frontCam?.also {
                videoHelper.switchCamera(it)
                zlPrint("switch to frontCam")
            } ?: run {
                videoHelper.switchCamera()
            }
        }
        // Facing is read again after the switch because the no-argument call picks the device
        // itself. The result sets userSwitchToFrontCamera and mirroring, so only front video is
        // mirrored, and automatic switches from tryToUseRearCamera update the flag too.
        updateVideoOrientation()
        userSwitchToFrontCamera = getCurrentCameraFacing() == ZoomVideoSDKCameraFacingType.ZoomVideoSDKCameraFacingType_Front
        videoHelper.mirrorMyVideo(userSwitchToFrontCamera)
    }

    /**
     * Example: after the user switches to front, the flag is true and a default call keeps the
     * front camera; passing ignoreUserChoose = true clears the flag and switches to the rear
     * camera.
     */
    fun tryToUseRearCamera(ignoreUserChoose: Boolean = false) {
        if (!CameraSupportHolder.instance.isSupported || !isSelfVideoOn) {
            return
        }
        if (ignoreUserChoose) {
            userSwitchToFrontCamera = false
        }
        if (
            getCurrentCameraFacing() == ZoomVideoSDKCameraFacingType.ZoomVideoSDKCameraFacingType_Front &&
            !userSwitchToFrontCamera
        ) {
            tryToSwitchCamera()
        }
    }
}
