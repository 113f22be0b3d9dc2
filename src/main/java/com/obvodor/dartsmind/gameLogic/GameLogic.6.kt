package com.obvodor.dartsmind.gameLogic

import androidx.lifecycle.ViewModel
import cn.leancloud.LCUser
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.xDecimal
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.botAI.BotAI
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.zlSupport.ShortUID
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

class GameLogic : ViewModel(), RemotePlayDelegate, PlayerBookDelegate {

    private var delegate: WeakReference<GameLogicDelegate>? = null
    private val gameName: GameName
    private var token: String = ""
    private var isActive: Boolean = false
    private lateinit var uiFlagInfoSet: MutableSet<UIFlagInfo>
    private val judgeBook: JudgeBook
    private lateinit var playerBooks: List<PlayerBook>
    private lateinit var progressShootsMsgCode: String

    private var onlineGameLegRoughTime: Long = 0
    private var sendProgressShootsTime: Long = 0

    private var botAI: BotAI? = null

    private fun replaceCurrentRoundShoots(newShoots: List<Shoot>) {
        // An empty list only cancels the current round's shoots.
        cancelCurrentRoundShoots(newShoots.count() >= 1)
        if (newShoots.isEmpty()) {
            return
        }

        // Sound effects stay muted until the last of the replayed shoots
        val setSoundEffectOn = GameSettings.soundEffectOn
        if (setSoundEffectOn) {
            GameSettings.soundEffectOn = false
        }
        for (idx in 0 until newShoots.count()) {
            // Sound comes back on just before the last shoot, so only that shoot can play it. If
            // it was off to begin with, it stays off.
            if (idx == newShoots.count() - 1 && setSoundEffectOn) {
                GameSettings.soundEffectOn = true
            }
            val shoot = newShoots[idx]
            inputShoot(shoot, true, idx == newShoots.count() - 1)
        }
        // The watch room is notified once, after all shoots are replayed.
        onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.ShootDart)
    }

    private fun saveSelfTrustInfoToDevice() {
        if (judgeBook.vsType == VsType.Internet) {
            // If the user, message code, own book or spans are null, nothing is written. Otherwise
            // the entry for this player id is overwritten.
            LCUser.currentUser()?.objectId?.let { selfPlayerId ->
                onlineGameManager.data.activeMessageCode?.let { messageCode ->
                    playerBooks.find { it.playerId == selfPlayerId }?.let { selfPlayerBook ->
                        selfPlayerBook.timeUsedOfEachRound?.let { shootTimeSpans ->
                            zlPrint("timeUsedOfEachRound: $shootTimeSpans")
                            // Only the first roundFlag entries count, and spans below 1 are
                            // dropped from both sum and count. With [12, 0, 8] and roundFlag 3 the
                            // sum is 20 and the count is 2. A roundFlag above the list size makes
                            // slice throw.
                            val shootTimeSum = shootTimeSpans.slice(0 until roundFlag)
                                .filter { it >= 1 }
                                .sum()
                            val validRoundCount = shootTimeSpans.slice(0 until roundFlag)
                                .filter { it >= 1 }
                                .count()
                            // Fields are joined with "|" in a fixed order. The rough leg value is
                            // divided by 1000 and truncated, so 65432 becomes "65".
                            val trustInfo = listOf(
                                messageCode,
                                if (judgeBook.isLegComplete) "1" else "0",
                                ((this.onlineGameLegRoughTime) / 1000).toInt().toString(),
                                shootTimeSum.toString(),
                                validRoundCount.toString()
                            ).stringArrayToString("|")
                            MyApp.sharedPref.edit()
                                .putString("trustInfoKey$selfPlayerId", trustInfo)
                                .apply()
                        }
                    }
                }
            }
        }
    }

    private fun sendProgressShootsToMatesIfNeed() {
        if (judgeBook.vsType == VsType.Internet && PlayerType.selfSidePlayerTypes.contains(currentPlayer.playerType)) {
            // Each call takes a new code, so only the most recent delayed progress send goes out.
            progressShootsMsgCode = ShortUID.uidString()
            val msgCode = progressShootsMsgCode
            sendProgressShootsTime = cn.leancloud.a_2.e()
            delay(400L) {
                // Only send if no newer shoot message has been started meanwhile
                if (progressShootsMsgCode == msgCode) {
                    // Reads indexes 0 to 2, so the round item must hold at least three shoots.
                    val shoots = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords) as List<Shoot>
                    var messageString = "$roundFlag,$playerFlag,${currentPlayer.playerId},"
                    messageString += "${shoots[0].multiple},${shoots[0].zoneNumber},${shoots[0].zoneCode},"
                    messageString += "${shoots[1].multiple},${shoots[1].zoneNumber},${shoots[1].zoneCode},"
                    messageString += "${shoots[2].multiple},${shoots[2].zoneNumber},${shoots[2].zoneCode}"

                    // A shoot without an actual point is sent as -1.0,-1.0 so the six values keep
                    // their positions. Coordinates are rounded to 5 decimals. No extra info is
                    // sent when no shoot has a point.
                    val userInfo = if (shoots.any { it.actualPoint != null }) {
                        val actualPoints = shoots.map { shoot ->
                            if (shoot.actualPoint == null) listOf(-1.0, -1.0)
                            else listOf((shoot.actualPoint!![0]).xDecimal(5), (shoot.actualPoint!![1]).xDecimal(5))
                        }
                        mapOf(
                            "actualPoints" to "${actualPoints[0][0]},${actualPoints[0][1]},${actualPoints[1][0]},${actualPoints[1][1]},${actualPoints[2][0]},${actualPoints[2][1]}"
                        )
                    } else null

                    onlineGameManager.sendDartMessageToMates(
                        messageString, remoteUserIds, DartIMCat.ProgressShoots, userInfo
                    )
                }
            }
        }
    }

    private fun sendShootOrInputScoreMessageToMatesIfNeed() {
        if (judgeBook.vsType == VsType.Internet && PlayerType.selfSidePlayerTypes.contains(currentPlayer.playerType)) {
            // A fresh code makes any progress message still waiting in its 400 ms delay skip its
            // send.
            progressShootsMsgCode = ShortUID.uidString()
            val shoots = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords) as List<Shoot>
            // A round counts as whole-round score input only when every shoot has multiple 0 and
            // zone 0 and the game allows whole-round input.
            val isInputScoreRound =
                if (shoots.all { (it.multiple == 0) && it.zoneNumber == 0 } && GameType.canInputWholeRoundTypes.contains(
                        gameName
                    )
                ) true else false
            var messageString = "$roundFlag,$playerFlag,${currentPlayer.playerId},"
            if (!isInputScoreRound) {
                messageString += "${shoots[0].multiple},${shoots[0].zoneNumber},${shoots[0].zoneCode},"
                messageString += "${shoots[1].multiple},${shoots[1].zoneNumber},${shoots[1].zoneCode},"
                messageString += "${shoots[2].multiple},${shoots[2].zoneNumber},${shoots[2].zoneCode}"

                val userInfo = if (shoots.any { it.actualPoint != null }) {
                    val actualPoints = shoots.map { shoot ->
                        if (shoot.actualPoint == null) listOf(-1.0, -1.0)
                        else listOf((shoot.actualPoint!![0]).xDecimal(5), (shoot.actualPoint!![1]).xDecimal(5))
                    }
                    mapOf(
                        "actualPoints" to "${actualPoints[0][0]},${actualPoints[0][1]},${actualPoints[1][0]},${actualPoints[1][1]},${actualPoints[2][0]},${actualPoints[2][1]}"
                    )
                } else null

                // Keep at least 400 ms between the progress message and the final shoots message
                val shootTimeSpan = max(cn.leancloud.a_2.e() - sendProgressShootsTime, 0L)
                if (shootTimeSpan > 400) {
                    onlineGameManager.sendDartMessageToMates(
                        messageString, remoteUserIds, DartIMCat.Shoots, userInfo
                    )
                } else {
                    // Waits min(100, 400 - span) ms. A span of 50 gives a 100 ms wait and a span
                    // of 350 gives 50 ms.
                    delay(min(100L, 400 - shootTimeSpan)) {
                        onlineGameManager.sendDartMessageToMates(
                            messageString, remoteUserIds, DartIMCat.Shoots, userInfo
                        )
                    }
                }
            } else {
                // The cast throws unless the current player implements
                // CanInputWholeRoundInterface.
                val inputInfo = ViewHelpers.getRoundItem(
                    this, 1,
                    (currentPlayer as CanInputWholeRoundInterface).scoreInputInfoRecords
                ) as InputScoreInfo
                // A missing shoot amount is sent as 3, a missing checkout chance as 0, and the
                // bust mark as 1 or 0.
                messageString += "${inputInfo.scoreGet},${inputInfo.specifiedShootAmount ?: 3},${inputInfo.checkoutChance ?: 0},${if (inputInfo.isMarkedAsBustByUser == true) 1 else 0}"
                onlineGameManager.sendDartMessageToMates(messageString, remoteUserIds, DartIMCat.InputScore)
                onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.InputScore)
            }
        }
    }

    private fun setUIFlagAtBeginningOfLeg(signal: LogicSignal) {
        // A new set is made each time, so flags from the previous leg never carry over.
        uiFlagInfoSet = mutableSetOf()
        addMatchProgressBoardUIFlagIfNeed()
        if ((signal == LogicSignal.LogicInitial || signal == LogicSignal.StartNewLeg) &&
            gameName == GameName.Killer && !GameSettings.getKillerIsAutomatic(judgeBook.gameInfoString)
        ) {
            uiFlagInfoSet.add(UIFlagInfo(UIFlag.ManuallySelectNumberController))
        }
        val playerSpecifiedSignals = currentPlayer.produceUIFlagInfoSet(1, 0, signal)
        if (playerSpecifiedSignals.isNotEmpty()) {
            for (item in playerSpecifiedSignals) {
                uiFlagInfoSet.add(item)
            }
        }
        delay(if (signal == LogicSignal.LogicInitial) 320L else 260L) {
            playSound("game_start")
        }
    }

    /**
     * Each matching entry counts as one set won, so duplicates add up.
     */
    private fun setsWinAmountInCurrentMatch(playerId: String) =
        judgeBook.setWinnerIdsOfCurrentMatch.filter { it == playerId }.count()

    private fun startAutoShoot(playerId: String, roundFlag: Int, delayTime: Long? = null) {
        // The token is captured now, so a delayed shot carries the token from scheduling time and
        // not from when the delay fires.
        val capturedLogicToken = token
        if (delayTime == null) generateActualShootAndShootNow(playerId, roundFlag, capturedLogicToken)
        else delay(delayTime) {
            generateActualShootAndShootNow(playerId, roundFlag, capturedLogicToken)
        }
    }

    private fun startSelfSideBotShootIfNeed(signal: LogicSignal) {
        if (!selfSideBotIsPlaying) return
        // The wait is 3300 ms when the match progress board is shown, 1800 ms at other leg starts
        // and 1300 ms after the turn passes. Any other signal shoots at once.
        val playerSpecifiedWaitingTimePeriod: Long? = if (listOf(LogicSignal.StartNewLeg, LogicSignal.RestartCurrentLeg, LogicSignal.LogicInitial).contains(signal))
            (if (uiFlagInfoSet.map { it.flag }.contains(UIFlag.MatchProgressBoard)) 3300L else 1800L)
        else if (signal == LogicSignal.AfterToNextPlayer) 1300L else null
        // The plan is generated before the delegate is told and before the shot starts.
        botAI?.generateShootPlan(gameContext)
        delegate?.get()?.shootPlanUpdated(botAI?.shootPlan)
        startAutoShoot(currentPlayer.playerId, roundFlag, playerSpecifiedWaitingTimePeriod)
    }
}
