package com.obvodor.dartsmind.gameLogic

import androidx.lifecycle.ViewModel
import cn.leancloud.LCUser
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.speechManager
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.Dart
import com.obvodor.dartsmind.gameLogic.logicHelper.DartScorePossibility
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.zlSupport.ShortUID
import java.lang.ref.WeakReference

class GameLogic(): ViewModel(), RemotePlayDelegate, PlayerBookDelegate {

    private val gameName : GameName = GameName.Empty
    private var delegate: WeakReference<GameLogicDelegate>? = null

    private var isActive = false

    private var uiFlagInfoSet : Set<UIFlagInfo> = emptySet()

    private val dart = Dart()

    private val judgeBook = JudgeBook()

    private var playerBooks: List<PlayerBook> = emptyList()

    private var remotePlayManager = RemotePlayManager()

    private var lockAIShoot = false

    fun toNextPlayer(isAutoPerform : Boolean){

        if (judgeBook.isLegComplete || !isActive || hasBlockInteractionFlag()){
            zlPrint("abort toNextPlayer. isLegComplete: ${judgeBook.isLegComplete}, hasBlockInteractionFlag: ${hasBlockInteractionFlag()}")
            return
        }

        // A manual switch deactivates input at once, blocking re-entry through the guard above,
        // and emits the signal 100 ms later while the switch continues now.
        if (!isAutoPerform) {
            isActive = false
            delay(100) { logicSignal(LogicSignal.ToNextPlayer)
            }
        }

        val flags = uiFlagInfoSet.map { it.flag }
        if (flags.contains(UIFlag.LegWillComplete)){
            print("ToNextPlayerReachLegEnd")
            isActive = false
            delegate?.get()?.updateGamePage(LogicSignal.ToNextPlayerReachLegEnd)
            if (judgeBook.isContinuePlay){
                freezeCurrentPlayer()
            } else {
                completeLeg()
            }
            return
        }

        if (flags.contains(UIFlag.SubLegWillComplete)){
            print("ToNextPlayerReachSubLegEnd")
            isActive = false
            delegate?.get()?.updateGamePage(LogicSignal.ToNextPlayerReachSubLegEnd)
            completeSubLeg()

            return
        }

        // 逐镖输入或使用相机且本轮未投满三镖时，回合结束播报得分
        val withSignal = (judgeBook.scoreInputMode == ScoreInputMode.EachDart ||
                useDartsVision) && (dart.shootAmount != 3)

        val processingResults = currentPlayer.processingBeforeToNextPlayer(
            currentRound = roundFlag,
            dartAmount = dart.shootAmount
        )

        if (currentPlayer.playerId == LCUser.currentUser()?.objectId){
            saveSelfTrustInfoToDevice()
        }

        // Frozen or dead players keep their real dart count. Live players are marked as having
        // thrown all three.
        if (!currentPlayer.frozenFlag.isFrozen && !currentPlayer.deadFlag.isDead){
            dart.shootAmount = 3
        }

        updateUIFlagInfoSetIfNeed(processingResults, LogicSignal.BeforeToNextPlayer)

        if (withSignal && gameName in GameType.callerTypes){
            val currentRoundScore = (ViewHelpers.getRoundItem(
                this,
                1,
                currentPlayer.scoreGetOfEachRound
            ) as Number).toInt()
            speechManager.scoreGetVoice(currentRoundScore, gameName, uiFlagInfoSet)
        }

        // Flags are re-read because the processing above may have added a leg or sub-leg end flag.
        val flags1 = uiFlagInfoSet.map { it.flag }
        // This is sampled after the score announcement may have started, so a running voice
        // suppresses the "change player" sound.
        val noVoice: Boolean = !speechManager.voiceInProgress
        val hasEndFlag = flags1.contains(UIFlag.LegWillComplete) || flags1.contains(UIFlag.SubLegWillComplete)

        if (noVoice){
            // 当前轮播放“下一位”，不是当前玩家失败、也不是赢下比赛
            if (!hasEndFlag) {
                playSound("change_player")
            }
        }

        // 向队友发送数据
        sendShootOrInputScoreMessageToMatesIfNeed()

        // This is captured before the switch so the watch-room message depends on the player who
        // just threw.
        val leavingFormerPlayerType = currentPlayer.playerType // 离开前的player type

        // This second end check repeats the earlier one against the updated flags, but it only
        // finishes the leg or freezes the player when a remote player is playing.
        if (flags1.contains(UIFlag.LegWillComplete)){
            zlPrint("wrong ToNextPlayerReachLegEnd")
            isActive = false
            delegate?.get()?.updateGamePage(LogicSignal.ToNextPlayerReachLegEnd)
            if (remotePlayerIsPlaying){
                if (judgeBook.isContinuePlay){
                    freezeCurrentPlayer()
                } else {
                    completeLeg()
                }
            }
            return
        }

        if (flags1.contains(UIFlag.SubLegWillComplete)){
            zlPrint("wrong ToNextPlayerReachSubLegEnd")
            isActive = false
            delegate?.get()?.updateGamePage(LogicSignal.ToNextPlayerReachSubLegEnd)
            completeSubLeg()

            return
        }

        // 更换到下个玩家
        do {
            playerFlag += 1
            if (playerFlag > playerAmount){
                playerFlag = 1
                roundFlag += 1
            }
            dart.reset()
        } while (currentPlayer.frozenFlag.isFrozen || currentPlayer.deadFlag.isDead)
        zlPrint("do switched to next player")

        // 为非机器人的X01玩家播报所需分数
        if (gameName in GameType.callerTypes && currentPlayer is PlayerBookX01 && currentPlayer.playerType !in PlayerType.botTypes){
            speechManager.voiceCode = ShortUID.uidString()
            val outMode: OutMode = (currentPlayer as PlayerBookX01).outMode
            val impossible = DartScorePossibility.impossibleOutSet(outMode)
            val score: Int = currentPlayer.score
            // Only scores of 180 or less that are finishable under this out mode are announced.
            if (score <= 180 && score !in impossible){
                speechManager.nextNeedsVoice(score, playerAmount, currentPlayer.playerType)
            } else {
                val desiredRound = roundFlag
                val desiredPlayerFlag = playerFlag
                // Otherwise a voice still playing has hidden the switch sound, so it is replayed
                // after the voice ends, at least 100 ms later, but only if the same player is
                // still up.
                if (!noVoice){
                    // 语音结束后, 若仍是同一玩家则补播“下一位”
                    delay(maxOf(speechManager.voiceRT, 100L)) {
                        if (roundFlag == desiredRound && playerFlag == desiredPlayerFlag) {
                            playSound("change_player")
                        }
                    }
                }
            }
        }

        val processingAfterToNextPlayerResult = currentPlayer.processingAfterToNextPlayer(roundFlag)
        val sig = LogicSignal.AfterToNextPlayer
        updateUIFlagInfoSetIfNeed(processingAfterToNextPlayerResult, sig)
        delegate?.get()?.updateGamePage(sig)

        if (isAutoPerform){
            if (remotePlayerIsPlaying){
                remotePlayManager.tryToAutomaticallyInputOrShoot(roundFlag, playerFlag, currentPlayer.playerId)
            } else {
                remotePlayManager.clearUnusedData()
            }
        }

        startSelfSideBotShootIfNeed(sig)

        // 每轮开始时清除进度检查点
        clearProgressCheckpoint()

        // 给watch page发数据
        if (leavingFormerPlayerType in PlayerType.selfSidePlayerTypes) {
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.AfterToNextPlayer)
        }

        // Releases the bot-shot lock only after the switch and any bot start have run.
        lockAIShoot = false

    }

    /**
     * Every player book receives the same string as the judge book.
     */
    fun updateGameInfoString(newString: String){
        judgeBook.gameInfoString = newString
        playerBooks.forEach {
            it.gameInfoString = judgeBook.gameInfoString
        }
    }

}
