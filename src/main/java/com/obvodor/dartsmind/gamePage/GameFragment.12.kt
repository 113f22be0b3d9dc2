package com.obvodor.dartsmind.gamePage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.agoraVideo.AgoraSelfVideoView
import com.obvodor.dartsmind.agoraVideo.AgoraVideoScene
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.StopRunningInCricket
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionPage
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.Detector
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.dartsVision.dvMind
import com.obvodor.dartsmind.gameLogic.CanCheckoutInterface
import com.obvodor.dartsmind.gameLogic.CanInputWholeRoundInterface
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.PlayerBook
import com.obvodor.dartsmind.gameLogic.PlayerBookKiller
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.StringIdInfo
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLFragment
import java.lang.ref.WeakReference

/**
 * Game screen that relays taps, vision results, online and video events to the shared game logic
 * and hosts the overlay pages of a match.
 */
class GameFragment: ZLFragment(), GameLogicDelegate, OnlineGameManagerDelegate, VirtualBoardDelegate, LegCompletedPageDelegate, ManuallySelectZoneDelegate, AgoraManagerDelegate, ZLVideoCaptureDelegate, DartsVisionVideoDelegate, DVMindDelegate {

    private lateinit var mainBox: ConstraintLayout

    private var dartsVisionPage: DartsVisionPage? = null
    private var legCompletedPage: LegCompletedPage? = null
    private var changeOrderPage: ChangeOrderPage? = null
    private var remotePlayingPage: RemotePlayingPage? = null
    private var manuallySelectNumberPage: ManuallySelectNumberPage? = null

    private var inGameStatsPage: InGameStatsPage? = null

    private var mMessageReceiver: BroadcastReceiver? = null

    private var videoScene: AgoraVideoScene? = null

    override var pageCDTime: Long = 0

    override lateinit var previewView: PreviewView

    override var isDarkStatusText = false

    override fun onCreate(savedInstanceState: Bundle?) {
        zlPrint("GameFragment onCreate")
        super.onCreate(savedInstanceState)

        val myMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context : Context, intent : Intent) {
                when (val action = intent.action) {
                    IntentActionName.AppEnterForeground.text -> this@GameFragment.appEnterForeground()
                    IntentActionName.AppEnterBackground.text -> this@GameFragment.appEnterBackground()
                    IntentActionName.HasMateVideoBroadcast.text -> {
                        this@GameFragment.hasMateVideoNow()
                    }
                    IntentActionName.NoMateVideoBroadcast.text -> {
                        this@GameFragment.noMateVideoNow()
                    }
                    IntentActionName.CheckInferencePassedBroadcast.text -> {
                        this@GameFragment.autoActivateDartsVision()
                    }
                    IntentActionName.OnlineIdsUpdatedBroadcast.text ->  {
                        // Skips the update once the fragment is detached; this return leaves only
                        // onReceive.
                        if (this@GameFragment.context == null) return
                        // A missing extra becomes an empty set, so every remote player is shown as
                        // offline.
                        val onlineIdSet = intent.getStringArrayExtra("onlineIdSet") ?: arrayOf()
                        this@GameFragment.model.onlineIdSet = onlineIdSet.toSet()
                        this@GameFragment.remotePlayingPage?.updateAvatarOnOfflineStatus(this@GameFragment.model.onlineIdSet)
                        this@GameFragment.videoScene?.remoteVideoView?.onlineIdSetUpdated(this@GameFragment.model.onlineIdSet)
                    }
                    IntentActionName.OnAdjustZoomBroadcast.text, IntentActionName.OnStopAdjustZoomBroadcast.text -> {
                        // Both zoom actions share one branch, so the action is checked again to
                        // pick start or stop.
                        when (action) {
                            IntentActionName.OnAdjustZoomBroadcast.text -> this@GameFragment.onAdjustZoom()
                            IntentActionName.OnStopAdjustZoomBroadcast.text -> this@GameFragment.onStopAdjustZoom()
                        }
                    }
                    IntentActionName.FinishPracticeBroadcast.text -> {
                        this@GameFragment.showFinishPracticeDialog()
                    }
                    IntentActionName.CannotStartCaptureBroadcast.text -> {
                        AppVars.toastInfoFlag.value = ToastInfo(message = R.string.cannotStartCamera)
                        // A camera failure also tears down the vision page and its video.
                        this@GameFragment.disconnectPreviousLogic()
                    }
                }
            }
        }
        mMessageReceiver = myMessageReceiver
        // Each action gets its own filter on the same receiver; not exported, so only broadcasts
        // from inside the app arrive.
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.AppEnterForeground.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.AppEnterBackground.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.CheckInferencePassedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.OnAdjustZoomBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.OnStopAdjustZoomBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.FinishPracticeBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.CannotStartCaptureBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        // Held weakly so the game logic does not keep a closed fragment alive.
        this.gameLogic.setDelegate(WeakReference(this))
        // Online games also listen for presence and mate video changes
        if (this.gameLogic.judgeBook.vsType == VsType.Internet) {
            onlineGameManager.setDelegate(WeakReference(this))
            agoraManager.setDelegate(WeakReference(this))
            // Presence and mate-video actions are registered only for Internet games; other games
            // never receive them.
            ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.OnlineIdsUpdatedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
            ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.HasMateVideoBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
            ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.NoMateVideoBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    override fun allPlayersHaveSelectedNumbers(numbers: List<Int>) {
        // Flags matching StopRunningInCricket are dropped before the selection page is dismissed.
        this.gameLogic.uiFlagInfoSet.removeIf(StopRunningInCricket())
        this.manuallySelectNumberPage?.fadeOutAndDismiss()
        this.manuallySelectNumberPageModel.reset()
        // numbers is indexed by seat, so it needs an entry for every seat up to the last killer
        // player; other players are skipped but still use up their index.
        for (i in this.gameLogic.playerBooks.indices) {
            val playerBook = this.gameLogic.playerBooks[i] as? PlayerBookKiller ?: continue
            playerBook.setSelectedNumber(numbers[i])
        }
        this.updateGamePage(LogicSignal.SelectedNumbersUpdated)
    }

    override fun allowPhysicalKeyboardNow(): Boolean {
        // Keyboard input is taken only when no flag, dialog or overlay page is shown and auto-play
        // is not in charge.
        return this.model.uiFlagInfo.value == null
                && MyApp.mainActivity?.currentDialog == null
                && inGameStatsPage == null
                && legCompletedPage == null
                && changeOrderPage == null
                && !this.gameLogic.autoPlayTakeCharge
    }

    override fun askGameLogicToAnalyseCheckoutChances(inputScoreInfo: InputScoreInfo): Pair<List<Int>, Int>? {
        // Null for players whose book cannot check out.
        if (this.gameLogic.currentPlayer is CanCheckoutInterface) {
            return (this.gameLogic.currentPlayer as CanCheckoutInterface).analyseCheckoutChances(inputScoreInfo)
        }
        return null
    }

    override fun askGameLogicToSilentlyCheckInputScore(inputScore: Int): StringIdInfo? {
        // Callers must only ask while the current player implements CanInputWholeRoundInterface,
        // or the cast throws.
        return (this.gameLogic.currentPlayer as CanInputWholeRoundInterface).silentlyCheckInputScore(inputScore)
    }

    override fun backToPreviousDartTapped() {
        // Taps are forwarded only while the page is active.
        this.doIfPageActive { this.gameLogic.backToPreviousDart() }
    }

    override fun backToPreviousPlayerTapped() {
        this.doIfPageActive { this.gameLogic.backToPreviousPlayer() }
    }

    override fun didIgnorePreviousDarts() {
        this.context?.getString(R.string.removeDartsReminder)?.let {
            this.dartsVisionPage?.dartsVisionVideo?.removeActionReminder(it)
        }
    }

    override fun didModifyShoot(modifiedShoot: Shoot, needReShoot: Boolean, rFlag: Int, pFlag: Int, sIndex: Int, token: String) {
        zlPrint("didModifyShoot, needReShoot: $needReShoot")
        // Vision corrections are ignored while auto-play drives the game.
        if (!this.gameLogic.autoPlayTakeCharge && needReShoot) {
            this.gameLogic.modifyVisionShoot(modifiedShoot, rFlag, pFlag, sIndex, token)
        }
    }

    override fun didRemoveAllDarts(canSwitchPlayer: Boolean) {
        // Switches player only when allowed and not under auto-play; the reminder is removed
        // either way.
        if (!this.gameLogic.autoPlayTakeCharge && canSwitchPlayer) {
            this.gameLogic.toNextPlayer()
        }
        this.context?.getString(R.string.removeDartsReminder)?.let {
            this.dartsVisionPage?.dartsVisionVideo?.removeActionReminder(it)
        }
    }

    override fun didSeeShoots(detectedShoots: List<Shoot>, unstableVisionIds: List<String>) {
        if (!this.gameLogic.autoPlayTakeCharge) {
            this.gameLogic.seeShoots(detectedShoots, unstableVisionIds)
        }
    }

    override fun disconnectPreviousLogic() {
        // Video is cleared before the page is hidden and removed; the null field then turns later
        // vision calls into no-ops.
        this.clearZLVideoIfNeed(true)
        this.hideDartsVisionPage(true)
        this.mainBox.removeView(dartsVisionPage)
        dartsVisionPage = null
    }

    override fun everyXFrameChanged() {
        this.dartsVisionPage?.dartsVisionVideo?.setEveryXFlag(dvMind.everyXFrame, false)
    }

    override fun gameLogicOnClear() {
        // Teardown runs only once; a second call finds the data already cleared.
        if (!this.model.isDataCleared) {
            zlPrint("gameLogicOnClear")
            // The termination message is sent before the logic and page are cleared.
            this.sendGameTerminatedMsgIfNeed()
            this.gameLogic.clearBeforeExitGame()
            this.clearBeforeExitPage()
        }
    }

    /**
     * First stage of a stall: asks mates to re-render for the current player, only under
     * auto-play.
     */
    override fun gameProgressCeaseLittleLong1() {
        if (this.gameLogic.autoPlayTakeCharge) {
            zlPrint("gameProgressCeaseLittleLong 1, AskRenderIM")
            onlineGameManager.sendDartMessageToMates("-", listOf(this.gameLogic.currentPlayer.playerId), DartIMCat.AskRenderIM)
        }
    }

    /**
     * Second stage of a stall: restarts IM, only under auto-play.
     */
    override fun gameProgressCeaseLittleLong2() {
        if (this.gameLogic.autoPlayTakeCharge) {
            zlPrint("gameProgressCeaseLittleLong 2, restartIM")
            imManager.restartIM()
        }
    }

    override fun gameProgressCeaseTooLong() {
        zlPrint("gameProgressCeaseTooLong")
        // Video is dropped only when the device supports it, an activator is set and this device
        // is in the channel.
        if (onlineGameManager.isDeviceSupportVideoGame
            && onlineGameManager.data.videoActivator.current != null
            && agoraManager.isSelfInChannel) {
            // The flag is set before leaving; the toast action only clears it again and does not
            // rejoin by itself.
            this.model.videoTemporarilyDisabled = true
            agoraManager.leaveChannel()
            AppVars.actionToastInfoFlag.value = ActionToastInfo(
                message = R.string.videoTemporarilyDisabled,
                actionUrl = R.string.resumeVideo,
                actionRunnable = { this.model.videoTemporarilyDisabled = false }
            )
        }
    }

    override val currentPlayer: PlayerBook
        get() = this.gameLogic.currentPlayer

    override val detector: Detector?
        get() = this.model.detector

    override val gameContext: GameContext
        get() = this.gameLogic.gameContext

    override val selfVideoView: AgoraSelfVideoView?
        get() = this.videoScene?.selfVideoView

    /**
     * A missing leg status counts as not sent.
     */
    override val isLegInfoSentToServer: Boolean
        get() = this.gameLogic.legSaver.legInfoStatus?.hasSentToServer == true

    override fun legCompletedPageMenuTapped() {
        this.doIfPageActive { this.showLegCompletedMenu() }
    }

    override fun menuButtonTapped() {
        this.doIfPageActive { this.showGameMenu() }
    }

    override fun missTapped() {
        this.doIfPageActive { this.gameLogic.inputMiss() }
    }

    override fun newLegTapped() {
        this.doIfPageActive { this.gameLogic.startNewLeg() }
    }

    override fun nextPlayerTapped() {
        this.doIfPageActive { this.gameLogic.toNextPlayer() }
    }

    override fun numberZoneTapped(multiple: Int, zoneNumber: Int, zoneCode: Int?) {
        this.doIfPageActive { this.gameLogic.numberZoneTapped(multiple, zoneNumber, zoneCode) }
    }
}
