package com.obvodor.dartsmind.gamePage

import androidx.camera.view.PreviewView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCCloud
import com.obvodor.dartsmind.agoraVideo.AgoraManagerDelegate
import com.obvodor.dartsmind.agoraVideo.AgoraVideoScene
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.X01AvgManager
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.dartsVision.DVMindDelegate
import com.obvodor.dartsmind.dartsVision.DartsVisionPage
import com.obvodor.dartsmind.dartsVision.DartsVisionVideoDelegate
import com.obvodor.dartsmind.dartsVision.EditDartResultPage
import com.obvodor.dartsmind.dartsVision.ZLVideoCaptureDelegate
import com.obvodor.dartsmind.dartsVision.dvMind
import com.obvodor.dartsmind.dartsVision.zlVideoCapture
import com.obvodor.dartsmind.gameLogic.GameLogic
import com.obvodor.dartsmind.gameLogic.GameLogicDelegate
import com.obvodor.dartsmind.gameLogic.GameLogicFactory
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerId
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.OnlineGameManagerDelegate
import com.obvodor.dartsmind.onlineGame.OnlineGameRole
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.statsPage.CachePolicyManager
import com.obvodor.dartsmind.virtualBoard.VirtualBoardDelegate
import com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRoundModel
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.getMySerializable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class GameFragment : ZLFragment(), GameLogicDelegate, OnlineGameManagerDelegate,
    VirtualBoardDelegate, LegCompletedPageDelegate, ManuallySelectZoneDelegate, AgoraManagerDelegate,
    ZLVideoCaptureDelegate, DartsVisionVideoDelegate, DVMindDelegate {

    private lateinit var previewView: PreviewView

    // UI Components
    private var dartsVisionPage: DartsVisionPage? = null
    private var editDartResultPage: EditDartResultPage? = null
    private var videoScene: AgoraVideoScene? = null

    private val gameLogic : GameLogic by viewModels { gameLogicFactoryLambda(this) }
    private val virtualBoardInputWholeRoundModel : VirtualBoardInputWholeRoundModel by viewModels()
    private val manuallySelectNumberPageModel : ManuallySelectNumberPageModel by viewModels()

    private val model : GamePageModel by viewModels()
    private val menuButtonH : Int get() = dpToPxS(42)

    /**
     * Non-zero only for orientation 1 when longSide/shortSide exceeds 2.4. For example, 2520x1000
     * gives a ratio of 2.52 and a height of 2520 - 2300 = 220; 2400x1000 gives 0.
     */
    private val predefineBottomPlaceHolderH : Int get() {
        val dvc = ZLDevice
        return if (dvc.orientation == 1 && dvc.longSide.toFloat() / dvc.shortSide > 2.4f) (dvc.longSide - dvc.shortSide * 2.3f).toInt() else 0
    }

    /**
     * Orientation 2 reserves only the menu button height. Otherwise the height depends on the
     * game, and NineDartsDoubleOut adds more on pad-sized devices.
     */
    private val upSectionSafeH : Int get() {
        val dvc = ZLDevice
        return if (dvc.orientation == 2) menuButtonH
        else when (gameLogic.gameName) {
            GameName.NineDartsDoubleOut -> menuButtonH + dpToPxS(if (dvc.isPadSize()) 126 else 106)
            GameName.Catch40 -> menuButtonH * 3
            else -> menuButtonH * 2
        }
    }

    /**
     * Any pause request wins at once, but a resume waits 600 ms. Each call stores a fresh token in
     * model.detectToggleCode, so a delayed resume runs only if no later call replaced the token in
     * the meantime.
     */
    private fun autoPauseOrResumeDetect() {
        dartsVisionPage?.run {
            val uid = ShortUID.uidString().also{ model.detectToggleCode = it }
            if (gameLogic.autoPlayTakeCharge || gameLogic.judgeBook.isLegComplete() || AppVars.currentDialogName.value != null || AppVars.hasPopMenu.value == true) dartsVisionVideo?.pauseDetect()
            else if (editDartResultPage == null) {
                delay(600) {
                    // The fragment may have been detached during the delay; in that case nothing
                    // is resumed.
                    if (this@GameFragment.context == null) return@delay
                    if (model.detectToggleCode == uid) this@GameFragment.dartsVisionPage?.dartsVisionVideo?.resumeDetect()
                }
            } else dartsVisionVideo?.pauseDetect()
        }
    }

    private fun clearBeforeExitPage() : Unit {
        dvMind.disconnectAndClear()
        clearZLVideoIfNeed(true)

        // Only X01 games with at least one finished leg clear the per-user average data, and only
        // for real user ids.
        if (gameLogic.judgeBook.legCompleteAmount >= 1 && GameType.x01Types.contains(gameLogic.gameName)) {
            val playerIds = gameLogic.playerBooks.map { book -> book.playerId }
            val userIds = playerIds.filter{ id -> PlayerId.isUserId(id) }
            if (userIds.isNotEmpty() && imManager.canTreatSelfAsOnline) {
                userIds.forEach { uid -> X01AvgManager.deleteData(uid) }

                // In an internet game the Receiver skips this cloud call, so only one side of the
                // match issues it.
                if (gameLogic.judgeBook.vsType != VsType.Internet || onlineGameManager.data.role != OnlineGameRole.Receiver)
                    LCCloud.callFunctionInBackground("deleteRedisPPD", mapOf("userIds" to userIds)).subscribe(ClearBeforeExitPageCallback(userIds))
            }
        }

        if (gameLogic.judgeBook.vsType == VsType.Internet){
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.GameTerminated)
            agoraManager.deductCoinIfNeed()

            // isLobbyGame() is expected to imply a non-null lobbyGameKey; the !! throws otherwise.
            if (gameLogic.judgeBook.isLobbyGame()) LCCloud.callFunctionInBackground("deleteRedisKey", mapOf("redisKey" to gameLogic.judgeBook.lobbyGameKey!!)).subscribe(ClearBeforeExitPageCallback2())

            onlineGameManager.data.reset()
            onlineGameManager.clearOnlineGameResidualInfo()
            imManager.stopRepeatGetOnlineIds()
            if (model.isVideoTemporarilyDisabled()) AppVars.actionToastInfoFlag.value = null

            videoScene?.stopRender(false)
            agoraManager.leaveChannel()
            gameLogic.remoteUserIds.forEach { assetUID -> CachePolicyManager.resetAllQueryTimeStamps(assetUID) }
        }
    }

    /**
     * forceClear stops capture unconditionally. Otherwise an internet game keeps capture while
     * darts vision is used or an active video is not temporarily disabled, and a local game keeps
     * it only with darts vision.
     */
    private fun clearZLVideoIfNeed(forceClear: Boolean = false) {
        if (forceClear) {
            zlVideoCapture.stopCapture();  zlVideoCapture.needConvertBitmapForAI = { false };   zlVideoCapture.onOutputBitmap = {};    zlVideoCapture.delegate = null; return
        }

        if (gameLogic.judgeBook.vsType == VsType.Internet) {
            if (gameLogic.useDartsVision || ((onlineGameManager.data.videoActivator.current != null) && !model.isVideoTemporarilyDisabled())) return

            zlVideoCapture.stopCapture();  zlVideoCapture.needConvertBitmapForAI = { false };   zlVideoCapture.onOutputBitmap = {};    zlVideoCapture.delegate = null; return
        }

        if (!gameLogic.useDartsVision) {
            zlVideoCapture.stopCapture();  zlVideoCapture.needConvertBitmapForAI = { false };   zlVideoCapture.onOutputBitmap = {};    zlVideoCapture.delegate = null;   return
        }
    }

    private fun decideSelfRenderView() {
        when {
            (gameLogic.useDartsVision && gameLogic.isOnlineGameUsingCoins()) -> if (gameLogic.autoPlayTakeCharge) videoScene?.selfVideoView?.bringRenderView(previewView) else dartsVisionPage?.dartsVisionVideo?.bringRenderView(previewView)
            gameLogic.useDartsVision -> dartsVisionPage?.dartsVisionVideo?.bringRenderView(previewView)
            gameLogic.isOnlineGameUsingCoins() -> videoScene?.selfVideoView?.bringRenderView(previewView)
        }
    }

    private fun dvPrevButtonTapped() {
        val r = if (GameType.hasSubLegTypes.contains(gameLogic.gameName)) gameLogic.dvBackToPrevRoundInSubLegGames() else gameLogic.dvBackToPrevPlayer()
        // A result of 2 shows a tip dialog instead of moving back silently.
        if (r == 2) model.uiFlagInfo.value = UIFlagInfo(UIFlag.DVToPrevPlayerTipDialog)
    }

    /**
     * Game logic is cleared before the page resources, and dataCleared is set before the dialog is
     * dismissed and the page is popped.
     */
    private fun exitGamePage(isSelfManuallyQuit : Boolean = false) {
        gameLogic.clearBeforeExitGame(isSelfManuallyQuit)
        clearBeforeExitPage()

        model.dataCleared = true
        dismissDialog()
        // Check if the Fragment is still attached to the context before calling popBackStack
        if (isAdded) findNavController().popBackStack()
    }

    companion object {
        /**
         * Every argument here is required, and a missing one throws through !!. Only
         * gameInfoString and lobbyGameKey may be null.
         */
        private fun gameLogicFactoryLambda(fragment: GameFragment) : ViewModelProvider.Factory = GameLogicFactory(
            fragment.arguments.getMySerializable("gameName", GameName::class.java)!!, fragment.arguments?.getStringArray("playerIds")!!, fragment.arguments?.getStringArray("playerNames")!!,
            fragment.arguments?.getStringArray("handicapInfo")!!, fragment.arguments?.getString("gameInfoString"), fragment.arguments.getMySerializable("vsType", VsType::class.java)!!, fragment.arguments?.getString("lobbyGameKey")
        )

        private fun gameProgressCeaseTooLongLambda(fragment: GameFragment) {
            fragment.resumeVideo()
            fragment.sendMessageToMatesIfNeed("-", DartIMCat.ResumeVideoFromTempDisable, null)
        }

        /**
         * Manual undo is ignored while auto play is in charge.
         */
        private fun backToPreviousDartTappedLambda(fragment: GameFragment) { if (!fragment.gameLogic.autoPlayTakeCharge) fragment.gameLogic.backToPreviousDart() }
        private fun backToPreviousPlayerTappedLambda(fragment: GameFragment) { if (!fragment.gameLogic.autoPlayTakeCharge) fragment.gameLogic.backToPreviousPlayer() }
    }

    /**
     * The cloud call's result and errors are not acted on; every event is ignored.
     */
    private class ClearBeforeExitPageCallback(private val userIds: List<String>) : Observer<Any> {
        override fun onSubscribe(d: Disposable) { }
        override fun onNext(t: Any) { }
        override fun onError(e: Throwable) { }
        override fun onComplete() { }
    }

    private class ClearBeforeExitPageCallback2 : Observer<Any> {
        override fun onSubscribe(d: Disposable) { }
        override fun onNext(t: Any) { }
        override fun onError(e: Throwable) { }
        override fun onComplete() { }
    }
}
