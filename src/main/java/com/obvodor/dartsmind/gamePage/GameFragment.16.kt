package com.obvodor.dartsmind.gamePage

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.Insets
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.agoraVideo.AgoraVideoScene
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureStatus
import com.obvodor.dartsmind.dartsVision.cameraManager
import com.obvodor.dartsmind.dartsVision.zlVideoCapture
import com.obvodor.dartsmind.gameLogic.CricketInterface
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.HasTargetZoneInterface
import com.obvodor.dartsmind.gameLogic.PlayerBookATC
import com.obvodor.dartsmind.gameLogic.PlayerBookHammerCricket
import com.obvodor.dartsmind.gameLogic.PlayerBookJDC
import com.obvodor.dartsmind.gameLogic.PlayerBookKiller
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScorePreCheckResult
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment
import kotlin.Triple

class GameFragment: ZLFragment(),
    GameLogicDelegate,
    OnlineGameManagerDelegate,
    VirtualBoardDelegate,
    LegCompletedPageDelegate,
    ManuallySelectZoneDelegate,
    AgoraManagerDelegate,
    ZLVideoCaptureDelegate,
    DartsVisionVideoDelegate,
    DVMindDelegate
{
    private var viewDidCreated = false

    private lateinit var mainBox: ConstraintLayout
    private lateinit var topPlaceHolderView: View
    private lateinit var bottomPlaceHolderView: TileView

    private lateinit var infoSection: InfoSection
    private lateinit var dartSection: DartSectionTemplate
    private var marksSection: CricketMarksSection? = null
    private var extraSectionFor9Darts: ExtraSectionFor9Darts? = null
    private lateinit var playerSection: PlayerSection
    private lateinit var virtualBoardSection: VirtualBoardSection
    private var manuallySelectNumberPage: ManuallySelectNumberPage? = null
    private var videoScene: AgoraVideoScene? = null

    override fun submitInputScore(inputScoreInfo: InputScoreInfo): InputScorePreCheckResult {
        // Input is rejected without touching the game logic while the page is inactive or autoplay
        // is in charge.
        if (! this.isPageActive()) return InputScorePreCheckResult(isValidInput = false, isFinishLastDart = false)
        if (gameLogic.autoPlayTakeCharge) return InputScorePreCheckResult(isValidInput = false, isFinishLastDart = false)

        stopPageShortly()

        // In internet games a zero score that the user did not mark as bust asks for confirmation
        // first.
        if (gameLogic.judgeBook.vsType == VsType.Internet
            && inputScoreInfo.scoreGet == 0
            && inputScoreInfo.isMarkedAsBustByUser != true) {
            showConfirmInputZeroDialog(inputScoreInfo)
        }

        // Input reaches the game logic only while no ConfirmInputZeroDialog flag is set; otherwise
        // it is reported as invalid and not finishing the last dart.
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
        // Signals that arrive before the view exists are dropped, because the lateinit sections
        // would throw if read.
        if (viewDidCreated == false) {
            return
        }

        /* ------------------- update signal: common ----------------------------- */
        model.cachedAutoPlayTakeCharge = gameLogic.autoPlayTakeCharge

        if (signal == LogicSignal.StartNewLeg || signal == LogicSignal.RestartCurrentLeg) {
            // The coin video prompt is offered only on a new leg of an internet game, not on a
            // restart.
            if (gameLogic.judgeBook.vsType == VsType.Internet && signal == LogicSignal.StartNewLeg) {
                showUseCoinToStartVideoDialogIfPossible()
            }
        }

        if (gameLogic.isOnlineGameUsingCoins) {
            if (signal == LogicSignal.ArrangeInterface) {
                if (model.isVideoTemporarilyDisabled == false) {
                    agoraManager.joinChannelAndShowUIIfNeed()
                }
            }
            else if (signal == LogicSignal.StartNewLeg) {
                // On a new leg a temporarily disabled video is resumed instead of joining the
                // channel again.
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

        // The marks section exists only for cricket games, so it is nullable and updated only for
        // them.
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
                // Each cast assumes the current player's book matches the game name and throws
                // otherwise.
                rightSuitableSelectedItem = (gameLogic.currentPlayer as CricketInterface).validZones
            }
            else if (gameLogic.gameName == GameName.Killer) {
                rightSuitableSelectedItem = gameLogic.playerBooks.map { (it as PlayerBookKiller).selectedNumber }
            }
            else if (gameLogic.gameName == GameName.JDC) {
                val first = (gameLogic.currentPlayer as PlayerBookJDC)
                    .getTargetZone(gameLogic.roundFlag, Math.min(gameLogic.dart.shootAmount, 2))
                val second = (gameLogic.currentPlayer as PlayerBookJDC).getPartFlag(gameLogic.roundFlag)
                rightSuitableSelectedItem = (first to second)
            }
            else if (gameLogic.gameName == GameName.AroundTheClock) {
                val first = (gameLogic.currentPlayer as PlayerBookATC).getTargetZone(gameLogic.roundFlag, null)
                val second = (gameLogic.currentPlayer as PlayerBookATC).sectionMode
                val third = (gameLogic.currentPlayer as PlayerBookATC).nextNumber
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
            rightSuitableSelectedItem = rightSuitableSelectedItem
        )

        if (gameLogic.useDartsVision) {
            this.showAndUpdateDartsVisionPage(signal)
        }

        this.showUIReminder(signal)

        this.manuallySelectNumberPage?.update()

        this.videoScene?.update(gameLogic.currentPlayer, gameLogic.remoteUserIds, signal)

        if (gameLogic.useDartsVision || (gameLogic.isOnlineGameUsingCoins && model.isVideoTemporarilyDisabled == false)) {
            // The current zoom is applied again only on ArrangeInterface, and only once capture
            // has started.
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

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)

        mainBox.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, 0)

        // The current constraints are copied so that only the placeholder heights change when
        // applied below.
        val set = ConstraintSet()
        set.clone(mainBox)

        // The top inset is ignored on a phone in landscape. With a top inset of 24 the height is
        // 25.
        val t1 = if (ZLDevice.isPhoneInLandscapeMode()) 0 else ZLDevice.winInsets.top
        // The extra 1 keeps the height above 0, which ConstraintSet would read as
        // MATCH_CONSTRAINT.
        val t0 = 1
        set.constrainHeight(topPlaceHolderView.id, t1 + t0)

        if (predefineBottomPlaceHolderH == 0) {
            val b1 = if (insets.bottom >= AppVars.dotNavH) ZLDevice.uiInsetB else 0 // leave room for the system navigation bar when it is shown
            val b0 = 1
            set.constrainHeight(bottomPlaceHolderView.id, b1 + b0)
        }
        else {
            // A predefined bottom height replaces the inset rule and still gets the extra 1.
            set.constrainHeight(bottomPlaceHolderView.id, predefineBottomPlaceHolderH + 1)
        }

        set.applyTo(mainBox)
    }

}
