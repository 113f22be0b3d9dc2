/*
 * Runs one darts match on screen and acts as the callback target for the game logic, the online
 * game manager, the video channel, camera capture and darts-vision detection. Most changes pass
 * through updateGamePage(signal): it pushes gameLogic.gameContext into each section and the
 * virtual board, then calls showUIReminder, which opens or closes dialogs and overlay pages from
 * the flags in gameLogic.uiFlagInfoSet. That set and the GamePageModel fields live in view models,
 * so a view rebuilt after a configuration change can draw the same dialogs and pages again.
 * One-off menus and alerts go through the model.uiFlagInfo LiveData and handleUiFlagInfo. Calls
 * run in this order: onCreate registers receivers and delegates, onCreateView builds the tree
 * once, onViewCreated runs first-time online setup and attaches observers, and exitGamePage clears
 * the logic and then this page before popping the back stack.
 */
package com.obvodor.dartsmind.gamePage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import app.nav.DartsRuleNavDirections
import cn.leancloud.LCCloud
import cn.leancloud.LCUser
import cn.leancloud.im.v2.LCIMClient
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.agoraVideo.AgoraSelfVideoView
import com.obvodor.dartsmind.agoraVideo.AgoraVideoScene
import com.obvodor.dartsmind.agoraVideo.SelfVideoConnectionView
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.X01AvgManager
import com.obvodor.dartsmind.appSupport.addTopLine
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.removeInvalidNameCharacters
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.dartsVision.ConfirmVisionDartsDialog
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionPage
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.Detector
import com.obvodor.dartsmind.dartsVision.EditDartResultPage
import com.obvodor.dartsmind.dartsVision.VisionButtonSection
import com.obvodor.dartsmind.dartsVision.ZLCamPosition
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureStatus
import com.obvodor.dartsmind.dartsVision.cameraManager
import com.obvodor.dartsmind.dartsVision.dvMind
import com.obvodor.dartsmind.dartsVision.zlVideoCapture
import com.obvodor.dartsmind.gameLogic.CanCheckoutInterface
import com.obvodor.dartsmind.gameLogic.CanInputWholeRoundInterface
import com.obvodor.dartsmind.gameLogic.CricketInterface
import com.obvodor.dartsmind.gameLogic.GameLogic
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.GameLogicFactory
import com.obvodor.dartsmind.gameLogic.HasSubLegInterface
import com.obvodor.dartsmind.gameLogic.HasTargetZoneInterface
import com.obvodor.dartsmind.gameLogic.PlayerBook
import com.obvodor.dartsmind.gameLogic.PlayerBookATC
import com.obvodor.dartsmind.gameLogic.PlayerBookHammerCricket
import com.obvodor.dartsmind.gameLogic.PlayerBookJDC
import com.obvodor.dartsmind.gameLogic.PlayerBookKiller
import com.obvodor.dartsmind.gameLogic.ShowKeyStatsInterface
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScorePreCheckResult
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerId
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gameLogic.logicHelper.deepCopyShoot
import com.obvodor.dartsmind.lobby.lobbyManager
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.GameInfoParser
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.onlineGame.OnlineGameRole
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.statsPage.CachePolicyManager
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.EditShortCutDialog
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.virtualBoard.VirtualBoardCanAdjustZoneOrderInterface
import com.obvodor.dartsmind.virtualBoard.VirtualBoardCricket
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRound
import com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRoundModel
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.DVAbilityCode
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.StringIdInfo
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.ZLHorizontalScrollView
import com.obvodor.dartsmind.zlSupport.ZLPopMenu
import com.obvodor.dartsmind.zlSupport.getMySerializable
import com.obvodor.dartsmind.zlSupport.setBlurEffect
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.Triple
import kotlin.math.max

/**
 * Game screen that relays taps, vision results, online and video events to the shared game logic
 * and hosts the overlay pages of a match.
 *
 * This is the in-game screen. It reacts to UI flags from the game logic and hosts the virtual
 * board, darts vision, video and the overlay pages.
 *
 * Game screen. The view tree is built once per fragment instance and then reused, so every
 * lateinit section below is set during the first onCreateView call.
 *
 * Hosts one game screen. Game logic, online messages, the virtual board, video and darts-vision
 * callbacks all arrive here and are turned into page updates.
 *
 * Delegate for game logic, online messaging, video calling and vision callbacks. Handlers touching
 * views check viewDidCreated or context first, because callbacks can arrive before the view exists
 * or after it is gone.
 */
class GameFragment : ZLFragment(), GameLogicDelegate, OnlineGameManagerDelegate, VirtualBoardDelegate, LegCompletedPageDelegate, ManuallySelectZoneDelegate, AgoraManagerDelegate, ZLVideoCaptureDelegate, DartsVisionVideoDelegate, DVMindDelegate {
    //==section: Video
    override lateinit var previewView: PreviewView
    /**
     * Constraint root inside mainLayout holding the two placeholders, the up section, the marks
     * scroll view, the virtual board and full-screen overlays such as the darts vision page, the
     * edit-dart page and the big checkout guide. windowInsetsUpdated gives it the left and right
     * insets as padding.
     */
    private lateinit var mainBox: ConstraintLayout
    /**
     * windowInsetsUpdated sets its height to the top window inset plus one pixel (no inset for a
     * phone in landscape), so upSectionContainer, which hangs from its bottom, starts below the
     * status bar.
     */
    private lateinit var topPlaceHolderView: View
    /**
     * Bottom spacer whose height windowInsetsUpdated sets; the virtual board, and in cricket games
     * the marks scroll view too, end at its top edge.
     */
    private lateinit var bottomPlaceHolderView: TileView
    /**
     * Non-null after the first onCreateView, and later onCreateView calls return this same view,
     * so the whole tree and its section references outlive view recreation. Overlay pages such as
     * the bot, remote, stats and leg-completed pages, pop menus and the self video view are added
     * here above mainBox.
     */
    private var mainLayout: TileView? = null // 游戏背后的大背景图片放在上面，其他的试图放在上面。
    /**
     * Becomes true only after the whole tree, including the optional sections, has been built and
     * constrained.
     *
     * Guards every access to buttonSection: it is lateinit, and reading it before assignment
     * throws.
     */
    private var viewDidCreated = false
    /**
     * Row for the button, info, dart and vision-button sections; its height comes from
     * upSectionSafeH.
     */
    private lateinit var upSectionContainer: ConstraintLayout
    /**
     * Player row placed inside the marks scroll content; showAndUpdateDartsVisionPage makes it
     * invisible while the vision page covers the board.
     */
    private lateinit var playerSection: PlayerSection
    /**
     * Picked by game name in onCreateView: the 9-dart variant for NineDartsDoubleOut, the 6-dart
     * variant for Catch40 and the general one otherwise.
     */
    private lateinit var dartSection: DartSectionTemplate
    /**
     * Starts GONE and is shown in place of the dart section while the darts vision page is
     * visible; its next and prev buttons drive player switching in that mode.
     */
    private lateinit var visionButtonSection: VisionButtonSection
    /**
     * Holds the menu button, the darts-vision toggle and the optional video button; handlers that
     * touch it must check viewDidCreated first.
     */
    private lateinit var buttonSection: ButtonSection
    /**
     * Its progress display is hidden while darts vision is shown and restored by
     * hideDartsVisionPage.
     */
    private lateinit var infoSection: InfoSection
    /**
     * Sits to the right of the marks scroll view in cricket games and below it in all other games.
     */
    private lateinit var virtualBoardSection: VirtualBoardSection // 虚拟靶盘的区域

    /**
     * Created only for NineDartsDoubleOut and refreshed on every updateGamePage.
     */
    private var extraSectionFor9Darts: ExtraSectionFor9Darts? = null

    /**
     * Created only for cricket games; null in all others, so access goes through safe calls.
     */
    private var marksSection: CricketMarksSection? = null

    // fragment-scoped game logic with its own factory
    private val gameLogic : GameLogic by viewModels { gameLogicFactoryLambda(this) }

    /**
     * Registered for several actions in onCreate and unregistered in onDestroy, so it stays live
     * while the view is being rebuilt.
     */
    private var mMessageReceiver: BroadcastReceiver? = null
    override var pageCDTime: Long = 150L

    // 游戏中的界面层的 UI 组件
    //region
    // sub pages
    private var legCompletedPage: LegCompletedPage? = null
    /**
     * Overlay shown while a remote player throws; created on first use and then shown or hidden
     * instead of being rebuilt.
     */
    private var remotePlayingPage: RemotePlayingPage? = null // 对方正在投掷的页面
    /**
     * Overlay shown while a bot on this device throws; it highlights the bot's planned zone.
     */
    private var botPlayingPage: BotPlayingPage? = null // bot 正在投掷的页面..
    /**
     * Before this page is removed or the view is destroyed, its model is copied into
     * manuallySelectNumberPageModel so a new page can restore the selection.
     */
    private var manuallySelectNumberPage: ManuallySelectNumberPage? = null
    /**
     * Created lazily by showAndUpdateDartsVisionPage and dropped in disconnectPreviousLogic; a
     * non-null page with a null detector means the first setup is still pending.
     */
    private var dartsVisionPage: DartsVisionPage? = null // darts vision 页面
    /**
     * Rebuilt each time a guide is shown; showUIReminder removes it when the BigCheckoutGuide flag
     * is gone.
     */
    private var bigCheckoutGuideView: BigCheckoutGuideView? = null  // 大checkout引导
    /**
     * Non-null exactly while the stats overlay is shown; popBackIfCan and allowPhysicalKeyboardNow
     * test it.
     */
    private var inGameStatsPage: InGameStatsPage? = null
    /**
     * Non-null while the reorder overlay is open; popBackIfCan cancels it first.
     */
    private var changeOrderPage: ChangeOrderPage? = null // 改变投掷顺序的页面
    /**
     * Only one board animation runs at a time; the field is cleared when its animation finishes.
     */
    private var matchProgressView: MatchProgressView? = null // 比赛进度板块
    /**
     * Created only for Internet games; its status button opens the connection-lost explanation.
     */
    private var imConnectionView: IMConnectionView? = null
    /**
     * Created only for Internet games, above the IM connection view, with elevation 21 against 20.
     */
    private var selfVideoConnectionView: SelfVideoConnectionView? = null
    /**
     * While non-null, autoPauseOrResumeDetect keeps detection paused. onDestroyView saves its
     * state into model.editDartResultPageInfo so showAndUpdateDartsVisionPage can reopen it.
     */
    private var editDartResultPage: EditDartResultPage? = null
    //endregion

    //video
    // UI Components
    private var videoScene: AgoraVideoScene? = null

    /**
     * Asks the base fragment for dark status bar text on this page.
     */
    override var isDarkStatusText = true

    /**
     * Holds the whole-round keyboard state across view recreation: onDestroyView copies the
     * board's model in, and onCreateView passes it to the board when the score input mode is
     * WholeRound.
     */
    private val virtualBoardInputWholeRoundModel: VirtualBoardInputWholeRoundModel by viewModels()
    /**
     * Keeps the manual number selection across page rebuilds; showManuallySelectZonePage reuses it
     * once a player is selected.
     */
    private val manuallySelectNumberPageModel: ManuallySelectNumberPageModel by viewModels()

    /**
     * View-model state that outlives the view: the uiFlagInfo LiveData, the detector, video and
     * detection flags, the saved edit-page info and the count of onViewCreated calls.
     */
    private val model: GamePageModel by viewModels()
    /**
     * Height of the menu button row in pixels, derived from 42 scaled dp; several layouts and
     * offsets use multiples of it.
     */
    private val menuButtonH : Int get() = dpToPxS(42)

    /**
     * Extra bottom spacer for very tall portrait screens (orientation 1). For a 2600 by 1000
     * screen the ratio is 2.6, above 2.4, giving 2600 - 2300 = 300 px; a 2400 by 1000 screen has
     * ratio 2.4, not above, so it gets 0 and windowInsetsUpdated falls back to the bottom inset.
     */
    private val predefineBottomPlaceHolderH : Int get() {
        val dvc = ZLDevice
        return if (dvc.orientation == 1 && dvc.longSide.toFloat() / dvc.shortSide > 2.4f) (dvc.longSide - dvc.shortSide * 2.3f).toInt() else 0
    }

    /**
     * Up-section height: in landscape (orientation 2) it is one button row. In portrait,
     * NineDartsDoubleOut adds 106 dp (126 on pads) to one row, Catch40 takes three rows and every
     * other game takes two; with a 126 px row the default is 252 px.
     */
    private val upSectionSafeH : Int get() {
        val dvc = ZLDevice
        return if (dvc.orientation == 2) menuButtonH
        else when (gameLogic.gameName) {
            GameName.NineDartsDoubleOut -> menuButtonH + dpToPxS(if (dvc.isPadSize) 126 else 106)
            GameName.Catch40 -> menuButtonH * 3
            else -> menuButtonH * 2
        }
    }


    /**
     * Runs when the inference check passes. If the game page is the top destination it toggles the
     * vision button as if tapped; otherwise it only resets the button to unselected, so vision is
     * not started behind another page.
     */
    private fun autoActivateDartsVision() {
        if (!viewDidCreated || context == null) return
        val topFragmentId = MyApp.mainActivity?.getCurrentDestinationId()
        if (topFragmentId == R.id.game_destination) {
            buttonSection.dvButtonTapped()
        } else {
            zlPrint("topFragmentId is not game_destination")
            buttonSection.dvButton?.isSelected = false
            buttonSection.dvButton?.updateState()
        }
    }

    /**
     * Moves the shared remote video view into the remote playing page's video box when it is
     * elsewhere, then wires that page's video button to open the video menu and renders the
     * current player's stream. Needs both the video scene and the remote page; otherwise it does
     * nothing.
     */
    private fun addVideoToRemotePlayingPageIfNeed() {
        if (videoScene == null || remotePlayingPage == null) return
        if (videoScene!!.remoteVideoView.parent != remotePlayingPage!!.videoBox) {
            (videoScene!!.remoteVideoView.parent as? ViewGroup)?.removeAllViews()
            remotePlayingPage!!.videoBox.addView(videoScene!!.remoteVideoView)
            remotePlayingPage?.addVideoButtonIfNeed()
            remotePlayingPage?.videoButton?.setOnClickListener {
                doIfPageActive {
                    model.uiFlagInfo.value = UIFlagInfo(UIFlag.VideoPopMenu)
                }
            }
            videoScene!!.remoteVideoView.renderVideoFor(
                gameLogic.currentPlayer.transformedId,
                gameLogic.currentPlayer.playerName
            )
        }
    }

    /**
     * For Internet games, going to the background stops polling online ids and the heartbeat, and
     * if this user is in the video channel it stops rejoin attempts and mutes the local video
     * stream.
     */
    private fun appEnterBackground() {
        if (gameLogic.judgeBook.vsType == VsType.Internet) {
            imManager.stopRepeatGetOnlineIds()
            gameLogic.stopHeartBeat()
            //video
            if (agoraManager.isSelfInChannel()) {
                agoraManager.stopRepeatJoinChannel()
                agoraManager.rtcEngine?.muteLocalVideoStream(true)
            }
        }
    }

    /**
     * Reverses appEnterBackground for Internet games: polling restarts with every user id parsed
     * from gameInfoString (which must be non-null here), the heartbeat restarts and local video is
     * unmuted if still in the channel.
     */
    private fun appEnterForeground() {
        if (gameLogic.judgeBook.vsType == VsType.Internet) {
            val allUserIds = GameInfoParser.getAllUserIds(gameLogic.judgeBook.gameInfoString!!)
            imManager.tryToRepeatGetOnlineIds(allUserIds)
            gameLogic.startHeartBeat()
            //video
            if (agoraManager.isSelfInChannel()) {
                agoraManager.rtcEngine?.muteLocalVideoStream(false)
            }
        }
    }

    /**
     * Each call stores a fresh uid in model.detectToggleCode. The delayed resume runs only if no
     * later call replaced that code, so the newest call wins. Detection pauses when auto play is
     * in charge, the leg is complete, a dialog is named or a pop menu is open, and also while the
     * edit page is shown. Otherwise it resumes after 600 ms. With no vision page nothing happens.
     */
    private fun autoPauseOrResumeDetect() {
        dartsVisionPage?.run {
            val uid = ShortUID.uidString().also{ model.detectToggleCode = it }
            if (gameLogic.autoPlayTakeCharge || gameLogic.judgeBook.isLegComplete || AppVars.currentDialogName.value != null || AppVars.hasPopMenu.value == true) dartsVisionVideo?.pauseDetect()
            else if (editDartResultPage == null) {
                delay(600) {
                    if (this@GameFragment.context == null) return@delay
                    if (model.detectToggleCode == uid) this@GameFragment.dartsVisionPage?.dartsVisionVideo?.resumeDetect()
                }
            } else dartsVisionVideo?.pauseDetect()
        }
    }

    /**
     * Releases page-level resources on exit: vision and capture are force-cleared, stored average
     * data is removed after x01 legs, and Internet games notify watchers, leave the video channel
     * and reset online state.
     */
    private fun clearBeforeExitPage() : Unit {
        dvMind.disconnectAndClear()
        clearZLVideoIfNeed(true)

        // Only x01 games with at least one finished leg have averages to drop, and only for
        // players whose ids are user ids while this user can be treated as online.
        if (gameLogic.judgeBook.legCompleteAmount >= 1 && GameType.x01Types.contains(gameLogic.gameName)) {
            val playerIds = gameLogic.playerBooks.map { book -> book.playerId }
            val userIds = playerIds.filter{ id -> PlayerId.isUserId(id) }
            if (userIds.isNotEmpty() && imManager.canTreatSelfAsOnline) {
                userIds.forEach { uid -> X01AvgManager.deleteData(uid) }

                // On the online receiver's device the cloud deletion is skipped; the other side's
                // device, or a local game, issues it.
                if (gameLogic.judgeBook.vsType != VsType.Internet || onlineGameManager.data.role != OnlineGameRole.Receiver)
                    LCCloud.callFunctionInBackground<Any>("deleteRedisPPD", mapOf("userIds" to userIds)).subscribe(ClearBeforeExitObserver(userIds))
            }
        }

        if (gameLogic.judgeBook.vsType == VsType.Internet){
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.GameTerminated)
            agoraManager.deductCoinIfNeed()

            // Lobby games also ask the cloud to delete their lobby key; lobbyGameKey must be
            // non-null when isLobbyGame is true.
            if (gameLogic.judgeBook.isLobbyGame) LCCloud.callFunctionInBackground<Any>("deleteRedisKey", mapOf("redisKey" to gameLogic.judgeBook.lobbyGameKey!!)).subscribe(ClearBeforeExitPageCallback2())

            onlineGameManager.data.reset()
            onlineGameManager.clearOnlineGameResidualInfo()
            imManager.stopRepeatGetOnlineIds()
            // The pending action toast is the one that offers to resume video, so it is cleared
            // when leaving.
            if (model.isVideoTemporarilyDisabled) AppVars.actionToastInfoFlag.value = null

            videoScene?.stopRender(false)
            agoraManager.leaveChannel()
            // Resets cached query timestamps for each remote user so their stats are fetched fresh
            // next time.
            gameLogic.remoteUserIds.forEach { assetUID -> CachePolicyManager.resetAllQueryTimeStamps(assetUID) }
        }
    }

    /**
     * Stopping capture also unhooks the bitmap callbacks and delegate. forceClear always stops.
     * Internet games keep capture while darts vision is on or while video is activated and not
     * temporarily disabled. Other games keep it only while darts vision is on.
     */
    private fun clearZLVideoIfNeed(forceClear: Boolean = false) {
        if (forceClear) {
            zlVideoCapture.stopCapture();  zlVideoCapture.needConvertBitmapForAI = { false };   zlVideoCapture.onOutputBitmap = {};    zlVideoCapture.delegate = null; return
        }

        if (gameLogic.judgeBook.vsType == VsType.Internet) {
            if (gameLogic.useDartsVision || ((onlineGameManager.data.videoActivator.current != null) && !model.isVideoTemporarilyDisabled)) return

            zlVideoCapture.stopCapture();  zlVideoCapture.needConvertBitmapForAI = { false };   zlVideoCapture.onOutputBitmap = {};    zlVideoCapture.delegate = null; return
        }

        if (!gameLogic.useDartsVision) {
            zlVideoCapture.stopCapture();  zlVideoCapture.needConvertBitmapForAI = { false };   zlVideoCapture.onOutputBitmap = {};    zlVideoCapture.delegate = null;   return
        }
    }

    /**
     * Chooses which view shows the camera preview. With both darts vision and coin video, the self
     * video view takes it while auto play is in charge (someone else is throwing) and the vision
     * video takes it otherwise. With neither, no view is chosen.
     */
    private fun decideSelfRenderView() {
        when {
            (gameLogic.useDartsVision && gameLogic.isOnlineGameUsingCoins) -> if (gameLogic.autoPlayTakeCharge) videoScene?.selfVideoView?.bringRenderView(previewView) else dartsVisionPage?.dartsVisionVideo?.bringRenderView(previewView)
            gameLogic.useDartsVision -> dartsVisionPage?.dartsVisionVideo?.bringRenderView(previewView)
            gameLogic.isOnlineGameUsingCoins -> videoScene?.selfVideoView?.bringRenderView(previewView)
        }
    }

    /**
     * A result of 2 from goBackwardRound asks for a tip dialog; other results need nothing more
     * here.
     */
    private fun dvPrevButtonTapped() {
        val r = gameLogic.goBackwardRound()
        if (r == 2) model.uiFlagInfo.value = UIFlagInfo(UIFlag.DVToPrevPlayerTipDialog)
    }

    /**
     * Order matters: the game logic is cleared first, then this page. isDataCleared stops
     * gameLogicOnClear from clearing again and stops startDetectorIfNeeded from creating a
     * detector afterwards. popBackStack runs only while the fragment is still added.
     */
    private fun exitGamePage(isSelfManuallyQuit : Boolean = false) {
        gameLogic.clearBeforeExitGame(isSelfManuallyQuit)
        clearBeforeExitPage()

        model.isDataCleared = true
        dismissDialog()
        // Check if the Fragment is still attached to the context before calling popBackStack
        if (isAdded) findNavController().popBackStack()
    }

    /**
     * Receives the result of the lobby-key deletion call and ignores every event.
     */
    private class ClearBeforeExitPageCallback2 : Observer<Any> {
        override fun onSubscribe(d: Disposable) { }
        override fun onNext(t: Any) { }
        override fun onError(e: Throwable) { }
        override fun onComplete() { }
    }

    /**
     * Called on HasMateVideoBroadcast; marks the remote page's video button as having video.
     */
    private fun hasMateVideoNow() {
        this.remotePlayingPage?.addButtonShadow()
    }

    /**
     * Runs when forced, when there is no vision page, or once the detector exists; a page still
     * waiting for its detector is left alone. It restores the normal sections, disconnects dvMind,
     * unselects the vision button, drops unsubmitted whole-round shoots when this side is
     * throwing, closes the edit page and moves the preview back.
     */
    private fun hideDartsVisionPage(forceHide: Boolean = false) {
        if (forceHide || this.dartsVisionPage == null || this.model.detector != null) {
            this.dartSection.visibility = View.VISIBLE
            this.infoSection.showProgress()
            this.visionButtonSection.visibility = View.GONE
            this.playerSection.visibility = View.VISIBLE
            this.marksSection?.visibility = View.VISIBLE
            this.virtualBoardSection.visibility = View.VISIBLE
            dvMind.disconnectAndClear()
            this.dartsVisionPage?.visibility = View.GONE
            this.buttonSection.dvButton?.isSelected = false
            this.buttonSection.dvButton?.updateState()
            if (this.gameLogic.judgeBook.scoreInputMode == ScoreInputMode.WholeRound && !this.gameLogic.autoPlayTakeCharge) {
                this.gameLogic.cancelCurrentRoundShoots(false)
            }
            this.removeEditDartResultPage()
            this.videoScene?.selfVideoView?.updateControlButton()
            this.decideSelfRenderView()
            clearZLVideoIfNeed()
        }
    }

    /**
     * Clearing isAutoPlayingPageVisible makes the next update of an auto-play page be treated as a
     * first show.
     */
    private fun hideRemotePlayingPage() {
        this.remotePlayingPage?.visibility = View.GONE
        this.model.isAutoPlayingPageVisible = false
    }

    private fun hideSelfSideBotPlayingPage() {
        this.botPlayingPage?.visibility = View.GONE
        this.model.isAutoPlayingPageVisible = false
    }

    /**
     * Called on NoMateVideoBroadcast; reverses hasMateVideoNow.
     */
    private fun noMateVideoNow() {
        this.remotePlayingPage?.removeButtonShadow()
    }

    /**
     * isPageActive is false while the camera zoom is being adjusted, and submitInputScore rejects
     * input during that time.
     */
    private fun onAdjustZoom() {
        this.isPageActive = false
    }

    private fun onStopAdjustZoom() {
        this.isPageActive = true
    }

    /**
     * Observer of model.uiFlagInfo: a null value is ignored and flags not listed here are left to
     * showUIReminder.
     */
    private fun handleUiFlagInfo(fragment: GameFragment, uiFlagInfo: UIFlagInfo?) {
        uiFlagInfo ?: return
        when (uiFlagInfo.flag) {
            UIFlag.UseCoinToStartVideoDialog -> fragment.showUseCoinToStartVideoDialog()
            UIFlag.DVToPrevPlayerTipDialog -> fragment.showDVToPrevPlayerTipDialog()
            UIFlag.DVFreeTrialDialog -> fragment.showDVFreeTrialDialog(uiFlagInfo)
            UIFlag.EditShortCutScoresDialog -> fragment.showEditShorCutScoresDialog()
            UIFlag.PopMenu -> fragment.showPopMenu()
            UIFlag.VideoPopMenu -> fragment.showVideoPopMenu()
            UIFlag.SimpleAlertDialog -> fragment.showSimpleAlertDialog(uiFlagInfo)
            UIFlag.ConnectionLostExplanationDialog -> fragment.showConnectionLostExplanationDialog()
            else -> {}
        }
    }

    /**
     * Called whenever the current dialog name changes, so detection pauses while a dialog is open
     * and resumes after it closes.
     */
    private fun handleStringUpdate(fragment: GameFragment, ignore: String?) {
        fragment.autoPauseOrResumeDetect()
    }

    /**
     * Same as handleStringUpdate, triggered by pop menu visibility changes.
     */
    private fun handleBooleanUpdate(fragment: GameFragment, ignore: Boolean?) {
        fragment.autoPauseOrResumeDetect()
    }

    /**
     * Refreshes the IM status badge on every change of the IM client status.
     */
    private fun handleImConnectionStatus(fragment: GameFragment, ignore: LCIMClient.LCIMClientStatus?) {
        fragment.imConnectionView?.updateStatus()
    }

    private fun quitGameTappedAction(fragment: GameFragment) {
        fragment.showQuitGameDialog()
    }

    /**
     * Clearing the saved info keeps showAndUpdateDartsVisionPage from reopening a dismissed edit
     * page; detection is then re-evaluated because the edit page no longer blocks it.
     */
    private fun removeEditDartResultPage() {
        mainBox.removeView(editDartResultPage)
        editDartResultPage = null
        model.editDartResultPageInfo = null

        autoPauseOrResumeDetect()
    }

    private fun removeInGameStatsPage() {

        // The flag is removed before the view so that the next showUIReminder does not reopen the
        // stats page.
        gameLogic.uiFlagInfoSet.removeIf { it.flag == UIFlag.InGameStatsPage }
        mainLayout?.removeView(inGameStatsPage)
        inGameStatsPage = null
    }

    private fun removeLegCompletedPage() {
        // Same order as removeInGameStatsPage: drop the flag first so showUIReminder keeps the
        // page closed.
        gameLogic.uiFlagInfoSet.removeIf { it.flag == UIFlag.LegCompletedPage }

        mainLayout?.removeView(legCompletedPage)
        legCompletedPage = null
    }

    /**
     * Does nothing on devices without video support; otherwise it clears the progress checkpoint,
     * removes the resume toast, clears the temporary disable and rejoins the channel.
     */
    private fun resumeVideo() {
        if (onlineGameManager.isDeviceSupportVideoGame.not())
            return

        gameLogic.clearProgressCheckpoint()

        AppVars.actionToastInfoFlag.value = null

        model.isVideoTemporarilyDisabled = false

        agoraManager.joinChannelAndShowUIIfNeed()
    }

    private fun sendGameTerminatedMsgIfNeed() {
        // The self user's name is sent as the message body, or "-" when there is no self user;
        // lobby games also carry their lobby key.
        val selfImString = gameLogic.playerBooks.firstOrNull{it.playerType == PlayerType.SelfUser}?.playerName ?:"-"
        val lobbyGameMap = if (gameLogic.judgeBook.isLobbyGame) { mapOf("lobbyGameKey" to gameLogic.judgeBook.lobbyGameKey!!) } else null

        sendMessageToMatesIfNeed(selfImString, DartIMCat.GameTerminated, lobbyGameMap)
    }

    /**
     * Messages go to the remote user ids only in Internet games; in other games the call does
     * nothing, including successFunc.
     */
    private fun sendMessageToMatesIfNeed(imString: String, msgCat: DartIMCat, extraMap: Map<String, String>?, successFunc: () -> Unit = {}) {
        if (gameLogic.judgeBook.vsType == VsType.Internet) {
            onlineGameManager.sendDartMessageToMates(imString, gameLogic.remoteUserIds, msgCat, extraMap, successFunc)
        }
    }

    /**
     * oldValue equal to the bot's current plan means no newer plan arrived during the caller's
     * delay; a changed plan is dropped so stale highlights are not drawn.
     */
    private fun shootPlanUpdatedHandler(oldValue: Shoot?, newValue: Shoot) {
        context ?: return

        if (oldValue != gameLogic.botAI?.shootPlan)
            return

        botPlayingPage?.dartBoardView?.dartBoard?.highlightZone(Pair(newValue.multiple, newValue.zoneNumber), true)
    }

    /**
     * Creates the bot page once, re-adds it to mainLayout if it was moved elsewhere, and keeps the
     * manual selection page above it. update receives whether the page was already visible, which
     * is false on the first show after a hide, and the flag is then set to true.
     */
    private fun showAndUpdateBotPlayingPage(transmitData: LogicSignal) {
        zlPrint( "showAndUpdateBotPlayingPage, $transmitData")
        context ?: return

        if (null == botPlayingPage) {
            botPlayingPage = BotPlayingPage(requireContext(), gameContext = gameLogic.gameContext)
                .also { it.id = View.generateViewId() }
                .also { view ->
                    view.menuTappedLambda = {
                        // avoid leaking
                        WeakReference(this).get()?.let { gamePage ->
                            gamePage.doIfPageActive { gamePage.model.uiFlagInfo.value = UIFlagInfo(UIFlag.PopMenu) }
                        }
                    }
                }
            mainLayout!!.addView(botPlayingPage)
        }

        // The page may sit under another parent after the view tree changes, so it is moved back
        // to mainLayout before it is shown.
        if (botPlayingPage?.parent != mainLayout){
            (botPlayingPage?.parent as? ViewGroup)?.removeView(botPlayingPage) // 从之前的容器中移除
            mainLayout!!.addView(botPlayingPage)
        }

        botPlayingPage?.visibility = View.VISIBLE

        manuallySelectNumberPage?.let { mainLayout!!.bringChildToFront(it) }

        gameLogic.botAI?.shootPlan?.let {
            botPlayingPage?.dartBoardView?.dartBoard?.highlightZone(Pair(it.multiple, it.zoneNumber), true)
        }

        botPlayingPage?.update(gameLogic.gameContext, transmitData, model.isAutoPlayingPageVisible)
        model.isAutoPlayingPageVisible = true
    }

    ////////////////////////////////////////////////////////
    // Game UI Methods
    ////////////////////////////////////////////////////////
    private fun showAndUpdateDartsVisionPage(signal: LogicSignal) {
        // Devices without working darts vision never create the page.
        if (ZLDevice.dvAbilityCode != DVAbilityCode.OK) return


        zlPrint("showAndUpdateDartsVisionPage, signal: $signal")

        // A page without a detector means the first creation has scheduled startDetectorIfNeeded
        // and it has not run yet; running again now would repeat that setup.
        if (dartsVisionPage != null && model.detector == null) {
            zlPrint("这种情况是首次dartsVisionPage创建后，还在随之继续创建detector，不要重复调用。")
            return
        }

        // Binds dvMind to this game logic before any detection data flows.
        if (dvMind.connectedLogicId != gameLogic.logicId) {
            dvMind.connectedLogicId = gameLogic.logicId
        }

        if (dvMind.delegate != WeakReference(this)) {
            dvMind.delegate = WeakReference(this)
        }

        // The page has height 0 and is stretched by constraints: its top sits one menu row below
        // the up section's top and its bottom on mainBox's bottom, so it covers everything under
        // the button row.
        if (dartsVisionPage == null) {
            dartsVisionPage = DartsVisionPage(requireContext(), gameLogic.gameContext).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    0
                )

                id = View.generateViewId()
            }

            mainBox.addView(dartsVisionPage)

            val cs = ConstraintSet()
            cs.clone(mainBox)

            // The page starts below the menu buttons and fills the rest of the box
            cs.connect(dartsVisionPage!!.id, TOP, upSectionContainer.id, TOP, menuButtonH)
            cs.connect(dartsVisionPage!!.id, BOTTOM, PARENT_ID, BOTTOM)
            cs.connect(dartsVisionPage!!.id, LEFT, PARENT_ID, LEFT)
            cs.connect(dartsVisionPage!!.id, RIGHT, PARENT_ID, RIGHT)

            cs.applyTo(mainBox)

            // If a detector already exists, for example after the view was rebuilt, it reports to
            // the new page's video.
            model.detector?.delegate = WeakReference(dartsVisionPage!!.dartsVisionVideo)

            // Tapping a dart on the vision page's display board opens the editor for that dart of
            // the current round.
            dartsVisionPage?.gameDisplayBoard?.dartSection?.onDartTapped = {  buttonIndex ->
                WeakReference(this).get()?.let { fragment ->
                    fragment.doIfPageActive {
                        fragment.editDartShootAt(buttonIndex)
                    }
                }
            }

            dartsVisionPage?.dartsVisionVideo?.delegate = WeakReference(this)
        }


        // Without a running capture, for example without camera permission, the page is created
        // but stays hidden and no detector starts.
        if (startZLVideoIfNeed()) {
            // The detector is created 100 ms later, after the page has been added and laid out.
            if (model.detector == null) {
                delay(100) {
                    startDetectorIfNeeded()
                }
            }

            dartsVisionPage!!.visibility = View.VISIBLE

            // The sections are swapped only once, while the dart section is still visible; later
            // calls skip this.
            if (dartSection.visibility == View.VISIBLE) {
                dartSection.visibility = View.INVISIBLE
                infoSection.hideProgress()
                visionButtonSection.visibility = View.VISIBLE
                playerSection.visibility = View.INVISIBLE
                marksSection?.visibility = View.INVISIBLE
                virtualBoardSection.visibility = View.INVISIBLE

                videoScene?.selfVideoView?.updateControlButton()
            }

            dartsVisionPage?.update(gameLogic.gameContext, gameLogic.uiFlagInfoSet, signal)

            // These signals begin a fresh turn, so old detection data is cleared; going back to
            // the previous player also clears recalled shoots. AfterToNextPlayer uses everyXFrame3
            // with false and the other signals use everyXFrame with true.
            if (signal in listOf(
                    LogicSignal.StartNewLeg,
                    LogicSignal.RestartCurrentLeg,
                    LogicSignal.AfterToNextPlayer,
                    LogicSignal.DvBackToPrevPlayer,
                    LogicSignal.ToNextSubLeg
                )
            ) {
                dvMind.clearDetectData()

                if (signal == LogicSignal.DvBackToPrevPlayer) {
                    dvMind.clearRecallShoots()
                }

                if (signal == LogicSignal.AfterToNextPlayer) {
                    dartsVisionPage?.dartsVisionVideo?.setEveryXFlag(dvMind.everyXFrame3, false)
                } else {
                    dartsVisionPage?.dartsVisionVideo?.setEveryXFlag(dvMind.everyXFrame, true)
                }
            }

            // Restores an edit page saved in onDestroyView without its opening animation;
            // showEditDartResultPage returns early if one is already shown.
            model.editDartResultPageInfo?.let {
                showEditDartResultPage(
                    initialShoot = it.initialShoot,
                    modifiedShoot = it.modifiedShoot,
                    rFlag = it.rFlag,
                    pFlag = it.pFlag,
                    sIndex = it.sIndex,
                    token = it.token,
                    isFromFinalConfirm = it.isFromFinalConfirm,
                    needInitAnimation = false
                )
            }

            autoPauseOrResumeDetect()
        }
    }

    /**
     * Mirrors showAndUpdateBotPlayingPage for remote players. On first creation the stats,
     * manual-select, IM connection and self video views are brought back above the new page and
     * the remote video is moved into it.
     */
    private fun showAndUpdateRemotePlayingPage(signal: LogicSignal) {
        zlPrint("showAndUpdateRemotePlayingPage, $signal")
        if (context == null) return

        if (remotePlayingPage == null) {
            remotePlayingPage = RemotePlayingPage(requireContext(), gameLogic.gameContext, model.onlineIdSet).apply {
                id = View.generateViewId()

                menuTappedLambda = {
                    WeakReference(this@GameFragment).get()?.let { fragment ->
                        fragment.doIfPageActive {
                            fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.PopMenu)
                        }
                    }
                }
            }

            mainLayout!!.addView(remotePlayingPage)

            // Keep the overlay pages above the newly added remote playing page
            inGameStatsPage?.let {
                mainLayout!!.bringChildToFront(it)
            }

            manuallySelectNumberPage?.let {
                mainLayout!!.bringChildToFront(it)
            }

            imConnectionView?.let {
                mainLayout!!.bringChildToFront(it)
            }

            videoScene?.selfVideoView?.let {
                mainLayout!!.bringChildToFront(it)
            }

            addVideoToRemotePlayingPageIfNeed()
        }

        if (remotePlayingPage?.parent !=  mainLayout) {
            (remotePlayingPage?.parent as? ViewGroup)?.removeView(remotePlayingPage)
            mainLayout!!.addView(remotePlayingPage)
        }

        remotePlayingPage?.visibility = View.VISIBLE

        remotePlayingPage?.update(gameLogic.gameContext, signal, model.isAutoPlayingPageVisible)

        model.isAutoPlayingPageVisible = true
    }

    private fun editDartShootAt(index: Int) {
        // roundFlag is 1-based and index is the dart within the round: roundFlag 3 with index 1
        // edits the second dart of the third round.
        val shoot = gameLogic.currentPlayer.shootRecords[gameLogic.roundFlag - 1][index]

        val initialShoot = shoot

        // The editor changes a deep copy, so initialShoot keeps the recorded values for
        // comparison.
        val modifiedShoot = deepCopyShoot(shoot)

        showEditDartResultPage(
            initialShoot,
            modifiedShoot,
            gameLogic.roundFlag,
            gameLogic.playerFlag,
            index,
            gameLogic.token,
            isFromFinalConfirm = false,
            needInitAnimation = true
        )
    }

    /**
     * Creates the detector once, unless the page data was already cleared on exit. Setup runs on a
     * one-thread executor; shutdown lets the submitted task finish before the thread ends. The
     * delegate is set right away on the calling thread and needs dartsVisionPage to be non-null.
     */
    private fun startDetectorIfNeeded() {
        if (model.detector == null && !model.isDataCleared) {
            model.detector = Detector(ZLDevice.bestDetectorDevice, "0")

            // Detector setup runs off the main thread
            Executors.newSingleThreadExecutor().apply {
                submit {
                    startDetectorAndUpdateButtons()
                }
                shutdown()
            }

            model.detector?.delegate = WeakReference(dartsVisionPage!!.dartsVisionVideo)
        }

        autoPauseOrResumeDetect()
    }

    /**
     * Runs on the executor thread; the button changes are posted to the view's thread because
     * views must not be touched from the worker.
     */
    private fun startDetectorAndUpdateButtons() {
        model.detector?.setup()

        buttonSection.post {
            buttonSection.dvButton?.isEnabled = true
            buttonSection.dvButton?.isSelected = true
            buttonSection.dvButton?.updateState()
        }
    }

    /**
     * Reordering needs at least two players. An existing page is replaced by one built from
     * idPairs, and it fades in only for a user tap, so a page restored during a redraw appears at
     * once.
     */
    private fun showChangeOrderPage(signal: LogicSignal, idPairs: List<List<String>>) {
        if(gameLogic.playerAmount < 2) {
            return
        }

        mainLayout!!.removeView(changeOrderPage)
        changeOrderPage = ChangeOrderPage(requireContext(),gameLogic.gameName, idPairs,gameLogic.playerBooks.map { it.playerName } )
            .apply {
                id = View.generateViewId()
                setBlurEffect(this@GameFragment.mainLayout!!)
            }

        mainLayout!!.addView(changeOrderPage)
        changeOrderPage?.apply {
            cancelLambda = {changeOrderPageCancelled(this@GameFragment)}
            orderUpdatedLambda = { newIdPairs -> changeOrderUpdated(this@GameFragment, newIdPairs)}
            doneLambda = { onScreenAvatarIds -> changeOrderDone(this@GameFragment, onScreenAvatarIds)}
            if( signal == LogicSignal.FromUserTap ){
                this.alpha = 0f
                this.animate().alpha(1f).setDuration(200).start()
            }
        }

    }


    /**
     * Both callbacks receive the dart index: one confirms the pending leg or player finish and the
     * other opens the editor for that dart. The alert sound plays 350 ms after the dialog opens.
     */
    private fun showConfirmDartsDialogInDartsVision( normalAlertTitle: String, info: UIFlagInfo) {
        val msg = normalAlertTitle + "\n" + this.getString( R.string.pleaseConfirmResults )
        val dialog = ConfirmVisionDartsDialog(
            requireContext(),
            gameLogic.gameContext,
            msg,
            { which -> confirmDartsDialogResult(this, info, which) },
            { which -> editDartResultDialogResult(this, info, which) }
        ).dialog
        this.showDialog(dialog, ConfirmVisionDartsDialog.name )
        delay( 350, { playSound("action_alert", true) } )
    }


    private fun showConfirmInputZeroDialog(inputScoreInfo: InputScoreInfo) {
        // The flag carries the input as JSON so showUIReminder can rebuild the dialog after view
        // recreation, and so inputZeroDialogResult can resubmit the stored input.
        gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.ConfirmInputZeroDialog, inputScoreInfo.toJsonString()))
        this.showDialog(
            AppDialogCreator.normalAlertDialog(
                this.requireContext(),
                listOf(
                    this.getString(R.string.btn_cancel),
                    this.getString(R.string.btn_inputZeroPoint)
                ),
                this.getString(R.string.inputZeroPointMessage),
                this.getString(R.string.inputZeroPointTitle),
                buttonClickLambda = { which -> inputZeroDialogResult(this, which)}
            )
        )
    }


    private fun showConfirmMissAllDartsDialog() {
        // While this flag is in the set, showUIReminder shows the dialog again after a redraw;
        // missAllDartsDialogResult removes it.
        gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.ConfirmMissAllDartsDialog))
        this.showDialog(
            AppDialogCreator.normalAlertDialog(
                this.requireContext(),
                listOf(
                    this.getString(R.string.btn_cancel),
                    this.getString(R.string.btn_missAllDarts)
                ),
                this.getString(R.string.missAll3DartsMessage),
                this.getString(R.string.missAll3DartsTitle),
                buttonClickLambda = { which -> missAllDartsDialogResult(this, which) }
            )
        )
    }

    /**
     * No explanation is needed if the IM client is already open again.
     */
    private fun showConnectionLostExplanationDialog(){
        if( imManager.imStatus.value == LCIMClient.LCIMClientStatus.LCIMClientStatusOpened )
            return
        this.showDialog( AppDialogCreator.simpleAlertDialog( this.requireContext(), this.getString( R.string.connectionLostExplanation) ).apply {
            setOnCancelListener{ di ->
                onConnectionLostDismissed(this@GameFragment, di)
            }
        } )
    }


    /**
     * info carries the remaining free trials as a string, which is cached on the current user.
     * With 0 left the buttons are cancel and subscribe; otherwise the first button is the
     * free-trial label with the count in brackets. The callback receives the subscribe string as
     * upgradeTitle and the free-trial string as trialTitle.
     */
    private fun showDVFreeTrialDialog(info: UIFlagInfo) {
        val user = LCUser.currentUser()
        if(user == null) {
            model.uiFlagInfo.value = null
            return
        }
        val trialLeft = info.info!!.toInt()
        user.put("dvTrialLeft", trialLeft)
        val buttonTitles = if( trialLeft == 0 ){
            listOf(this.getString(R.string.btn_cancel), this.getString(R.string.subscribe))
        } else {
            listOf(this.getString(R.string.freeTrial) + " ($trialLeft)", this.getString(R.string.subscribe))
        }
        val msg = this.getString(R.string.dartsVisionDescription) + " " + this.getString(R.string.subscribeToProToUnlock)
        val title = this.getString(R.string.subscribeToPro)
        val cancelBtnText = this.getString(R.string.subscribe)
        val subscribeBtnText = this.getString(R.string.freeTrial)
        this.showDialog( AppDialogCreator.normalAlertDialog(requireContext(), buttonTitles, msg, title, null,null,false,
            { which -> onDVFreeTrialDialogButtonTapped(buttonTitles, cancelBtnText, subscribeBtnText, user, trialLeft, which) } )
        )
    }

    // Handles a button tap in the darts vision free trial dialog
    private fun onDVFreeTrialDialogButtonTapped(buttonTitles: List<String>,
                                                upgradeTitle: String,
                                                trialTitle: String,
                                                user: LCUser,
                                                trialLeft: Int,
                                                index: Int) {
        // Buttons are matched by lower-cased title: an exact match with upgradeTitle opens the
        // upgrade page, and a title containing trialTitle toggles vision. If vision ends up
        // selected, one trial is used and saved, floored at 0, so 2 left becomes 1 and 0 stays 0.
        model.uiFlagInfo.value = null
        if (isAdded) {
            if (buttonTitles[index].lowercase(Locale.ROOT) == upgradeTitle.lowercase(Locale.ROOT)) {
                findNavController().navigate(R.id.action_global_upgradeToPro)
            }
            else if (buttonTitles[index].lowercase(Locale.ROOT).contains(trialTitle.lowercase(Locale.ROOT))) {
                buttonSection.dvButton?.performTapDVButton()
                buttonSection.onTapDVButton(buttonSection.dvButton!!.isSelected)
                if (buttonSection.dvButton?.isSelected == true) {
                    user.put("dvTrialLeft", Integer.max(trialLeft - 1, 0))
                    user.saveEventually()
                }
            }
        }
    }

    private fun showDVToPrevPlayerTipDialog() {
        // A single player goes back a round instead of to another player, so a different tip is
        // shown.
        val titleStr = if (gameLogic.playerAmount == 1) { R.string.dvToPrevRoundTip }
        else { R.string.dvToPrevPlayerTip }
        showDialog(AppDialogCreator.normalAlertDialog(
            requireContext(),
            listOf(getString(R.string.btn_cancel), getString(R.string.btn_ok)),
            getString(titleStr), null, null, null, false,
            onClick@{
                model.uiFlagInfo.value = null
                // Button 1 is OK; sub-leg games step back a round and all others step back to the
                // previous player.
                if (it == 1) {
                    if (GameType.hasSubLegTypes.contains(gameLogic.gameName)) {
                        gameLogic.dvBackToPrevRoundInSubLegGames(true)
                    }
                    else {
                        gameLogic.dvBackToPrevPlayer(true)
                    }
                }
            },
        ))
    }

    private fun showEditDartResultPage(initialShoot: Shoot,
                                       modifiedShoot: Shoot,
                                       rFlag : Int,
                                       pFlag : Int,
                                       sIndex : Int,
                                       token: String,
                                       isFromFinalConfirm : Boolean,
                                       needInitAnimation: Boolean) {
        // Only one editor is shown at a time; a repeated request just re-checks detection.
        if (this.editDartResultPage != null) {
            autoPauseOrResumeDetect()
            return
        }

        var avaliableSingles : List<Int> = emptyList()
        var avaliableDoubles : List<Int> = emptyList()
        // Only Tactic restricts the zones the editor offers. On a slop board singles are 1 to 20
        // plus 25, otherwise the valid zones; doubles are the valid zones in both cases. Other
        // games pass empty lists.
        if (gameLogic.gameName == GameName.Tactic) {
            avaliableSingles =
                if(gameLogic.gameContext.isSlop!!) (1..20).toList() + listOf(25)
                else gameLogic.gameContext.validZones!!
            avaliableDoubles = gameLogic.gameContext.validZones!!
        }

        val editDartResultPage =
            EditDartResultPage(
                requireContext(),
                initialShoot,
                modifiedShoot,
                rFlag,
                pFlag,
                sIndex,
                token,
                isFromFinalConfirm,
                avaliableSingles,
                avaliableDoubles,
                needInitAnimation
            )
        editDartResultPage.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        editDartResultPage.id = View.generateViewId()
        // Dismissal removes the page, clears its saved info and re-checks detection.
        editDartResultPage.onDismiss = { WeakReference(this).get()?.removeEditDartResultPage() }
        this.editDartResultPage = editDartResultPage
        mainBox.addView(editDartResultPage)
        autoPauseOrResumeDetect()
    }

    private fun showEditShorCutScoresDialog() {
        // The flag lets a redraw reopen the dialog, and the dialog's close callback removes it.
        gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.EditShortCutScoresDialog))
        showDialog(EditShortCutDialog(requireContext()) {
            gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.EditShortCutScoresDialog) }
        }.dialog)
    }

    /**
     * The current player must implement HasSubLegInterface. With at least 9 darts thrown the user
     * can confirm and complete the leg; with fewer, for example 8, only an explanation is shown.
     * Each dialog keeps its own flag in uiFlagInfoSet until closed.
     */
    private fun showFinishPracticeDialog() {
        doIfPageActive {
            val mainLegStats = (gameLogic.currentPlayer as HasSubLegInterface).mainLegStats
            if (mainLegStats[StatsKey.DartsThrown]!! >= 9.0) {
                gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.FinishPracticeDialog))
                val alert = AppDialogCreator.normalAlertDialog(
                    requireContext(), listOf(getString(R.string.btn_cancel), getString(R.string.btn_ok)),
                    getString(R.string.finishPracticeAndSaveStats),
                    null, null, null, false,
                    onClick@{
                        gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.FinishPracticeDialog) }
                        if (it == 1) {
                            gameLogic.completeLeg()
                        }
                    }
                )
                showDialog(alert)
            }
            else {
                gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.CannotFinishPracticeNowDialog))
                val alertDialog = AppDialogCreator.simpleAlertDialog(requireContext(),
                    getString(R.string.throwAtLeast9DartsToFinishPractice),
                )
                alertDialog.setOnCancelListener {
                    gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.CannotFinishPracticeNowDialog) }
                }
                showDialog(alertDialog)
            }
        }
    }

    /**
     * The page is rebuilt from the current judge and player books each time; it fades in unless
     * the call is a redraw from ArrangeInterface.
     */
    private fun showInGameStatsPage(signal: LogicSignal) {
        mainLayout!!.removeView(inGameStatsPage)
        inGameStatsPage = InGameStatsPage(requireContext(), gameLogic.judgeBook, gameLogic.playerBooks)
        inGameStatsPage!!.id = View.generateViewId()
        inGameStatsPage!!.closeButtonTappedLambda = {
            WeakReference(this).get()?.let { fragment ->
                fragment.doIfPageActive {
                    fragment.removeInGameStatsPage()
                }
            } }
        mainLayout!!.addView(inGameStatsPage!!)

        if (signal != LogicSignal.ArrangeInterface) {
            inGameStatsPage!!.alpha = 0f
            inGameStatsPage!!.animate().setDuration(180).alpha(1f).start()
        }
    }

    private fun showLegCompleteDialog(uiFlagInfo: UIFlagInfo) {
        // BlockInteraction stays in the set until a button is chosen in the dialog.
        gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.BlockInteraction))
        var message = getString(R.string.legWillFinish)
        // info holds the winner's 0-based player index, and playerFlag is 1-based. With playerFlag
        // 2 and winner 0, the winner is not the current player and the winner line is added.
        val winnerPlayerFlag = uiFlagInfo.info?.toInt()
        winnerPlayerFlag?.let {
            if (winnerPlayerFlag != gameLogic.playerFlag - 1) { // 当winner不是当前玩家时，会被提示谁赢了这局
                message += "\n" + getString(R.string.xWinThisLeg, gameLogic.playerBooks[winnerPlayerFlag].playerName)
            }
        }
        // With darts vision the vision confirm dialog is used instead, with line breaks turned
        // into spaces.
        if (gameLogic.useDartsVision) {
            showConfirmDartsDialogInDartsVision(message.replace("\n", " "), uiFlagInfo)
        }
        else {
            showDialog(AppDialogCreator.normalAlertDialog(
                requireContext(), listOf(getString(R.string.btn_cancelInput), getString(R.string.btn_ok)),
                message, null, null, null, false,
                onClick@{
                    gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.BlockInteraction) }
                    // OK freezes the current player in continue-play games and completes the leg
                    // in the rest. Cancel undoes the input: the whole round in WholeRound mode,
                    // otherwise the last dart.
                    if (it == 1) {
                        if (gameLogic.judgeBook.isContinuePlay) {
                            gameLogic.freezeCurrentPlayer()
                        } else {
                            gameLogic.completeLeg()
                        }
                    }
                    else {
                        if (gameLogic.judgeBook.scoreInputMode == ScoreInputMode.WholeRound) {
                            gameLogic.cancelCurrentInputScore()
                        }
                        else {
                            gameLogic.backToPreviousDart()
                        }
                    }
                }
            ))
        }
    }

    private fun showLegCompletedPage(signal: LogicSignal) {
        // Returns early if the page is already attached; an existing but detached page is
        // replaced.
        if (context == null || legCompletedPage != null && legCompletedPage!!.parent != null) return
        mainLayout!!.removeView(legCompletedPage)
        legCompletedPage = LegCompletedPage(requireContext(), gameLogic.judgeBook, gameLogic.playerBooks, gameLogic.legSaver.needSaveToServer)
        legCompletedPage!!.id = View.generateViewId()
        legCompletedPage!!.delegate = WeakReference(this)
        mainLayout!!.addView(legCompletedPage!!)
        if (signal != LogicSignal.ArrangeInterface) {
            legCompletedPage!!.alpha = 0f
            legCompletedPage!!.animate().setDuration(180).alpha(1f).start()
        }
        // Online: this user has finished the leg; the creator's page waits until every user has (InResultPage).
        if (gameLogic.judgeBook.vsType == VsType.Internet) LCUser.currentUser()?.objectId?.let { selfId ->
            if (onlineGameManager.data.userIdSetThatFinishedTheLeg.add(selfId)) onlineGameManager.data.userIdSetThatFinishedTheLeg = onlineGameManager.data.userIdSetThatFinishedTheLeg
            sendMessageToMatesIfNeed("-", DartIMCat.InResultPage, null)
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.InResultPage)
        }
    }

    /**
     * Before the old page is replaced its state is saved; the new page reuses the saved model once
     * a player has been selected. Dismissal only clears the field.
     */
    private fun showManuallySelectZonePage() {
        if (manuallySelectNumberPage != null) {
            manuallySelectNumberPageModel.update(manuallySelectNumberPage!!.model)
            mainLayout!!.removeView(manuallySelectNumberPage)
        }
        manuallySelectNumberPage = ManuallySelectNumberPage(
            requireContext(),
            gameLogic.playerBooks,
            gameLogic.judgeBook.vsType
        )
        manuallySelectNumberPage!!.id = View.generateViewId()
        if (manuallySelectNumberPageModel.selectedPlayerId.isNotEmpty()) {
            manuallySelectNumberPage!!.model = manuallySelectNumberPageModel
        }
        manuallySelectNumberPage!!.delegate = WeakReference(this)
        manuallySelectNumberPage!!.dismissLambda = {
            WeakReference(this).get()?.manuallySelectNumberPage = null
        }
        setBlurEffect(manuallySelectNumberPage!!, mainLayout!!)
        mainLayout!!.addView(manuallySelectNumberPage)
    }

    private fun showMatchProgressView() {
        // Only one progress board at a time; when its animation ends the flag and the view are
        // removed.
        if (matchProgressView != null || context == null) return
        matchProgressView = MatchProgressView(requireContext(), gameLogic.judgeBook).apply {
            boardAnimationDoneLambda = {
                WeakReference(this@GameFragment).get()?.apply {
                    gameLogic.uiFlagInfoSet.removeIf {
                        it == UIFlagInfo(UIFlag.MatchProgressBoard)
                    }
                    mainLayout!!.removeView(matchProgressView)
                    matchProgressView = null
                }
            }
        }
        mainLayout!!.addView(matchProgressView)
        matchProgressView!!.startAnimation()
    }

    private fun showPlayerWillFinishHisGameDialog(uiFlagInfo: UIFlagInfo) {
        gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.BlockInteraction))
        // info is a 0-based player index; when it is missing or matches the current player
        // (playerFlag - 1), the current player's name is used.
        val playerName = if (uiFlagInfo.info == null || uiFlagInfo.info!!.toInt() == gameLogic.playerFlag - 1) gameLogic.currentPlayer.playerName else gameLogic.playerBooks[uiFlagInfo.info!!.toInt()].playerName
        val title = getString(R.string.playerWillFinishTheLeg, "'$playerName'")
        if (!gameLogic.useDartsVision) {
            showDialog(
                AppDialogCreator.normalAlertDialog(
                    requireContext(),
                    listOf(getString(R.string.btn_cancelInput), getString(R.string.btn_ok)),
                    title,
                    buttonClickLambda = {
                        onPlayerWillFinishDialogResult(it)
                    }
                )
            )
        } else {
            showConfirmDartsDialogInDartsVision(title, uiFlagInfo)
        }

    }

    private fun onPlayerWillFinishDialogResult(tag: Int) {
        gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.BlockInteraction) }
        // Tag 1 is OK and freezes the player. Cancel undoes the input as in showLegCompleteDialog.
        if (tag == 1) {
            gameLogic.freezeCurrentPlayer()
        } else if (gameLogic.judgeBook.scoreInputMode == ScoreInputMode.WholeRound) {
            gameLogic.cancelCurrentInputScore()
        } else {
            gameLogic.backToPreviousDart()
        }
    }

    private fun showPopMenu() {
        // A view tagged popMenuTag under mainLayout means a menu is already open.
        if (mainLayout!!.findViewWithTag<ZLPopMenu?>("popMenuTag") != null) return
        var menuBtnTitles = mutableListOf(
            getString(R.string.btn_quitGame),
            getString(R.string.statsAndHeatmap)
        )
        // Restart appears only for local and Bluetooth games whose leg is still running.
        if (listOf(VsType.AtLocal, VsType.Bluetooth).contains(gameLogic.judgeBook.vsType) && !gameLogic.judgeBook.isLegComplete) {
            menuBtnTitles.add(getString(R.string.btn_restartLeg))
        }
        // Reordering is offered only in the first round and with two or more players.
        if (gameLogic.roundFlag == 1) {
            if (gameLogic.playerAmount >= 2) menuBtnTitles.add(getString(R.string.btn_changeOrder))
        }
        if (gameLogic.currentPlayer is ShowKeyStatsInterface && !gameLogic.judgeBook.isLegComplete) {
            if (gameLogic.useDartsVision && !GameType.noDisplayBoardTypes.contains(gameLogic.gameName)) {
                menuBtnTitles.add(getString(R.string.showStatsBesideTheName))
            } else {
                menuBtnTitles.add(getString(R.string.showStatsBelowTheName))
            }
        }
        if (GameType.x01Types.contains(gameLogic.gameName) || listOf(
                GameName.CountUp,
                GameName.Practice170
            ).contains(gameLogic.gameName)
        ) {
            menuBtnTitles.add(getString(R.string.avgScore))
        }
        // On an online receiver's device the auto-rotate setting is not offered.
        if (gameLogic.judgeBook.vsType != VsType.Internet || onlineGameManager.data.role != OnlineGameRole.Receiver) {
            if (gameLogic.playerAmount >= 2) {
                menuBtnTitles.add(getString(R.string.autoRotateOrder))
            }
        }
        if (gameLogic.currentPlayer is CanCheckoutInterface) {
            menuBtnTitles.add(getString(R.string.showCheckoutGuide))
        }
        if (virtualBoardSection.virtualBoard is VirtualBoardCanAdjustZoneOrderInterface) {
            menuBtnTitles.add(getString(R.string.keyboardNumberOrder))
        }
        if (GameType.callerTypes.contains(gameLogic.gameName)) {
            menuBtnTitles.add(getString(R.string.caller))
        }
        if (virtualBoardSection.virtualBoard is VirtualBoardInputWholeRound) {
            menuBtnTitles.add(getString(R.string.editShortcutScores))
        }
        menuBtnTitles.add(getString(R.string.dartsRules))
        // In Killer, while any player still has selectedNumber 0, the menu is cut to rules and
        // quit.
        if (gameLogic.gameName == GameName.Killer) {
            val isEveryoneNotSelectNumber =
                gameLogic.playerBooks.map { (it as PlayerBookKiller).selectedNumber }
                    .contains(0)
            if (isEveryoneNotSelectNumber) {
                menuBtnTitles = mutableListOf(
                    getString(R.string.dartsRules), getString(R.string.btn_quitGame)
                )
            }
        }

        // Titles in statsKeys are drawn as two-state setting segments instead of plain items;
        // statsVal gives custom labels to two of them, and the rest use the menu's own labels.
        val statsKeys = mutableListOf(
            getString(R.string.showStatsBelowTheName),
            getString(R.string.showStatsBesideTheName),
            getString(R.string.avgScore),
            getString(R.string.autoRotateOrder),
            getString(R.string.showCheckoutGuide),
            getString(R.string.keyboardNumberOrder),
            getString(R.string.caller)
        )
        val statsVal = mutableMapOf(
            getString(R.string.keyboardNumberOrder) to mutableListOf("1→20", "20→1"),
            getString(R.string.avgScore) to mutableListOf("PPD", "PPR")
        )
        val popMenu =
            ZLPopMenu(requireContext(), menuBtnTitles, true, statsKeys, statsVal, listOf(0))
        popMenu.menuBox.x = (dpToPxS(10) + ZLDevice.uiInsetL).toFloat()
        popMenu.menuBox.y = (ZLDevice.winInsets.top + dpToPxS(39)).toFloat()
        popMenu.id = View.generateViewId()
        popMenu.setBlurBg(mainLayout!!)
        mainLayout!!.addView(popMenu)
        mainLayout!!.bringChildToFront(popMenu)
        // Each segment starts from the stored setting: 1 means on, except avgScore, where index 0
        // is PPD.
        for (s in popMenu.segs) {
            when (s.segName) {
                getString(R.string.showStatsBelowTheName),
                getString(R.string.showStatsBesideTheName) -> {
                    s.currentIndex = if (GameSettings.showBarStats) 1 else 0
                }

                getString(R.string.avgScore) -> {
                    s.currentIndex = if (GameSettings.usePPD) 0 else 1
                }

                getString(R.string.autoRotateOrder) -> {
                    s.currentIndex = if (GameSettings.autoRotatePlayers) 1 else 0
                }

                getString(R.string.showCheckoutGuide) -> {
                    val idx =
                        if (GameSettings.getIsShowCheckoutGuide(gameLogic.gameName)!!) 1 else 0
                    s.currentIndex = idx
                    s.showProOnlyTagAtIndex(listOf(1))
                }

                getString(R.string.keyboardNumberOrder) -> {
                    s.currentIndex = if (GameSettings.allZoneVirtualBoardUseDescending) 1 else 0
                }

                getString(R.string.caller) -> {
                    s.currentIndex = if (GameSettings.callerOn) 1 else 0
                    s.showProOnlyTagAtIndex(listOf(1))
                }
            }
        }
        popMenu.onSegTappedLambda = { i, t -> onPopMenuSettingSelected(i, t) }
        popMenu.onSelectLambda = { i, t -> onPopMenuItemSelected(i, t) }
        // On dismiss the flag is cleared before the menu is removed, so a later PopMenu flag opens
        // a new menu.
        popMenu.didDismissLambda = {
            onPopMenuDismissed()
            mainLayout?.removeView(popMenu)
        }

    }

    private fun showSimpleAlertDialog(uiFlagInfo: UIFlagInfo) {
        val info = uiFlagInfo.info!!

        // info is split on "|" as title, then an optional message, then an optional cancelable
        // flag: "Taken|Zone 20|0" gives a non-cancelable alert with message "Zone 20", and a lone
        // title gives no message and a cancelable alert.
        val infoList = info.split("|")
        val title = infoList[0]
    
        var message: String? = null
        if (infoList.size >= 2) {
            message = infoList[1]
        }
    
        var cancelable = true
        if (infoList.size >= 3) {
            cancelable = infoList[2] == "1"
        }
    
        val simpleAlert = AppDialogCreator.simpleAlertDialog(requireContext(), title, message, cancelable)
        // Cancelling clears the LiveData so the same alert can be requested again.
        simpleAlert.setOnCancelListener {
            this.model.uiFlagInfo.value = null
        }
    
        this.showDialog(simpleAlert)
    }

    private fun showQuitGameDialog() {
        this.context ?: return
    
        // The flag lets showUIReminder reopen the dialog after a redraw; onQuitGameDialogChoice
        // removes it.
        this.gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.QuitDialog))
    
        val gameName = this.gameLogic.gameName
        var message: String? = if (gameName == GameName.NineDartsDoubleOut) {
            getString(R.string.practiceStatsWillNotBeSaved)
        } else {
            null
        }
    
        if (this.gameLogic.judgeBook.vsType == VsType.Internet) {
            // For Internet games a non-zero code from checkBadCode replaces the message with its
            // text.
            val (code, msg) = gameLogic.checkBadCode(true)
            if (code != 0) {
                message = msg
            }
        }
    
        val quitDialog = AppDialogCreator.normalAlertDialog(
            requireContext(),
            listOf(getString(R.string.btn_cancel), getString(R.string.btn_quitGame)),
            message,
            getString(R.string.quitGameDialogTitle),
            destructiveIndex = 1
        ) { onQuitGameDialogChoice(it) }
    
        this.showDialog(quitDialog)
    }
    
    private fun showRestartLegDialog() {
        this.gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.RestartLegDialog))
    
        val dialog = AppDialogCreator.normalAlertDialog(
            requireContext(),
            listOf(getString(R.string.btn_cancel), getString(R.string.btn_restart)),
            null,
            getString(R.string.restartLegDialogTitle),
            destructiveIndex = 1
        ) { onRestartLegDialogChoice(it) }
    
        this.showDialog(dialog)
    }

    /**
     * Quitting tells the mates the game ended before this page clears its own state.
     */
    private fun onQuitGameDialogChoice(which: Int) {
        this.gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.QuitDialog) }
        if (which == 1) {
            this.sendGameTerminatedMsgIfNeed()
            this.exitGamePage(isSelfManuallyQuit = true)
        }
    }

    private fun onRestartLegDialogChoice(which: Int) {
        this.gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.RestartLegDialog) }
        if (which == 1) {
            // Both auto-play pages are hidden first so they do not stay over the restarted leg.
            this.hideRemotePlayingPage()
            this.hideSelfSideBotPlayingPage()
            this.gameLogic.restartCurrentLeg()
    
            // Mates and the watch room get the player id order, so their restart uses the same
            // order.
            val modifiedNameIds = this.gameLogic.playerBooks.map { it.playerId }.stringArrayToString()
            val cat = DartIMCat.RestartCurrentLeg
            this.sendMessageToMatesIfNeed(modifiedNameIds, cat, null)
            onlineGameManager.sendGameContextToWatchRoomIfNeed(cat)
        }
    }

    /**
     * Clearing uiFlagInfo lets the next PopMenu value reach the observer as a change.
     */
    private fun onPopMenuDismissed() {
        // Proceed only while the fragment is still reachable
        WeakReference(this).get() ?: return
        this.model.uiFlagInfo.value = null
    }

    private fun onPopMenuItemSelected(index: Int, itemTitle: String) {
        // Proceed only while the fragment is still reachable
        WeakReference(this).get() ?: return
        // Items are matched by their localized titles; if MyApp.mainActivity is null every key is
        // null and no branch runs.
        when (itemTitle) {
            MyApp.mainActivity?.getString(R.string.btn_restartLeg) -> {
                this.showRestartLegDialog()
            }
            MyApp.mainActivity?.getString(R.string.btn_changeOrder) -> {
                // While a bot or remote player is in charge the order cannot change; the alert
                // names which one by checking if the current player id is a bot id.
                if (this.gameLogic.autoPlayTakeCharge) {
                    val title = if (PlayerId.isBotId(this.gameLogic.currentPlayer.playerId))
                        MyApp.mainActivity?.getString(R.string.cannotChangePlayerOrderWhileDartBotIsPlaying)
                    else
                        MyApp.mainActivity?.getString(R.string.cannotChangePlayerOrderWhileOthersArePlaying)
                    val alertDialog = AppDialogCreator.simpleAlertDialog(requireContext(), title)
                    this.showDialog(alertDialog)
                    return
                }
    
                // Pairs are stored as "id,transformedId" joined by "|", for example "a,ta|b,tb",
                // which showUIReminder splits back into pairs.
                val playerNameOrderList = this.gameLogic.playerBooks.map { listOf(it.playerId, it.transformedId) }
                val option = playerNameOrderList.map { "${it[0]},${it[1]}" }.stringArrayToString("|")
                this.gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.ChangeOrderPage, option))
                this.showChangeOrderPage(LogicSignal.FromUserTap, playerNameOrderList)
            }
            MyApp.mainActivity?.getString(R.string.editShortcutScores) -> {
                this.showEditShorCutScoresDialog()
            }
            MyApp.mainActivity?.getString(R.string.dartsRules) -> {
                val gameName = this.gameLogic.gameName
                val directions = DartsRuleNavDirections(gameName)
                this.findNavController().navigate(directions)
            }
            MyApp.mainActivity?.getString(R.string.btn_quitGame) -> {
                this.showQuitGameDialog()
            }
            MyApp.mainActivity?.getString(R.string.statsAndHeatmap) -> {
                // In-game stats open only while the leg is still running.
                if (!this.gameLogic.judgeBook.isLegComplete) {
                    this.gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.InGameStatsPage))
                    this.showInGameStatsPage(LogicSignal.FromUserTap)
                }
            }
        }
    }

    private fun onPopMenuSettingSelected(index: Int, itemTitle: String) {
        // Proceed only while the fragment is still reachable
        WeakReference(this).get() ?: return
        val mainActivity = MyApp.mainActivity
        when (itemTitle) {
            // The two stats labels share one setting, and index 1 turns bar stats on.
            mainActivity?.getString(R.string.showStatsBelowTheName),
            this.getString(R.string.showStatsBesideTheName) -> {
    
                GameSettings.showBarStats = index == 1
                val editor = MyApp.sharedPref_gameSettings.edit()
                editor.putBoolean("showStatsInGamePageKey", GameSettings.showBarStats)
                editor.apply()

                // After the setting is saved, the player rows in the main section and in every
                // overlay page are redrawn.
                this.playerSection.update(this.gameLogic.gameContext, LogicSignal.FromUserTap)
                this.updatePagePlayerSection()
            }
    
            MyApp.mainActivity?.getString(R.string.avgScore) -> {
                GameSettings.usePPD = index == 0
                val editor = MyApp.sharedPref_gameSettings.edit()
                editor.putBoolean("usePPDKey", GameSettings.usePPD)
                editor.apply()

                this.playerSection.update(this.gameLogic.gameContext, LogicSignal.FromUserTap)
                this.updatePagePlayerSection()
                this.legCompletedPage?.avgMethodChanged()
            }
    
            MyApp.mainActivity?.getString(R.string.caller) -> {
                // Turning the caller on announces what the current player needs right away.
                if (index == 1 && !GameSettings.callerOn) {
                    gameLogic.caller.speak()
                }
                GameSettings.callerOn = index == 1
                val editor = MyApp.sharedPref_gameSettings.edit()
                editor.putBoolean("callerOnKey", GameSettings.callerOn)
                editor.apply()
            }
    
            MyApp.mainActivity?.getString(R.string.autoRotateOrder) -> {
                // autoRotate is called only when the chosen index differs from the current
                // setting, and the value stored is read from GameSettings after that call.
                if (GameSettings.autoRotatePlayers != (index == 1)) gameLogic.autoRotate()
                val editor = MyApp.sharedPref_gameSettings.edit()
                editor.putBoolean("autoRotatePlayersKey", GameSettings.autoRotatePlayers)
                editor.apply()
            }
    
            MyApp.mainActivity?.getString(R.string.showCheckoutGuide) -> {
                // Turning the guide on may show the big guide at once; each dart section and each
                // overlay checkout view is redrawn either way.
                GameSettings.setIsShowCheckoutGuide(this.gameLogic.gameName, index == 1)
    
                if (index == 1) {
                    this.tryToShowBigCheckoutGuide()
                }
    
                this.dartSection.update(this.gameLogic.gameContext, LogicSignal.FromUserTap)
                
                this.dartsVisionPage?.gameDisplayBoard?.dartSection?.update(this.gameLogic.gameContext, LogicSignal.FromUserTap)
                
                this.botPlayingPage?.selfCheckoutGuideView?.update(this.gameLogic.gameContext)
                this.remotePlayingPage?.selfCheckoutGuideView?.update(this.gameLogic.gameContext)
            }
    
            MyApp.mainActivity?.getString(R.string.keyboardNumberOrder) -> {
                GameSettings.allZoneVirtualBoardUseDescending = index == 1
                val editor = MyApp.sharedPref_gameSettings.edit()
                editor.putBoolean("allZoneVirtualBoardUseDescendingKey", GameSettings.allZoneVirtualBoardUseDescending)
                editor.apply()
                
                (this.virtualBoardSection.virtualBoard as? VirtualBoardCanAdjustZoneOrderInterface)?.updateZoneOrder()
            }
        }
    }

   private fun showUIReminder(uiReminderSignal: LogicSignal) {
        // Maps the flags in gameLogic.uiFlagInfoSet to dialogs and overlay pages. uiFlagUUIDList
        // is a snapshot taken at entry, so flags added by the dialogs opened below do not affect
        // later checks in this call.
        var uiFlagUUIDList = this.gameLogic.uiFlagInfoSet.map { it.flag }

       // 只要有切换玩家的uiFlag，都要更新virtual view
       if (uiFlagUUIDList.contains(UIFlag.SwitchPlayerArrow)) {
           // The player and round are captured so the switch animation plays 100 ms later only if
           // play has not moved on and the flag is still set.
           var playerFlag = this.gameLogic.playerFlag
           var roundFlag = this.gameLogic.roundFlag
           delay(100L) {
               if (context == null) { return@delay }
               if (playerFlag == gameLogic.playerFlag && roundFlag == gameLogic.roundFlag) {
                   val currentFlagList = gameLogic.uiFlagInfoSet.map { it.flag }
                   if (currentFlagList.contains(UIFlag.SwitchPlayerArrow)) {
                       // 然后把这个切选手动图播放完。
                       virtualBoardSection.virtualBoard.showSwitchPlayerAnimation()
                   } else {
                       zlPrint("进度已经匹配不上了，不要在显示切选手的动画了")
                   }
               } else {
                   // 切选手动画已经动不了，放弃吧。
                   zlPrint("进度已经匹配不上了，不要在显示切选手的动画了")
               }
           }
           // With darts vision, after 1.5 s, if the switch arrow is still pending, frame sampling
           // changes to everyXFrame2.
           if (this.gameLogic.useDartsVision) {
               delay(1500L) {
                   val currentFlagList = gameLogic.uiFlagInfoSet.map { it.flag }
                   if (currentFlagList.contains(UIFlag.SwitchPlayerArrow)) {
                       dartsVisionPage?.dartsVisionVideo?.setEveryXFlag(dvMind.everyXFrame2, true)
                   }
               }
           }
       }

       var findLegCompleteSignal = this.gameLogic.uiFlagInfoSet.find {
           it.flag == UIFlag.LegWillCompleteDialog
       }
      if (findLegCompleteSignal != null) {
          this.showLegCompleteDialog(findLegCompleteSignal)
      }


       // Player will Finish his game
       var findPlayerWillFinishHisGameSignal = this.gameLogic.uiFlagInfoSet.find {
           it.flag == UIFlag.PlayerWillFinishHisGameDialog
       }
       if (findPlayerWillFinishHisGameSignal != null) {
           this.showPlayerWillFinishHisGameDialog(findPlayerWillFinishHisGameSignal)
       }

      if (uiFlagUUIDList.contains(UIFlag.BigCheckoutGuide)) {
          this.tryToShowBigCheckoutGuide()
      } else {
          mainBox.removeView(bigCheckoutGuideView)
          bigCheckoutGuideView = null
      }

       // This flag needs no UI here and is simply removed.
       this.gameLogic.uiFlagInfoSet.find {
           it.flag == UIFlag.CanNotGetInWith1
       }?.let {
           this.gameLogic.uiFlagInfoSet.remove(it)
       }

       this.gameLogic.uiFlagInfoSet.find {
           it.flag == UIFlag.WillBustBecauseImpossibleToCheckoutByThisScore
       }?.let {
           this.showWillBustBecauseImpossibleToCheckoutByThisScoreDialog(it)
       }

       this.gameLogic.uiFlagInfoSet.find {
           it.flag == UIFlag.WillReachZeroAfterInputScoreSheetDialog
       }?.let {
           this.showWillReachZeroAfterInputScoreSheetDialog(it)
       }

       this.gameLogic.uiFlagInfoSet.find {
           it.flag == UIFlag.ConfirmInputZeroDialog
       }?.let {
           this.showConfirmInputZeroDialog(InputScoreInfo.fromJsonString(it.info!!))
       }

       this.gameLogic.uiFlagInfoSet.find {
           it.flag == UIFlag.Overkill
       }?.let {
           // 直接消除这个标记
           this.gameLogic.uiFlagInfoSet.remove(it)
       }



      // 尝试显示比赛进度板块
      if (uiFlagUUIDList.contains(UIFlag.MatchProgressBoard)) {
          this.showMatchProgressView()
       }

      // 尝试显示退出游戏的页面
      if (uiFlagUUIDList.contains(UIFlag.QuitDialog)) {
          this.showQuitGameDialog()
      }

      // 尝试显示重开当前轮的页面
      if (uiFlagUUIDList.contains(UIFlag.RestartLegDialog)) {
          this.showRestartLegDialog()
      }

      // 尝试显示全部丢飞要求确认的页面
      if (uiFlagUUIDList.contains(UIFlag.ConfirmMissAllDartsDialog)) {
          this.showConfirmMissAllDartsDialog()
      }

      // 尝试显示编辑快捷方式
      if (uiFlagUUIDList.contains(UIFlag.EditShortCutScoresDialog)) {
          this.showEditShorCutScoresDialog()
      }


       // 如果远程玩家正在玩, 且没有完成本轮，那尝试显示正在掷的页面上去
       if (gameLogic.remotePlayerIsPlaying && !gameLogic.judgeBook.isLegComplete) {

           context?: return
          // The remote page waits 2000 ms while the match progress board is showing and another
          // 240 ms on the first view creation; a first view with the board gives 2240 ms, and with
          // neither the page shows at once.
          val delayTimeForShowingUI = (if (uiFlagUUIDList.contains(UIFlag.MatchProgressBoard)) {
              2000L
          } else {
              0L
          }) + (if (this.model.onViewCreatedAmount == 1) {
              240L
          } else {
              0L

          })

          if (delayTimeForShowingUI.toInt() == 0) {
              this.showAndUpdateRemotePlayingPage(uiReminderSignal)

          } else {

              // The token identifies the current turn; if it changed during the delay another
              // thrower now owns the page, so the old update is skipped.
              val token: String = this.gameLogic.token
              delay(delayTimeForShowingUI) {
                  context ?: return@delay

                  if (token == this.gameLogic.token) {
                      // 如果这个 token 被另外的掷镖手替换了，那旧的 掷镖手的显示就没办法继续显示了。
                      this.showAndUpdateRemotePlayingPage(uiReminderSignal)
                  }
              }
          }


      } else {

          // 离开页面
          this.remotePlayingPage?.let {
              // When no remote player is throwing, a visible page fades out and is then marked
              // hidden.
              if (it.visibility != View.GONE) {
                  it.fadeOutPage {
                      this.hideRemotePlayingPage()
                  }
              }
          }
      }


      // 如果Bot 正在玩, 且没有完成本轮，那尝试显示正在掷的页面上去
      if (gameLogic.selfSideBotIsPlaying && !gameLogic.judgeBook.isLegComplete) {

          context?: return

          // Same delay rule as for the remote page: 2000 ms for the progress board plus 240 ms on
          // the first view creation.
          val delayTimeForShowingUI = ((if (uiFlagUUIDList.contains(UIFlag.MatchProgressBoard)) {
              2000
          } else {
              0
          }) + (if (this.model.onViewCreatedAmount == 1) {
              240
          } else {
              0

          })).toLong()

          if (delayTimeForShowingUI.toInt() == 0) {
              this.showAndUpdateBotPlayingPage(uiReminderSignal)

          } else {

              val token: String = this.gameLogic.token
              delay(delayTimeForShowingUI) {
                  context ?: return@delay

                  if (token == this.gameLogic.token) {
                      // 如果这个 token 被另外的掷镖手替换了，那旧的 掷镖手的显示就没办法继续显示了。
                      this.showAndUpdateBotPlayingPage(uiReminderSignal)
                  }
              }
          }


      } else {

          // 离开页面
          this.botPlayingPage?.let {
              if (it.visibility != View.GONE) {
                  it.fadeOutPage {
                      this.hideSelfSideBotPlayingPage()
                  }
              }
          }
      }


      // 尝试显示改变投掷顺序页面
      this.gameLogic.uiFlagInfoSet.find {
          // info "a,ta|b,tb" becomes [[a, ta], [b, tb]]; without the flag any open change-order
          // page is removed.
          it.flag == UIFlag.ChangeOrderPage
      }?.let {

          this.showChangeOrderPage(
              uiReminderSignal,
              it.info!!.split("|").map {
                  it.split(",") // 注意，这里的名字里面本来不能有","
              } // 是一个pair的列表
          )
      } ?: run {
          mainLayout!!.removeView(changeOrderPage)
          changeOrderPage = null

      }

       // 显示统计页面
       if (uiFlagUUIDList.contains(UIFlag.InGameStatsPage)) {
           // Stats and leg-completed pages follow their flags both ways: shown while set and
           // removed once gone.
           this.showInGameStatsPage(uiReminderSignal)
       } else {
           this.removeInGameStatsPage()
       }

       if (uiFlagUUIDList.contains(UIFlag.LegCompletedPage)) {
           this.showLegCompletedPage(uiReminderSignal)
       } else {
           this.removeLegCompletedPage()
       }

       if (uiFlagUUIDList.contains(UIFlag.ManuallySelectNumberController)) {
           this.showManuallySelectZonePage()
       }

    }

    private fun showUseCoinToStartVideoDialog() {


        // Needs the current user's id and name, otherwise no dialog appears.
        LCUser.currentUser()?.let{ it.objectId }?.let { currentUserId ->
            LCUser.currentUser()?.let{ it.username }?.let { currentUsername ->
                var doThisDelayTime: Long = 0
                // If the progress board is still up, the dialog waits 2300 ms for it to close.
                if (matchProgressView != null) {
                    // 如果 match progress board 还在的话，那就要等它收回去
                    doThisDelayTime = 2300L
                }

                delay(doThisDelayTime) {
                    val task: () -> Unit = task@{
                        if (context == null) { return@task }
                        // Another player may have activated video during the wait, in which case
                        // no question is asked.
                        if (onlineGameManager.data.videoActivator.current != null) {
                            zlPrint("如果在上面延迟的过程中，收到了其他人激活视频的消息，那么就不要再弹出alert询问了。")
                            return@task
                        }
                        val titleText = getString(R.string.splitCoinRules)

                        showDialog(AppDialogCreator.normalAlertDialog(requireContext(), listOf(getString(R.string.btn_cancel), getString(R.string.activateVideo)), titleText, getString(R.string.activateVideoForThisGame),
                            getString(R.string.coinsDescriptionDetail2), null, false) {index: Int ->
                            model.uiFlagInfo.value = null
                            // Index 1 pays: the mates are told first, and only after the send
                            // succeeds is the activation applied locally. Index 0 sets
                            // doNotActivateVideo, which blocks later automatic prompts until
                            // receiveUseUpCoins clears it.
                            when (index) {
                                /**
                                 * 0 取消
                                 * 1 使用金币开始视频
                                 */
                                  1 -> sendMessageToMatesIfNeed(currentUsername, DartIMCat.PayToActivateVideo, null) {
                                        this.receivePayToActivateVideo(currentUserId, currentUsername)

                                    }
                                  0 -> model.doNotActivateVideo = true
                            }

                        })

                    }

                    task.invoke()
            }

            }
        }

    }

    /**
     * Returns true when the coin dialog was requested: nobody has activated video, video is
     * possible, the user has coins and is signed in, and the user has not declined.
     */
    private fun showUseCoinToStartVideoDialogIfPossible(): Boolean {
        if (model.doNotActivateVideo) {
            return false
        }

        if (onlineGameManager.data.videoActivator.current == null
            && onlineGameManager.data.hasVideoAbility
            && AppVars.hasCoins
        ) {
            LCUser.currentUser() ?: return false
            model.uiFlagInfo.value =
                UIFlagInfo(UIFlag.UseCoinToStartVideoDialog)
            return true
        }
        return false
    }


    // 显示视频选择项目
    private fun showVideoPopMenu() {
        if (mainLayout!!.findViewWithTag<ZLPopMenu>("popMenuTag") != null) {
            return
        }
        val newMenu = ZLPopMenu(requireContext(), mutableListOf(getString(R.string.showMyVideoPreview)), true, mutableListOf(getString(R.string.showMyVideoPreview)))

        // The menu opens 46 dp from the left inset while a remote player throws and 82 dp
        // otherwise.
        newMenu.menuBox.x = (ZLDevice.uiInsetL + dpToPxS(if (gameLogic.remotePlayerIsPlaying) 46 else 82)).toFloat()
        newMenu.menuBox.y = ZLDevice.winInsets.top.toFloat() + dpToPxS(39)

        newMenu.id = View.generateViewId()
        newMenu.setBlurBg(mainLayout!!)
        mainLayout!!.addView(newMenu)
        mainLayout!!.bringChildToFront(newMenu)

        newMenu.segs.forEach {
            if (it.segName == getString(R.string.showMyVideoPreview)) {
                // The segment starts on 1 when the self preview is visible.
                it.currentIndex = if (videoScene?.selfVideoView?.visibility == View.VISIBLE) {
                    1
                } else {
                    0
                }
            }
        }
        newMenu.onSegTappedLambda = { index, segName ->
            showVideoPopMenuItemAction(this, newMenu, index, segName)
        }

        newMenu.didDismissLambda = {
            clearUiFlagInfoAction(this)
            this.mainLayout?.let {
                mainLayout?.removeView(newMenu)

            }
        }
    }

    private fun showWillBustBecauseImpossibleToCheckoutByThisScoreDialog(uiFlagInfo: UIFlagInfo) {
        // The current player must implement CanCheckoutInterface; the message shows the score and
        // the out mode name in capitals.
        val checkoutAbleStrOnPoolView = (gameLogic.currentPlayer as CanCheckoutInterface).outMode.fullName().uppercase(Locale.ENGLISH)
        val dialog = AppDialogCreator.normalAlertDialog(
            requireContext(),
            itemStringArray = listOf(
                getString(R.string.btn_cancel),
                getString(R.string.btn_confirmInput)
            ),
            message = getString(
                R.string.canNotCheckoutWithThisScore,
                gameLogic.currentPlayer.score.toString(),
                checkoutAbleStrOnPoolView)
        ) { which ->
            handleWillBustDialogResult(this, uiFlagInfo, which)
        }

        showDialog(dialog)
    }

    private fun showWillReachZeroAfterInputScoreSheetDialog(uiFlagInfo: UIFlagInfo) {
        val title =
        if (gameLogic.judgeBook.isContinuePlay || gameLogic.playerAmount == 1) {
            getString(R.string.playerWillFinishTheLeg,
                "'${gameLogic.currentPlayer.playerName}' ") + "\n" +
                getString(R.string.howManyDartsUsedThisRound)
        } else {
            getString(R.string.playerWillWinTheLeg,
                gameLogic.currentPlayer.playerName) + "\n" +
                getString(R.string.howManyDartsUsedThisRound)
        }
        // The sheet items are string resources chosen by the player for its current score; the
        // chosen label is later matched back by text.
        val items = (gameLogic.currentPlayer as CanCheckoutInterface).produceSheetItemsForWillReachZeroConfirmationSheetDialog(gameLogic.currentPlayer.score).map { getString(it) }
        val dialog = AppDialogCreator.sheetDialog(requireContext(), title, items) { which ->
            willReachZeroSheetResultBody(this, uiFlagInfo, items, which)
        }
        // Cancelling the sheet only removes the flag, so the input is not submitted.
        dialog.setOnCancelListener {
            willReachZeroCancelBody(this, uiFlagInfo, it)
        }
        showDialog(dialog)
    }


    /** Video processing */

    private fun startZLVideoIfNeed(): Boolean {
        // Capture starts only with a context, a built view, camera permission and a reason to run:
        // darts vision, or coin video that is not temporarily disabled. If capture is already
        // starting or started, the callbacks are left as they are and the result is true;
        // otherwise the result is what startCapture returns.
        if (context == null ||
            !viewDidCreated ||
            !ZLDevice.hasCameraPermission ||
            !(gameLogic.useDartsVision || (gameLogic.isOnlineGameUsingCoins && !model.isVideoTemporarilyDisabled)))
            return false

        var result = true
        if ((zlVideoCapture.status != ZLVideoCaptureStatus.Starting &&
                    zlVideoCapture.status != ZLVideoCaptureStatus.Started)) {
            zlVideoCapture.delegate = WeakReference(this)
            // Bitmap conversion for detection is decided per frame by shouldConvertBitmapForAI.
            zlVideoCapture.needConvertBitmapForAI = { shouldConvertBitmapForAI(this) }
            zlVideoCapture.onOutputBitmap = { processVideoBufferForDartsVision(this, it) }
            result = zlVideoCapture.startCapture(ZLCamPosition.Rear, previewView)
        }

        // The preview target is re-chosen on every call, whether or not capture had to start.
        decideSelfRenderView()

        return result
    }

    /**
     * Shows the big guide only with darts vision off and the guide setting on for this game, and
     * only while a BigCheckoutGuide flag exists. The old view is removed first and the new one is
     * added 60 ms later; showBigCheckoutGuide removes the flag after it starts.
     */
    private fun tryToShowBigCheckoutGuide() {
        // Only show checkout guide when not using Darts Vision
        if (gameLogic.useDartsVision || GameSettings.getIsShowCheckoutGuide(gameLogic.gameName) != true) return

        val uiFlagInfo = gameLogic.uiFlagInfoSet.firstOrNull {
            it.flag == UIFlag.BigCheckoutGuide
        } ?: return

        val guideStr = uiFlagInfo.info
        if (guideStr != null) {
            // info holds the guide's parts separated by commas.
            val guide = guideStr.split(",")
            if (guide.isNotEmpty()) {
                mainBox.removeView(bigCheckoutGuideView)
                bigCheckoutGuideView = null
                // A magic number here, 60.
                delay(60) {
                    showBigCheckoutGuide(this, guide, uiFlagInfo)
                }
            } else {
                gameLogic.uiFlagInfoSet.remove(uiFlagInfo)
                mainLayout!!.removeView(bigCheckoutGuideView)
                bigCheckoutGuideView = null
            }
        }
    }

    /** Page update helper **/



    private fun updatePagePlayerSection() {
        // Redraws the player rows inside the overlay pages, which keep their own copies of the
        // player section.
        botPlayingPage?.autoPlayBoardView?.playerSection?.update(gameLogic.gameContext, LogicSignal.FromUserTap)
        remotePlayingPage?.autoPlayBoardView?.playerSection?.update(gameLogic.gameContext, LogicSignal.FromUserTap)
        dartsVisionPage?.gameDisplayBoard?.update(gameLogic.gameContext, gameLogic.uiFlagInfoSet, LogicSignal.FromUserTap)
    }

    /**
     * Registers one receiver for app lifecycle, inference, zoom, practice and capture-failure
     * actions as non-exported receivers, and makes this fragment the game logic's delegate.
     * Internet games also register for presence and mate video actions and set the online and
     * video delegates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        zlPrint("GameFragment onCreate")
        super.onCreate(savedInstanceState)

        val myMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context : Context, intent : Intent) {
                // The action is kept so the zoom branch can tell its two actions apart.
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
                        // The receiver outlives the view, so presence updates are ignored once the
                        // fragment is detached.
                        if (this@GameFragment.context == null) return
                        // A missing extra counts as nobody online.
                        val onlineIdSet = intent.getStringArrayExtra("onlineIdSet") ?: arrayOf()
                        this@GameFragment.model.onlineIdSet = onlineIdSet.toSet()
                        this@GameFragment.remotePlayingPage?.updateAvatarOnOfflineStatus(this@GameFragment.model.onlineIdSet)
                        this@GameFragment.videoScene?.remoteVideoView?.onlineIdSetUpdated(this@GameFragment.model.onlineIdSet)
                    }
                    IntentActionName.OnAdjustZoomBroadcast.text, IntentActionName.OnStopAdjustZoomBroadcast.text -> {
                        when (action) {
                            IntentActionName.OnAdjustZoomBroadcast.text -> this@GameFragment.onAdjustZoom()
                            IntentActionName.OnStopAdjustZoomBroadcast.text -> this@GameFragment.onStopAdjustZoom()
                        }
                    }
                    IntentActionName.FinishPracticeBroadcast.text -> {
                        this@GameFragment.showFinishPracticeDialog()
                    }
                    // A capture failure shows a toast and tears down the vision page through
                    // disconnectPreviousLogic.
                    IntentActionName.CannotStartCaptureBroadcast.text -> {
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotStartCamera)
                        this@GameFragment.disconnectPreviousLogic()
                    }
                }
            }
        }
        mMessageReceiver = myMessageReceiver
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.AppEnterForeground.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.AppEnterBackground.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.CheckInferencePassedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.OnAdjustZoomBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.OnStopAdjustZoomBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.FinishPracticeBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.CannotStartCaptureBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        this.gameLogic.delegate = WeakReference(this)
        // Online games also listen for presence and mate video changes
        if (this.gameLogic.judgeBook.vsType == VsType.Internet) {
            onlineGameManager.delegate = WeakReference(this)
            agoraManager.setDelegate(WeakReference(this))
            ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.OnlineIdsUpdatedBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
            ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.HasMateVideoBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
            ContextCompat.registerReceiver(requireContext(), mMessageReceiver, IntentFilter(IntentActionName.NoMateVideoBroadcast.text), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    override fun allPlayersHaveSelectedNumbers(numbers: List<Int>) {
        // numbers is indexed like playerBooks; books that are not Killer books are skipped and
        // keep their numbers.
        this.gameLogic.uiFlagInfoSet.removeIf { ManuallySelectNumberFilter(it) }
        this.manuallySelectNumberPage?.fadeOutAndDismiss()
        this.manuallySelectNumberPageModel.reset()
        for (i in this.gameLogic.playerBooks.indices) {
            val playerBook = this.gameLogic.playerBooks[i] as? PlayerBookKiller ?: continue
            playerBook.selectedNumber = numbers[i]
        }
        // SelectedNumbersUpdated redraws the sections with the new numbers.
        this.updateGamePage(LogicSignal.SelectedNumbersUpdated)
    }

    /**
     * Keyboard input is allowed only with no pending UI flag, no open dialog, no stats,
     * leg-completed or change-order page, and no auto play in charge.
     */
    override fun allowPhysicalKeyboardNow(): Boolean {
        return this.model.uiFlagInfo.value == null
                && MyApp.mainActivity?.currentDialog == null
                && inGameStatsPage == null
                && legCompletedPage == null
                && changeOrderPage == null
                && !this.gameLogic.autoPlayTakeCharge
    }

    /**
     * Returns null when the current player cannot check out.
     */
    override fun askGameLogicToAnalyseCheckoutChances(inputScoreInfo: InputScoreInfo): Pair<List<Int>, Int>? {
        if (this.gameLogic.currentPlayer is CanCheckoutInterface) {
            return (this.gameLogic.currentPlayer as CanCheckoutInterface).analyseCheckoutChances(inputScoreInfo)
        }
        return null
    }

    override fun askGameLogicToSilentlyCheckInputScore(inputScore: Int): StringIdInfo? {
        // Assumes the current player implements CanInputWholeRoundInterface; the virtual board
        // calls this only in whole-round input.
        return (this.gameLogic.currentPlayer as CanInputWholeRoundInterface).silentlyCheckInputScore(inputScore)
    }

    /**
     * Taps from the virtual board pass through doIfPageActive; the companion helpers then ignore
     * them while auto play is in charge.
     */
    override fun backToPreviousDartTapped() {
        this.doIfPageActive { backToPreviousDartTappedLambda(this) }
    }

    override fun backToPreviousPlayerTapped() {
        this.doIfPageActive { backToPreviousPlayerTappedLambda(this) }
    }

    /**
     * Once the previous darts are ignored, the reminder to remove them is taken off the video.
     */
    override fun didIgnorePreviousDarts() {
        this.context?.getString(R.string.removeDartsReminder)?.let {
            this.dartsVisionPage?.dartsVisionVideo?.removeActionReminder(it)
        }
    }

    /**
     * A modified shoot is applied only when it needs a re-shoot and this side is throwing.
     */
    override fun didModifyShoot(modifiedShoot: Shoot, needReShoot: Boolean, rFlag: Int, pFlag: Int, sIndex: Int, token: String) {
        zlPrint("didModifyShoot, needReShoot: $needReShoot")
        if (!this.gameLogic.autoPlayTakeCharge && needReShoot) {
            this.gameLogic.modifyVisionShoot(modifiedShoot, rFlag, pFlag, sIndex, token)
        }
    }

    /**
     * Removing all darts advances to the next player when allowed and this side is throwing, and
     * the removal reminder is cleared either way.
     */
    override fun didRemoveAllDarts(canSwitchPlayer: Boolean) {
        if (!this.gameLogic.autoPlayTakeCharge && canSwitchPlayer) {
            this.gameLogic.toNextPlayer()
        }
        this.context?.getString(R.string.removeDartsReminder)?.let {
            this.dartsVisionPage?.dartsVisionVideo?.removeActionReminder(it)
        }
    }

    /**
     * Detections are ignored while a bot or remote player is in charge.
     */
    override fun didSeeShoots(detectedShoots: List<Shoot>, unstableVisionIds: List<String>) {
        if (!this.gameLogic.autoPlayTakeCharge) {
            this.gameLogic.seeShoots(detectedShoots, unstableVisionIds)
        }
    }

    /**
     * Also used when capture fails: capture is force-stopped, the page is force-hidden and then
     * dropped, so the next show builds a new page.
     */
    override fun disconnectPreviousLogic() {
        this.clearZLVideoIfNeed(true)
        this.hideDartsVisionPage(true)
        this.mainBox.removeView(dartsVisionPage)
        dartsVisionPage = null
    }

    /**
     * Resets frame sampling to dvMind.everyXFrame with the flag false.
     */
    override fun everyXFrameChanged() {
        this.dartsVisionPage?.dartsVisionVideo?.setEveryXFlag(dvMind.everyXFrame, false)
    }

    /**
     * Runs when the game logic is cleared; if exitGamePage already cleared everything,
     * isDataCleared skips a second teardown.
     */
    override fun gameLogicOnClear() {
        if (!this.model.isDataCleared) {
            zlPrint("gameLogicOnClear")
            this.sendGameTerminatedMsgIfNeed()
            this.gameLogic.clearBeforeExitGame()
            this.clearBeforeExitPage()
        }
    }

    /**
     * First stage when online progress stalls while another player throws: ask that player to send
     * their IM state again.
     */
    override fun gameProgressCeaseLittleLong1() {
        if (this.gameLogic.autoPlayTakeCharge) {
            zlPrint("gameProgressCeaseLittleLong 1, AskRenderIM")
            onlineGameManager.sendDartMessageToMates("-", listOf(this.gameLogic.currentPlayer.playerId), DartIMCat.AskRenderIM)
        }
    }

    /**
     * Second stage of the same stall: restart the IM client.
     */
    override fun gameProgressCeaseLittleLong2() {
        if (this.gameLogic.autoPlayTakeCharge) {
            zlPrint("gameProgressCeaseLittleLong 2, restartIM")
            imManager.restartIM()
        }
    }

    /**
     * Final stage: if video is active and this user is in the channel, video is disabled for now
     * and an action toast offers to resume it, which also tells the mates.
     */
    override fun gameProgressCeaseTooLong() {
        zlPrint("gameProgressCeaseTooLong")
        if (onlineGameManager.isDeviceSupportVideoGame
            && onlineGameManager.data.videoActivator.current != null
            && agoraManager.isSelfInChannel()) {
            this.model.isVideoTemporarilyDisabled = true
            agoraManager.leaveChannel()
            AppVars.actionToastInfoFlag.value = ActionToastInfo(
                stringId = R.string.videoTemporarilyDisabled,
                actionTextId = R.string.resumeVideo,
                actionFunc = { gameProgressCeaseTooLongLambda(this) }
            )
        }
    }

    /**
     * These read-only values feed the vision and page delegates from the current game logic and
     * page state.
     */
    override val currentPlayer: PlayerBook
        get() = this.gameLogic.currentPlayer

    override val detector: Detector?
        get() = this.model.detector

    override val gameContext: GameContext
        get() = this.gameLogic.gameContext

    override val selfVideoView: AgoraSelfVideoView?
        get() = this.videoScene?.selfVideoView

    /**
     * True only once the leg saver reports the leg info as sent.
     */
    override val isLegInfoSentToServer: Boolean
        get() = this.gameLogic.legSaver.legInfoStatus?.hasSentToServer == true

    override fun legCompletedPageMenuTapped() {
        this.doIfPageActive { legCompletedPageMenuTappedLambda218(this) }
    }

    override fun menuButtonTapped() {
        this.doIfPageActive { menuButtonTappedLambda204(this) }
    }

    override fun missTapped() {
        this.doIfPageActive { missTappedLambda208(this) }
    }

    override fun newLegTapped() {
        this.doIfPageActive { newLegTappedLambda216(this) }
    }

    override fun nextPlayerTapped() {
        this.doIfPageActive { nextPlayerTappedLambda210(this) }
    }

    /**
     * zoneCode may be null; it is passed on as the last argument.
     */
    override fun numberZoneTapped(multiple: Int, zoneNumber: Int, zoneCode: Int?) {
        this.doIfPageActive { numberZoneTappedLambda207(this, multiple, zoneNumber, zoneCode) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        zlPrint("GameFragment onCreateView")
        // On later calls the existing tree is returned as is, so lateinit sections and
        // viewDidCreated stay set from the first build.
        var thisMainLayout = this.mainLayout
        if (thisMainLayout != null) {
            return thisMainLayout
        }
        // The camera preview view is shared by the vision and self video views, which take it
        // through bringRenderView.
        previewView = PreviewView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        }


        // The outer tile background keeps the screen on while the game page is shown.
        thisMainLayout = TileView(requireContext(), R.drawable.tile_line_slash).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            this.id = View.generateViewId()
            this.setBackgroundColor(ZLColor.blackDeep)
            this.keepScreenOn = true
            this.clipChildren = false
        }
        this.mainLayout = thisMainLayout

        mainBox = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            clipChildren = false
        }
        this.mainLayout!!.addView(mainBox)


        bottomPlaceHolderView =
            TileView(requireContext(), R.drawable.tile_line_slash).apply {
                layoutParams =
                    ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
                id = View.generateViewId()
                setBackgroundColor(ZLColor.blackSoftWarm.darker())
            }
        mainBox.addView(bottomPlaceHolderView)

        topPlaceHolderView = View(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, 0
            )
            id = View.generateViewId()
            setBackgroundColor(Color.WHITE)
        }
        mainBox.addView(topPlaceHolderView)

        upSectionContainer = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, upSectionSafeH
            )
            id = View.generateViewId()
            clipChildren = false
            setBackgroundColor(ZLColor.grayLight)
        }
        mainBox.addView(upSectionContainer)

        // The bottom spacer is pinned to the bottom, the top spacer to the top, and the up section
        // hangs under the top spacer; windowInsetsUpdated later sets the spacer heights.
        ConstraintSet().apply {
            clone(mainBox)
            connect(bottomPlaceHolderView.id, ConstraintSet.BOTTOM, mainBox.id, ConstraintSet.BOTTOM, -1)
            connect(topPlaceHolderView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, -1)
            connect(upSectionContainer.id, ConstraintSet.TOP, topPlaceHolderView.id, ConstraintSet.BOTTOM)
            applyTo(mainBox)
        }

        buttonSection =
            ButtonSection(requireContext(), menuButtonH, !ZLDevice.isInvalidDevice).apply {

                // Opening the menu goes through doIfPageActive and is skipped while the
                // leg-completed page flag is set.
                menuButton.setOnClickListener {
                    onCreateViewLambda17Lambda9(this@GameFragment, it)
                }

                // The vision button starts in the state the game logic already has.
                dvButton?.let {
                    it.isSelected = gameLogic.useDartsVision
                    it.updateState()
                }

                onTapDVButton = {
                    onCreateViewLambda17Lambda11(this@GameFragment, it)
                }
                onFreeTrial = {
                    onCreateViewLambda17Lambda13(this@GameFragment, it)
                }

                onNeedCheckInference = {
                    onCreateViewLambda17Lambda14(this@GameFragment)
                }

                onCannotUseDartsVision = {
                    onCreateViewLambda17Lambda16(this@GameFragment)
                }

            }.also {
                this.buttonSection = it
                upSectionContainer.addView(buttonSection)
            }

        // The fourth argument is false on the online receiver's device and true everywhere else.
        infoSection = InfoSection(
            requireContext(),
            menuButtonH,
            gameLogic.gameContext,
            !(gameLogic.judgeBook.vsType == VsType.Internet && (onlineGameManager.data.role == OnlineGameRole.Receiver)),
            true
        ).apply {
            id = View.generateViewId()
        }.also {
            upSectionContainer.addView(it)
        }


        dartSection = when (gameLogic.gameName) {
            GameName.NineDartsDoubleOut -> DartSectionFor9Darts(requireContext(), gameLogic.gameName)
            GameName.Catch40 -> DartSectionFor6Darts(requireContext(), gameLogic.gameName)
            else -> DartSectionGeneral(requireContext(), gameLogic.gameName)
        }.apply {
            id = View.generateViewId()
        }.also {
            upSectionContainer.addView(it)
        }

        visionButtonSection = VisionButtonSection(requireContext(), menuButtonH, gameLogic.gameContext).apply {
            id = View.generateViewId()
            onNeedShowTip = {
                onCreateViewLambda26Lambda20(this@GameFragment)
            }
            onNextButtonTap = {
                onCreateViewLambda26Lambda22(this@GameFragment)
            }
            onPrevButtonTap = {
                onCreateViewLambda26Lambda25(this@GameFragment)
            }
            this.visibility = View.GONE
        }.also {
            visionButtonSection = it
            upSectionContainer.addView(visionButtonSection)
        }


        ConstraintSet().apply {
            clone(upSectionContainer)
            connect(
                infoSection.id, ConstraintSet.LEFT, buttonSection.id, ConstraintSet.RIGHT
            )
            connect(
                infoSection.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
            )
            // In landscape the dart section fills the row height at the right edge with a 4 dp
            // margin. In portrait it sits under the button row: half width at the right for
            // NineDartsDoubleOut, otherwise full width shifted by its centerShift.
            if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                connect(
                    dartSection.id,
                    ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT,
                    dpToPxS(4, navRatio)
                )
                connect(
                    dartSection.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP
                )
                connect(
                    dartSection.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            } else {
                if (gameLogic.gameName == GameName.NineDartsDoubleOut) {
                    constrainPercentWidth(dartSection.id, 0.5f)
                    connect(
                        dartSection.id,
                        ConstraintSet.RIGHT,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.RIGHT,
                        dartSection.centerShift
                    )
                } else {
                    connect(
                        dartSection.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                    )
                    connect(
                        dartSection.id,
                        ConstraintSet.RIGHT,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.RIGHT,
                        dartSection.centerShift
                    )
                }
                connect(
                    dartSection.id, ConstraintSet.TOP, buttonSection.id, ConstraintSet.BOTTOM
                )
                connect(
                    dartSection.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            }
            connect(visionButtonSection.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(visionButtonSection.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            applyTo(upSectionContainer)
        }

        // In cricket the scroll view's size comes from its constraints (0 by 0); in other games it
        // keeps full width and wraps its height.
        val marksScrollView = ZLHorizontalScrollView(requireContext()).apply {
            layoutParams = if (GameType.cricketTypes.contains(gameLogic.gameName)) {
                ConstraintLayout.LayoutParams(0, 0)
            } else {
                ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            }
            id = View.generateViewId()
            isFillViewport = true
            clipChildren = false
            clipToOutline = false
            isFocusable = false
        }


        val marksContent = ConstraintLayout(requireContext()).apply {
            layoutParams = if (GameType.cricketTypes.contains(gameLogic.gameName)) {
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            } else {
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
            }
            id = View.generateViewId()
            clipChildren = false
            clipToOutline = false
        }
        marksScrollView.addView(marksContent)

        mainBox.addView(marksScrollView)

        // The section height comes from the game and orientation; the same value is given to the
        // virtual board section.
        playerSection =
            PlayerSection(
                requireContext(),
                PlayerSection.getSectionH(gameLogic.gameName, ZLDevice.orientation),
                gameLogic.gameContext,
                false
            ).apply {
                id = View.generateViewId()
                //in landscape the current player indicator is white
                if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setCurrentPlayerIndicatorColor(Color.WHITE)
                }
                clipChildren = false
                clipToOutline = false
            }.also {
                playerSection = it
                marksContent.addView(playerSection)
            }


        ///only cricket games show the marks section
        if (GameType.cricketTypes.contains(gameLogic.gameName)) {
            marksSection =
                CricketMarksSection(requireContext(), gameLogic.gameContext).apply {
                    layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, 0
                    )
                    id = View.generateViewId()
                }.also {
                    marksSection = it
                    marksContent.addView(marksSection)
                }
            marksContent.bringChildToFront(playerSection)

            // In portrait a fixed-height bar at the bottom takes the change-player role, and the
            // marks fill the space between the player row and that bar.
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //for cricket portrait we need to show custom button for change player
                TileView(requireContext(), R.drawable.tile_line_slash).apply {
                    layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, VirtualBoardCricket.changePlayerButtonPortraitH
                    )
                    id = View.generateViewId()

                    this.setBackgroundColor(ZLColor.blackSoft)

                    addTopLine(this, ZLColor.blackDeep, 1)
                }.also {
                    marksContent.addView(it)


                    ConstraintSet().apply {
                        clone(marksContent)
                        connect(
                            marksSection!!.id, ConstraintSet.TOP, playerSection.id, ConstraintSet.BOTTOM
                        )
                        connect(
                            marksSection!!.id, ConstraintSet.BOTTOM, it.id, ConstraintSet.TOP
                        )
                        connect(
                            it.id, ConstraintSet.BOTTOM, marksContent.id, ConstraintSet.BOTTOM
                        )
                    }.applyTo(marksContent)
                }

            } else {
                ViewHelpers.cloneConstraints(marksContent).apply {
                    connect(
                        marksSection!!.id, ConstraintSet.TOP, playerSection.id, ConstraintSet.BOTTOM
                    )
                    connect(
                        marksSection!!.id, ConstraintSet.BOTTOM, marksContent.id, ConstraintSet.BOTTOM
                    )
                }.also {
                    it.applyTo(marksContent)
                }
            }
        }

        ////Extra 9 Darts
        if (gameLogic.gameName == GameName.NineDartsDoubleOut) {
            zlPrint("have extraSectionFor9Darts")
            ExtraSectionFor9Darts(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(0, 0)
                id = View.generateViewId()
            }.also {
                extraSectionFor9Darts = it
                mainBox.addView(extraSectionFor9Darts!!)
            }

            ConstraintSet().apply {
                clone(mainBox)
                if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    connect(
                        extraSectionFor9Darts!!.id,
                        ConstraintSet.LEFT,
                        upSectionContainer.id,
                        ConstraintSet.LEFT
                    )

                    connect(
                        extraSectionFor9Darts!!.id, ConstraintSet.TOP, upSectionContainer.id, ConstraintSet.TOP, menuButtonH
                    )

                    connect(
                        extraSectionFor9Darts!!.id,
                        ConstraintSet.BOTTOM,
                        upSectionContainer.id,
                        ConstraintSet.BOTTOM
                    )

                    constrainPercentWidth(extraSectionFor9Darts!!.id, 0.5f)

                } else {
                    connect(
                        extraSectionFor9Darts!!.id,
                        ConstraintSet.LEFT,
                        upSectionContainer.id,
                        ConstraintSet.LEFT
                    )

                    connect(
                        extraSectionFor9Darts!!.id, ConstraintSet.TOP, marksScrollView.id, ConstraintSet.TOP
                    )

                    connect(
                        extraSectionFor9Darts!!.id, ConstraintSet.BOTTOM, marksScrollView.id, ConstraintSet.BOTTOM, 1
                    )
                    constrainPercentWidth(extraSectionFor9Darts!!.id, 0.2895f)
                }
            }.also {
                it.applyTo(mainBox)
            }
        }

        // The saved whole-round model goes to the board only when the current player inputs whole
        // rounds.
        val needInputWholeRound =
            (gameLogic.currentPlayer as? CanInputWholeRoundInterface)?.scoreInputMode == ScoreInputMode.WholeRound
        val needInputWholeRoundModel =
            if (needInputWholeRound) virtualBoardInputWholeRoundModel else null

        virtualBoardSection = VirtualBoardSection(
            context = requireContext(),
            playerBook = gameLogic.currentPlayer,
            playerAmount = gameLogic.playerAmount,
            playerSectionH = PlayerSection.getSectionH(gameLogic.gameName, ZLDevice.orientation),
            gameName = gameLogic.gameName,
            extraInfo = needInputWholeRoundModel
        ).apply {
            layoutParams = ConstraintLayout.LayoutParams(0, 0)
            id = View.generateViewId()
        }.also {
            virtualBoardSection = it
            // Board taps reach this fragment through the delegate methods such as numberZoneTapped
            // and submitInputScore.
            it.virtualBoard.delegate = WeakReference(this)
            if (GameType.cricketTypes.contains(gameLogic.gameName)) {
                mainBox.addView(virtualBoardSection)
            } else {
                // Index 1 places the board after the bottom spacer and before the views added
                // later, so the up section and marks row draw over it.
                mainBox.addView(virtualBoardSection, 1)
            }
            }

        if (GameType.cricketTypes.contains(gameLogic.gameName)) {
            ConstraintSet().apply {
                clone(mainBox)
                connect(
                    marksScrollView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                )

                connect(
                    marksScrollView.id, ConstraintSet.RIGHT, virtualBoardSection.id, ConstraintSet.LEFT
                )

                connect(
                    marksScrollView.id, ConstraintSet.TOP, upSectionContainer.id, ConstraintSet.BOTTOM
                )

                connect(
                    marksScrollView.id, ConstraintSet.BOTTOM, bottomPlaceHolderView.id, ConstraintSet.TOP
                )
                // Cricket puts the marks and the board in one horizontal chain with weights 3 plus
                // 0.12 per player above three, and 2. With 5 players the weights are 3.24 and 2,
                // so the marks take about 62 percent of the width.
                setHorizontalWeight(
                    marksScrollView.id,
                    (3f + max(gameLogic.playerAmount - 3, 0) * 0.12f)
                )

                connect(
                    virtualBoardSection.id,
                    ConstraintSet.TOP,
                    upSectionContainer.id,
                    ConstraintSet.BOTTOM
                )

                connect(
                    virtualBoardSection.id,
                    ConstraintSet.BOTTOM,
                    bottomPlaceHolderView.id,
                    ConstraintSet.TOP
                )

                connect(
                    virtualBoardSection.id,
                    ConstraintSet.LEFT,
                    marksScrollView.id,
                    ConstraintSet.RIGHT
                )

                connect(
                    virtualBoardSection.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
                )

                setHorizontalWeight(virtualBoardSection.id, 2f)
            }.also {
                it.applyTo(mainBox)
            }

        } else {
            // In other games the marks row spans the full width under the up section and the board
            // fills the space between it and the bottom spacer.
            ConstraintSet().apply {
                clone(mainBox)
                connect(
                    marksScrollView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                )

                connect(
                    marksScrollView.id,
                    ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )

                connect(
                    marksScrollView.id, ConstraintSet.TOP, upSectionContainer.id, ConstraintSet.BOTTOM
                )

                connect(
                    virtualBoardSection.id,
                    ConstraintSet.TOP,
                    marksScrollView.id,
                    ConstraintSet.BOTTOM
                )

                connect(
                    virtualBoardSection.id,
                    ConstraintSet.BOTTOM,
                    bottomPlaceHolderView.id,
                    ConstraintSet.TOP
                )

                connect(
                    virtualBoardSection.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                )

                connect(
                    virtualBoardSection.id,
                    ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
            }.also {
                it.applyTo(mainBox)
            }
        }


        // Internet games add the IM connection and self video connection views, 5 dp below the top
        // of the up section and raised so they cast shadows over it.
        if (gameLogic.judgeBook.vsType == VsType.Internet) {
            imConnectionView =
                IMConnectionView(requireContext()).apply {
                    id = View.generateViewId()
                    elevation = 20f
                    outlineAmbientShadowColor = ZLColor.grayDeep.withAlpha(0.75f)
                    outlineSpotShadowColor = ZLColor.grayDeep.withAlpha(0.75f)
                    statusButton.setOnClickListener {
                        onCreateViewLambda42Lambda41(this@GameFragment, it)
                    }

                }.also {
                    imConnectionView = it
                    mainBox.addView(imConnectionView!!)
                }

            selfVideoConnectionView = SelfVideoConnectionView(requireContext()).apply {
                id = View.generateViewId()
                elevation = 21f
                outlineAmbientShadowColor = ZLColor.grayDeep.withAlpha(0.75f)
                outlineSpotShadowColor = ZLColor.grayDeep.withAlpha(0.75f)
            }.also {
                selfVideoConnectionView = it
                mainBox.addView(it)
            }

            ConstraintSet().apply {
                clone(mainBox)
                connect(
                    imConnectionView!!.id, ConstraintSet.TOP, upSectionContainer.id, ConstraintSet.TOP, dpToPxS(5)
                )

                connect(
                    imConnectionView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                )

                connect(
                    imConnectionView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
                )

                connect(
                    selfVideoConnectionView!!.id, ConstraintSet.TOP, upSectionContainer.id, ConstraintSet.TOP, dpToPxS(5)
                )

                connect(
                    selfVideoConnectionView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT
                )

                connect(
                    selfVideoConnectionView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
                )
            }.also {
                it.applyTo(mainBox)
            }
        }


        // Set last, after all sections exist, because updateGamePage and the video callbacks read
        // lateinit sections once this is true.
        viewDidCreated = true

        return mainLayout!!
    }

    /**
     * Back press closes the top layer first: the stats page, then the leg-completed page (which
     * asks to quit only when canQuitNow), then change order, then the edit page; with none of them
     * open it asks to quit.
     */
    override fun popBackIfCan() {
        inGameStatsPage?.let {
            this.removeInGameStatsPage()
            return
        }
        legCompletedPage?.let {
            if (it.canQuitNow) {
                showQuitGameDialog()
            }
            return
        }

        changeOrderPage?.let {
            it.cancelLambda()
            return
        }

        if (editDartResultPage == null) {
            showQuitGameDialog()
        } else {
            editDartResultPage?.dismissPage()
            return
        }
    }

    override fun onDestroy() {
        zlPrint("game fragment onDestroy")
        super.onDestroy()

        // Unregisters the receiver registered in onCreate.
        mMessageReceiver?.let { requireContext().unregisterReceiver(it) }
    }

    /**
     * The tree is kept for reuse, so this saves what a rebuilt view needs: whole-round and
     * number-selection state and the open edit page's info. It also stops the capture started for
     * vision or video.
     */
    override fun onDestroyView() {
        zlPrint("game fragment onDestroyView")
        super.onDestroyView()

        videoScene?.stopRender(false)

        val vb = this.virtualBoardSection.virtualBoard
        if (vb is VirtualBoardInputWholeRound) {
            virtualBoardInputWholeRoundModel.update(vb.model)
        }
        if (manuallySelectNumberPage != null) {
            manuallySelectNumberPageModel.update(manuallySelectNumberPage!!.model)
        }
        if (gameLogic.useDartsVision || (gameLogic.isOnlineGameUsingCoins && !model.isVideoTemporarilyDisabled)) {
            zlVideoCapture.stopCapture()
        }
        model.editDartResultPageInfo = editDartResultPage?.extractInfo()
        mainBox.removeView(editDartResultPage)
        editDartResultPage = null
    }

    /**
     * Stops the running animations; playerFlag tells the player views which player is current.
     */
    override fun onPause() {
        super.onPause()
        virtualBoardSection.virtualBoard.stopAnimation()
        dartSection.stopAnimation()
        playerSection.stopAnimation(gameLogic.playerFlag)
        botPlayingPage?.stopAnimation(gameLogic.playerFlag)
        remotePlayingPage?.stopAnimation(gameLogic.playerFlag)
        dartsVisionPage?.stopAnimation()
    }

    override fun onResume() {
        zlPrint("GameFragment onResume")
        super.onResume()
        // Resuming redraws the page from the logic's current state.
        updateGamePage(LogicSignal.ArrangeInterface)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        zlPrint("GameFragment onViewCreated")
        super.onViewCreated(view, savedInstanceState)

        // A second redraw 300 ms later lets sections finish layout before they are drawn with
        // state.
        delay(300) {
            zlPrint("GameFragment update interface after 0.3")
            updateGamePage(LogicSignal.ArrangeInterface)
        }

        // onViewCreatedAmount counts view creations; the block below runs only on the first one.
        model.onViewCreatedAmount += 1
        if (model.onViewCreatedAmount == 1) {
            // Tells the logic that its delegate is ready.
            gameLogic.doAfterDelegateControllerLoaded()
            if (gameLogic.judgeBook.vsType == VsType.Internet) {
                // Residual online info is saved so the game can be found again if the app is
                // closed.
                onlineGameManager.saveOnlineGameResidualInfo(gameLogic.judgeBook.lobbyGameKey)
                if (gameLogic.judgeBook.isLobbyGame) {
                    lobbyManager.clearResidualCreatedRoomInfo()
                    lobbyManager.clearResidualJoinedRoomInfo()
                    if (onlineGameManager.data.role == OnlineGameRole.Creator) {
                        val key = gameLogic.judgeBook.lobbyGameKey!!

                        // Marks the lobby game as started; the result is ignored.
                        LCCloud.callFunctionInBackground<Any>("lobbyGameStarted", mapOf("redisKey" to key)).subscribe(object : Observer<Any> {
                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onError(e: Throwable) {
                            }

                            override fun onComplete() {
                            }

                            override fun onNext(t: Any) {
                            }
                        })
                    }
                }
                // Only the creator is offered paid video at start; a receiver with video support
                // asks the mates whether they support it.
                if (onlineGameManager.data.role == OnlineGameRole.Creator) {
                    showUseCoinToStartVideoDialogIfPossible()
                }
                if (onlineGameManager.data.role == OnlineGameRole.Receiver && onlineGameManager.isDeviceSupportVideoGame) {
                    onlineGameManager.sendDartMessageToMates("-", gameLogic.remoteUserIds, DartIMCat.CheckIfMateSupportVideoGame)
                }
                // If video was already activated, for example after the view was rebuilt, the
                // activator's name is shown in a toast.
                onlineGameManager.data.videoActivator.current?.let { videoActivatorId ->
                    gameLogic.playerBooks.firstOrNull { it.playerId == videoActivatorId }?.let { activator ->
                        activator.playerName?.let {
                            AppVars.toastInfoFlag.value = ToastInfo(R.string.videoActivatedByX, listOf(it), ToastDuration.Long.duration, ToastColor.Positive.color)
                        }
                    }
                }
                // A creator without a lobby key registers the running game. The stored value is
                // gameInfoString, then "##", then one "1" or "0" per player id telling whether
                // that mate supports video, joined by stringArrayToString, then "|1".
                if (gameLogic.judgeBook.lobbyGameKey == null && onlineGameManager.data.role == OnlineGameRole.Creator) {
                    val gameInfoString = gameLogic.judgeBook.gameInfoString!!
                    val onlineIds = GameInfoParser.getAllPlayerIds(gameInfoString)
                    val roomId = onlineGameManager.data.activeMessageCode!!
                    val after = onlineIds.map {
                        if (onlineGameManager.data.mateUserIdSetThatSupportVideo.contains(it)) {
                            "1"
                        } else {
                            "0"
                        }
                    }
                    val first = "${gameInfoString}##${stringArrayToString(after)}|1"
                    val creatorId = GameInfoParser.getCreatorId(gameInfoString)

                    LCCloud.callFunctionInBackground<Any>(
                        "createLobbyGame",
                        mapOf(
                            "roomId" to roomId,
                            "userId" to creatorId,
                            "redisValue" to first,
                            "zlUID" to ZLDevice.zlUID,
                            "appVersion" to "4227",
                            "alreadyStarted" to "1"
                        )
                    ).subscribe(object : Observer<Any> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onError(e: Throwable) {
                        }

                        override fun onComplete() {
                        }

                        // A String result is the new lobby key; it is stored, saved as residual
                        // info and sent to the mates.
                        override fun onNext(t: Any) {
                            if (t is String) {
                                gameLogic.judgeBook.lobbyGameKey = t
                                onlineGameManager.saveOnlineGameResidualInfo(t)
                                onlineGameManager.sendDartMessageToMates(
                                    t,
                                    gameLogic.remoteUserIds,
                                    DartIMCat.LobbyGameKeyCreatedInGame
                                )
                            }
                        }
                    })
                }
                // Starts polling the online status of every user id in the game.
                val gameInfoString = gameLogic.judgeBook.gameInfoString!!
                val onlineIds = GameInfoParser.getAllUserIds(gameInfoString)
                imManager.tryToRepeatGetOnlineIds(onlineIds)
            }
            val autoEnableDV = GameSettings.autoEnableDV
            if (autoEnableDV) {
                // The button stays disabled until startDetectorAndUpdateButtons enables and
                // selects it after detector setup.
                buttonSection.dvButton?.isEnabled = false
                showAndUpdateDartsVisionPage(LogicSignal.ArrangeInterface)
                buttonSection.dvButton?.isSelected = true
                buttonSection.dvButton?.updateState()
            }
        }

        // Observers are bound to viewLifecycleOwner, so they are attached again for each new view.
        onViewCreatedLambda49(this)

        // Applies the current insets once, since the tree may be reused with different insets.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    override fun receiveAllPlayersHaveSelectedNumbers(numbers: List<Int>) {
        allPlayersHaveSelectedNumbers(numbers)
    }

    override fun receiveLobbyGameKeyCreatedInGame(redisKey: String) {
        gameLogic.judgeBook.lobbyGameKey = redisKey
        onlineGameManager.saveOnlineGameResidualInfo(redisKey)
    }

    override fun receiveMateDidSelectNumbers(numbers: List<Int>) {
        // A list shorter than the player list is ignored; the numbers line up with playerBooks by
        // index.
        if (numbers.size < gameLogic.playerBooks.size) {
            return
        }
        // Players on this side keep their own numbers, and remote Killer players take the mate's.
        for (i in 0 until gameLogic.playerBooks.size) {
            // Only players on the remote side take their numbers from the mate
            if (!PlayerType.selfSidePlayerTypes.contains(gameLogic.playerBooks[i].playerType)) {
                (gameLogic.playerBooks[i] as? PlayerBookKiller)?.selectedNumber = numbers[i]
            }
        }
        updateGamePage(LogicSignal.SelectedNumbersUpdated)
        manuallySelectNumberPage?.mateDidSelectNumbers(numbers)
    }

    override fun receiveMateInputScore(inputScoreInfo: InputScoreInfo) {
        gameLogic.remotePlayManager.addInputScoreInfo(inputScoreInfo)
    }

    override fun receiveMateProgressShoots(shoots: List<Shoot>, rFlag: Int, pFlag: Int) {
        gameLogic.processProgressShoots(shoots, rFlag, pFlag)
    }

    override fun receiveMateRestart(playerIds: List<String>, mateUserId: String) {
        // The mate's order is applied before the restart, so the leg restarts in that order.
        gameLogic.rotatePlayers(playerIds)
        gameLogic.restartCurrentLeg()
        // Falls back to a generic label if the mate's player is not found.
        val userName = gameLogic.playerBooks.firstOrNull { it.playerId == mateUserId }?.playerName ?: getString(R.string.yourFriend)
        AppVars.toastInfoFlag.value = ToastInfo(R.string.xHasRestartedTheCurrentLeg, listOf(userName), ToastDuration.Long.duration, ToastColor.Warn.color)
    }

    override fun receiveMateShoots(shoots: List<Shoot>, rFlag: Int, pFlag: Int) {
        gameLogic.processMateShoots(shoots, rFlag, pFlag)
    }

    override fun receiveMateToNewLeg(playerIds: List<String>, mateUserId: String, newGameInfoString: String?) {
        // A new game info string, when sent, replaces the stored one before the leg starts.
        if (newGameInfoString != null) {
            onlineGameManager.data.gameInfoString = newGameInfoString
            gameLogic.updateGameInfoString(newGameInfoString)
        }
        gameLogic.startNewLeg(playerIds)
        val userName = gameLogic.playerBooks.firstOrNull { it.playerId == mateUserId }?.playerName ?: getString(R.string.yourFriend)
        AppVars.toastInfoFlag.value = ToastInfo(R.string.xHasStartedANewLeg, listOf(userName), ToastDuration.Normal.duration, ToastColor.Positive.color)
    }

    override fun quitGameTapped() {
        doIfPageActive {
            showQuitGameDialog()
        }
    }

    override fun receiveMateTryToSelectNumber(number: Int, mateUserId: String) {
        manuallySelectNumberPage?.remoteMateTryToSelectNumber(number, mateUserId)
    }

    override fun receivePayToActivateVideo(userId: String, username: String) {
        // Devices without video support ignore activation.
        if (!onlineGameManager.isDeviceSupportVideoGame) {
            return
        }

        AppVars.actionToastInfoFlag.value = null

        // Only the first activation counts; later ones are ignored while an activator is set, and
        // without camera permission nothing changes.
        if (onlineGameManager.data.videoActivator.current == null) {
            if (ZLDevice.hasCameraPermission) {
                val myUserId = LCUser.currentUser()?.objectId
                // When someone else paid, the mates are told who, as "userId,name" with invalid
                // name characters removed.
                if (userId != myUserId) {
                    onlineGameManager.sendDartMessageToMates(
                        "$userId,${removeInvalidNameCharacters(username)}",
                        gameLogic.remoteUserIds,
                        DartIMCat.VideoPayerRecorded
                    )
                }

                AppVars.toastInfoFlag.value = ToastInfo(
                    stringId = R.string.videoActivatedByX,
                    parameters = listOf(username),
                    duration = ToastDuration.Long.duration,
                    color = ToastColor.Positive.color
                )

                onlineGameManager.data.videoActivator.current = userId
                agoraManager.joinChannelAndShowUIIfNeed()
                gameLogic.clearProgressCheckpoint()

                // If this user was being asked to pay, that dialog is closed because someone
                // already did.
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

    /**
     * Setting selectedNumber to 0 marks the Killer player as having no number, the same value
     * showPopMenu checks for.
     */
    override fun receiveSelectedNumberIsTaken(number: Int, playerId: String) {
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

        // The alert uses the SimpleAlertDialog flag, so its message is the string with the taken
        // number formatted as a dart zone.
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

    /**
     * Video stops and the activator is kept as previous. If this user ran out, a plain toast is
     * shown. After a finished leg the mate is named without an offer. Otherwise the decline flag
     * is reset and the coin dialog is offered, with a timed toast if the dialog was requested and
     * an action toast if not.
     */
    override fun receiveUseUpCoins(mateName: String) {
        if (!onlineGameManager.isDeviceSupportVideoGame) {
            return
        }

        onlineGameManager.data.videoActivator.previous = onlineGameManager.data.videoActivator.current
        onlineGameManager.data.videoActivator.current = null
        agoraManager.leaveChannel()

        val myUserName = LCUser.currentUser()?.username

        if (mateName == myUserName) {
            AppVars.actionToastInfoFlag.value = ActionToastInfo(
                stringId = R.string.videoDisableBecauseYouHaveUsedUpCoins
            )

            return
        }

        if (gameLogic.judgeBook.isLegComplete) {
            AppVars.actionToastInfoFlag.value = ActionToastInfo(
                stringId = R.string.videoDisableBecauseXHasUsedUpCoins,
                parameters = listOf(mateName)
            )

            return
        }

        model.doNotActivateVideo = false
        val showSuccessed = showUseCoinToStartVideoDialogIfPossible()

        if(showSuccessed) {
            AppVars.toastInfoFlag.value = ToastInfo(
                stringId = R.string.videoDisableBecauseXHasUsedUpCoins,
                parameters = listOf(mateName),
                duration = ToastDuration.Long.duration
            )
        } else {
            AppVars.actionToastInfoFlag.value = ActionToastInfo(
                stringId = R.string.videoDisableBecauseXHasUsedUpCoins,
                parameters = listOf(mateName)
            )
        }
    }

    override fun remindToRemovePreviousDarts() {
        context?.getString(R.string.removeDartsReminder)?.let { reminder ->
            dartsVisionPage?.dartsVisionVideo?.showActionReminder(reminder)
        }
    }

    /**
     * A remote uid maps to several possible Agora uids per user, so the match goes through
     * possibleUids of the video owner.
     */
    override fun remoteAudioOnOff(uid: Int, audioOn: Boolean) {
        val currentVideoOwnerId = videoScene?.remoteVideoView?.currentVideoOwnerId
        if (currentVideoOwnerId != null && agoraManager.possibleUids(currentVideoOwnerId).contains(uid)) {
            videoScene?.remoteVideoView?.updateAudioButton()
        }
    }

    override fun remoteCameraOnOff(uid: Int, videoOn: Boolean) {
        zlPrint("videoUserCameraOnOff: $videoOn ($uid)")
        val currentVideoOwnerId = videoScene?.remoteVideoView?.currentVideoOwnerId
        if (currentVideoOwnerId != null && agoraManager.possibleUids(currentVideoOwnerId).contains(uid)) {
            // 强制渲染一次
            videoScene?.needForceRenderNextTime = true
            videoScene?.remoteVideoView?.videoUserCameraOnOff(uid, videoOn)
        }
    }

    /**
     * If the joined uid belongs to the current remote player their video renders now; when nobody
     * remote is throwing the next render is forced instead.
     */
    override fun remoteUserJoin(uid: Int) {
        if (gameLogic.remotePlayerIsPlaying) {
            if (agoraManager.possibleUids(gameLogic.currentPlayer.transformedId).contains(uid)) {
                videoScene?.remoteVideoView?.renderVideoFor(
                    gameLogic.currentPlayer.transformedId,
                    gameLogic.currentPlayer.playerName
                )
            }
        } else {
            videoScene?.needForceRenderNextTime = true
        }
    }

    /**
     * Rendering stops only when the leaving uid belongs to the current remote player.
     */
    override fun remoteUserLeave(uid: Int) {
        if (gameLogic.remotePlayerIsPlaying) {
            if (agoraManager.possibleUids(gameLogic.currentPlayer.transformedId).contains(uid)) {
                zlPrint("离开的用户正是当前远程选手，停止对其视频的渲染")
                videoScene?.remoteVideoView?.remoteVideoUserLeave(gameLogic.currentPlayer.playerName)
            }
        }
    }

    /**
     * Skipped before the view exists because buttonSection is lateinit.
     */
    override fun removeVideoUI() {
        if (viewDidCreated) {
            videoScene?.stopRender(true)
            videoScene = null
            buttonSection.removeVideoButton()
            remotePlayingPage?.removeVideoButton()
        }
    }

    /**
     * Redraws only while attached.
     */
    override fun requestUpdate() {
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
        // Each video button and control refreshes only after the view exists, since buttonSection
        // is lateinit.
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

    /**
     * Joining the channel starts camera capture if it is needed.
     */
    override fun selfInChannel() {
        if (viewDidCreated) {
            startZLVideoIfNeed()
            buttonSection.videoButton?.updateState()
            remotePlayingPage?.videoButton?.updateState()
            videoScene?.selfVideoView?.updateControlButton()
        }
    }

    /**
     * Leaving the channel may stop capture and moves the preview to the vision view if vision is
     * on.
     */
    override fun selfLeaveChannel() {
        if (viewDidCreated) {
            clearZLVideoIfNeed()
            decideSelfRenderView()
            buttonSection.videoButton?.updateState()
            remotePlayingPage?.videoButton?.updateState()
            videoScene?.selfVideoView?.updateControlButton()
        }
    }

    /**
     * The handler runs 280 ms later with the plan as the old value and skips it if the bot's plan
     * changed in between.
     */
    override fun shootPlanUpdated(shootPlan: Shoot?) {
        shootPlan?.let { p ->
            delay(280) {
                shootPlanUpdatedHandler(p, p)
            }
        }
    }

    /**
     * The video scene is created once, after the view exists; its self view is added to mainLayout
     * and the video button opens the video menu.
     */
    override fun showVideoUI() {
        if (context == null) {
            return
        }
        if (viewDidCreated && videoScene == null) {
            videoScene = AgoraVideoScene(requireContext())
            buttonSection.addVideoButtonIfNeed()
            buttonSection.videoButton?.setOnClickListener { onShowVideoUiClicked(this, it) }
            addVideoToRemotePlayingPageIfNeed()
            mainLayout!!.addView(videoScene!!.selfVideoView)
            decideSelfRenderView()
        }
    }

    override fun someoneJoinedWatchRoom() {
        // Only the side whose player is throwing sends its context to the watch room.
        if (PlayerType.selfSidePlayerTypes.contains(gameLogic.currentPlayer.playerType)) {
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.ArrangeInterface)
        }
    }

    override fun submitInputScore(inputScoreInfo: InputScoreInfo): InputScorePreCheckResult {
        // Input is rejected while the page is inactive or while a bot or remote player is in
        // charge.
        if (! this.isPageActive) return InputScorePreCheckResult(isAccepted = false, isAcceptedScoreWillBust = false)
        if (gameLogic.autoPlayTakeCharge) return InputScorePreCheckResult(isAccepted = false, isAcceptedScoreWillBust = false)

        stopPageShortly()

        // In Internet games a zero score not marked as bust needs confirmation: the dialog adds
        // its flag, so the check below returns not accepted and the input waits for the dialog.
        if (gameLogic.judgeBook.vsType == VsType.Internet
            && inputScoreInfo.scoreGet == 0
            && inputScoreInfo.isMarkedAsBustByUser != true) {
            showConfirmInputZeroDialog(inputScoreInfo)
        }

        if (gameLogic.uiFlagInfoSet.map { it.flag }.contains(UIFlag.ConfirmInputZeroDialog) == false) {
            return gameLogic.inputScore(inputScoreInfo)
        }
        else {
            return InputScorePreCheckResult(false, false)
        }
    }

    override fun terminateOnlineGame() {
        exitGamePage()
    }

    override fun updateGamePage(signal: LogicSignal) {
        // Does nothing before the tree is built, because the sections are lateinit.
        if (viewDidCreated == false) {
            return
        }

        /* ------------------- update signal: common ----------------------------- */
        model.cachedAutoPlayTakeCharge = gameLogic.autoPlayTakeCharge

        // A new online leg may offer paid video again.
        if (signal == LogicSignal.StartNewLeg || signal == LogicSignal.RestartCurrentLeg) {
            if (gameLogic.judgeBook.vsType == VsType.Internet && signal == LogicSignal.StartNewLeg) {
                showUseCoinToStartVideoDialogIfPossible()
            }
        }

        // For coin-based online games a redraw rejoins video unless it is temporarily disabled,
        // and a new leg resumes disabled video or rejoins.
        if (gameLogic.isOnlineGameUsingCoins) {
            if (signal == LogicSignal.ArrangeInterface) {
                if (model.isVideoTemporarilyDisabled == false) {
                    agoraManager.joinChannelAndShowUIIfNeed()
                }
            }
            else if (signal == LogicSignal.StartNewLeg) {
                if (model.isVideoTemporarilyDisabled) {
                    resumeVideo()
                }
                else {
                    agoraManager.joinChannelAndShowUIIfNeed()
                }
            }
        }

        /* -------------------- update signal: tiny --------------------------- */
        infoSection.update(gameLogic.gameContext, signal)

        dartSection.update(gameLogic.gameContext, signal)

        this.playerSection.update(gameLogic.gameContext, signal)

        if (GameType.cricketTypes.contains(gameLogic.gameName)) {
            this.marksSection?.update(gameLogic.gameContext)
        }

        this.extraSectionFor9Darts?.update(gameLogic.gameContext)

        /* ---------------------- update signal: virtualBoard ----------------------------- */
        val rightSuitableSelectedItem: Any? = let {
            var rightSuitableSelectedItem: Any? = null

            if (gameLogic.gameName == GameName.RandomCricket
                && signal == LogicSignal.StartNewLeg
            ) {
                rightSuitableSelectedItem = (gameLogic.currentPlayer as CricketInterface).validZones
            }
            else if (gameLogic.gameName == GameName.Killer) {
                rightSuitableSelectedItem = gameLogic.playerBooks.map { (it as PlayerBookKiller).selectedNumber }
            }
            else if (gameLogic.gameName == GameName.JDC) {
                // The dart index is capped at 2, so a third or later dart uses the same value as
                // the second.
                val first = (gameLogic.currentPlayer as PlayerBookJDC)
                    .getTargetZone(gameLogic.roundFlag, Math.min(gameLogic.dart.shootAmount, 2))
                val second = (gameLogic.currentPlayer as PlayerBookJDC).getPartFlag(gameLogic.roundFlag)
                rightSuitableSelectedItem = (first to second)
            }
            else if (gameLogic.gameName == GameName.AroundTheClock) {
                val first = (gameLogic.currentPlayer as PlayerBookATC).getTargetZone(gameLogic.roundFlag, null)
                val second = (gameLogic.currentPlayer as PlayerBookATC).sectionMode
                val third = (gameLogic.currentPlayer as PlayerBookATC).getNextNumber()
                rightSuitableSelectedItem = Triple(first, second, third)
            }
            else if (gameLogic.gameName == GameName.HammerCricket) {
                val first = (gameLogic.currentPlayer as PlayerBookHammerCricket).getTargetZone(gameLogic.roundFlag, null)
                val second = (gameLogic.currentPlayer as PlayerBookHammerCricket).scoreMultiple
                val third = gameLogic.roundFlag
                rightSuitableSelectedItem = Triple(first, second, third)
            }
            else if (gameLogic.currentPlayer is HasTargetZoneInterface) {
                rightSuitableSelectedItem = (gameLogic.currentPlayer as HasTargetZoneInterface).getTargetZone(gameLogic.roundFlag, null)
            }

            rightSuitableSelectedItem
        }

        virtualBoardSection.virtualBoard.update(
            uiFlagInfoSet = gameLogic.uiFlagInfoSet,
            signal = signal,
            extraInfo = rightSuitableSelectedItem
        )

        // With darts vision on, the vision page is shown and updated on each redraw.
        if (gameLogic.useDartsVision) {
            this.showAndUpdateDartsVisionPage(signal)
        }

        this.showUIReminder(signal)

        this.manuallySelectNumberPage?.update()

        // The video scene follows the current player so the right remote stream shows.
        this.videoScene?.update(gameLogic.currentPlayer, gameLogic.remoteUserIds, signal)

        // On a redraw with capture running, the current zoom factor is applied again.
        if (gameLogic.useDartsVision || (gameLogic.isOnlineGameUsingCoins && model.isVideoTemporarilyDisabled == false)) {
            if (startZLVideoIfNeed() && signal == LogicSignal.ArrangeInterface) {
                if (zlVideoCapture.status == ZLVideoCaptureStatus.Started) {
                    cameraManager.setCameraZoom(cameraManager.currentZoomFactor)
                }
            }
        }

    }

    override fun videoAbilityConfirmed() {
        showUseCoinToStartVideoDialogIfPossible()
    }

    /**
     * The top spacer is the top inset plus 1 px, or 1 px for a phone in landscape. Without the
     * tall-screen value the bottom spacer is the bottom inset plus 1 px when the inset reaches
     * AppVars.dotNavH, else 1 px; with it, that value plus 1 px. A top inset of 80 px gives 81 px.
     */
    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)

        mainBox.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, 0)

        val set = ConstraintSet()
        set.clone(mainBox)

        val t1 = if (ZLDevice.isPhoneInLandscapeMode) 0 else ZLDevice.winInsets.top
        val t0 = 1
        set.constrainHeight(topPlaceHolderView.id, t1 + t0)

        if (predefineBottomPlaceHolderH == 0) {
            val b1 = if (insets.bottom >= AppVars.dotNavH) ZLDevice.uiInsetB else 0 // leave room for the system navigation bar when it is shown
            val b0 = 1
            set.constrainHeight(bottomPlaceHolderView.id, b1 + b0)
        }
        else {
            set.constrainHeight(bottomPlaceHolderView.id, predefineBottomPlaceHolderH + 1)
        }

        set.applyTo(mainBox)
    }

    companion object {
        /**
         * Builds the logic from the navigation arguments; a missing game name, player ids, names,
         * handicap info or vs type throws here.
         */
        private fun gameLogicFactoryLambda(fragment: GameFragment) : ViewModelProvider.Factory = GameLogicFactory(
            fragment.arguments.getMySerializable("gameName", GameName::class.java)!!, fragment.arguments?.getStringArray("playerIds")!!, fragment.arguments?.getStringArray("playerNames")!!,
            fragment.arguments?.getStringArray("handicapInfo")!!, fragment.arguments?.getString("gameInfoString"), fragment.arguments.getMySerializable("vsType", VsType::class.java)!!, fragment.arguments?.getString("lobbyGameKey")
        )

        /**
         * Resumes video here and tells the mates to resume too.
         */
        private fun gameProgressCeaseTooLongLambda(fragment: GameFragment) {
            fragment.resumeVideo()
            fragment.sendMessageToMatesIfNeed("-", DartIMCat.ResumeVideoFromTempDisable, null)
        }

        private fun backToPreviousDartTappedLambda(fragment: GameFragment) { if (!fragment.gameLogic.autoPlayTakeCharge) fragment.gameLogic.backToPreviousDart() }
        private fun backToPreviousPlayerTappedLambda(fragment: GameFragment) { if (!fragment.gameLogic.autoPlayTakeCharge) fragment.gameLogic.backToPreviousPlayer() }

        /**
         * true shows vision and, if a detector exists, lets it fix a serious error; false hides
         * the page.
         */
        private fun onCreateViewLambda17Lambda11(fragment: GameFragment, b: Boolean) {
            val it = WeakReference(fragment).get()
            if (null != it) {
                if (b) {
                    it.showAndUpdateDartsVisionPage(LogicSignal.ArrangeInterface)
                    val detector = it.model.detector ?: return
                    detector.fixSeriousErrorIfNeed()
                } else {
                    it.hideDartsVisionPage()
                }
            }
        }
        /**
         * Passes the free-trial count as the flag's info, which showDVFreeTrialDialog parses.
         */
        private fun onCreateViewLambda17Lambda13(fragment: GameFragment, index: Int) {
            val it = WeakReference(fragment).get()
            if (null != it) {
                it.model.uiFlagInfo.value = UIFlagInfo(UIFlag.DVFreeTrialDialog, index.toString())
            }
        }
        /**
         * Navigates to the inference check; a pass comes back through
         * CheckInferencePassedBroadcast.
         */
        private fun onCreateViewLambda17Lambda14(fragment: GameFragment) {
            run {
                val action = ActionOnlyNavDirections(R.id.action_global_checkInference)
                fragment.findNavController().navigate(action)
            }
        }
        private fun onCreateViewLambda17Lambda16(fragment: GameFragment) {
            val it = WeakReference(fragment).get()
            if (null != it) {
                var msg = it.getString(R.string.dvNotCompatibleWithTheDevice)
                msg += "\n\n" + it.getString(R.string.cannotUseDartsVisionDescription)
                // Builds "text||0", which showSimpleAlertDialog reads as this title, an empty
                // message and not cancelable.
                msg = stringArrayToString(listOf(msg, "", "0"), "|")
                it.model.uiFlagInfo.value = UIFlagInfo(UIFlag.SimpleAlertDialog, msg)
            }
        }
        private fun onCreateViewLambda17Lambda9(fragment: GameFragment, it: View) {
            fragment.doIfPageActive { onCreateViewLambda17Lambda9Lambda8(fragment) }
        }
        private fun onCreateViewLambda17Lambda9Lambda8(fragment: GameFragment) {
            // Compares with a LegCompletedPage flag that has no info, so the menu stays closed
            // while that page is flagged.
            if (!fragment.gameLogic.uiFlagInfoSet.contains(UIFlagInfo(UIFlag.LegCompletedPage))) {
                fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.PopMenu)
            }
        }
        private fun onCreateViewLambda26Lambda20(fragment: GameFragment) {
            val it = WeakReference(fragment).get()
            if (null != it) {
                it.model.uiFlagInfo.value = UIFlagInfo(UIFlag.SimpleAlertDialog, it.getString(R.string.switchPlayerInDartsVisionTip))
            }
        }
        private fun onCreateViewLambda26Lambda22(fragment: GameFragment) {
            val it = WeakReference(fragment).get()
            it?.nextPlayerTapped()
        }
        private fun onCreateViewLambda26Lambda25(fragment: GameFragment) {
            val it = WeakReference(fragment).get()
            if (null != it) {
                it.doIfPageActive { onCreateViewLambda26Lambda25Lambda24Lambda23(it) }
            }
        }
        private fun onCreateViewLambda26Lambda25Lambda24Lambda23(fragment: GameFragment) {
            fragment.dvPrevButtonTapped()
        }
        private fun onCreateViewLambda42Lambda41(fragment: GameFragment, it: View) {
            fragment.doIfPageActive { onCreateViewLambda42Lambda41Lambda40(fragment) }
        }
        /**
         * Clearing first means a repeated request still reaches the observer as a change.
         */
        private fun onCreateViewLambda42Lambda41Lambda40(fragment: GameFragment) {
            fragment.model.uiFlagInfo.value = null
            fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.ConnectionLostExplanationDialog)
        }
        /**
         * Attaches the LiveData observers to the view lifecycle; the IM status is observed only in
         * Internet games.
         */
        private fun onViewCreatedLambda49(fragment: GameFragment) {
            if (null != fragment.context && null != fragment.view) {
                fragment.model.uiFlagInfo.observe(fragment.viewLifecycleOwner) { fragment.handleUiFlagInfo(fragment, it) }
                AppVars.currentDialogName.observe(fragment.viewLifecycleOwner) { fragment.handleStringUpdate(fragment, it) }
                AppVars.hasPopMenu.observe(fragment.viewLifecycleOwner) { fragment.handleBooleanUpdate(fragment, it) }
                if (fragment.gameLogic.judgeBook.vsType == VsType.Internet) {
                    imManager.imStatus.observe(fragment.viewLifecycleOwner) { fragment.handleImConnectionStatus(fragment, it) }
                }
            }
        }

        private fun legCompletedPageMenuTappedLambda218(fragment: GameFragment) {
            fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.PopMenu)
        }
        /**
         * The page closes before the new leg starts. Mates get the new player order, plus the new
         * game info string when it changed.
         */
        private fun newLegTappedLambda216(fragment: GameFragment) {
            fragment.removeLegCompletedPage()
            val oldGameInfoString = fragment.gameLogic.judgeBook.gameInfoString
            fragment.gameLogic.startNewLeg()
            val newGameInfoString = fragment.gameLogic.judgeBook.gameInfoString
            val extra = if (newGameInfoString != oldGameInfoString && newGameInfoString != null) {
                mapOf("newGameInfoString" to newGameInfoString)
            } else {
                null
            }
            val msg = stringArrayToString(fragment.gameLogic.playerBooks.map { it.playerId })
            fragment.sendMessageToMatesIfNeed(msg, DartIMCat.ToNewLeg, extra)
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.ToNewLeg)
        }
        /**
         * Ignored while auto play is in charge. Online, three zero shoots in the round ask to
         * confirm missing all darts first. Sub-leg games other than Checkout41to60, without
         * vision, advance only once the sub-leg is about to finish, otherwise an alert asks to
         * finish all darts.
         */
        private fun nextPlayerTappedLambda210(fragment: GameFragment) {
            if (!fragment.gameLogic.autoPlayTakeCharge) {
                if (fragment.gameLogic.judgeBook.vsType == VsType.Internet) {
                    val shoots = fragment.gameLogic.currentPlayer.shootRecords
                    val roundShoots = ViewHelpers.getRoundItem(fragment.gameLogic, 1, shoots) as List<*>
                    if (roundShoots[0] == Shoot(0, 0) && roundShoots[1] == Shoot(0, 0) && roundShoots[2] == Shoot(0, 0)) {
                        fragment.showConfirmMissAllDartsDialog()
                        return
                    }
                }
                if (GameType.hasSubLegTypes.contains(fragment.gameLogic.gameName) && fragment.gameLogic.gameName != GameName.Checkout41to60 && !fragment.gameLogic.useDartsVision) {
                    val uiFlagWillReachZeroInfo = fragment.gameLogic.uiFlagInfoSet.find {
                        it.flag == UIFlag.SubLegWillComplete
                    }
                    if (null != uiFlagWillReachZeroInfo) {
                        fragment.gameLogic.toNextPlayer()
                    } else {
                        fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.SimpleAlertDialog, fragment.getString(R.string.finishAllDartsToNextNum))
                    }
                } else {
                    fragment.gameLogic.toNextPlayer()
                }
            }
        }
        /**
         * The virtual board's multiple and zone number arrive here as number and score.
         */
        private fun numberZoneTappedLambda207(fragment: GameFragment, number: Int, score: Int, index: Int?) {
            if (!fragment.gameLogic.autoPlayTakeCharge) {
                zlPrint("numberZoneTapped: $number, $score")
                fragment.gameLogic.numberZoneTapped(number, score, index)
            }
        }
        private fun menuButtonTappedLambda204(fragment: GameFragment) {
            fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.PopMenu)
        }
        private fun missTappedLambda208(fragment: GameFragment) {
            if (!fragment.gameLogic.autoPlayTakeCharge) {
                fragment.gameLogic.inputMiss()
            }
        }

        /**
         * Closing the page removes its flag and view; the order is left unchanged.
         */
        private fun changeOrderPageCancelled(fragment: GameFragment) {
            val weakFrag = WeakReference( fragment )
            weakFrag.get()?.apply {
                this.gameLogic.uiFlagInfoSet.find { it.flag == UIFlag.ChangeOrderPage }?.let {
                    this.gameLogic.uiFlagInfoSet.remove( it )
                }
                this.mainLayout!!.removeView(this.changeOrderPage)
                this.changeOrderPage = null
            }
        }

        /**
         * Keeps the flag's info in step with the page so a rebuilt view restores the order being
         * edited.
         */
        private fun changeOrderUpdated(fragment: GameFragment, newIdPairs: List<List<String>>) {
            val weakFrag = WeakReference( fragment )
            weakFrag.get()?.apply {
                this.gameLogic.uiFlagInfoSet.find { it.flag == UIFlag.ChangeOrderPage }?.let {
                    this.gameLogic.uiFlagInfoSet.remove( it )
                }
                val infoStr = newIdPairs.map { (p1, p2) -> p1 + "," + p2 }.stringArrayToString(separator = "|")
                this.gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.ChangeOrderPage, infoStr))
            }
        }


        /**
         * Applies the order shown on screen, restarts the leg and sends the new order to the mates
         * and the watch room.
         */
        private fun changeOrderDone(fragment: GameFragment, onScreenAvatarIds: List<String>) {
            val weakFrag = WeakReference( fragment )
            weakFrag.get()?.apply {
                this.gameLogic.uiFlagInfoSet.find { it.flag == UIFlag.ChangeOrderPage }?.let {
                    this.gameLogic.uiFlagInfoSet.remove( it )
                }
                this.mainLayout!!.removeView(this.changeOrderPage)
                this.changeOrderPage = null
                this.gameLogic.rotatePlayers(onScreenAvatarIds)
                this.gameLogic.restartCurrentLeg()
                val players = this.gameLogic.playerBooks.map{it.playerId}.stringArrayToString()
                val info:Map<String, String>? = null
                this.sendMessageToMatesIfNeed( players, DartIMCat.RestartCurrentLeg, info)
                onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.RestartCurrentLeg)
            }
        }


        /**
         * Both dialog buttons clear BlockInteraction and the pending flag; button 1 confirms,
         * finishing the leg or freezing the player as in the non-vision dialogs.
         */
        private fun confirmDartsDialogResult(fragment: GameFragment, info: UIFlagInfo, which: Int) {
            fragment.gameLogic.uiFlagInfoSet.removeIf{ it == UIFlagInfo(UIFlag.BlockInteraction) }
            fragment.gameLogic.uiFlagInfoSet.remove(info)
            if (which == 1) {
                if( info.flag == UIFlag.LegWillCompleteDialog ){
                    if( fragment.gameLogic.judgeBook.isContinuePlay)
                        fragment.gameLogic.freezeCurrentPlayer()
                    else
                        fragment.gameLogic.completeLeg()
                } else if( info.flag == UIFlag.PlayerWillFinishHisGameDialog ){
                    fragment.gameLogic.freezeCurrentPlayer()
                }
            }
        }

        /**
         * which is the dart index in the current round; the editor opens from the final confirm
         * with that dart.
         */
        private fun editDartResultDialogResult(fragment: GameFragment, info: UIFlagInfo, which: Int) {
            fragment.gameLogic.uiFlagInfoSet.removeIf{ it == UIFlagInfo(UIFlag.BlockInteraction) }
            fragment.gameLogic.uiFlagInfoSet.remove(info)
            val shoot =
                (ViewHelpers.getRoundItem(fragment.gameLogic, 1, fragment.gameLogic.currentPlayer.shootRecords) as List<Shoot>)[which]
            fragment.showEditDartResultPage(
                shoot,
                deepCopyShoot(shoot),
                fragment.gameLogic.roundFlag,
                fragment.gameLogic.playerFlag,
                which,
                fragment.gameLogic.token,
                isFromFinalConfirm = true,
                needInitAnimation = true
            )
        }

        /**
         * Button 1 submits the stored input; in both cases the flag is removed so the dialog is
         * not shown again.
         */
        private fun inputZeroDialogResult(fragment: GameFragment, which: Int) {
            if (which == 1) {
                fragment.gameLogic.uiFlagInfoSet.find { it.flag == UIFlag.ConfirmInputZeroDialog }?.let{
                    fragment.gameLogic.uiFlagInfoSet.remove(it)
                    fragment.gameLogic.inputScore( InputScoreInfo.fromJsonString(it.info!!) )
                }
            }
            fragment.gameLogic.uiFlagInfoSet.find { it.flag == UIFlag.ConfirmInputZeroDialog }?.let{
                fragment.gameLogic.uiFlagInfoSet.remove(it)
            }
        }

        /**
         * Button 1 moves to the next player after the misses are confirmed.
         */
        private fun missAllDartsDialogResult(fragment: GameFragment, which: Int) {
            fragment.gameLogic.uiFlagInfoSet.removeIf{ it == UIFlagInfo(UIFlag.ConfirmMissAllDartsDialog) }
            if (which == 1) {
                fragment.gameLogic.toNextPlayer()
            }
        }


        private fun onConnectionLostDismissed(fragment: GameFragment, di: DialogInterface){
            fragment.model.uiFlagInfo.value = null
        }




        /**
         * Button 1 submits the stored input with authority given to the logic and animates the
         * submit button as a busting score.
         */
        fun handleWillBustDialogResult(fragment: GameFragment, info: UIFlagInfo, i: Int) {
            fragment.gameLogic.uiFlagInfoSet.remove(info)
            if (i == 1) {
                InputScoreInfo.fromJsonString(info.info!!).also {
                    // take it as an input
                    fragment.gameLogic.inputScore(it, giveAuthorityToGameLogic = true)
                    (fragment.virtualBoardSection.virtualBoard as VirtualBoardInputWholeRound).animateSubmitScoreButtonWhenInputScoreAccepted(isAcceptedScoreWillBust = true)
                }
            }
        }

        /**
         * Pins the guide over the virtual board with a vertical bias of 0.36, then starts its
         * animation and removes the flag so a redraw does not show it again.
         */
        fun showBigCheckoutGuide(fragment: GameFragment, guide: List<String>, uiFlagInfo: UIFlagInfo) {
            if (fragment.context == null) return

            val bigView = BigCheckoutGuideView(fragment.requireContext(), guide)
            bigView.id = View.generateViewId()
            fragment.bigCheckoutGuideView = bigView
            fragment.mainBox.addView(fragment.bigCheckoutGuideView)
            val cs = ConstraintSet()
            cs.clone(fragment.mainBox)
            cs.connect(fragment.bigCheckoutGuideView!!.id, ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            cs.connect(fragment.bigCheckoutGuideView!!.id, ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            cs.connect(fragment.bigCheckoutGuideView!!.id, ConstraintSet.TOP,
                fragment.virtualBoardSection.id, ConstraintSet.TOP)
            cs.connect(fragment.bigCheckoutGuideView!!.id, ConstraintSet.BOTTOM,
                fragment.virtualBoardSection.id, ConstraintSet.BOTTOM)
            cs.setVerticalBias(fragment.bigCheckoutGuideView!!.id, 0.36f)
            cs.applyTo(fragment.mainBox)
            fragment.bigCheckoutGuideView!!.startAnimation()
            fragment.gameLogic.uiFlagInfoSet.remove(uiFlagInfo)
        }

        private fun processVideoBufferForDartsVision(fragment: GameFragment, bitmap: Bitmap) {
            fragment.dartsVisionPage?.dartsVisionVideo?.processVideoBuffer(bitmap)
        }

        /**
         * A frame is converted only when vision is on, this side is throwing according to the
         * cached value from the last updateGamePage, the detector can take a new image and
         * detection is on.
         */
        private fun shouldConvertBitmapForAI(fragment: GameFragment): Boolean {
            return fragment.gameLogic.useDartsVision &&
                    !fragment.model.cachedAutoPlayTakeCharge &&
                    fragment.model.detector?.canProcessNewImage == true &&
                    fragment.dartsVisionPage?.dartsVisionVideo?.isDetectOn == true
        }

        private fun onShowVideoUiClicked(fragment: GameFragment, it: View) {
            fragment.doIfPageActive {
                showVideoPopMenuFlagAction(fragment)
            }
        }

        private fun clearUiFlagInfoAction(fragment: GameFragment) {
            WeakReference(fragment).get()?.also { f ->
                f.model.uiFlagInfo.value = null
            }
        }

        /**
         * The preview segment is disabled for 1 s after a tap; index 1 shows the self preview and
         * index 0 hides it without removing it.
         */
        private fun showVideoPopMenuItemAction(
            fragment: GameFragment,
            menu: ZLPopMenu,
            index: Int,
            title: String
        ) {
            WeakReference(fragment).get()?.also { f ->
                if (title == MyApp.mainActivity?.getString(R.string.showMyVideoPreview)) {
                    val seg = menu.segs[0]
                    seg.disable()
                    delay(1000) {
                        enableFirstSegAction(menu)
                    }
                    if (index == 1) {
                        f.videoScene?.selfVideoView?.visibility = View.VISIBLE
                    } else {
                        f.videoScene?.selfVideoView?.visibility = View.INVISIBLE
                    }
                }
            }
        }

        private fun enableFirstSegAction(menu: ZLPopMenu) {
            menu.segs[0].enable()
        }

        private fun showVideoPopMenuFlagAction(f: GameFragment) {
            f.model.uiFlagInfo.value = UIFlagInfo(UIFlag.VideoPopMenu)
        }

        private fun willReachZeroSheetResultBody(
            f: GameFragment,
            uiFlagInfo: UIFlagInfo,
            resourceIds: List<String>,
            wi: Int
        ) {
            // The flag is removed first; the chosen label is matched to 1, 2 or 3 darts or to
            // bust, and that input is submitted with authority given to the logic.
            f.gameLogic.uiFlagInfoSet.remove(uiFlagInfo)
            if (f.context == null) return
            val inputScoreInfo = InputScoreInfo.fromJsonString(uiFlagInfo.info!!)
            val scoreStr = resourceIds[wi]
            if (scoreStr == f.getString(R.string.oneDart)) {
                inputScoreInfo.specifiedShootAmount = 1
                f.gameLogic.inputScore(
                    inputScoreInfo,
                    giveAuthorityToGameLogic = true
                )
            } else if (scoreStr == f.getString(R.string.twoDarts)) {
                inputScoreInfo.specifiedShootAmount = 2
                f.gameLogic.inputScore(
                    inputScoreInfo,
                    giveAuthorityToGameLogic = true
                )
            } else if (scoreStr == f.getString(R.string.threeDarts)) {
                inputScoreInfo.specifiedShootAmount = 3
                f.gameLogic.inputScore(
                    inputScoreInfo,
                    giveAuthorityToGameLogic = true
                )
            } else if (scoreStr == f.getString(R.string.bust)) {
                inputScoreInfo.isMarkedAsBustByUser = true
                f.gameLogic.inputScore(inputScoreInfo, giveAuthorityToGameLogic = true)
            }
        }

        private fun willReachZeroCancelBody(
            f: GameFragment,
            uiFlagInfo: UIFlagInfo,
            d: DialogInterface
        ) {
            f.gameLogic.uiFlagInfoSet.remove(uiFlagInfo)
        }

    }
}
