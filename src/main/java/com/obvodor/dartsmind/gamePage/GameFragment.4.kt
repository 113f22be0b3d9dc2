package com.obvodor.dartsmind.gamePage

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import cn.leancloud.im.v2.LCIMClient
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.EditDartResultPage
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.zlSupport.ZLFragment
import java.lang.ref.WeakReference

class GameFragment
    : ZLFragment(),
    GameLogicDelegate,
    OnlineGameManagerDelegate,
    VirtualBoardDelegate,
    LegCompletedPageDelegate,
    ManuallySelectZoneDelegate,
    AgoraManagerDelegate,
    ZLVideoCaptureDelegate, DartsVisionVideoDelegate, DVMindDelegate {

    private lateinit var mainBox : ConstraintLayout

    private var mainLayout : TileView? = null

    private var botPlayingPage : BotPlayingPage? = null
    private var manuallySelectNumberPage : ManuallySelectNumberPage? = null
    private var imConnectionView : IMConnectionView? = null
    private var inGameStatsPage : InGameStatsPage? = null
    private var legCompletedPage : LegCompletedPage? = null
    private var editDartResultPage : EditDartResultPage? = null

    private fun handleUiFlagInfo(fragment: GameFragment, uiFlagInfo: UIFlagInfo?) {
        // Null info and flags not listed below do nothing.
        uiFlagInfo ?: return
        when (uiFlagInfo.flag) {
            UIFlag.UseCoinToStartVideoDialog -> fragment.showUseCoinToStartVideoDialog()
            UIFlag.DVToPrevPlayerTipDialog -> fragment.showDVToPrevPlayerTipDialog()
            UIFlag.DVFreeTrialDialog -> fragment.showDVFreeTrialDialog(uiFlagInfo)
            UIFlag.PopMenu -> fragment.showPopMenu()
            UIFlag.VideoPopMenu -> fragment.showVideoPopMenu()
            UIFlag.SimpleAlertDialog -> fragment.showSimpleAlertDialog(uiFlagInfo)
            UIFlag.ConnectionLostExplanationDialog -> fragment.showConnectionLostExplanationDialog()
            else -> {}
        }
    }

    // The value is unused. Any change just re-evaluates detection.
    private fun handleStringUpdate(fragment: GameFragment, ignore: String?) {
        fragment.autoPauseOrResumeDetect()
    }

    private fun handleBooleanUpdate(fragment: GameFragment, ignore: Boolean?) {
        fragment.autoPauseOrResumeDetect()
    }

    private fun handleImConnectionStatus(fragment: GameFragment, ignore: LCIMClient.LCIMClientStatus?) {
        fragment.imConnectionView?.updateStatus()
    }

    private fun quitGameTappedAction(fragment: GameFragment) {
        fragment.showQuitGameDialog()
    }

    private fun removeEditDartResultPage() {
        mainBox.removeView(editDartResultPage)
        editDartResultPage = null
        model.editDartResultPageInfo = null

        // The edit page is gone, so detection is paused or resumed again for the new state.
        autoPauseOrResumeDetect()
    }

    private fun removeInGameStatsPage() {

        // Drops the page's flag along with the view, so uiFlagInfoSet no longer lists it.
        gameLogic.uiFlagInfoSet.removeIf { it.flag == UIFlag.InGameStatsPage }
        mainLayout?.removeView(inGameStatsPage)
        inGameStatsPage = null
    }

    private fun removeLegCompletedPage() {
        gameLogic.uiFlagInfoSet.removeIf { it.flag == UIFlag.LegCompletedPage }

        mainLayout?.removeView(legCompletedPage)
        legCompletedPage = null
    }

    private fun resumeVideo() {
        // On devices without video support nothing happens, so the checkpoint and toast are left
        // as they are.
        if (onlineGameManager.isDeviceSupportVideoGame().not())
            return

        gameLogic.clearProgressCheckpoint()

        AppVars.actionToastInfoFlag.value = null

        model.videoTemporarilyDisabled = false

        agoraManager.joinChannelAndShowUIIfNeed()
    }

    private fun sendGameTerminatedMsgIfNeed() {
        // Falls back to "-" when no player is the SelfUser.
        val selfImString = gameLogic.playerBooks.firstOrNull{it.playerType == PlayerType.SelfUser}?.playerName ?:"-"
        // For lobby games lobbyGameKey must be set, or the !! throws.
        val lobbyGameMap = if (gameLogic.judgeBook.isLobbyGame) { mapOf("lobbyGameKey" to gameLogic.judgeBook.lobbyGameKey!!) } else null

        sendMessageToMatesIfNeed(selfImString, DartIMCat.GameTerminated, lobbyGameMap)
    }

    // Sends only in Internet games. Otherwise nothing is sent and successFunc is never called.
    private fun sendMessageToMatesIfNeed(imString: String, msgCat: DartIMCat, extraMap: Map<String, String>?, successFunc: () -> Unit = {}) {
        if (gameLogic.judgeBook.vsType == VsType.Internet) {
            onlineGameManager.sendDartMessageToMates(imString, gameLogic.remoteUserIds, msgCat, extraMap, successFunc)
        }
    }

    private fun shootPlanUpdatedHandler(oldValue: Shoot?, newValue: Shoot) {
        // Skipped when the fragment has no context.
        context ?: return

        // Redraws the highlight only when the plan being replaced equals the bot's current
        // shootPlan; any other old value leaves the board unchanged.
        if (oldValue != gameLogic.botAI?.shootPlan)
            return

        botPlayingPage?.dartBoardView?.dartBoard?.highlightZone(Pair(newValue.multiple, newValue.zoneNumber), true)
    }

    private fun showAndUpdateBotPlayingPage(transmitData: LogicSignal? = null) {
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

        // An existing page may still be attached to another container. It must be detached first,
        // because addView throws for a view that already has a parent.
        if (botPlayingPage?.parent != mainLayout){
            (botPlayingPage?.parent as? ViewGroup)?.removeView(botPlayingPage) // 从之前的容器中移除
            mainLayout!!.addView(botPlayingPage)
        }

        botPlayingPage?.visibility = View.VISIBLE

        // Keeps the manual selection page above the bot page when both are in mainLayout.
        manuallySelectNumberPage?.let { mainLayout!!.bringChildToFront(it) }

        gameLogic.botAI?.shootPlan?.let {
            botPlayingPage?.dartBoardView?.dartBoard?.highlightZone(Pair(it.multiple, it.zoneNumber), true)
        }

        // update() gets the visibility flag as it was before this call, so the first update after
        // the page was hidden sees false.
        botPlayingPage?.update(gameLogic.gameContext, transmitData, model.isAutoPlayingPageVisible)
        model.isAutoPlayingPageVisible = true
    }

}
