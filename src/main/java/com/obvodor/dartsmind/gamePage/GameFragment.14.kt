package com.obvodor.dartsmind.gamePage

import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.leancloud.LCCloud
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.agoraVideo.AgoraVideoScene
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionPage
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.EditDartResultPage
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.dartsVision.zlVideoCapture
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.PlayerBookKiller
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.lobby.lobbyManager
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.GameInfoParser
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.onlineGame.OnlineGameRole
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRound
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Hosts one game screen. Game logic, online messages, the virtual board, video and darts-vision
 * callbacks all arrive here and are turned into page updates.
 */
class GameFragment: ZLFragment(), GameLogicDelegate, OnlineGameManagerDelegate, VirtualBoardDelegate, LegCompletedPageDelegate, ManuallySelectZoneDelegate, AgoraManagerDelegate, ZLVideoCaptureDelegate, DartsVisionVideoDelegate, DVMindDelegate {

    private var botPlayingPage: BotPlayingPage? = null
    private lateinit var buttonSection: ButtonSection
    private var changeOrderPage: ChangeOrderPage? = null
    private lateinit var dartSection: DartSectionTemplate
    private var dartsVisionPage: DartsVisionPage? = null
    private var editDartResultPage: EditDartResultPage? = null
    private var inGameStatsPage: InGameStatsPage? = null
    private var legCompletedPage: LegCompletedPage? = null
    private var mMessageReceiver: BroadcastReceiver? = null
    private lateinit var mainBox: ConstraintLayout
    private var manuallySelectNumberPage: ManuallySelectNumberPage? = null
    private lateinit var playerSection: PlayerSection
    private var remotePlayingPage: RemotePlayingPage? = null
    private var videoScene: AgoraVideoScene? = null
    private lateinit var virtualBoardSection: VirtualBoardSection

    /**
     * Back is handled by the topmost overlay first, in this order: stats, leg-completed,
     * change-order, then edit-result. The quit dialog appears only when none of these is open.
     */
    override fun popBackIfCan() {
        inGameStatsPage?.let {
            this.removeInGameStatsPage()
            return
        }
        legCompletedPage?.let {
            // While the leg-completed page is open, back never reaches the later checks. It shows
            // the quit dialog only if canQuitNow is true; otherwise the press is swallowed.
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

        // Unregistered in onDestroy rather than onDestroyView, because the receiver outlives view
        // recreation.
        mMessageReceiver?.let { requireContext().unregisterReceiver(it) }
    }

    override fun onDestroyView() {
        zlPrint("game fragment onDestroyView")
        super.onDestroyView()

        // Overlay state is copied into the fragment's models here so a recreated view can restore
        // it.
        videoScene?.stopRender(false)

        val vb = this.virtualBoardSection.virtualBoard
        if (vb is VirtualBoardInputWholeRound) {
            virtualBoardInputWholeRoundModel.update(vb.model)
        }
        if (manuallySelectNumberPage != null) {
            manuallySelectNumberPageModel.update(manuallySelectNumberPage!!.model)
        }
        // This is the same condition under which capture runs; stopping it otherwise would affect
        // capture this fragment did not start.
        if (gameLogic.useDartsVision || (gameLogic.isOnlineGameUsingCoins && !model.isVideoTemporarilyDisabled)) {
            zlVideoCapture.stopCapture()
        }
        // The page's info must be extracted before it is removed. Clearing the reference stops
        // popBackIfCan from dismissing a page that is no longer shown.
        model.editDartResultPageInfo = editDartResultPage?.extractInfo()
        mainBox.removeView(editDartResultPage)
        editDartResultPage = null
    }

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
        updateGamePage(LogicSignal.ArrangeInterface)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        zlPrint("GameFragment onViewCreated")
        super.onViewCreated(view, savedInstanceState)

        // The interface is arranged a second time 300 ms later, after the first pass from
        // onResume.
        delay(300) {
            zlPrint("GameFragment update interface after 0.3")
            updateGamePage(LogicSignal.ArrangeInterface)
        }

        // The counter survives view recreation, so the setup below runs only for the first view
        // and is not repeated when the view is rebuilt.
        model.onViewCreatedAmount += 1
        if (model.onViewCreatedAmount == 1) {
            gameLogic.doAfterDelegateControllerLoaded()
            if (gameLogic.judgeBook.vsType == VsType.Internet) {
                onlineGameManager.saveOnlineGameResidualInfo(gameLogic.judgeBook.lobbyGameKey)
                if (gameLogic.judgeBook.isLobbyGame) {
                    lobbyManager.clearResidualCreatedRoomInfo()
                    lobbyManager.clearResidualJoinedRoomInfo()
                    if (onlineGameManager.data.role == OnlineGameRole.Creator) {
                        // For a lobby game, the key is expected to be already set here.
                        val key = gameLogic.judgeBook.lobbyGameKey!!

                        // Fire-and-forget; the result and any error are ignored.
                        LCCloud.callFunctionInBackground("lobbyGameStarted", mapOf("redisKey" to key)).subscribe(object : Observer<Any> {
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
                if (onlineGameManager.data.role == OnlineGameRole.Creator) {
                    showUseCoinToStartVideoDialogIfPossible()
                }
                if (onlineGameManager.data.role == OnlineGameRole.Receiver && onlineGameManager.isDeviceSupportVideoGame) {
                    onlineGameManager.sendDartMessageToMates("-", gameLogic.remoteUserIds, DartIMCat.CheckIfMateSupportVideoGame)
                }
                onlineGameManager.data.videoActivator.current?.let { videoActivatorId ->
                    gameLogic.playerBooks.firstOrNull { it.playerId == videoActivatorId }?.let { activator ->
                        activator.playerName?.let {
                            AppVars.toastInfoFlag.value = ToastInfo(R.string.videoActivatedByX, listOf(it), ToastDuration.Long.duration, ToastColor.Positive.color)
                        }
                    }
                }
                // An online game started without a lobby key is registered as a lobby game by the
                // creator only, so it is registered once.
                if (gameLogic.judgeBook.lobbyGameKey == null && onlineGameManager.data.role == OnlineGameRole.Creator) {
                    val gameInfoString = gameLogic.judgeBook.gameInfoString!!
                    val onlineIds = GameInfoParser.getAllPlayerIds(gameInfoString)
                    val roomId = onlineGameManager.data.activeMessageCode!!
                    // There is one flag per online id, in the order getAllPlayerIds returns. For
                    // ids [a, b, c] where only b supports video, the flags are ["0", "1", "0"].
                    val after = onlineIds.map {
                        if (onlineGameManager.data.mateUserIdSetThatSupportVideo.contains(it)) {
                            "1"
                        } else {
                            "0"
                        }
                    }
                    // The stored value is the game info, "##", the video flags, and "|1".
                    val first = "${gameInfoString}##${stringArrayToString(after)}|1"
                    val creatorId = GameInfoParser.getCreatorId(gameInfoString)

                    LCCloud.callFunctionInBackground(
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

                        override fun onNext(t: Any) {
                            // Only a String result counts as the new key. It is saved locally and
                            // sent to mates, who apply it through
                            // receiveLobbyGameKeyCreatedInGame.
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
                val gameInfoString = gameLogic.judgeBook.gameInfoString!!
                val onlineIds = GameInfoParser.getAllUserIds(gameInfoString)
                imManager.tryToRepeatGetOnlineIds(onlineIds)
            }
            val autoEnableDV = GameSettings.autoEnableDV
            if (autoEnableDV) {
                // The dv button is disabled before the page is shown, then marked selected and
                // refreshed so its look matches the opened page.
                buttonSection.dvButton?.isEnabled = false
                showAndUpdateDartsVisionPage(LogicSignal.ArrangeInterface)
                buttonSection.dvButton?.isSelected = true
                buttonSection.dvButton?.updateState()
            }
        }

        // Insets are applied on every view creation, not only the first one.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    override fun receiveAllPlayersHaveSelectedNumbers(numbers: List<Int>) {
        allPlayersHaveSelectedNumbers(numbers)
    }

    override fun receiveLobbyGameKeyCreatedInGame(redisKey: String) {
        gameLogic.judgeBook.lobbyGameKey = redisKey
        onlineGameManager.saveOnlineGameResidualInfo(redisKey)
    }

    /**
     * Numbers are matched to players by index. A list shorter than the player list is ignored
     * entirely, and extra entries are unused.
     */
    override fun receiveMateDidSelectNumbers(numbers: List<Int>) {
        if (numbers.size < gameLogic.playerBooks.size) {
            return
        }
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
        // Players are rotated to the mate's order before the restart, so the leg restarts with
        // that order.
        gameLogic.rotatePlayers(playerIds)
        gameLogic.restartCurrentLeg()
        // Falls back to a generic name when the mate is not among the players or has no name.
        val userName = gameLogic.playerBooks.firstOrNull { it.playerId == mateUserId }?.playerName ?: getString(R.string.yourFriend)
        AppVars.toastInfoFlag.value = ToastInfo(R.string.xHasRestartedTheCurrentLeg, listOf(userName), ToastDuration.Long.duration, ToastColor.Warn.color)
    }

    override fun receiveMateShoots(shoots: List<Shoot>, rFlag: Int, pFlag: Int) {
        gameLogic.processMateShoots(shoots, rFlag, pFlag)
    }

    override fun receiveMateToNewLeg(playerIds: List<String>, mateUserId: String, newGameInfoString: String?) {
        // The new game info is applied before startNewLeg, so the new leg is built from it. When
        // it is null, the current info is kept.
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
}
