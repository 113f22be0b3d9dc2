package com.obvodor.dartsmind.gameLogic

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.appSupport.speechManager
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.botAI.BotAI
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.Dart
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.ProgressIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import java.lang.ref.WeakReference

class GameLogic: ViewModel(), RemotePlayDelegate, PlayerBookDelegate {

    private val dart = Dart()
    private var heartBeatInterval: Long = 1000
    private lateinit var judgeBook: JudgeBook
    private var heartBeatTimerHandler: Handler? = null
    var botAI: BotAI? = null
    lateinit var playerBooks: List<PlayerBook>
    var delegate: WeakReference<GameLogicDelegate>? = null
    lateinit var uiFlagInfoSet: Set<UIFlagInfo>
    private var lockAIShoot = false
    private var lockProgressShootsFlag: Pair<Int, Int> = 0 to 0
    lateinit var remotePlayManager: RemotePlayManager
    private var isActive = false
    private lateinit var legSaver: LegSaver

    // 收到进度信息之后，如果 rFlag 和 pFlag 对应当前的镖组，要用进度信息更新数据。
    fun processProgressShoots(shoots: List<Shoot>, rFlag: Int, pFlag: Int) {
        zlPrint("processProgressShoots: ${shoots.map { it.shortResultText }}")
        // Progress for the round and player pair held in lockProgressShootsFlag is ignored
        // entirely; 0 to 0 is the value after a leg starts or restarts.
        if (lockProgressShootsFlag.first == rFlag && lockProgressShootsFlag.second == pFlag) {
        } else {
            val roundFlag = roundFlag
            val playerFlag = playerFlag
            // Progress for any other round or player is discarded without effect.
            if (rFlag == roundFlag && pFlag == playerFlag) {
                var trustNewProgressShoots = false
                // Slots with zoneNumber 0 are dropped before comparing, so only thrown darts are
                // counted against the incoming list.
                val oldShoots = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords).filter { it.zoneNumber != 0 }

                // For example, recorded [A, B] and incoming [A, B, C] with A and B matching means
                // only C is input. Any mismatch replaces the whole round instead.
                if (oldShoots.size == shoots.size - 1) { // 新的进度多了一个镖。
                    // 需要检查上面两个数组对应位置的元素是否相同。
                    var equal = true
                    for (index in oldShoots.indices) {
                        if (!oldShoots[index].isShootEqual(shoots[index])) {
                            equal = false
                            break
                        }
                    }
                    if (equal) {
                        // 如果相同，只需要输入最后这一镖
                        val newShoot = shoots.last()
                        inputShoot(newShoot)
                    } else {
                        trustNewProgressShoots = true
                    }
                } else if (oldShoots.size == shoots.size + 1) { // 原先的多一个镖。
                    // 如果对应位置的镖都相同，就取消原先的最后一个镖，否则用新数据替代。
                    var shouldTrust = true
                    for (index in shoots.indices) {
                        if (!oldShoots[index].isShootEqual(shoots[index])) {
                            shouldTrust = false
                            break
                        }
                    }
                    trustNewProgressShoots = !shouldTrust
                    if (!trustNewProgressShoots) {
                        backToPreviousDart()
                    }
                } else if (oldShoots.size == shoots.size) { // 镖的数量一样。
                    // 只要有位置不同的镖，就采用新数据。
                    var shouldTrust = true
                    for (index in shoots.indices) {
                        val isSame = oldShoots[index].isShootEqual(shoots[index])
                        if (!isSame) {
                            shouldTrust = false
                            break
                        }
                    }
                    trustNewProgressShoots = !shouldTrust
                } else {
                    // 镖的数量差别更大，直接采用新数据。
                    trustNewProgressShoots = true
                }

                if (trustNewProgressShoots) {
                    replaceCurrentRoundShoots(shoots)
                }
            }
        }
    }

    fun restartCurrentLeg() {
        isActive = true
        speechManager.stopAllVoice()

        dart.reset()
        lockAIShoot = false
        playerBooks.forEach { it.resetData(judgeBook) }
        judgeBook.restartCurrentLeg()
        // Resetting the lock lets progress for the restarted leg be applied.
        lockProgressShootsFlag = 0 to 0
        legSaver.legJustStart(judgeBook.uidBook.legUid)
        updateToken()

        val logicSignal = LogicSignal.RestartCurrentLeg
        setUIFlagAtBeginningOfLeg(logicSignal)
        delegate?.get()?.updateGamePage(logicSignal)
        startSelfSideBotShootIfNeed(logicSignal)
        clearProgressCheckpoint()
        saveSelfTrustInfoToDevice()
    }

    fun rotatePlayers(orderedIds: List<String>) {
        // first throws if an id has no matching PlayerBook. Books whose ids are not listed are
        // dropped.
        val newPlayerBooks = orderedIds.map { playerId -> playerBooks.first { it.playerId == playerId } }
        playerBooks = newPlayerBooks
        // 更新 judgeBook 里面的顺序
        if (judgeBook.matchMode.type != MatchModeType.NoMatch && judgeBook.legFlag == 1 && judgeBook.progressIndicator == ProgressIndicator.InCurrentLeg) {
            judgeBook.setOrderedPlayerIdsOfNewSet(orderedIds)
            if (judgeBook.setFlag == 1) {
                judgeBook.setOrderedPlayerIdsOfNewMatch(orderedIds)
            }
        }
    }

    /**
     * Process vision data
     */
    fun seeShoots(detectedShoots: List<Shoot>, unstableVisionIds: List<String>) {
        // Vision input is ignored while auto play is in charge or while bot shooting is locked.
        if (autoPlayTakeCharge) {
        } else {
            if (lockAIShoot) {
            } else {
                // 首先需要检查并处理掉落的镖。
                if (unstableVisionIds.isNotEmpty()) {
                    // Recorded darts whose visionId is listed as unstable count as fallen and are
                    // removed from the current round. Empty Shoot(0, 0) slots are dropped as well.
                    val dropIndexes = mutableListOf<Int>()
                    for (i in ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords).indices) {
                        val shoot = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords)[i]
                        shoot.visionId?.let {
                            if (unstableVisionIds.contains(it)) {
                                dropIndexes.add(i)
                            }
                        }
                    }
                    if (dropIndexes.isNotEmpty()) {
                        // 移除对应的镖的记录。
                        val newShoots = mutableListOf<Shoot>()
                        for (i in ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords).indices) {
                            if (!dropIndexes.contains(i)) {
                                newShoots.add(ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords)[i])
                            }
                        }
                        val finalNewShoots = newShoots.filter { it != Shoot(0, 0) }.toMutableList()
                        replaceCurrentRoundShoots(finalNewShoots)
                    }
                }

                if (detectedShoots.isNotEmpty()) {
                    // 这个方法的思路是，当镖改变的时候，就把这些改变的镖录入。

                    // 首先要区分出来哪些镖的位置改变了。
                    val changedShoots = mutableListOf<Shoot>()
                    val allRecordedVisionIds = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords).mapNotNull { it.visionId }
                    for (detectedShoot in detectedShoots) {
                        // A detected dart whose visionId has not been recorded this round is
                        // treated as a new dart.
                        if (!allRecordedVisionIds.contains(detectedShoot.visionId)) {
                            changedShoots.add(detectedShoot)
                        } else {
                            var foundChangedShoot = -1
                            for (i in ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords).indices) {
                                val rShoot = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords)[i]
                                if (rShoot.visionId == detectedShoot.visionId && !isShootEqualForDV(rShoot, detectedShoot)) {
                                    foundChangedShoot = i
                                    break
                                }
                            }
                            if (foundChangedShoot >= 0) {
                                zlPrint("有一镖的投镖结果已更新")
                                zlPrint("旧结果：${ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords)[foundChangedShoot].resultText}")
                                zlPrint("新结果：${detectedShoot.resultText}")
                                changedShoots.add(detectedShoot)
                            }
                        }
                    }

                    // When no dart is new or changed, nothing after this point runs, so the
                    // extra-dart loop is skipped too.
                    if (changedShoots.isEmpty()) {
                        return
                    }

                    // 用这些准备要修改的镖去依次比较已经录入的镖。
                    var indexToReplace = -1
                    for (changedShoot in changedShoots) {
                        for (rShoot in ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords)) {
                            // 录入的镖的优先级数值大于准备修改的镖，或者同一个视觉 id 的镖结果不同，
                            // 即找到了一个需要替换的镖。
                            if ((rShoot.visionPriority != null && rShoot.visionPriority!! > changedShoot.visionPriority!!) || (rShoot.visionId == changedShoot.visionId && !isShootEqualForDV(rShoot, changedShoot))) {
                                // indexOf returns the first recorded element equal to rShoot.
                                indexToReplace = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords).indexOf(rShoot)
                                break
                            }
                        }
                        if (indexToReplace >= 0) {
                            // 替换好需要替换的镖之后，其他全部位置的预备位置的镖应该全部替换完，如果不够就算了。
                            val newShoots = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords)
                            for (m in changedShoots) {
                                if (newShoots.indexOfFirst { it.visionId == m.visionId && !it.isShootEqual(m) } >= 0) {
                                    newShoots[newShoots.indexOfFirst { it.visionId == m.visionId && !it.isShootEqual(m) }] = m
                                } else {
                                    // 在剩余的全部位上找一个最靠前的位置替换
                                    for (n in newShoots.indices) {
                                        // An empty slot is taken first. Otherwise the first slot
                                        // that holds a vision dart with a larger visionPriority
                                        // value than m is overwritten.
                                        if (newShoots[n].isShootEqual(Shoot(0, 0))) {
                                            newShoots[n] = m
                                            break
                                        } else {
                                            if (newShoots[n].visionId != null) {
                                                if (newShoots[n].visionPriority!! > m.visionPriority!!) {
                                                    newShoots[n] = m
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // 移除掉所有不需要的镖之后，返回新的镖。
                            val finalNewShoots = newShoots.filter { !it.isShootEqual(Shoot(0, 0)) }.toMutableList()
                            replaceCurrentRoundShoots(finalNewShoots)
                            // Once any replacement happens, leftover changed darts are not input
                            // as new throws in this call.
                            return // 直接就替换掉原先的镖阵了，不考虑制造新的镖出来了。
                        }
                    }

                    // 新数组里面的镖可能比原来的多，这时依次录入多出来的镖，
                    // 直到不能再投镖或者这一小局将要结束。
                    while (dart.canShoot) {
                        if (changedShoots.isEmpty() || uiFlagInfoSet.map { it.flag }.contains(UIFlag.SubLegWillComplete)) {
                            break
                        } else {
                            inputShoot(changedShoots[0])
                            changedShoots.removeAt(0)
                        }
                    }
                }
            }
        }
    }

    fun setPlayerFlag(value: Int) {
        judgeBook.playerFlag = value
    }

    fun setRoundFlag(value: Int) {
        judgeBook.roundFlag = value
    }

    fun startHeartBeat() {
        // Pending callbacks are cleared first, so calling this twice does not start two check
        // loops.
        heartBeatTimerHandler?.removeCallbacksAndMessages(null)
        class CodeRunner: Runnable {
            override fun run() {
                checkProgress()
                // Each run schedules the next one, so checkProgress repeats every
                // heartBeatInterval ms (1000 by default). Once stopHeartBeat nulls the handler, no
                // further run is scheduled.
                heartBeatTimerHandler?.postDelayed(CodeRunner(), heartBeatInterval)
            }
        }
        heartBeatTimerHandler = Handler(Looper.getMainLooper())
        // The first check runs after 1 ms rather than a full interval.
        heartBeatTimerHandler?.postDelayed(CodeRunner(), 1)
    }

    fun startNewLeg(specifiedIdArray: List<String>? = null) {
        isActive = true
        dart.reset()
        lockAIShoot = false
        prepareCommonStatsBookDataIfNeed(LogicSignal.StartNewLeg)
        // Player data is reset before the order changes and before judgeBook moves to the new leg.
        // legSaver then reads the new leg's legUid.
        playerBooks.forEach { it.resetData(judgeBook) }
        // An explicit id list always wins over automatic rotation.
        if (specifiedIdArray == null) {
            if (GameSettings.autoRotatePlayers) {
                updateOrderForNextLeg()
            }
        } else {
            rotatePlayers(specifiedIdArray)
        }
        judgeBook.toNewLeg()
        lockProgressShootsFlag = 0 to 0
        legSaver.legJustStart(judgeBook.uidBook.legUid)
        updateToken()

        val logicSignal = LogicSignal.StartNewLeg
        setUIFlagAtBeginningOfLeg(logicSignal)
        // Every leg starts with an empty set of online users who finished it.
        onlineGameManager.data.userIdSetThatFinishedTheLeg = mutableSetOf()
        delegate?.get()?.updateGamePage(logicSignal)
        startSelfSideBotShootIfNeed(logicSignal)
        clearProgressCheckpoint()
        saveSelfTrustInfoToDevice()
    }

    fun stopHeartBeat() {
        heartBeatTimerHandler?.removeCallbacksAndMessages(null)
        heartBeatTimerHandler = null
        clearProgressCheckpoint()
    }
}
