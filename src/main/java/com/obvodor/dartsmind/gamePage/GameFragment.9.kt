package com.obvodor.dartsmind.gamePage

import androidx.navigation.fragment.findNavController
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionPage
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerId
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.virtualBoard.VirtualBoardCanAdjustZoneOrderInterface
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.zlSupport.ZLFragment
import app.nav.DartsRuleNavDirections
import java.lang.ref.WeakReference

class GameFragment : ZLFragment(),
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
    private lateinit var dartSection: DartSectionTemplate
    private lateinit var playerSection: PlayerSection
    private lateinit var virtualBoardSection: VirtualBoardSection

    private var dartsVisionPage: DartsVisionPage? = null
    private var legCompletedPage: LegCompletedPage? = null
    private var remotePlayingPage: RemotePlayingPage? = null
    private var botPlayingPage: BotPlayingPage? = null

    // Expects info as "title|message|cancelable", for example "Title|Body|0" gives a
    // non-cancelable dialog with message "Body". Only the title is required; the message defaults
    // to null and cancelable to true. A null info throws here.
    private fun showSimpleAlertDialog(uiFlagInfo: UIFlagInfo) {
        val info = uiFlagInfo.info!!

        val infoList = info.split("|")
        val title = infoList[0]
    
        var message: String? = null
        if (infoList.size >= 2) {
            message = infoList[1]
        }
    
        var cancelable = true
        if (infoList.size >= 3) {
            // Only the exact string "1" makes the dialog cancelable; any other third part turns
            // cancelling off.
            cancelable = infoList[2] == "1"
        }
    
        val simpleAlert = AppDialogCreator.simpleAlertDialog(requireContext(), title, message, cancelable)
        // Cancelling clears the pending UI flag so the model does not ask for the same alert
        // again.
        simpleAlert.setOnCancelListener {
            this.model.uiFlagInfo.value = null
        }
    
        this.showDialog(simpleAlert)
    }

    private fun showQuitGameDialog() {
        // Returns quietly when the fragment is detached, before any flag is recorded.
        this.context ?: return
    
        // Recorded so the open dialog is tracked; onQuitGameDialogChoice removes it whichever
        // button is chosen.
        this.gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.QuitDialog))
    
        val gameName = this.gameLogic.gameName
        var message: String? = if (gameName == GameName.NineDartsDoubleOut) {
            getString(R.string.practiceStatsWillNotBeSaved)
        } else {
            null
        }
    
        // In internet games a non-zero code from checkBadCode replaces the practice-stats message
        // with its own text.
        if (this.gameLogic.judgeBook.vsType == VsType.Internet) {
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
            highlightedIndex = 1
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
            highlightedIndex = 1
        ) { onRestartLegDialogChoice(it) }
    
        this.showDialog(dialog)
    }

    private fun onQuitGameDialogChoice(which: Int) {
        this.gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.QuitDialog) }
        if (which == 1) {
            // The terminated message goes out before the page exits.
            this.sendGameTerminatedMsgIfNeed()
            this.exitGamePage(isSelfManuallyQuit = true)
        }
    }

    private fun onRestartLegDialogChoice(which: Int) {
        this.gameLogic.uiFlagInfoSet.removeIf { it == UIFlagInfo(UIFlag.RestartLegDialog) }
        if (which == 1) {
            // Overlay pages are hidden before the leg restarts, so they are not left showing over
            // the restarted leg.
            this.hideRemotePlayingPage()
            this.hideSelfSideBotPlayingPage()
            this.gameLogic.restartCurrentLeg()
    
            // Every player's id is sent, since a restart affects all players.
            val modifiedNameIds = this.gameLogic.playerBooks.map { it.playerId }.stringArrayToString()
            val cat = DartIMCat.RestartCurrentLeg
            this.sendMessageToMatesIfNeed(modifiedNameIds, cat, null)
            onlineGameManager.sendGameContextToWatchRoomIfNeed(cat)
        }
    }

    private fun onPopMenuDismissed() {
        // Proceed only while the fragment is still reachable
        WeakReference(this).get() ?: return
        this.model.uiFlagInfo.value = null
    }

    private fun onPopMenuItemSelected(index: Int, itemTitle: String) {
        // Proceed only while the fragment is still reachable
        WeakReference(this).get() ?: return
        // Items are matched by their localized title, not by index. With no main activity, every
        // branch value is null and no non-null title matches.
        when (itemTitle) {
            MyApp.getMainActivity()?.getString(R.string.btn_restartLeg) -> {
                this.showRestartLegDialog()
            }
            MyApp.getMainActivity()?.getString(R.string.btn_changeOrder) -> {
                // Order cannot change while auto play is in charge. The alert names the bot or the
                // other players, depending on whose turn it is.
                if (this.gameLogic.autoPlayTakeCharge) {
                    val title = if (PlayerId.isBotId(this.gameLogic.currentPlayer.playerId))
                        MyApp.getMainActivity()?.getString(R.string.cannotChangePlayerOrderWhileDartBotIsPlaying)
                    else
                        MyApp.getMainActivity()?.getString(R.string.cannotChangePlayerOrderWhileOthersArePlaying)
                    val alertDialog = AppDialogCreator.simpleAlertDialog(requireContext(), title)
                    this.showDialog(alertDialog)
                    return
                }
    
                val playerNameOrderList = this.gameLogic.playerBooks.map { listOf(it.playerId, it.transformedId) }
                // Each player becomes "playerId,transformedId", and the entries are joined with
                // "|". This string is stored with the flag, and the list of pairs drives the page.
                val option = playerNameOrderList.map { "${it[0]},${it[1]}" }.stringArrayToString("|")
                this.gameLogic.uiFlagInfoSet.add(UIFlagInfo(UIFlag.ChangeOrderPage, option))
                this.showChangeOrderPage(LogicSignal.FromUserTap, playerNameOrderList)
            }
            MyApp.getMainActivity()?.getString(R.string.editShortcutScores) -> {
                this.showEditShorCutScoresDialog()
            }
            MyApp.getMainActivity()?.getString(R.string.dartsRules) -> {
                val gameName = this.gameLogic.gameName
                val directions = DartsRuleNavDirections(gameName)
                this.findNavController().navigate(directions)
            }
            MyApp.getMainActivity()?.getString(R.string.btn_quitGame) -> {
                this.showQuitGameDialog()
            }
            MyApp.getMainActivity()?.getString(R.string.statsAndHeatmap) -> {
                // Stats are offered only while the current leg is still in progress.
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
        val mainActivity = MyApp.getMainActivity()
        when (itemTitle) {
            // Both title variants share one branch; index 1 means stats are shown beside the name.
            mainActivity?.getString(R.string.showStatsBelowTheName),
            this.getString(R.string.showStatsBesideTheName) -> {
    
                // Each setting is updated in memory first, then persisted with apply(), which
                // writes asynchronously.
                GameSettings.showBarStats = index == 1
                val editor = MyApp.getSharedPref_gameSettings().edit()
                editor.putBoolean("showStatsInGamePageKey", GameSettings.showBarStats)
                editor.apply()

                this.playerSection.update(this.gameLogic.gameContext, LogicSignal.FromUserTap)
                this.updatePagePlayerSection()
            }
    
            MyApp.getMainActivity()?.getString(R.string.avgScore) -> {
                // Inverted compared with the other toggles: index 0 selects PPD.
                GameSettings.usePPD = index == 0
                val editor = MyApp.getSharedPref_gameSettings().edit()
                editor.putBoolean("usePPDKey", GameSettings.usePPD)
                editor.apply()

                this.playerSection.update(this.gameLogic.gameContext, LogicSignal.FromUserTap)
                this.updatePagePlayerSection()
                this.legCompletedPage?.avgMethodChanged()
            }
    
            MyApp.getMainActivity()?.getString(R.string.caller) -> {
                
                GameSettings.callerOn = index == 1
                val editor2 = MyApp.getSharedPref_gameSettings().edit()
                editor2.putBoolean("callerOnKey", GameSettings.callerOn)
                editor2.apply()
            }
    
            MyApp.getMainActivity()?.getString(R.string.autoRotateOrder) -> {
                GameSettings.autoRotatePlayers = index == 1
                val editor3 = MyApp.getSharedPref_gameSettings().edit()
                editor3.putBoolean("autoRotatePlayersKey", GameSettings.autoRotatePlayers)
                editor3.apply()
            }
    
            MyApp.getMainActivity()?.getString(R.string.showCheckoutGuide) -> {
                // Stored per game name through GameSettings, not through the shared-preferences
                // editor used above.
                GameSettings.setIsShowCheckoutGuide(this.gameLogic.gameName, index == 1)
    
                if (index == 1) {
                    this.tryToShowBigCheckoutGuide()
                }
    
                // Every visible dart section and checkout guide is refreshed so they all reflect
                // the new setting.
                this.dartSection.update(this.gameLogic.gameContext, LogicSignal.FromUserTap)
                
                this.dartsVisionPage?.gameDisplayBoard?.dartSection?.update(this.gameLogic.gameContext, LogicSignal.FromUserTap)
                
                this.botPlayingPage?.selfCheckoutGuideView?.update(this.gameLogic.gameContext)
                this.remotePlayingPage?.selfCheckoutGuideView?.update(this.gameLogic.gameContext)
            }
    
            MyApp.getMainActivity()?.getString(R.string.keyboardNumberOrder) -> {
                // Index 1 means descending zone order. Only boards implementing
                // VirtualBoardCanAdjustZoneOrderInterface are reordered immediately.
                GameSettings.allZoneVirtualBoardUseDescending = index == 1
                val editor4 = MyApp.getSharedPref_gameSettings().edit()
                editor4.putBoolean("allZoneVirtualBoardUseDescendingKey", GameSettings.allZoneVirtualBoardUseDescending)
                editor4.apply()
                
                (this.virtualBoardSection.virtualBoard as? VirtualBoardCanAdjustZoneOrderInterface)?.updateZoneOrder()
            }
        }
    }
}
