package com.obvodor.dartsmind.gameLogic

import android.os.Handler
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.howManyTimesToReduceToZero
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.speechManager
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.botAI.BotAI
import com.obvodor.dartsmind.gameLogic.logicHelper.Dart
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameProgressCheckpoint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.OnlineGameRole
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.zlSupport.ShortUID
import java.lang.ref.WeakReference

class GameLogic(
    private val gameName: GameName,
    playerIds: Array<String>, playerNames: Array<String>, localHandicapStrings: Array<String>,
    gameInfoString: String?,
    vsType: VsType,
    lobbyGameKey: String?,
) : ViewModel(), RemotePlayDelegate, PlayerBookDelegate {
    private val logicId = ShortUID.uidString()
    private var token = ShortUID.uidString()
    
    private var isActive = true
    private var uiFlagInfoSet = mutableSetOf<UIFlagInfo>()
    private val dart = Dart()
    val judgeBook = JudgeBook(gameName, playerIds.toList(), gameInfoString, vsType, lobbyGameKey)
    private var playerBooks = mutableListOf<PlayerBook>()

    private var botAI: BotAI? = null
    private var remotePlayManager = RemotePlayManager()
    private var progressShootsMsgCode = ""
    private var progressCeaseTime = 0L
    private var sendProgressShootsTime = 0L
    private var lockProgressShootsFlag = Pair(0, 0)

    private val legSaver: LegSaver

    /// Heart beat interval in milliseconds
    private var heartBeatTimerHandler: Handler? = null
    private var heartBeatInterval: Long = 2000

    private var isAfterLoadedActionCalled = false

    private var lockAIShoot = false

    private var onlineGameLegRoughTime = 0L

    private var progressCheckpoint = GameProgressCheckpoint("", 1 , 1, 0)

    var delegate: WeakReference<GameLogicDelegate>? = null

    init {
        // Replaces the token assigned at declaration before anything uses it.
        updateToken()
        remotePlayManager.delegate = WeakReference(this)
        for (i in playerIds.indices) {
            val playerBook =
                createPlayerBook(playerIds[i], playerNames[i], localHandicapStrings[i], gameName, playerIds.size, gameInfoString, vsType)
            playerBooks.add(playerBook)
        }
        prepareCommonStatsBookDataIfNeed(LogicSignal.LogicInitial) // 按需准备通用数据
        for (playerBook in playerBooks) {
            playerBook.delegate = WeakReference(this)
        }
        // A bot AI is only built when at least one player is a self bot.
        if (playerBooks.filter { it.playerType == PlayerType.SelfBot }.isNotEmpty()) {
            botAI = BotAI.createBotAI(gameName)
        }

        // leg saver
        val playerTypes = playerBooks.map { it.playerType }
        // Locally, the device is the creator only if a self user plays. Over Bluetooth it always
        // is. Online, it depends on the role.
        val isGameCreator = when (vsType) {
            VsType.AtLocal -> playerTypes.contains(PlayerType.SelfUser)
            VsType.Bluetooth -> true
            else -> onlineGameManager.data.role == OnlineGameRole.Creator
        }
        legSaver = LegSaver(isGameCreator)
        legSaver.legJustStart(judgeBook.uidBook.legUid)

        FirebaseCrashlytics.getInstance().setCustomKey("gameLogic_gameName", gameName.value)
        FirebaseCrashlytics.getInstance().setCustomKey("gameLogic_vsType", vsType.text)
        FirebaseCrashlytics.getInstance().setCustomKey("playerIds", playerIds.toList().stringArrayToString())

        setUIFlagAtBeginningOfLeg(LogicSignal.LogicInitial)
        saveSelfTrustInfoToDevice()
    }

    private var lockAIShootTaskCode = ""

    /**
     * - 允许玩家以数字输入本轮得分，返回本轮是否 bust。
     */
    private fun acceptInputScore(inputScoreInfo: InputScoreInfo, userHasConfirmed: Boolean, isAutoPerform: Boolean = false): Boolean {
        // prevent invalid input
        if (judgeBook.isLegComplete() || !isActive) {
            zlPrint("Cannot do 'acceptInputScore': leg complete, or inactive.")
            return false
        }
        // Whole-round input is only allowed before any dart of the round is recorded, and never
        // for a frozen or dead player.
        if (dart.shootAmount != 0 || currentPlayer.frozenFlag.isFrozen() || currentPlayer.deadFlag.isDead()) {
            zlPrint("Cannot do 'acceptInputScore': unshootable, or player is frozen.")
            return false
        }

        val processingResults =
            (currentPlayer as CanInputWholeRoundInterface).processingInputScore(inputScoreInfo, roundFlag)

        // With no specified count, the round counts as all three darts thrown.
        if (inputScoreInfo.specifiedShootAmount != null) {
            dart.shootAmount = inputScoreInfo.specifiedShootAmount!!
        } else {
            dart.shootAmount = 3
        }

        updateUIFlagInfoSetIfNeed(processingResults, LogicSignal.InputScoreAccepted)

        if (GameSettings.callerOn) {
            speechManager.scoreGetVoice(inputScoreInfo.scoreGet, gameName, uiFlagInfoSet)
        }

        // Read after updateUIFlagInfoSetIfNeed, so it reflects the flags this input produced.
        val bust = uiFlagInfoSet.map { it.flag }.contains(UIFlag.Bust)
        // Auto-performed input only records the score. Advancing to the next player, freezing or
        // completing the leg is left to the caller.
        if (!isAutoPerform) {
            // Pause before moving on is 16 ms per step counted by howManyTimesToReduceToZero on
            // the score with factor 4, so larger scores wait longer. A bust overrides this with a
            // fixed 1000 ms.
            val delay = (16 * 1.0f * howManyTimesToReduceToZero(inputScoreInfo.scoreGet, 4f)).toLong()
            val delayInTime = if (bust) 1000L else delay

            // 需要玩家确认
            if (uiFlagInfoSet.map { it.flag }.contains(UIFlag.LegWillCompleteDialog)) {
                // Without confirmation nothing is scheduled and the flag stays set. The page can
                // ask the user, and dart.shootAmount is already non-zero, so a second input is
                // rejected.
                if (userHasConfirmed) {
                    // 确认可以结束，所以取出标记
                    uiFlagInfoSet.remove(UIFlagInfo(UIFlag.LegWillCompleteDialog))
                    // isActive stays false until the delayed step runs, so acceptInputScore
                    // rejects any input that arrives during the pause.
                    isActive = false
                    delay(delayInTime) {
                        isActive = true
                        completeLeg()
                    }
                }
            } else if (uiFlagInfoSet.map { it.flag }.contains(UIFlag.PlayerWillFinishHisGameDialog)) {
                uiFlagInfoSet.remove(UIFlagInfo(UIFlag.PlayerWillFinishHisGameDialog))
                isActive = false
                delay(delayInTime) {
                    isActive = true
                    freezeCurrentPlayer()
                }
            } else {
                isActive = false
                delay(delayInTime) {
                    isActive = true
                    toNextPlayer()
                }
            }
        }

        // The ding is skipped on a bust, and also when the caller voice is already announcing the
        // score.
        if (remotePlayerIsPlaying && !(GameType.callerTypes.contains(gameName) && GameSettings.callerOn)) {
            if (!bust) {
                playSound("short_ding")
            }
        }

        delegate?.get()?.updateGamePage(LogicSignal.InputScoreAccepted)
        // Any stored progress checkpoint is dropped once a whole round has been entered.
        clearProgressCheckpoint()
        return bust // 是否bust
    }

    private fun addMatchProgressBoardUIFlagIfNeed() {
        if (judgeBook.matchMode.type != MatchModeType.NoMatch) {
            uiFlagInfoSet.add(UIFlagInfo(UIFlag.MatchProgressBoard))
        }
    }

    /**
     * 场上某个玩家的此番行为，会对其他玩家造成影响。
     */
    private fun affectOtherPlayers(
        signal: LogicSignal,
        sourceShootIndex: Int,
        sourcePlayerFlag: Int,
        sourceRoundFlag: Int
    ): UIFlagInfo? {
        // Only the current book is checked. The loop below casts every book, so all players are
        // expected to share the same book type.
        if (currentPlayer !is CanAffectOthersInterface) {
            return null
        }

        val scoreIndicatorOfThisShoot = when {
            GameType.cricketTypes.contains(gameName) -> {
                // Player and round flags are 1-based, so they are shifted to index the lists.
                // Other game types get no indicator.
                val playerBook = playerBooks[sourcePlayerFlag - 1] as CricketInterface
                playerBook.scoreIndicatorRecords[sourceRoundFlag - 1][sourceShootIndex]
            }
            gameName == GameName.Killer -> {
                (playerBooks[sourcePlayerFlag - 1] as PlayerBookKiller).scoreIndicatorRecords[sourceRoundFlag - 1][sourceShootIndex]
            }
            gameName == GameName.Gotcha -> {
                (playerBooks[sourcePlayerFlag - 1] as PlayerBookGotcha).scoreIndicatorRecords[sourceRoundFlag - 1][sourceShootIndex]
            }
            else -> {
                null
            }
        }

        // Every player except the source is affected.
        for (index in playerBooks.indices) {
            val effectTargetPlayerFlag = index + 1
            // 遍历每个玩家
            if (sourcePlayerFlag != effectTargetPlayerFlag) {
                (playerBooks[index] as CanAffectOthersInterface).affectedByOthers(effectTargetPlayerFlag, sourcePlayerFlag, scoreIndicatorOfThisShoot, signal)
            }
        }

        // 所有影响应用完毕后，检查是否有玩家因此完成游戏
        if (playerBooks[0] is CanLetPlayerFinishGameWhenAffectedByOthersProtocol) {
            // The check covers all players, so it runs once through the first book, with the
            // current player's 0-based index.
            return (playerBooks[0] as CanLetPlayerFinishGameWhenAffectedByOthersProtocol).checkIfAnyPlayerFinishGameAfterAllInfluenceApplied(playerFlag - 1)
        }
        return null
    }

    /**
     * Returns 0 when already on the first sub-leg, 2 when confirmation is needed, and 1 after
     * stepping back.
     */
    private fun backToPreviousSubLeg(userHasConfirmed: Boolean = false): Int {
        if ((currentPlayer as HasSubLegInterface).finishedSubLegScoreGetOfEachRound.isEmpty()) {
            zlPrint("已经是第一局sub leg，无法再回退了")
            playSound("invalid")
            return 0
        }

        // 如果玩家没有确认，且当前小局已有有效投掷，则需要玩家确认
        val sourceRecords = currentPlayer.shootRecords
        // A shot with both multiple and zone zero counts as empty. Only a real hit in any round
        // requires confirmation.
        var doesSplRecordsContainNilShootsOfEachRuond = true
        for (wSpr in sourceRecords) {
            if (wSpr.isNotEmpty()) {
                for (wSp in wSpr) {
                    if (wSp.multiple != 0 || wSp.zoneNumber != 0) {
                        doesSplRecordsContainNilShootsOfEachRuond = false
                        break
                    }
                }
            }
        }

        if (!userHasConfirmed && !doesSplRecordsContainNilShootsOfEachRuond) {
            return 2
        } else {
            // 装备数据
            val wProgressFlags = (currentPlayer as HasSubLegInterface).getProgressFlagIfBackToPreviousSubLeg()
            // A restored sub-leg always restarts with the first player.
            playerFlag = 1
            roundFlag = wProgressFlags.first
            dart.shootAmount = wProgressFlags.second

            uiFlagInfoSet = (currentPlayer as HasSubLegInterface).toPreviousSubLeg()
            playSound("back")
            delegate?.get()?.updateGamePage(LogicSignal.BackToPreviousSubLeg)

            clearProgressCheckpoint()

            // Lets the bot shoot again in the restored position.
            lockAIShoot = false
            return 1
        }
    }
}
