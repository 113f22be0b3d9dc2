package com.obvodor.dartsmind.gamePage

import android.view.View
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.appSupport.AppFunctionDispatcher
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.gameLogic.CanCheckoutInterface
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.PlayerBookKiller
import com.obvodor.dartsmind.gameLogic.ShowKeyStatsInterface
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.onlineGame.OnlineGameRole
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.virtualBoard.VirtualBoardCanAdjustZoneOrderInterface
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRound
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.ZLPopMenu
import com.obvodor.dartsmind.zlSupport.setBlurEffect
import java.lang.ref.WeakReference

class GameFragment : ZLFragment(), GameLogicDelegate, OnlineGameManagerDelegate,
    VirtualBoardDelegate, LegCompletedPageDelegate, ManuallySelectZoneDelegate,
    AgoraManagerDelegate, ZLVideoCaptureDelegate, DartsVisionVideoDelegate, DVMindDelegate {


    private var mainLayout: TileView? = null

    private var manuallySelectNumberPage: ManuallySelectNumberPage? = null

    private var matchProgressView: MatchProgressView? = null

    private lateinit var virtualBoardSection: VirtualBoardSection

    /**
     * Rebuilds the zone-selection overlay from current player books. If one is already showing,
     * its model is saved first so the new page keeps the selection.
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
        // An empty selectedPlayerId means nothing was picked yet, so the new page keeps its
        // default model.
        if (manuallySelectNumberPageModel.selectedPlayerId.isNotEmpty()) {
            manuallySelectNumberPage!!.model = manuallySelectNumberPageModel
        }
        manuallySelectNumberPage!!.setDelegate(WeakReference(this))
        manuallySelectNumberPage!!.setDismissLambda {
            // Clears the field once the page is dismissed, so the next call builds a page without
            // touching the old one.
            WeakReference(this).get()?.manuallySelectNumberPage = null
        }
        setBlurEffect(manuallySelectNumberPage!!, mainLayout!!)
        mainLayout!!.addView(manuallySelectNumberPage)
    }

    private fun showMatchProgressView() {
        // Only one progress view at a time. A null context means the fragment is detached, where
        // requireContext() would throw.
        if (matchProgressView != null || context == null) return
        matchProgressView = MatchProgressView(requireContext(), gameLogic.judgeBook).apply {
            // When the animation ends, the MatchProgressBoard flag is dropped and the view is
            // removed. The field is nulled so the guard above lets the board show again.
            setBoardAnimationDoneLambda {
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
        // BlockInteraction stays in the set until onPlayerWillFinishDialogResult removes it.
        gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.BlockInteraction))
        // info holds a 0-based player index, while playerFlag is 1-based. A null info, or the
        // current player's index, uses the current player's name.
        val playerName = if (uiFlagInfo.info == null || uiFlagInfo.info!!.toInt() == gameLogic.playerFlag - 1) gameLogic.currentPlayer.playerName else gameLogic.playerBooks[uiFlagInfo.info!!.toInt()].playerName
        val title = getString(R.string.playerWillFinishTheLeg, "'$playerName'")
        if (!gameLogic.useDartsVision) {
            showDialog(
                AppDialogCreator.normalAlertDialog(
                    requireContext(),
                    listOf(getString(R.string.btn_cancelInput), getString(R.string.btn_ok)),
                    title,
                    resultF = {
                        onPlayerWillFinishDialogResult(it)
                    }
                )
            )
        } else {
            showConfirmDartsDialogInDartsVision(title, uiFlagInfo)
        }

    }

    /**
     * Tag 1 freezes the player as finished. Any other tag undoes the input: the whole round in
     * WholeRound mode, otherwise just the last dart.
     */
    private fun onPlayerWillFinishDialogResult(tag: Int) {
        gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.BlockInteraction) }
        if (tag == 1) {
            gameLogic.freezeCurrentPlayer()
        } else if (gameLogic.judgeBook.scoreInputMode == ScoreInputMode.WholeRound) {
            gameLogic.cancelCurrentInputScore()
        } else {
            gameLogic.backToPreviousDart()
        }
    }

    /**
     * Builds the in-game menu. Titles are added conditionally, and actions are resolved by title
     * text rather than position.
     */
    private fun showPopMenu() {
        // A menu with this tag is already showing, so another one is not stacked on top.
        if (mainLayout!!.findViewWithTag<ZLPopMenu?>("popMenuTag") != null) return
        var menuBtnTitles = mutableListOf(
            getString(R.string.btn_quitGame),
            getString(R.string.statsAndHeatmap)
        )
        // Restart is offered only for local or Bluetooth games whose leg is still running.
        if (listOf(VsType.AtLocal, VsType.Bluetooth).contains(gameLogic.judgeBook.vsType) && !gameLogic.judgeBook.isLegComplete) {
            menuBtnTitles.add(getString(R.string.btn_restartLeg))
        }
        // Player order can only change in the first round, and only with at least two players.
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
        // An online Receiver never gets the auto-rotate toggle.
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
        // If any Killer player still has selectedNumber 0, every other option is replaced by rules
        // and quit.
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

        // Titles listed here appear as segmented toggles instead of plain buttons.
        val statsKeys = mutableListOf(
            getString(R.string.showStatsBelowTheName),
            getString(R.string.showStatsBesideTheName),
            getString(R.string.avgScore),
            getString(R.string.autoRotateOrder),
            getString(R.string.showCheckoutGuide),
            getString(R.string.keyboardNumberOrder),
            getString(R.string.caller)
        )
        // Segment labels are in index order. keyboardNumberOrder 0 is ascending and 1 is
        // descending; avgScore 0 is PPD and 1 is PPR.
        val statsVal = mutableMapOf(
            getString(R.string.keyboardNumberOrder) to mutableListOf("1→20", "20→1"),
            getString(R.string.avgScore) to mutableListOf("PPD", "PPR")
        )
        val popMenu =
            ZLPopMenu(requireContext(), menuBtnTitles, true, statsKeys, statsVal, listOf(0))
        // Anchors the menu near the top-left, clear of the system insets.
        popMenu.menuBox.x = dpToPxS(10) + ZLDevice.uiInsetL
        popMenu.menuBox.y = ZLDevice.winInsets.top + dpToPxS(39)
        popMenu.id = View.generateViewId()
        popMenu.setBlurBg(mainLayout!!)
        mainLayout!!.addView(popMenu)
        mainLayout!!.bringChildToFront(popMenu)
        // Sets each toggle from the stored setting. Index 1 means on, except avgScore, where 0
        // means PPD.
        for (s in popMenu.segs) {
            when (s.segName) {
                getString(R.string.showStatsBelowTheName),
                getString(R.string.showStatsBesideTheName) -> {
                    s.setCurrentIndex(if (GameSettings.showBarStats) 1 else 0)
                }

                getString(R.string.avgScore) -> {
                    s.setCurrentIndex(if (GameSettings.usePPD) 0 else 1)
                }

                getString(R.string.autoRotateOrder) -> {
                    s.setCurrentIndex(if (GameSettings.autoRotatePlayers) 1 else 0)
                }

                getString(R.string.showCheckoutGuide) -> {
                    // A null stored value for this game name throws here.
                    val idx =
                        if (GameSettings.getIsShowCheckoutGuide(gameLogic.gameName)!!) 1 else 0
                    s.setCurrentIndex(idx)
                    s.showProOnlyTagAtIndex(listOf(1))
                }

                getString(R.string.keyboardNumberOrder) -> {
                    s.setCurrentIndex(if (GameSettings.allZoneVirtualBoardUseDescending) 1 else 0)
                }

                getString(R.string.caller) -> {
                    s.setCurrentIndex(if (GameSettings.callerOn) 1 else 0)
                    s.showProOnlyTagAtIndex(listOf(1))
                }
            }
        }
        popMenu.setOnSegTappedLambda { segKey, segIdx ->
            if (listOf(
                    getString(R.string.showStatsBesideTheName),
                    getString(R.string.showStatsBelowTheName)
                ).contains(segKey)
            ) {
                GameSettings.showBarStats = segIdx == 1
            } else if (segKey == getString(R.string.avgScore)) {
                GameSettings.usePPD = segIdx == 0
            } else if (segKey == getString(R.string.autoRotateOrder)) {
                GameSettings.autoRotatePlayers = segIdx == 1
            } else if (segKey == getString(R.string.showCheckoutGuide)) {
                // Under isOrange the setting is left unchanged and an alert is dispatched instead.
                if (requireContext().isOrange) {
                    appFunc.dispatch(AppFunctionDispatcher.G_SHOW_CHECKOUT_GUIDE_SETTING_ALERT)
                } else {
                    GameSettings.setIsShowCheckoutGuide(gameLogic.gameName, segIdx == 1)
                }
            } else if (segKey == getString(R.string.keyboardNumberOrder)) {
                GameSettings.allZoneVirtualBoardUseDescending = segIdx == 1
                // Rebuilds the all-zone board so the new number order shows at once.
                initAllZonePb()
            } else if (segKey == getString(R.string.caller)) {
                if (requireContext().isOrange) {
                    appFunc.dispatch(AppFunctionDispatcher.G_SHOW_CALLER_SETTING_ALERT)
                } else {
                    GameSettings.callerOn = segIdx == 1
                }
            }
        }
        popMenu.setOnSelectLambda { idx, text ->
            when (initDict(menuBtnTitles)[text]) {
                0 -> {
                    appFunc.dispatch(AppFunctionDispatcher.G_RESTART_LEG)
                }

                1 -> {
                    // Undoes the last dart unless the leg is complete. In Killer, while any player
                    // still has number 0, this quits the game instead.
                    if (!gameLogic.judgeBook.isLegComplete) {
                        if (gameLogic.gameName == GameName.Killer) {
                            val isEveryoneNotSelectNumber =
                                gameLogic.playerBooks.map { (it as PlayerBookKiller).selectedNumber }
                                    .contains(0)
                            if (isEveryoneNotSelectNumber) {
                                appFunc.dispatch(AppFunctionDispatcher.G_QUIT_GAME)
                                return@setOnSelectLambda
                            }
                        }
                        gameLogic.backToPreviousDart(true)
                    }
                }

                2 -> {
                    appFunc.dispatch(AppFunctionDispatcher.G_SHOW_DART_RULES_ALERT)
                }

                3 -> {
                    appFunc.dispatch(AppFunctionDispatcher.G_QUIT_GAME)
                }

                4 -> {
                    appFunc.dispatch(AppFunctionDispatcher.G_HANDLE_STATS_AND_HEATMAP)
                }

                5 -> {
                    appFunc.dispatch(AppFunctionDispatcher.G_CANCEL_INPUT_SCORE)
                }

                6 -> {
                    if (requireContext().isOrange) {
                        appFunc.dispatch(AppFunctionDispatcher.G_HANDLE_CHANGE_ORDER)
                    } else {
                        // curr is the current player's 0-based index, and next is the following
                        // index, wrapping to 0.
                        val curr = gameLogic.playerFlag - 1
                        val next =
                            if (curr + 1 == gameLogic.playerAmount) 0 else curr + 1
                        if (next == 0) {
                            // curr and next both 0 means a single player, so there is nothing to
                            // reorder.
                            if (curr == 0) return@setOnSelectLambda
                        }
                        // Moves the current player to the end while the others keep their relative
                        // order. For example, 4 players with curr 1 gives [0, 2, 3, 1].
                        val newPlayersOrder =
                            (0 until curr).map { it } + (next until gameLogic.playerAmount).map { it } + (curr until next).map { it }
                        // The swap is dispatched only for local or Bluetooth games.
                        if (gameLogic.judgeBook.vsType == VsType.AtLocal || gameLogic.judgeBook.vsType == VsType.Bluetooth) {
                            appFunc.dispatch(
                                AppFunctionDispatcher.G_SWAP_PLAYER_ORDER, arrayOf(newPlayersOrder)
                            )
                        }
                    }
                }

                7 -> {
                    if (requireContext().isOrange) {
                        appFunc.dispatch(AppFunctionDispatcher.G_HANDLE_AUTO_ROTATED_ORDER)
                    } else {
                        gameLogic.autoRotate()
                    }
                }

                8 -> {
                    if (requireContext().isOrange) {
                        appFunc.dispatch(AppFunctionDispatcher.G_HANDLE_SHOW_CHECKOUT_GUIDE)
                    } else {
                        handleShowCheckoutGuide()
                    }
                }

                9 -> {
                    if (requireContext().isOrange) {
                        appFunc.dispatch(AppFunctionDispatcher.G_HANDLE_KEYBOARD_NUMBER_ORDER)
                    } else {
                        GameSettings.allZoneVirtualBoardUseDescending =
                            !GameSettings.allZoneVirtualBoardUseDescending
                        initAllZonePb()
                    }
                }

                10 -> {
                    if (requireContext().isOrange) {
                        appFunc.dispatch(AppFunctionDispatcher.G_SHOW_CALLER_SETTING_ALERT)
                    } else {
                        // Speaks once when the caller is being switched on. The call happens
                        // before callerOn flips.
                        if (!GameSettings.callerOn) {
                            gameLogic.caller.speak()
                        }
                        GameSettings.callerOn = !GameSettings.callerOn
                    }
                }

                11 -> {
                    appFunc.dispatch(AppFunctionDispatcher.G_SHOW_EDIT_SHORTCUT_SCORES_PAGE)
                }
            }
        }
        popMenu.setDidDismissLambda {
            // While keepPopMenuAlive is set, the menu view stays attached after dismissal.
            if (!keepPopMenuAlive) {
                mainLayout!!.removeView(popMenu)
            }
        }

    }
}
