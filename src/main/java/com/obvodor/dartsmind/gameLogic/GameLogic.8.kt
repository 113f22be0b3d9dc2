package com.obvodor.dartsmind.gameLogic

import android.content.Context
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.speechManager
import com.obvodor.dartsmind.botAI.BotAI
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.Dart
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameProgressCheckpoint
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.ProgressIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import java.lang.ref.WeakReference
import java.util.Date

class GameLogic : ViewModel(), RemotePlayDelegate, PlayerBookDelegate {
    var delegate: WeakReference<GameLogicDelegate>? = null
    val gameName = GameName()
    val logicId = ""
    private var isAfterLoadedActionCalled = false
    var token = ""
    private var lockAIShoot = false
    private var onlineGameLegRoughTime: Long = 0L
    var isActive = false
    private var progressCeaseTime: Long = 0L
    var uiFlagInfoSet = setOf<UIFlagInfo>()
    val dart = Dart()
    val judgeBook = JudgeBook()
    var playerBooks = listOf<PlayerBook>()
    var remotePlayManager = RemotePlayManager()
    var progressCheckpoint = GameProgressCheckpoint("", 1, 1, 0)
    var botAI: BotAI? = null
    val legSaver = LegSaver()

    /**
     * playerFlag is 1-based, so this must not be read while playerBooks is empty.
     */
    val currentPlayer: PlayerBook
        get() = playerBooks[playerFlag - 1]

    val gameContext: GameContext
        get() = GameContext(playerBooks, judgeBook, dart, uiFlagInfoSet, token, useDartsVision)

    val autoPlayTakeCharge: Boolean
        get() = remotePlayerIsPlaying || selfSideBotIsPlaying

    override fun fetchGameContext(): GameContext {
        return gameContext
    }

    override fun getExistingShoots(): List<Shoot> {
        val shoots = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords) as List<Shoot>
        return shoots
    }

    override fun getGameLogicProgress(): Pair<Int, Int> {
        return Pair(roundFlag, playerFlag)
    }

    val playerAmount: Int
        get() = judgeBook.playerAmount


    fun backToPreviousPlayer() {
        if (judgeBook.isLegComplete || !isActive || hasBlockInteractionFlag()) {
            return
        }

        speechManager.stopAllVoice()

        if (roundFlag == 1 && playerFlag == 1) {
            playSound("invalid")
            return
        }

        if (judgeBook.vsType == VsType.Internet) {
            playSound("invalid")  // 只有单机比赛才支持撤销
            return
        }

        // This predicts the target of the move below so it can be vetoed before any state changes.
        // With 3 players, round 2 player 1 maps to round 1 player 3.
        var searchingRound = roundFlag
        val searchingPlayerFlag: Int = if (playerFlag > 1) {
            playerFlag - 1
        } else {
            if (roundFlag > 1) {
                searchingRound = roundFlag - 1
            }
            playerAmount
        }

        // 如果回溯目标是机器人(SelfBot类型的)且回到了第一个人第一轮，就禁止
        if (playerBooks[searchingPlayerFlag - 1].playerType == PlayerType.SelfBot
            && searchingPlayerFlag == 1
            && searchingRound == 1
        ) {
            // The flags have not moved yet. Without this stop, the SelfBot skip below would
            // recurse into the first player of round 1. That call is refused, which would leave
            // the turn parked on a bot.
            playSound("invalid")  // 防止无限回溯的情况
            return
        }

        // 以下是回溯到具体某个人某一轮后要做真正处理，如果恰好回到机器人的回合跳过它
        if (playerFlag > 1) {
            playerFlag -= 1
        } else {
            playerFlag = playerAmount
            if (roundFlag > 1) {
                roundFlag -= 1
            }
        }

        // The frozen and dead states are recomputed for the round being returned to. The skip test
        // below reads them.
        currentPlayer.updateIsFrozenIfNeed(roundFlag, null)
        currentPlayer.updateIsDeadIfNeed(roundFlag, null)

        // This cast assumes every player book also implements CanInputWholeRoundInterface; any
        // other book throws ClassCastException here, after the flags have already moved.
        uiFlagInfoSet = (currentPlayer as CanInputWholeRoundInterface).processingAfterBackToPreviousPlayer(roundFlag)

        if (currentPlayer.playerType == PlayerType.SelfBot || currentPlayer.frozenFlag.isFrozen || currentPlayer.deadFlag.isDead) {
            // Each recursive step repeats all the guards above, so the walk stops at an eligible
            // human or at the round 1 player 1 refusal.
            backToPreviousPlayer()  // 机器人、冻结或出局的玩家，继续向前回溯
        } else {
            dart.reset()
            playSound("back")
            delegate?.get()?.updateGamePage(LogicSignal.BackToPreviousPlayer)
            clearProgressCheckpoint()
            lockAIShoot = false
        }
    }

    override fun directToNextPlayer() {
        toNextPlayer(true)
    }

    fun cancelCurrentInputScore() {
        currentPlayer.updateIsFrozenIfNeed(roundFlag, null)
        currentPlayer.updateIsDeadIfNeed(roundFlag, null)
        dart.reset()
        uiFlagInfoSet = (currentPlayer as CanInputWholeRoundInterface).processingAfterBackToPreviousPlayer(roundFlag)

        clearProgressCheckpoint()
        delegate?.get()?.updateGamePage(LogicSignal.CancelCurrentInputScore)
    }

    fun cancelCurrentRoundShoots(hasActionAfterwards: Boolean) {
        if (judgeBook.isLegComplete) {
            return
        }
        if (dart.shootAmount < 1) {
            return
        }

        // The bound is taken once, before the loop. The break covers darts running out sooner.
        for (i in 0 until dart.shootAmount) {
            backToPreviousDart(true)
            if (dart.shootAmount == 0) {
                break
            }
        }

        // With a follow-up action, the caller takes care of the sound and the notifications.
        if (!hasActionAfterwards) {
            playSound("back")
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.BackToPreviousDart)
            sendProgressShootsToMatesIfNeed()
        }
    }

    // 计算退出比赛时的惩罚代码及提示文字
    fun checkBadCode(isSelfManuallyQuit: Boolean): Pair<Int, String?> {
        // This round's time must be updated before timeUsedOfEachRound is read below.
        playerBooks[playerFlag - 1].calculateTimeUsedOfThisRoundIfNeed(roundFlag)
        var badCode = 1
        var message: String? = null
        val baseContext: Context? = MyApp.mainActivity?.baseContext

        if (judgeBook.vsType == VsType.Internet && baseContext != null) {
            if (!judgeBook.isLegComplete) {
                val timeUsedOfThisRound =
                    (ViewHelpers.getRoundItem(this, 1, playerBooks[playerFlag - 1].timeUsedOfEachRound) as Number).toInt()
                if (!isSelfManuallyQuit) {
                    // On a quit that is not manual, the default code 1 stays only when a self-side
                    // player is on turn and this round's time exceeds 90.
                    if (!PlayerType.selfSidePlayerTypes.contains(currentPlayer.playerType) || timeUsedOfThisRound <= 90) {
                        badCode = 0
                    }
                } else if (PlayerType.selfSidePlayerTypes.contains(currentPlayer.playerType)) {
                    // No match, a finished first match, or still the first leg gets the leg-level
                    // rule. Quitting later legs of an unfinished match gets code 3.
                    if (judgeBook.matchMode.type == MatchModeType.NoMatch
                        || judgeBook.completedMatchAmount >= 1 || judgeBook.legFlag <= 1
                    ) {
                        // A leg running longer than 60000 keeps code 1 with a message. A shorter
                        // one goes unpenalised.
                        if (onlineGameLegRoughTime > 60000L) {
                            message = baseContext.getString(R.string.quitGamePenaltyMessage_legInProgress)
                        } else {
                            badCode = 0
                        }
                    } else {
                        message = baseContext.getString(R.string.quitGamePenaltyMessage_matchUnfinished)
                        badCode = 3
                    }
                } else if (timeUsedOfThisRound >= 60) {
                    badCode = 0
                } else if (judgeBook.matchMode.type == MatchModeType.NoMatch
                    || judgeBook.completedMatchAmount >= 1 || judgeBook.legFlag <= 1
                ) {
                    if (onlineGameLegRoughTime > 60000L) {
                        message = baseContext.getString(R.string.quitGamePenaltyMessage_opponentThrowing)
                    } else {
                        badCode = 0
                    }
                } else {
                    message = baseContext.getString(R.string.quitGamePenaltyMessage_matchUnfinished)
                    badCode = 3
                }
            } else if (judgeBook.matchMode.type == MatchModeType.NoMatch
                || judgeBook.completedMatchAmount >= 1 || judgeBook.legCompleteTimeStamp == null
            ) {
                badCode = 0
            } else {
                val now = cn.leancloud.a_2.e()
                val legCompleteTimeStamp: Date = judgeBook.legCompleteTimeStamp!!
                // The difference is divided by 1000, so this means 60 seconds or more since the
                // leg completed.
                if ((now - legCompleteTimeStamp.time) / 1000 >= 60L || !isSelfManuallyQuit) {
                    badCode = 0
                } else {
                    print("比赛是match制且首场match尚未结束，如果主动从菜单中选择退赛，也要适度惩罚")
                    message = baseContext.getString(R.string.quitGamePenaltyMessage_matchUnfinished)
                    badCode = 3
                }
            }
            return Pair(badCode, message)
        }
        // Local games and a missing context are never penalised.
        return Pair(0, null)
    }

    fun clearBeforeExitGame(isSelfManuallyQuit: Boolean) {
        speechManager.stopAllVoice()
        updateToken()

        if (judgeBook.vsType == VsType.Internet) {
            stopHeartBeat()
            val badCode = checkBadCode(isSelfManuallyQuit).first
            // An unfinished leg always records trust info. A finished one does so only for code 3.
            if (judgeBook.isLegComplete == false) {
                saveSelfTrustInfoToDevice()
                onlineGameManager.saveSelfTrustInfoToServerIfNeed(badCode)
                return
            }
            if (badCode == 3) {
                saveSelfTrustInfoToDevice()
                onlineGameManager.saveSelfTrustInfoToServerIfNeed(badCode)
            }
        }
    }

    fun clearProgressCheckpoint() {
        // These values must match the initial checkpoint in the property declaration so a cleared
        // and a fresh logic look the same.
        progressCheckpoint = GameProgressCheckpoint("", 1, 1, 0)
        progressCeaseTime = 0L
    }

    fun completeLeg() {
        // This guard makes a repeated call a no-op, so winner stats and leg saving happen once per
        // leg.
        if (judgeBook.isLegComplete == true) {
            return
        }

        judgeBook.completeLeg()


        if (playerAmount >= 2) {  // 正常情况
            val legWinnerPlayerFlag = findLegWinner()
            if (legWinnerPlayerFlag != null) {
                // Here findLegWinner's result is a 0-based index into playerBooks, unlike the
                // 1-based playerFlag.
                judgeBook.addLegWinnerId(playerBooks[legWinnerPlayerFlag].playerId)
                playerBooks[legWinnerPlayerFlag].allTimeLegsWinAmount += 1
                playerBooks[legWinnerPlayerFlag].legStats[StatsKey.IsLegWinner] = 1.0
                if (judgeBook.progressIndicator == ProgressIndicator.ShouldToNewSet) {
                    playerBooks[legWinnerPlayerFlag].legStats[StatsKey.IsSetWinner] = 1.0
                } else if (judgeBook.progressIndicator == ProgressIndicator.ShouldToNewMatch) {
                    playerBooks[legWinnerPlayerFlag].legStats[StatsKey.IsSetWinner] = 1.0
                    playerBooks[legWinnerPlayerFlag].legStats[StatsKey.IsMatchWinner] = 1.0
                }
            }
        }

        legSaver.legJustComplete(judgeBook.uidBook.legUid)
        val legInfo = prepareLegInfoForUploader()
        val playerTypes = playerBooks.map { it.playerType }
        legSaver.willSaveLegInfo(legInfo, judgeBook.uidBook.legUid, gameName, playerTypes)

        // This replaces every pending flag with the completed-page flag alone.
        uiFlagInfoSet = mutableSetOf(UIFlagInfo(UIFlag.LegCompletedPage))

        sendShootOrInputScoreMessageToMatesIfNeed()

        remotePlayManager.clearUnusedData()
        clearProgressCheckpoint()

        delegate?.get()?.updateGamePage(LogicSignal.LegCompleted)

        if (judgeBook.vsType == VsType.Internet) {
            agoraManager.recordVideoPayerIdIfNeed()
            delay(800, GameLogicThunk(this, 6))
        }

        playerBooks[playerFlag - 1].calculateTimeUsedOfThisRoundIfNeed(roundFlag)  // 一定要在saveSelfTrustInfoToServer之前
        saveSelfTrustInfoToDevice()
        onlineGameManager.saveSelfTrustInfoToServerIfNeed()
        lockAIShoot = false
    }

    fun doAfterDelegateControllerLoaded() {
        // Bot start and heartbeat run only once, however often the controller reloads.
        if (isAfterLoadedActionCalled == false) {
            isAfterLoadedActionCalled = true

            startSelfSideBotShootIfNeed(LogicSignal.LogicInitial)

            if (judgeBook.vsType == VsType.Internet) {
                startHeartBeat()
            }
        }
    }

    // 专门给DV设计的方法，会彻底取消此轮
    fun dvBackToPrevPlayer(userHasConfirmed: Boolean): Int {
        if (roundFlag == 1 && playerFlag == 1) {
            playSound("invalid")
            return 0
        }

        if (currentPlayer.playerType == PlayerType.RemoteUser) {
            playSound("invalid")
            return 0
        }

        if (judgeBook.vsType == VsType.Internet) {
            playSound("invalid")  // 只有单机比赛才支持撤销
            return 0
        }

        var searchingRound = roundFlag
        val searchingPlayerFlag: Int = if (playerFlag > 1) {
            playerFlag - 1
        } else {
            if (roundFlag > 1) {
                searchingRound = roundFlag - 1
            }
            playerAmount
        }

        // 如果回溯目标是机器人(SelfBot类型的)且回到了第一个人第一轮，就禁止
        if (playerBooks[searchingPlayerFlag - 1].playerType == PlayerType.SelfBot
            && searchingPlayerFlag == 1
            && searchingRound == 1
        ) {
            playSound("invalid")  // 防止无限回溯的情况
            return 0
        }

        val shoots = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords) as List<Shoot>
        if (userHasConfirmed == false) {
            // Return codes: 0 refused, 2 the current round has a scored dart and needs
            // confirmation, 1 done.
            if (shoots != null && shoots.isNotEmpty()) {
                for (shoot in shoots) {
                    // A shoot with both multiple and zone at 0 counts as a miss and needs no
                    // confirmation.
                    if (shoot.multiple != 0 || shoot.zoneNumber != 0) {
                        return 2
                    }
                }
            }
        }

        cancelCurrentRoundShoots(true)
        backToPreviousDart(false)

        delegate?.get()?.updateGamePage(LogicSignal.DvBackToPrevPlayer)
        return 1
    }

    // 第一轮时回到上一子局，否则回到上一个玩家
    fun dvBackToPrevRoundInSubLegGames(userHasConfirmed: Boolean): Int {
        // Returns the same 0/1/2 codes as dvBackToPrevPlayer.
        if (roundFlag > 1) {
            return dvBackToPrevPlayer(userHasConfirmed)
        } else {
            return backToPreviousSubLeg(userHasConfirmed)
        }
    }

    fun freezeCurrentPlayer() {
        currentPlayer.freeze(roundFlag, dart.shootAmount)  // 存储相关的修改在内部计算

        if (isTheOnlyFrozenPlayer(playerFlag) && playerAmount >= 2) {
            currentPlayer.legStats[StatsKey.IsLegWinner] = 1.0
            // 此方法要在completeLeg前，否则太晚了
        }

        // LegWillComplete takes precedence when both completion flags are present.
        if (uiFlagInfoSet.map { it.flag }.contains(UIFlag.LegWillComplete)) {
            completeLeg()
        } else if (uiFlagInfoSet.map { it.flag }.contains(UIFlag.SubLegWillComplete)) {
            completeSubLeg()
        } else {
            toNextPlayer()
        }

        // 公共代码应放在toNextPlayer()内部
    }
}
