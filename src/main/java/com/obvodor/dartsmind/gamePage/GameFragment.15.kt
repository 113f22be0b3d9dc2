package com.obvodor.dartsmind.gamePage

import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.agoraVideo.AgoraVideoScene
import com.obvodor.dartsmind.agoraVideo.SelfVideoConnectionView
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionPage
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.PlayerBookKiller
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment

/**
 * Delegate for game logic, online messaging, video calling and vision callbacks. Handlers touching
 * views check viewDidCreated or context first, because callbacks can arrive before the view exists
 * or after it is gone.
 */
class GameFragment : ZLFragment(),
    GameLogicDelegate,
    OnlineGameManagerDelegate,
    VirtualBoardDelegate,
    LegCompletedPageDelegate,
    ManuallySelectZoneDelegate,
    AgoraManagerDelegate,
    ZLVideoCaptureDelegate,
    DartsVisionVideoDelegate,
    DVMindDelegate {

    /**
     * Guards every access to buttonSection: it is lateinit, and reading it before assignment
     * throws.
     */
    private var viewDidCreated = false
    private var mainLayout: TileView? = null
    private lateinit var buttonSection: ButtonSection
    private var dartsVisionPage: DartsVisionPage? = null
    private var remotePlayingPage: RemotePlayingPage? = null

    private var selfVideoConnectionView: SelfVideoConnectionView? = null
    private var videoScene: AgoraVideoScene? = null

    private var pageCDTime: Long = 0
    private var isDarkStatusText: Boolean = false
    private var manuallySelectNumberPage: ManuallySelectNumberPage? = null


    override fun receiveMateTryToSelectNumber(number: Int, mateUserId: String) {
        manuallySelectNumberPage?.remoteMateTryToSelectNumber(number, mateUserId)
    }

    override fun receivePayToActivateVideo(userId: String, username: String) {
        if (!onlineGameManager.isDeviceSupportVideoGame) {
            return
        }

        AppVars.actionToastInfoFlag.value = null

        // Only the first payer activates video; later payments while an activator is recorded are
        // ignored.
        if (onlineGameManager.data.videoActivator.current == null) {
            if (ZLDevice.hasCameraPermission) {
                val myUserId = LCUser.currentUser()?.objectId
                // The payer's own device broadcasts the record; echoing it from here too would
                // send a duplicate message.
                if (userId != myUserId) {
                    onlineGameManager.sendDartMessageToMates(
                        "$userId,${removeInvalidNameCharacters(username)}",
                        gameLogic.getRemoteUserIds(),
                        DartIMCat.VideoPayerRecorded
                    )
                }

                AppVars.toastInfoFlag.value = ToastInfo(
                    titleResId = R.string.videoActivatedByX,
                    titleReplacements = listOf(username),
                    duration = ToastDuration.Long.duration,
                    color = ToastColor.Positive.color
                )

                // The activator is stored before joining the channel.
                onlineGameManager.data.videoActivator.current = userId
                agoraManager.joinChannelAndShowUIIfNeed()
                gameLogic.clearProgressCheckpoint()

                // The coin dialog only makes sense while video is off, so it is closed once
                // someone has paid.
                if (model.uiFlagInfo.value?.flag == UIFlag.UseCoinToStartVideoDialog) {
                    dismissDialog()
                    model.uiFlagInfo.value = null
                }
            }
        }
    }

    override fun receiveResumeVideoFromTempDisable() {
        resumeVideo()
    }

    override fun receiveSelectedNumberIsTaken(number: Int, playerId: String) {
        // Only a PlayerBookKiller holds a selected number; 0 clears the rejected choice before the
        // page refreshes.
        gameLogic.playerBooks.find {
            it.playerId == playerId
        }?.let {
            if (it is PlayerBookKiller) {
                it.selectedNumber = 0
            }
        }
        updateGamePage(LogicSignal.SelectedNumbersUpdated)
        manuallySelectNumberPage?.selectedNumberIsTaken(number, playerId)
        zlPrint("弹出alert告知刚才所选的分区已经被占用了")

        model.uiFlagInfo.value =
            UIFlagInfo(
                UIFlag.SimpleAlertDialog,
                this.getString(R.string.thisZoneIsTaken, intToDartString(number))
            )
    }

    override fun receiveSelfDeletingAccount() {
        sendGameTerminatedMsgIfNeed()
        this.exitGamePage()
    }

    override fun receiveUseUpCoins(mateName: String) {
        if (!onlineGameManager.isDeviceSupportVideoGame) {
            return
        }

        // The old activator moves to previous before current is cleared.
        onlineGameManager.data.videoActivator.previous = onlineGameManager.data.videoActivator.current
        onlineGameManager.data.videoActivator.current = null
        agoraManager.leaveChannel()

        val myUserName = LCUser.currentUser()?.username

        // When the local user ran out, no dialog is offered; only the toast is shown.
        if (mateName == myUserName) {
            AppVars.actionToastInfoFlag.value = ActionToastInfo(
                titleResId = R.string.videoDisableBecauseYouHaveUsedUpCoins
            )

            return
        }

        // After the leg is complete, no paying dialog is offered mid-transition, only the toast.
        if (gameLogic.judgeBook.isLegComplete) {
            AppVars.actionToastInfoFlag.value = ActionToastInfo(
                titleResId = R.string.videoDisableBecauseXHasUsedUpCoins,
                titleReplacements = listOf(mateName)
            )

            return
        }

        // Reset so showUseCoinToStartVideoDialogIfPossible is not blocked by an earlier refusal.
        model.doNotActivateVideo = false
        val showSuccessed = showUseCoinToStartVideoDialogIfPossible()

        // A plain toast goes with the dialog; the action toast is the fallback when the dialog
        // could not be shown.
        if(showSuccessed) {
            AppVars.toastInfoFlag.value = ToastInfo(
                titleResId = R.string.videoDisableBecauseXHasUsedUpCoins,
                titleReplacements = listOf(mateName),
                duration = ToastDuration.Long.duration
            )
        } else {
            AppVars.actionToastInfoFlag.value = ActionToastInfo(
                titleResId = R.string.videoDisableBecauseXHasUsedUpCoins,
                titleReplacements = listOf(mateName)
            )
        }
    }

    override fun remindToRemovePreviousDarts() {
        context?.getString(R.string.removeDartsReminder)?.let { reminder ->
            dartsVisionPage?.dartsVisionVideo?.showActionReminder(reminder)
        }
    }

    override fun remoteAudioOnOff(uid: Int, audioOn: Boolean) {
        val currentVideoOwnerId = videoScene?.remoteVideoView?.currentVideoOwnerId
        // One owner id can map to several uids, so membership in possibleUids is checked rather
        // than equality.
        if (currentVideoOwnerId != null && agoraManager.possibleUids(currentVideoOwnerId).contains(uid)) {
            videoScene?.remoteVideoView?.updateAudioButton()
        }
    }

    override fun remoteCameraOnOff(uid: Int, videoOn: Boolean) {
        zlPrint("videoUserCameraOnOff: $videoOn ($uid)")
        val currentVideoOwnerId = videoScene?.remoteVideoView?.currentVideoOwnerId
        // After a camera toggle the next frame is rendered even if nothing else changed.
        if (currentVideoOwnerId != null && agoraManager.possibleUids(currentVideoOwnerId).contains(uid)) {
            // 强制渲染一次
            videoScene?.needForceRenderNextTime = true
            videoScene?.remoteVideoView?.videoUserCameraOnOff(uid, videoOn)
        }
    }

    override fun remoteUserJoin(uid: Int) {
        if (gameLogic.remotePlayerIsPlaying) {
            if (agoraManager.possibleUids(gameLogic.currentPlayer.transformedId).contains(uid)) {
                videoScene?.remoteVideoView?.renderVideoFor(
                    gameLogic.currentPlayer.transformedId,
                    gameLogic.currentPlayer.playerName
                )
            }
        } else {
            // With no remote player currently playing, the join is only marked so the next render
            // pass picks it up.
            videoScene?.needForceRenderNextTime = true
        }
    }

    override fun remoteUserLeave(uid: Int) {
        if (gameLogic.remotePlayerIsPlaying) {
            if (agoraManager.possibleUids(gameLogic.currentPlayer.transformedId).contains(uid)) {
                zlPrint("离开的用户正是当前远程选手，停止对其视频的渲染")
                videoScene?.remoteVideoView?.remoteVideoUserLeave(gameLogic.currentPlayer.playerName)
            }
        }
    }

    override fun removeVideoUI() {
        if (viewDidCreated) {
            // Rendering stops before the scene is dropped, so no callback draws into a released
            // view.
            videoScene?.stopRender(true)
            videoScene = null
            buttonSection.removeVideoButton()
            remotePlayingPage?.removeVideoButton()
        }
    }

    override fun requestUpdate() {
        // A null context means the fragment is detached, so the page is not rebuilt.
        if (context != null) {
            this.updateGamePage(LogicSignal.ArrangeInterface)
        }
    }

    override fun selfAudioOnOff(audioOn: Boolean) {
        zlPrint("selfAudioOnOff: $audioOn")
        videoScene?.selfVideoView?.updateControlButton()
    }

    override fun selfCameraOnOff(videoOn: Boolean) {
        zlPrint("selfCameraOnOff: $videoOn")
        if (viewDidCreated) {
            buttonSection.videoButton?.updateState()
            remotePlayingPage?.videoButton?.updateState()
            videoScene?.selfVideoView?.updateControlButton()
        }
    }

    override fun selfConnectionUpdated() {
        if (viewDidCreated) {
            selfVideoConnectionView?.updateStatus()
            buttonSection.videoButton?.updateState()
            remotePlayingPage?.videoButton?.updateState()
            videoScene?.selfVideoView?.updateControlButton()
        }
    }

    override fun selfInChannel() {
        if (viewDidCreated) {
            startZLVideoIfNeed()
            buttonSection.videoButton?.updateState()
            remotePlayingPage?.videoButton?.updateState()
            videoScene?.selfVideoView?.updateControlButton()
        }
    }

    override fun selfLeaveChannel() {
        if (viewDidCreated) {
            // ZL video is cleared before the render view is chosen, so the choice sees the capture
            // already stopped.
            clearZLVideoIfNeed()
            decideSelfRenderView()
            buttonSection.videoButton?.updateState()
            remotePlayingPage?.videoButton?.updateState()
            videoScene?.selfVideoView?.updateControlButton()
        }
    }

    override fun setDarkStatusText(isDarkStatusText: Boolean) {
        this.isDarkStatusText = isDarkStatusText
    }

    override fun setPageCDTime(pageCDTime: Long) {
        this.pageCDTime = pageCDTime
    }

    override fun shootPlanUpdated(shootPlan: Shoot?) {
        // A null plan is ignored; a non-null one is applied after 280 ms.
        shootPlan?.let { p ->
            delay(280) {
                updateDartsPlan(p)
            }
        }
    }

    override fun showVideoUI() {
        if (context == null) {
            return
        }
        // Checking videoScene == null makes repeated calls add the scene and buttons only once.
        if (viewDidCreated && videoScene == null) {
            videoScene = AgoraVideoScene(requireContext())
            buttonSection.addVideoButtonIfNeed()
            buttonSection.videoButton?.setOnClickListener(GameFragmentClickListener(this, 0))
            addVideoToRemotePlayingPageIfNeed()
            // The non-null assertion on mainLayout relies on viewDidCreated.
            mainLayout!!.addView(videoScene!!.selfVideoView)
            // The self view must already be in the layout before its render target is decided.
            decideSelfRenderView()
        }
    }

    override fun someoneJoinedWatchRoom() {
        // Only a self-side current player sends the context, so a remote-side turn sends nothing
        // from this device.
        if (PlayerType.selfSidePlayerTypes.contains(gameLogic.currentPlayer.playerType)) {
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.ArrangeInterface)
        }
    }
}
