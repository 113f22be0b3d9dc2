/*
 * Runs a darts leg, and the sets and matches built from legs, as a ViewModel. It owns a JudgeBook
 * for the round and player flags and match progress, one PlayerBook per player for scores and
 * records, and a Dart counter for the current turn. Input comes from board taps, whole-round score
 * entry, the vision pipeline, a local bot or remote players. Each path checks the progress and
 * token, hands the shoot or score to the current PlayerBook, and turns the returned UI flag set
 * into the next step: switching player, freezing a player, or completing a sub-leg or leg. The
 * token is renewed at every new or restarted leg and on exit, so delayed bot shots and auto steps
 * started under an older token are dropped. Online games also send progress to mates, run a
 * heartbeat that detects stalled progress, store trust info, and pack each finished leg into an
 * LCObject for LegSaver.
 */
package com.obvodor.dartsmind.gameLogic

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.howManyTimesToReduceToZero
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.speechManager
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.xDecimal
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.botAI.BotAI
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.dartsVision.dvMind
import com.obvodor.dartsmind.gameLogic.logicHelper.Dart
import com.obvodor.dartsmind.gameLogic.logicHelper.DartScorePossibility
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameProgressCheckpoint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScorePreCheckResult
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.ProgressIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.ShootSpeed
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gameLogic.logicHelper.deepCopyShoot
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.GameInfoParser
import com.obvodor.dartsmind.onlineGame.OnlineGameRole
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.zlSupport.ShortUID
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * playerIds, playerNames and localHandicapStrings are parallel arrays. init reads entry i of each
 * for every index of playerIds, so the other two must be at least as long. gameInfoString and
 * lobbyGameKey go only to JudgeBook and the player books, which read the settings from them.
 */
class GameLogic(
    val gameName: GameName, // 确认游戏
    playerIds: Array<String>, playerNames: Array<String>, localHandicapStrings: Array<String>,
    gameInfoString: String?,
    vsType: VsType,
    lobbyGameKey: String?,
) : ViewModel(), RemotePlayDelegate, PlayerBookDelegate {
    /**
     * useDartsVision compares dvMind.connectedLogicId with this id. Vision-only branches therefore
     * run only in the instance the vision module is connected to, and another GameLogic alive at
     * the same time ignores vision input.
     */
    val logicId = ShortUID.uidString()
    /**
     * Renewed by updateToken at init, new leg, restart and exit. It goes into every GameContext
     * and every progress checkpoint. Shoots and requests carry a copy, and
     * generateActualShootAndShootNow, continueToAutoPerformIfNeed and modifyVisionShoot drop any
     * whose token no longer matches.
     */
    override var token = ShortUID.uidString()
    
    /**
     * Input gate. acceptInputScore, inputShoot, toNextPlayer and the back steps refuse to act
     * while it is false. It is cleared during delayed turn transitions and set again inside the
     * delayed lambda before the follow-up call, because toNextPlayer aborts while it is false.
     */
    var isActive = true
    /**
     * Replaced as a whole by the set that each PlayerBook processing call returns, then extended
     * in updateUIFlagInfoSetIfNeed. Nearly every decision about the next step reads this set, and
     * the page redraws from it on updateGamePage.
     */
    var uiFlagInfoSet = mutableSetOf<UIFlagInfo>()
    /**
     * shootAmount counts the darts the current player has thrown this turn, from 0 to 3. Code sets
     * it to 3 to end a turn early, for example on bust or accepted whole-round input, which also
     * makes canShoot false.
     */
    val dart = Dart()
    /**
     * Holds the shared progress. The roundFlag and playerFlag properties below read and write it
     * directly, so JudgeBook and this class always agree on whose turn it is.
     */
    val judgeBook = JudgeBook(gameName, playerIds.toList(), gameInfoString, vsType, lobbyGameKey) //裁判
    /**
     * The list order is the throwing order. playerFlag is a 1-based index into it, so player 1 is
     * playerBooks[0]. rotatePlayers replaces the whole list between legs.
     */
    var playerBooks: MutableList<PlayerBook> = mutableListOf() //玩家

    /**
     * Created in init only when at least one SelfBot is among the players. Every call on it uses
     * ?., so games without a bot skip planning and shooting.
     */
    var botAI: BotAI? = null
    /**
     * Buffers shoots and whole-round inputs that arrive from remote players. It calls back into
     * autoShoot, autoAcceptScore, directToNextPlayer and the other delegate members once the
     * progress matches.
     */
    var remotePlayManager = RemotePlayManager()
    /**
     * Code of the most recent progress or final send. The 400 ms delayed progress send checks it
     * is still current, so a burst of darts sends only the last state. A final shoots message
     * replaces it, which cancels any progress send still pending.
     */
    private var progressShootsMsgCode = ""
    /**
     * Milliseconds added on each heartbeat tick while the checkpoint stays the same. Only
     * clearProgressCheckpoint resets it, and every input path calls that after a change.
     */
    private var progressCeaseTime = 0L
    /**
     * Wall-clock time when the latest progress send was scheduled.
     * sendShootOrInputScoreMessageToMatesIfNeed uses it to space the final shoots message after
     * it.
     */
    private var sendProgressShootsTime = 0L
    /**
     * Round and player pair whose mate shoots were already forwarded by processMateShoots.
     * processProgressShoots ignores progress for that pair. The value (0, 0) matches no real turn,
     * because both flags start at 1, and new or restarted legs reset to it.
     */
    private var lockProgressShootsFlag = Pair(0, 0)

    /**
     * Told the legUid at every leg start and completion, and handed the uploaded leg object.
     * Whether this device counts as game creator is fixed at construction.
     */
    val legSaver: LegSaver

    /// Heart beat interval in milliseconds
    private var heartBeatTimerHandler: Handler? = null
    /**
     * Both the repost period of the heartbeat and the amount added to the counters on each tick.
     * The exact-match thresholds in checkProgress are multiples of 2000, and an interval that does
     * not divide them would never hit them.
     */
    private var heartBeatInterval: Long = 2000

    /**
     * Makes doAfterDelegateControllerLoaded run its body only once, so the first bot shot and the
     * heartbeat are not started twice when the page reloads.
     */
    private var isAfterLoadedActionCalled = false

    /**
     * While true, seeShoots ignores all vision data. lockAIShootIfNeeded sets it about 1400 ms
     * after a vision turn is used up. Every turn change, back step, sub-leg change and leg start
     * clears it.
     */
    private var lockAIShoot = false

    /**
     * Grows by heartBeatInterval on each heartbeat tick, so it counts only time the heartbeat was
     * running, not wall time. checkProgress, saveSelfTrustInfoToDevice and the 60000 ms thresholds
     * in checkBadCode read it.
     */
    private var onlineGameLegRoughTime = 0L

    /**
     * Last (token, round, player, darts) state seen by the heartbeat. clearProgressCheckpoint puts
     * back this initial value and zeroes the cease time, so stall counting starts again after
     * every real change.
     */
    private var progressCheckpoint = GameProgressCheckpoint("", 1 , 1, 0)

    /**
     * The page is held weakly, so this ViewModel does not keep it alive. Every callback goes
     * through ?., and updates are dropped once the page is gone.
     */
    var delegate: WeakReference<GameLogicDelegate>? = null

    /**
     * Order matters. The player books must exist before prepareCommonStatsBookDataIfNeed hands
     * them zones or Killer numbers, and before setUIFlagAtBeginningOfLeg asks the current book for
     * its starting flags.
     */
    init {
        updateToken()
        remotePlayManager.delegate = WeakReference(this)
        for (i in playerIds.indices) {
            val playerBook =
                createPlayerBook(playerIds[i], playerNames[i], localHandicapStrings[i], gameName, playerIds.size, gameInfoString, vsType)
            playerBooks.add(playerBook)
        }
        // LogicInitial skips the online-creator branch, so at construction the zones and Killer
        // numbers come only from the game info string that was passed in.
        prepareCommonStatsBookDataIfNeed(LogicSignal.LogicInitial) // 按需准备通用数据
        for (playerBook in playerBooks) {
            playerBook.delegate = WeakReference(this)
        }
        // A bot is needed as soon as any player is a SelfBot. The same BotAI plans for every bot
        // seat, because startSelfSideBotShootIfNeed always passes the whole game context.
        if (playerBooks.filter { it.playerType == PlayerType.SelfBot }.isNotEmpty()) {
            botAI = BotAI.createBotAI(gameName)
        }

        // leg saver
        val playerTypes = playerBooks.map { it.playerType }
        // A local game counts as created here only when a SelfUser takes part, Bluetooth games
        // always do, and online games take the role recorded by onlineGameManager.
        val isGameCreator = when (vsType) {
            VsType.AtLocal -> playerTypes.contains(PlayerType.SelfUser)
            VsType.Bluetooth -> true
            else -> onlineGameManager.data.role == OnlineGameRole.Creator
        }
        legSaver = LegSaver(isGameCreator)
        // Registers the first leg's uid. restartCurrentLeg and startNewLeg call legJustStart
        // again, and completeLeg pairs each one with legJustComplete.
        legSaver.legJustStart(judgeBook.uidBook.legUid)

        // Tags crash reports with the game, connection type and joined player ids, so a crash
        // during play can be traced to its setup.
        FirebaseCrashlytics.getInstance().setCustomKey("gameLogic_gameName", gameName.value)
        FirebaseCrashlytics.getInstance().setCustomKey("gameLogic_vsType", vsType.text)
        FirebaseCrashlytics.getInstance().setCustomKey("playerIds", playerIds.toList().stringArrayToString())

        // The starting flags are set before the trust info is saved. saveSelfTrustInfoToDevice
        // does nothing unless the game is online.
        setUIFlagAtBeginningOfLeg(LogicSignal.LogicInitial)
        saveSelfTrustInfoToDevice()
    }

    /**
     * Code of the latest 1400 ms lock task started by inputShoot. lockAIShootIfNeeded acts only
     * while it still matches, so a newer vision turn voids the earlier pending locks.
     */
    private var lockAIShootTaskCode = ""

    /**
     * - 允许玩家以数字输入本轮得分，返回本轮是否 bust。
     */
    private fun acceptInputScore(inputScoreInfo: InputScoreInfo, userHasConfirmed: Boolean, isAutoPerform: Boolean = false): Boolean {
        // prevent invalid input
        if (judgeBook.isLegComplete || !isActive) {
            zlPrint("Cannot do 'acceptInputScore': leg complete, or inactive.")
            return false
        }
        // Whole-round entry needs an untouched turn. If any dart has already been thrown, or the
        // player is frozen or dead, it refuses and returns false, the same value as "no bust".
        if (dart.shootAmount != 0 || currentPlayer.frozenFlag.isFrozen || currentPlayer.deadFlag.isDead) {
            zlPrint("Cannot do 'acceptInputScore': unshootable, or player is frozen.")
            return false
        }

        // The current book must implement CanInputWholeRoundInterface, or this cast throws. The
        // book applies the whole round at once and returns the flag set for it.
        val processingResults =
            (currentPlayer as CanInputWholeRoundInterface).processingInputScore(inputScoreInfo, roundFlag)

        // The input may say how many darts the round took, for example a checkout on the second
        // dart; otherwise it counts as all three. Setting the counter spends the turn, so canShoot
        // turns false.
        if (inputScoreInfo.specifiedShootAmount != null) {
            dart.shootAmount = inputScoreInfo.specifiedShootAmount!!
        } else {
            dart.shootAmount = 3
        }

        // Goes through the common dispatcher. It may add leg-complete or dialog flags and, for a
        // bot or remote player, schedule the next player itself. That is why this method's own
        // scheduling below runs only when isAutoPerform is false.
        updateUIFlagInfoSetIfNeed(processingResults, LogicSignal.InputScoreAccepted)

        // The caller speaks the score of the round with the flags as they are after merging, so a
        // bust or checkout flag can change what is announced.
        if (GameSettings.callerOn) {
            speechManager.scoreGetVoice(inputScoreInfo.scoreGet, gameName, uiFlagInfoSet)
        }

        val bust = uiFlagInfoSet.map { it.flag }.contains(UIFlag.Bust)
        if (!isAutoPerform) {
            // The pause grows with the entered score: howManyTimesToReduceToZero of the score with
            // factor 4, times 16 ms. A bust instead always waits a fixed 1000 ms before the next
            // step.
            val delay = (16 * 1.0f * howManyTimesToReduceToZero(inputScoreInfo.scoreGet.toFloat(), 4f)).toLong()
            val delayInTime = if (bust) 1000L else delay

            // 需要玩家确认
            if (uiFlagInfoSet.map { it.flag }.contains(UIFlag.LegWillCompleteDialog)) {
                // The leg ends only after the user confirms. Without confirmation nothing is
                // scheduled here, and the dialog flag stays in the set for the page to show.
                if (userHasConfirmed) {
                    // 确认可以结束，所以取出标记
                    uiFlagInfoSet.remove(UIFlagInfo(UIFlag.LegWillCompleteDialog))
                    // Input is blocked during the pause. completeLeg does not check isActive, but
                    // isActive is set back first so the page is usable again on the leg-completed
                    // screen.
                    isActive = false
                    delay(delayInTime) {
                        isActive = true
                        completeLeg()
                    }
                }
            } else if (uiFlagInfoSet.map { it.flag }.contains(UIFlag.PlayerWillFinishHisGameDialog)) {
                // In continue-play games a player who finishes is frozen after the pause. This
                // dialog flag is removed at once, without confirmation, before the freeze.
                uiFlagInfoSet.remove(UIFlagInfo(UIFlag.PlayerWillFinishHisGameDialog))
                isActive = false
                delay(delayInTime) {
                    isActive = true
                    freezeCurrentPlayer()
                }
            } else {
                // The normal case. After the pause, toNextPlayer runs only because isActive is
                // restored just before it, since toNextPlayer aborts while inactive.
                isActive = false
                delay(delayInTime) {
                    isActive = true
                    toNextPlayer()
                }
            }
        }

        // A remote player's accepted round gets a short ding, unless it is a bust or the caller
        // voice is on for this game and already speaks the score.
        if (remotePlayerIsPlaying && !(GameType.callerTypes.contains(gameName) && GameSettings.callerOn)) {
            if (!bust) {
                playSound("short_ding")
            }
        }

        // The page is updated before the method returns, so it shows the flags while the delayed
        // step is still pending.
        delegate?.get()?.updateGamePage(LogicSignal.InputScoreAccepted)
        // A whole round was entered, so the stall detector starts counting again from zero.
        clearProgressCheckpoint()
        return bust // 是否bust
    }

    /**
     * Only match modes show the progress board. startSelfSideBotShootIfNeed waits 3300 ms instead
     * of 1800 ms at leg start when this flag is present.
     */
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
        // Only books that implement CanAffectOthersInterface spread effects, and otherwise nothing
        // changes and null is returned. sourceShootIndex is 0-based, and the player and round
        // flags are 1-based.
        if (currentPlayer !is CanAffectOthersInterface) {
            return null
        }

        // Reads the indicator the source player's own shoot produced, at [round - 1][shoot index].
        // Only cricket types, Killer and Gotcha record one, and other games pass null to the
        // targets.
        val scoreIndicatorOfThisShoot = when {
            GameType.cricketTypes.contains(gameName) -> {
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

        // Every player except the source gets the effect, for example in cricket types a closed or
        // scoring zone counted against the others.
        for (index in playerBooks.indices) {
            val effectTargetPlayerFlag = index + 1
            // 遍历每个玩家
            if (sourcePlayerFlag != effectTargetPlayerFlag) {
                (playerBooks[index] as CanAffectOthersInterface).affectedByOthers(effectTargetPlayerFlag, sourcePlayerFlag, scoreIndicatorOfThisShoot, signal)
            }
        }

        // 所有影响应用完毕后，检查是否有玩家因此完成游戏
        if (playerBooks[0] is CanLetPlayerFinishGameWhenAffectedByOthersProtocol) {
            // The final check is asked of the first book on behalf of all players, with the
            // current player's 0-based index. Its flag, if any, is merged by the caller into the
            // shoot's results.
            return (playerBooks[0] as CanLetPlayerFinishGameWhenAffectedByOthersProtocol).checkIfAnyPlayerFinishGameAfterAllInfluenceApplied(playerFlag - 1)
        }
        return null
    }

    /**
     * Returns 0 when already in the first sub-leg, 2 when confirmation is needed, and 1 after
     * going back. The caller shows a confirm prompt on 2 and calls again with userHasConfirmed
     * true.
     */
    private fun backToPreviousSubLeg(userHasConfirmed: Boolean = false): Int {
        if ((currentPlayer as HasSubLegInterface).finishedSubLegScoreGetOfEachRound.isEmpty()) {
            zlPrint("已经是第一局sub leg，无法再回退了")
            playSound("invalid")
            return 0
        }

        // 如果玩家没有确认，且当前小局已有有效投掷，则需要玩家确认
        val sourceRecords = currentPlayer.shootRecords
        // Scans every round of the current book for a dart with a nonzero multiple or zone. The
        // break leaves only the inner loop, but once the flag turns false it stays false.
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

        // Confirmation is skipped when the sub-leg holds no scored dart, since going back then
        // loses nothing.
        if (!userHasConfirmed && !doesSplRecordsContainNilShootsOfEachRuond) {
            return 2
        } else {
            // 装备数据
            val wProgressFlags = (currentPlayer as HasSubLegInterface).progressFlagIfBackToPreviousSubLeg
            playerFlag = 1
            roundFlag = wProgressFlags.first
            dart.shootAmount = wProgressFlags.second

            uiFlagInfoSet = (currentPlayer as HasSubLegInterface).toPreviousSubLeg()
            playSound("back")
            delegate?.get()?.updateGamePage(LogicSignal.BackToPreviousSubLeg)

            clearProgressCheckpoint()

            // Vision input is accepted again, since the restored sub-leg may expect darts.
            lockAIShoot = false
            return 1
        }
    }

    /**
     * Called on each heartbeat tick. The when matches exact totals, so each notice fires once per
     * stall. With the 2000 ms interval they come after 10, 15 and 75 unchanged ticks.
     */
    private fun checkProgress() {
        val newProgressCheckpoint = GameProgressCheckpoint(token, roundFlag, playerFlag, dart.shootAmount)
        if (newProgressCheckpoint == progressCheckpoint) {
            progressCeaseTime += heartBeatInterval
            // The flag of beginning to notice players that the progress of (probably) the other user is ceased
            when (progressCeaseTime) {
                20000L -> delegate?.get()?.gameProgressCeaseLittleLong1()
                30000L -> delegate?.get()?.gameProgressCeaseLittleLong2()
                150000L -> delegate?.get()?.gameProgressCeaseTooLong()
            }
        }
        // The cease time is not reset when the checkpoint changes here. It resets only through
        // clearProgressCheckpoint, which each input path calls.
        progressCheckpoint = newProgressCheckpoint

        // The 120000 ms branch is reached exactly once per GameLogic, on the 60th tick, and only
        // while an online leg is still running.
        onlineGameLegRoughTime += heartBeatInterval
        // Record the video player id and save the trust info once an online leg runs long
        when (onlineGameLegRoughTime) {
            120000L -> if (!judgeBook.isLegComplete && judgeBook.vsType == VsType.Internet) {
                agoraManager.recordVideoPayerIdIfNeed()
                saveSelfTrustInfoToDevice()
            }
        }
    }

    /**
     * If the leg is already marked as complete, the whole leg ends instead of moving to a new
     * sub-leg.
     */
    private fun completeSubLeg() {
        if (uiFlagInfoSet.map({it.flag}).contains(UIFlag.LegWillComplete)) {
            completeLeg()
            return
        }
        // The book moves on using the current round and dart count. Its flags may show that this
        // was the last sub-leg, in which case LegWillComplete is set and the counters are left as
        // they are.
        val nextSubLegFlagSet = (currentPlayer as HasSubLegInterface).toNextSubLeg(roundFlag, dart.shootAmount)
        updateUIFlagInfoSetIfNeed(nextSubLegFlagSet, LogicSignal.ToNextSubLeg)
        // Only restart the leg when moving to the next sub-leg did not complete it
        if (!uiFlagInfoSet.map({it.flag}).contains(UIFlag.LegWillComplete)) {
            // The dart counter and the judge's leg state restart for the next sub-leg, but the
            // player books keep their sub-leg history.
            dart.reset()
            judgeBook.restartCurrentLeg()
        }
        playSound("change_player")
        delegate?.get()?.updateGamePage(LogicSignal.ToNextSubLeg)
        clearProgressCheckpoint()
        lockAIShoot = false
    }

    // To choose when to continue the shoot happened that could be decided by AI or by Remote Player
    private fun continueToAutoPerformIfNeed(lambda: () -> Unit) {
        // The wait after an automatic shoot depends on its speed. Normal and Faster wait their own
        // value, plus 600 ms when the flags show a bust. A null shoot or any other speed waits the
        // Instant value.
        fun decideDelayTimeAfterThisShoot(shoot: Shoot?): Long {
            val currentUIFlagSet = uiFlagInfoSet.map({it.flag})
            return when (shoot?.shootSpeed) {
                ShootSpeed.Normal -> ShootSpeed.Normal.longValue() + (if (UIFlag.Bust in currentUIFlagSet) 600 else 0)
                ShootSpeed.Faster -> ShootSpeed.Faster.longValue() + (if (UIFlag.Bust in currentUIFlagSet) 600 else 0)
                else -> ShootSpeed.Instant.longValue()
            }
        }

        // Returns null before any dart in the turn. Otherwise it picks the last dart, at index
        // shootAmount - 1, from the round list getRoundItem gives.
        fun getTheShootJustHappened(): Shoot? {
            if (dart.shootAmount == 0) return null
            var indexGetFromUIFlagInfoSet = dart.shootAmount - 1
            val infoOfPlayerActionWarning = uiFlagInfoSet.find {
                it.flag == UIFlag.Bust
            }?.info
            // A Bust flag's info holds the 1-based number of the busting dart. Info "2" selects
            // index 1, even if the counter was already forced to 3.
            infoOfPlayerActionWarning?.let {
                // Go to the shoot that cause the bust
                indexGetFromUIFlagInfoSet = it.toInt() - 1
            }

            // The list must have an entry at the chosen index, or this throws.
            return (ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords) as List<Shoot>)[indexGetFromUIFlagInfoSet]
        }

        // The shoot and its token are taken before the delay. After the delay the check compares
        // that token with the logic's token at that moment, so shots from an abandoned leg are not
        // acted on.
        val shootJustHappened = getTheShootJustHappened()
        // Shoot of the remote player
        if (remotePlayerIsPlaying) {
            // When every dart in the round list is empty and the game allows whole-round entry,
            // the turn was entered as a score, not as darts. The delay and the token check then
            // use the last InputScoreInfo record instead of a shoot.
            val shootJustInputOfBust = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords) as List<Shoot>
            // Every shoot of the last round is empty and the game allows input of a whole round
            val shouldInputBecauseOfTheBust = shootJustInputOfBust.all {
                it.multiple == 0 && it.zoneNumber == 0
            } && gameName in GameType.canInputWholeRoundTypes
            // Last whole-round input record, checked again once the delay has passed
            var legFinishInputInfo: InputScoreInfo? = null
            // Example: a remote input of 60 that is not a bust and not Instant waits 16 ×
            // howManyTimesToReduceToZero(60, 4) + 1200 ms. A bust waits 2200 ms. An Instant
            // record, or a turn with no dart counted, waits only the Instant value.
            val delayTime = if (shouldInputBecauseOfTheBust) {
                // The instance of scoreGet input interface
                val scoreInputInstance = currentPlayer as? CanInputWholeRoundInterface
                val scoreGetInputInterval = scoreInputInstance?.scoreInputInfoRecords?.let {
                    ViewHelpers.getRoundItem(this, 1, it) as InputScoreInfo
                }
                legFinishInputInfo = scoreGetInputInterval
                val roundDelayTime = (if (UIFlag.Bust in uiFlagInfoSet.map({it.flag})) 1000L else {
                    val scoreGetEachRound = ViewHelpers.getRoundItem(this, 1, currentPlayer.scoreGetOfEachRound) as Int
                    (howManyTimesToReduceToZero(scoreGetEachRound.toFloat(), 4f) * 16f).toLong()
                }) + 1200
                val wholeRoundInstance = currentPlayer as? CanInputWholeRoundInterface
                if (wholeRoundInstance != null && (dart.shootAmount == 0 ||
                            (ViewHelpers.getRoundItem(this, 1, wholeRoundInstance.scoreInputInfoRecords) as InputScoreInfo)
                                .shootSpeed == ShootSpeed.Instant)) {
                    ShootSpeed.Instant.longValue()
                } else roundDelayTime
            } else decideDelayTimeAfterThisShoot(shootJustHappened)
            // For a human player neither branch runs and the lambda is dropped. The page, or
            // acceptInputScore's own delay, then drives the next step.
            delay(delayTime) {
                // Records made under another token are handed to the remote play manager, otherwise continue here
                when {
                    shouldInputBecauseOfTheBust && legFinishInputInfo != null && legFinishInputInfo?.token != token -> {
                        remotePlayManager.tryToAutomaticallyInputOrShoot(roundFlag, playerFlag, currentPlayer.playerId)
                    }
                    shootJustHappened != null && shouldInputBecauseOfTheBust.not() && shootJustHappened.token != token -> {
                        remotePlayManager.tryToAutomaticallyInputOrShoot(roundFlag, playerFlag, currentPlayer.playerId)
                    }
                    else -> lambda()
                }
            }
        } else if (selfSideBotIsPlaying) {
            // A bot's follow-up waits by the speed of its last shoot. If the leg token changed
            // meanwhile, the step is dropped instead of acting on the new leg.
            delay(decideDelayTimeAfterThisShoot(shootJustHappened)) {
                if (shootJustHappened != null && shootJustHappened.token != token) {
                    zlPrint("token of shootJustHappened is invalid")
                    return@delay
                }
                lambda()
            }
        }
    }

    /**
     * Returns a 0-based index into playerBooks. It returns null for a single player, and for
     * Killer when several players are still alive and every score is equal. Games not listed fall
     * through to 0.
     */
    private fun findLegWinner(): Int? {
        if (playerBooks.size == 1) {
            return null
        }
        // In continue-play games the frozen player with the earliest freeze round wins. A player
        // is appended only when its round is lower than the last one appended, so for equal rounds
        // the lower index is kept.
        if (judgeBook.isContinuePlay) {
            // Example: freeze rounds P0=5, P1=3, P2=3 build the list [(0,5), (1,3)], so index 1
            // wins. Unfrozen players are ignored.
            val playersWhoWillFrozen = mutableListOf<Pair<PlayerID, RoundFlag>>()
            for ((id, player) in playerBooks.withIndex()) {
                val frozenFlag = player.frozenFlag
                if (frozenFlag.isFrozen) {
                    playersWhoWillFrozen.lastOrNull()?.let { lastPlayer ->
                        if (frozenFlag.roundFlag < lastPlayer.second) {
                            playersWhoWillFrozen.add(Pair(id, frozenFlag.roundFlag))
                        }
                    } ?: run {
                        playersWhoWillFrozen.add(Pair(id, frozenFlag.roundFlag))
                    }
                }
            }
            if (playersWhoWillFrozen.isNotEmpty()) {
                return playersWhoWillFrozen.last().first
            }
        }

        when (gameName) {
            // Killer: a single player with score 1 or more wins outright. Otherwise, unless all
            // scores are equal, the highest score wins, and ties keep the lower index.
            GameName.Killer -> {
                val remainingPlayers = playerBooks.filter { it.score >= 1 }
                return if (remainingPlayers.size == 1) {
                    playerBooks.indexOfFirst { it.score >= 1 }.coerceAtLeast(0)
                } else {
                    val scores = playerBooks.map { it.score }
                    if (scores.toHashSet().size == 1) {
                        null
                    } else {
                        var pid = 0
                        for (i in 1..<playerBooks.size) {
                            if (playerBooks[i].score > playerBooks[pid].score) {
                                pid = i
                            }
                        }
                        pid
                    }
                }
            }
            in GameType.x01Types,
            GameName.Practice170 -> {
                // X01 types and Practice170: the lowest remaining score wins. On equal scores the
                // later player takes over only with a strictly higher PPD, and this !! throws if a
                // book lacks PPD.
                var pid = 0
                for (i in 1..<playerBooks.size) {
                    if (playerBooks[i].score > playerBooks[pid].score) {
                        continue
                    } else if (playerBooks[i].score == playerBooks[pid].score) {
                        // Example: scores [40, 0, 0] with PPD [30, 20, 25] move the winner from 0
                        // to 1 on the lower score, then to 2 on the higher PPD.
                        if (playerBooks[i].legStats[StatsKey.PPD]!! > playerBooks[pid].legStats[StatsKey.PPD]!!) {
                            // pass
                        } else {
                            continue
                        }
                    }
                    pid = i
                }
                return pid
            }
            in listOf(
                GameName.StandardCricket,
                GameName.Tactic,
                GameName.RandomCricket
                ) -> {
                // These cricket games: the highest score wins. On a tie, a player with every zone
                // opened wins, and i is checked before the current leader. If neither has, i wins
                // only with a strictly higher MPR.
                var pid = 0
                for (i in 1..<playerBooks.size) {
                    if (playerBooks[i].score > playerBooks[pid].score) {
                        // pass
                    } else if (playerBooks[i].score == playerBooks[pid].score) {
                        var hasAllZoneOpened = false
                        for (two in listOf(i, pid)) { // Actually, only two items.
                            val player = playerBooks[two] as CricketInterface
                            if (player.isAllZoneOpened()) {
                                pid = two
                                hasAllZoneOpened = true
                                break
                            }
                        }
                        if (hasAllZoneOpened) {
                            continue
                        }
                        if (playerBooks[i].legStats[StatsKey.MPR]!! > playerBooks[pid].legStats[StatsKey.MPR]!!) {
                            // pass
                        } else {
                            continue
                        }
                    } else {
                        continue
                    }
                    pid = i
                }
                return pid
            }
            // A player who opened all zones wins first, the earliest in order. Otherwise the
            // highest MPR wins, and ties keep the lower index.
            GameName.NoScoreCricket -> {
                var allOpenWinner = -1
                for ((index, player) in playerBooks.withIndex()) {
                    if ((player as CricketInterface).isAllZoneOpened()) {
                        allOpenWinner = index  // If a player had opened all zone, that player should be the winner.
                        break
                    }
                }
                if (allOpenWinner != -1) {
                    return allOpenWinner
                } else {
                    var betterId = 0
                    for (i in 1..<playerBooks.size) {
                        if (playerBooks[i].legStats[StatsKey.MPR]!! > playerBooks[betterId].legStats[StatsKey.MPR]!!) {
                            betterId = i
                        }
                    }
                    return betterId
                }
            }
            // CutThroat reverses the score rule, so the lowest score wins. Ties use the same
            // all-zones-opened and then MPR checks as the other cricket games.
            GameName.CutThroat -> {
                var pid = 0
                for (i in 1..<playerBooks.size) {
                    if (playerBooks[i].score < playerBooks[pid].score) {
                        // pass
                    }
                    else if (playerBooks[i].score == playerBooks[pid].score) {
                        var hasAllZoneOpened = false
                        for (two in listOf(i, pid)) { // Actually, only two items.
                            val player = playerBooks[two] as CricketInterface
                            if (player.isAllZoneOpened()) {
                                pid = two
                                hasAllZoneOpened = true
                                break
                            }
                        }
                        if (hasAllZoneOpened) {
                            continue
                        }
                        if (playerBooks[i].legStats[StatsKey.MPR]!! > playerBooks[pid].legStats[StatsKey.MPR]!!) {
                            // pass
                        } else {
                            continue
                        }
                    } else {
                        continue
                    }
                    pid = i
                }
                return pid
            }
            in listOf(
                GameName.RoundTheWorld,
                GameName.HammerCricket,
                GameName.HalfIt,
                GameName.Bermuda
            ) -> {
                // The highest score wins, and on equal score i wins only with a strictly higher
                // MPR.
                var pid = 0
                for (i in 1..<playerBooks.size) {
                    if (playerBooks[i].score > playerBooks[pid].score) {
                        // pass
                    } else if (playerBooks[i].score == playerBooks[pid].score) {
                        if (playerBooks[i].legStats[StatsKey.MPR]!! > playerBooks[pid].legStats[StatsKey.MPR]!!) {
                            // pass
                        } else {
                            continue
                        }
                    } else {
                        continue
                    }
                    pid = i
                }
                return pid
            }
            in listOf(
                GameName.JDC,
                GameName.CountUp,
                GameName.CricketCountUp,
                GameName.Gotcha,
                GameName.Bobs27
            ) -> {
                // The plain highest score wins. Equal scores keep the earlier player, because <=
                // continues.
                var pid = 0
                for (i in 1..<playerBooks.size) {
                    if (playerBooks[i].score <= playerBooks[pid].score) {
                        continue
                    } else {
                        pid = i
                    }
                }
                return pid
            }
            in listOf(GameName.Practice99) -> {
                // Practice99 ranks by Hits first and then by score, and equal on both keeps the
                // earlier player.
                var pid = 0
                for (i in 1..<playerBooks.size) {
                    if (playerBooks[i].legStats[StatsKey.Hits]!! > playerBooks[pid].legStats[StatsKey.Hits]!!) {
                        // pass
                    } else if (playerBooks[i].legStats[StatsKey.Hits]!! == playerBooks[pid].legStats[StatsKey.Hits]!!) {
                        if (playerBooks[i].score > playerBooks[pid].score) {
                            // pass
                        } else {
                            continue
                        }
                    } else {
                        continue
                    }
                    pid = i
                }
                return pid
            }
            // Around the Clock: the player further along the changeable zone list wins, and equal
            // positions compare hitAmount. A zone missing from the list gives indexOf -1, which
            // ranks behind every found zone.
            GameName.AroundTheClock -> {
                var pid = 0
                for (i in 1..<playerBooks.size) {
                    val player1ZoneIndex = playerBooks[i].changeableCommonZones.indexOf((playerBooks[i] as PlayerBookATC).zoneProgress.zoneNumber)
                    val player2ZoneIndex = playerBooks[pid].changeableCommonZones.indexOf((playerBooks[pid] as PlayerBookATC).zoneProgress.zoneNumber)
                    if (player1ZoneIndex > player2ZoneIndex) {
                        // pass
                    }
                    else if (player1ZoneIndex == player2ZoneIndex) {
                        if ((playerBooks[i] as PlayerBookATC).zoneProgress.hitAmount > (playerBooks[pid] as PlayerBookATC).zoneProgress.hitAmount) {
                            // pass
                        } else {
                            continue
                        }
                    } else {
                        continue
                    }
                    pid = i
                }
                return pid
            }
            // Shanghai: the first player holding specialWinInfo wins at once. Otherwise the
            // highest score wins, and equal scores go to i only with a strictly higher MPR.
            GameName.Shanghai -> {
                var specialWinnerID: PlayerID? = null
                for ((pid, player) in playerBooks.withIndex()) {
                    if ((player as PlayerBookShanghai).specialWinInfo != null) {
                        specialWinnerID = pid
                        break
                    }
                }
                if (specialWinnerID != null) {
                    return specialWinnerID
                }
                var pid = 0
                for (i in 1..<playerBooks.size) {
                    if (playerBooks[i].score < playerBooks[pid].score) {
                        continue
                    } else if (playerBooks[i].score == playerBooks[pid].score) {
                        if (playerBooks[i].legStats[StatsKey.MPR]!! > playerBooks[pid].legStats[StatsKey.MPR]!!) {
                            // pass
                        } else {
                            continue
                        }
                    }
                    pid = i
                }
                return pid
            }
            else -> {}
        }
        // Games with no rule above, and an empty else branch, name the first player.
        return 0
    }

    /**
     * The three guards drop a request made for an earlier turn, round or leg. A delayed bot shot
     * then never lands in a turn it was not planned for.
     */
    private fun generateActualShootAndShootNow(playerID: String, roundFlag: Int, token: String) {
        if (playerID != currentPlayer.playerId) {
            return
        }
        if (roundFlag != this.roundFlag) {
            return
        }
        if (token != this.token) {
            return
        }
        // Only shoot when the generated shoot still belongs to the current game token.
        this.botAI?.let {
            // The bot builds its shoot from a fresh context, and the shoot's own token is checked
            // again before it is used.
            val actualShoot = it.generateActualShoot(gameContext)
            if (actualShoot != null && actualShoot.token == this.token) {
                inputShoot(actualShoot)
            }
        }
    }

    /**
     * A BlockInteraction flag freezes manual input. Every entry point that checks it returns
     * without acting.
     */
    private fun hasBlockInteractionFlag(): Boolean {
        return uiFlagInfoSet.map { it.flag }
            .contains(UIFlag.BlockInteraction)
    }

    /**
     * playerID is the 1-based flag, so the loops over indices playerID..<playerAmount cover
     * exactly the players after it. With 4 players and flag 2 they check indices 2 and 3. All of
     * them must be frozen, or all of them dead, so a mix returns false.
     */
    private fun isLastPlayerOrAllBehindPlayersFrozenOrDead(playerID: Int): Boolean {
        if (playerID == playerAmount) {
            return true
        } else {
            var allBehindIsFrozen = true
            for (i in playerID..<playerAmount) {
                if (!playerBooks[i].frozenFlag.isFrozen) {
                    allBehindIsFrozen = false
                    break
                }
            }
            var allBehindIsDead = true
            for (i in playerID..<playerAmount) {
                if (!playerBooks[i].deadFlag.isDead) {
                    allBehindIsDead = false
                    break
                }
            }
            return allBehindIsFrozen || allBehindIsDead
        }
    }

    /**
     * Only multiple and zone count, so a vision update that just moves a dart within the same
     * segment is not treated as a change.
     */
    private fun isShootEqualForDV(A: Shoot, B: Shoot): Boolean {
        return (A.multiple == B.multiple) && (A.zoneNumber == B.zoneNumber)
    }

    /**
     * Compares by playerId against the given 1-based flag. It returns true when no other player is
     * frozen, whether or not this one is.
     */
    private fun isTheOnlyFrozenPlayer(playerID: PlayerID): Boolean {
        for (player in playerBooks) {
            if (player.playerId != playerBooks[playerID - 1].playerId) {
                if (player.frozenFlag.isFrozen) {
                    return false
                }
            }
        }
        return true
    }

    companion object {
        /**
         * Static helpers that take the logic as a parameter, used from delayed lambdas.
         */
        private fun playGameAlertSound() {
            playSound("game_alert")
        }

        // Locks the AI shoot when the dart cannot shoot and the task code still matches.
        private fun lockAIShootIfNeeded(logic: GameLogic, taskCode: String) {
            // All three must still hold when the delay ends. The dart must still be unable to
            // shoot, vision must still be connected here, and no newer shoot may have replaced the
            // task code.
            if (!logic.dart.canShoot && logic.useDartsVision && logic.lockAIShootTaskCode == taskCode) {
                logic.lockAIShoot = true
            }
        }
    }

    // playerFlag is 1-based
    private fun isTheOnlyUnFrozenOrUnDeadPlayer(playerFlag: Int): Boolean {
        // With one player both checks are true at once. Otherwise all other players must be
        // frozen, or all other players must be dead.
        val theOnlyUnFrozenPlayerFlag =
            playerBooks.all { book -> book.playerId == playerBooks[playerFlag - 1].playerId || book.frozenFlag.isFrozen }
        val theOnlyUnDeadPlayerFlag =
            playerBooks.all { book -> book.playerId == playerBooks[playerFlag - 1].playerId || book.deadFlag.isDead }

        return theOnlyUnFrozenPlayerFlag || theOnlyUnDeadPlayerFlag
    }

    /**
     * In legs format only the first set's tally is read. In sets format the legs won are added up
     * across every set of the match.
     */
    private fun legsWinAmountInCurrentMatch(playerId: String): Int {
        return if (judgeBook.matchMode.type == MatchModeType.LegsFormat) {
            judgeBook.legsWinAmountDictOfEachSet[0][playerId] ?: 0
        } else {
            judgeBook.legsWinAmountDictOfEachSet.sumBy { eachSetData -> eachSetData[playerId] ?: 0 }
        }
    }

    /**
     * Order matters. The creator's newly generated zones are written into the game info string
     * first, and the steps below then read that updated string, so the creator and the mates who
     * receive it use the same zones.
     */
    private fun prepareCommonStatsBookDataIfNeed(signal: LogicSignal) {
        // The creator of an online game generates the shared zones and publishes them in the game info string
        if (signal == LogicSignal.StartNewLeg && onlineGameManager.data.role == OnlineGameRole.Creator) {
            // Zones are generated without a game info string here, so they are new rather than
            // read from the stored settings.
            var commonZones: List<Int>? = null

            val orderMode = GameSettings.getOrderMode(gameName, judgeBook.gameInfoString)
            // && binds tighter than ||, so each game is paired with its own order mode value:
            // Shanghai 3, Bermuda 2, HalfIt 2 and HammerCricket 1.
            if (orderMode == 3 && gameName == GameName.Shanghai || orderMode == 2 && gameName == GameName.Bermuda || orderMode == 2 && gameName == GameName.HalfIt || orderMode == 1 && gameName == GameName.HammerCricket) {
                val convertedGameInfoString = null
                commonZones = GameSettings.generateGameZones(gameName, convertedGameInfoString)
            }

            if (gameName == GameName.RandomCricket) {
                val randomMode = GameSettings.getRandomCricketRandomMode(judgeBook.gameInfoString)
                if (listOf(1, 2).contains(randomMode)) {
                    val convertedGameInfoString = null
                    commonZones = GameSettings.generateGameZones(gameName, convertedGameInfoString)
                }
            }

            if (gameName == GameName.Killer) {
                val convertedGameInfoString = null
                commonZones =
                    GameSettings.generateKillerNumbers(playerAmount, convertedGameInfoString)
            }

            // The new list is joined into one string and written into both the online manager's
            // copy and this logic's copy. The !! requires a game info string to be present.
            commonZones?.let {
                val zonesStringArray =
                    stringArrayToString(commonZones.map { it.toString() }.toMutableList())
                val newGameInfoString =
                    GameInfoParser.updateGameInfoString(judgeBook.gameInfoString!!, gameName, zonesStringArray)
                onlineGameManager.data.gameInfoString = newGameInfoString
                updateGameInfoString(newGameInfoString)
            }
        }


        // Every book gets its own mutable copy of the same generated list, so one player's changes
        // do not affect another's.
        if (gameName in GameType.hasChangeableZonesTypes) {
            GameSettings.generateGameZones(
                gameName, judgeBook.gameInfoString
            )?.let { generatedZones ->
                for (eachPlayerBook in playerBooks) {
                    eachPlayerBook.changeableCommonZones = generatedZones.toMutableList()
                }
            }
        }



        // The Killer numbers are given out by seat position, so the generated list needs at least
        // playerAmount entries.
        if (gameName == GameName.Killer) {
            val generatedKillerNumbers =
                GameSettings.generateKillerNumbers(playerAmount, judgeBook.gameInfoString)

            for (index in playerBooks.indices) {
                (playerBooks[index] as PlayerBookKiller).selectedNumber =
                    generatedKillerNumbers[index]
            }
        }

        // A new random checkout goal is drawn only for local and Bluetooth games.
        if (gameName == GameName.RandomCheckout && (judgeBook.vsType == VsType.AtLocal || judgeBook.vsType == VsType.Bluetooth)) {
            GameSettings.generateRandomCheckoutNewGoal()
        }
    }

    // Builds the leg information object that is uploaded to the server for the current game.
    private fun prepareLegInfoForUploader(): LCObject {
        // Builds the uploaded leg record. Fields present in every leg come first, then fields for
        // matches, rules and each game, and finally each book's extra per-player fields.
        val serverLegInfoClassName = gameName.serverLegInfoClassName()

        val lcObj = LCObject(serverLegInfoClassName)

        lcObj.put("deviceOS", "android")

        lcObj.put("appVersion", 4227)

        val serverLegInfoGameNameField = gameName.serverLegInfoGameNameField()

        lcObj.put("gameName", serverLegInfoGameNameField)

        lcObj.put("initialScore", GameSettings.getInitialScore(gameName, judgeBook.gameInfoString, judgeBook.vsType))

        lcObj.put("playerNumbers", playerBooks.size)

        // Players are listed in current seat order, and every per-player array below uses the same
        // order, so entry i always refers to the same player.
        val playerIds = mutableListOf<String?>()
        for (book in playerBooks) {
            playerIds.add(book.playerId)
        }
        lcObj.put("playerIds", playerIds)

        val displayNames = mutableListOf<String?>()
        for (book in playerBooks) {
            displayNames.add(book.playerName)
        }
        lcObj.put("displayNames", displayNames)

        lcObj.put("vsType", judgeBook.vsType.text)

        if (judgeBook.isLobbyGame) {
            lcObj.put("isLobbyGame", true)
        }
        // This field is added only for online games with an active video activator, the same test
        // isOnlineGameUsingCoins uses.
        if (judgeBook.vsType == VsType.Internet && onlineGameManager.data.videoActivator.current != null) {
            lcObj.put("videoPayerId", "split")
        }

        // One list of leg stats per player, in the shape each book produces for the saver.
        var legStats = mutableListOf<List<Double>>()
        for (book in playerBooks) {
            legStats.add(book.getLegStatsForSaver())
        }
        lcObj.put("legStats", legStats)

        lcObj.put("winAtRound", judgeBook.roundFlag)

        lcObj.put("maxRound", judgeBook.maxRound)

        // Falls back to the application context when no activity is available, so the settings
        // string can still be resolved.
        var context_: Context = MyApp.mainActivity?.baseContext ?: MyApp.appContext

        lcObj.put(
            "settingString",
            GameSettings.getSettingString(context_, gameName, judgeBook.gameInfoString, false, false)
        )


        // The winner is stored as a one-element array, and the field is left out when
        // findLegWinner gave no winner.
        val legWinnerId = judgeBook.legWinnerId
        if (legWinnerId != null) {
            lcObj.put("winnerIds", arrayOf(legWinnerId))
        }

        // In continue-play games each player's freeze round is stored, and null stays null for
        // players who never froze.
        if (judgeBook.isContinuePlay) {
            val frozenAtRounds: List<out Int?> = playerBooks.map { it.frozenFlag.roundFlag }
            lcObj.put("frozenAtRounds", frozenAtRounds.toTypedArray())
        }

        // Dart locations are stored per player, per round up to roundFlag, and per dart. Each
        // point is rounded to 5 decimals, and a dart without a point becomes an empty list. Every
        // book needs at least roundFlag rounds, or the slice throws.
        if (!GameType.partyTypes.contains(gameName)) {
            // dartLocationsForEachRound
            val result = playerBooks.map { playerBook ->
                playerBook.shootRecords.slice(0 until roundFlag).map { round ->
                    round.map { shoot ->
                        val actualPoint = shoot.actualPoint
                        // A dart without a point gets an empty list, so its position in the round
                        // is kept.
                        if (actualPoint == null) {
                            mutableListOf<Double>()
                        } else {
                            mutableListOf(xDecimal(actualPoint[0].toDouble(), 5), xDecimal(actualPoint[1].toDouble(), 5))
                        }
                    }.toMutableList()
                }.toMutableList()
            }.toMutableList()
            // 同步 empty
            result.forEachIndexed { index, mutableLists ->
                mutableLists.forEachIndexed { index2, mutableListsSub ->
                    if (mutableListsSub.all { array -> array.isEmpty() }) {
                        result[index][index2] = mutableListOf()
                    }
                }
                if (mutableLists.all { mutableLists -> mutableLists.isEmpty() }) {
                    result[index] = mutableListOf()
                }
            }
            // Empty data is collapsed level by level. A round whose darts all lack points becomes
            // [], a player with only such rounds becomes [], and if every player is empty the
            // field is left out.
            if (result.all { mutableLists -> mutableLists.isEmpty() }) {
                result.clear()
            }
            if (result.isNotEmpty()) {
                lcObj.put("dartLocationsForEachRound", result)
            }
        }

        // Set when a fully missed round within the thrown darts was cleared
        var isAnyRemoveStatusAlreadyExist = false

        // Sub-leg games store no per-dart results. Other games store [multiple, zone] pairs per
        // dart for rounds up to roundFlag.
        if (!GameType.hasSubLegTypes.contains(this.gameName)) {
            val shootResultsForEachRound = playerBooks.map { playerBook ->
                playerBook.shootRecords.slice(0 until roundFlag).map { round ->
                    round.map { shoot: Shoot -> mutableListOf(shoot.multiple, shoot.zoneNumber) }.toMutableList()
                }.toMutableList()
            }.toMutableList()

            shootResultsForEachRound.forEachIndexed { iIndex, mutableListsSub ->
                val shotPow = playerBooks[iIndex].legStats[StatsKey.DartsThrown]!!.toDouble().toInt()

                // Only rounds actually thrown are examined, which is DartsThrown divided by 3,
                // rounded up. Example: 7 darts thrown gives 3 rounds, indices 0 to 2.
                var roundAmount = shotPow / 3
                if (shotPow % 3 > 0) {
                    roundAmount++
                }
                mutableListsSub.forEachIndexed { jIndex, elementsArray ->
                    if (elementsArray.all { it == mutableListOf(0, 0) }) {
                        // An all-(0,0) round beyond the thrown rounds is kept as it is. Inside
                        // them it is turned into [] and marks the leg as holding whole-round
                        // input, because such rounds carry no darts.
                        if (jIndex > roundAmount - 1) {
                            return@forEachIndexed
                        }
                        shootResultsForEachRound[iIndex][jIndex] = mutableListOf()
                        isAnyRemoveStatusAlreadyExist = true
                    }
                }
                // mutableListsSub is the same list as shootResultsForEachRound[iIndex], so this
                // check already sees the rounds cleared just above.
                if (mutableListsSub.all { it.isEmpty() }) {
                    shootResultsForEachRound[iIndex] = mutableListOf()
                }
            }

            if (shootResultsForEachRound.all { it.isEmpty() }) {
                shootResultsForEachRound.clear()
            }
            if (shootResultsForEachRound.isNotEmpty()) {
                lcObj.put("shootResultsForEachRound", shootResultsForEachRound)
            }
        }

        // A game that allows whole-round entry reports WholeRound when any thrown round had no
        // darts, and EachDart otherwise.
        if (GameType.canInputWholeRoundTypes.contains(gameName)) {
            if (isAnyRemoveStatusAlreadyExist) {
                lcObj.put("scoreInputMode", ScoreInputMode.WholeRound.value)
            } else {
                lcObj.put("scoreInputMode", ScoreInputMode.EachDart.value)
            }
        }

        // Match fields are added only in match modes. Winner fields need a leg winner, and the !!
        // throws when there is none.
        if (judgeBook.matchMode.type != MatchModeType.NoMatch) {
            lcObj.put("matchMode", judgeBook.matchMode.type.intValue)

            lcObj.put("setUUID", judgeBook.uidBook.setUid)
            lcObj.put("matchUUID", judgeBook.uidBook.matchUid)


            lcObj.put("firstToX", judgeBook.matchMode.firstToXLegs)
            lcObj.put("legFlagInSet", judgeBook.legFlag)

            // In legs format a leg that ends the match also ends its single set, so the set winner
            // and the match winner are both the leg winner.
            if (judgeBook.matchMode.type == MatchModeType.LegsFormat) {
                if (judgeBook.progressIndicator == ProgressIndicator.ShouldToNewMatch) {
                    lcObj.put("setWinnerId", judgeBook.legWinnerId!!)
                    lcObj.put("matchWinnerId", judgeBook.legWinnerId!!)

                    val legsWinArray = playerBooks.map { p -> legsWinAmountInCurrentMatch(p.playerId) }
                    lcObj.put("legsWinArray", legsWinArray.toMutableList())

                    val matchStats = playerBooks.map { (it as MatchInterface).matchStatsForUploader }
                    lcObj.put("matchStats", matchStats.toMutableList())
                }
            } else {
                lcObj.put("firstToXSets", judgeBook.matchMode.firstToXSets)
                lcObj.put("setFlagInMatch", judgeBook.setFlag)

                // In sets format a set end adds the set winner and set stats. A match end also
                // adds legs won, sets won and both kinds of stats.
                if (judgeBook.progressIndicator == ProgressIndicator.ShouldToNewSet) {
                    lcObj.put("setWinnerId", judgeBook.legWinnerId!!)

                    val setStats = playerBooks.map { PlayerBook -> (PlayerBook as MatchInterface).setStatsForUploader }
                    lcObj.put("setStats", setStats)

                } else if (judgeBook.progressIndicator == ProgressIndicator.ShouldToNewMatch) {
                    lcObj.put("setWinnerId", judgeBook.legWinnerId!!)
                    lcObj.put("matchWinnerId", judgeBook.legWinnerId!!)

                    val legsWinArray = playerBooks.map { p ->
                        legsWinAmountInCurrentMatch(p.playerId)
                    }.toMutableList()
                    lcObj.put("legsWinArray", legsWinArray)

                    val setsWinArray = playerBooks.map { p ->
                        setsWinAmountInCurrentMatch(p.playerId)
                    }.toMutableList()
                    lcObj.put("setsWinArray", setsWinArray)

                    val setStats = playerBooks.map { playerBook -> (playerBook as MatchInterface).setStatsForUploader }
                    lcObj.put("setStats", setStats)

                    val matchStats = playerBooks.map { PlayerBook -> (PlayerBook as MatchInterface).matchStatsForUploader }
                    lcObj.put("matchStats", matchStats)
                }
            }
        }

        //CheckoutInterface
        if (playerBooks[0] is CanCheckoutInterface) {
            // Checkout and cricket rules are shared by all players, so they are read from the
            // first book.
            lcObj.put("inMode", (playerBooks[0] as CanCheckoutInterface).inMode.value)
            lcObj.put("outMode", (playerBooks[0] as CanCheckoutInterface).outMode.value)
            lcObj.put("isShowCheckoutGuide", (playerBooks[0] as CanCheckoutInterface).isShowCheckoutGuide)
        }

        // Cricket / Killer
        if (playerBooks[0] is CricketInterface) {
            // Present only when the first book is a CricketInterface.
            lcObj.put("isOverkillModeOn", (playerBooks[0] as CricketInterface).isOverkillModeOn)
        }

        // Each optional setting is written only when the settings parser returns a value for this
        // game.
        val orderMode = GameSettings.getOrderMode(gameName, this.judgeBook.gameInfoString)
        if (orderMode != null) {
            lcObj.put("orderMode", orderMode)
        }

        val sectionMode = GameSettings.getSectionMode(gameName, judgeBook.gameInfoString)
        if (sectionMode != null) {
            lcObj.put("sectionMode", sectionMode)
        }

        val throughTo = GameSettings.getThroughTo(gameName, judgeBook.gameInfoString)
        if (throughTo != null) {
            lcObj.put("throughToX", throughTo)
        }
        // The zones are taken from the current player's book, since every book got its own copy of
        // the same list.
        if (this.currentPlayer.changeableCommonZones.isNotEmpty()) {
            lcObj.put("changeableCommonZones", this.currentPlayer.changeableCommonZones)
        }


        // Game-specific settings. Killer also stores every player's selected number, in seat
        // order.
        when (gameName) {

            GameName.Tactic -> {
                lcObj.put("isSlop", GameSettings.getTacticIsSlop(judgeBook.gameInfoString))
            }

            GameName.RandomCricket -> {
                lcObj.put("numberSelectionMode", GameSettings.getRandomCricketRandomMode(judgeBook.gameInfoString))
            }

            GameName.AroundTheClock -> {
                lcObj.put("timesShouldHit", GameSettings.getATCHitAmount(judgeBook.gameInfoString))
            }

            GameName.NineDartsDoubleOut -> {
                lcObj.put("isFallBackToBase", GameSettings.get9DartsDoubleOutIsFallBackToBase(judgeBook.gameInfoString))
            }

            GameName.Practice99 -> lcObj.put("practiceZone", GameSettings.getPractice99SelectedNumber(judgeBook.gameInfoString))

            GameName.Bobs27 -> lcObj.put("allowNegative", GameSettings.getBobs27AllowNegative(judgeBook.gameInfoString))

            GameName.Killer -> {
                lcObj.put("isAutomatic", GameSettings.getKillerIsAutomatic(judgeBook.gameInfoString))
                lcObj.put("hitSelfNumberMode", GameSettings.getKillerHitSelfNumberMode(judgeBook.gameInfoString))
                lcObj.put("selectedNumbers", playerBooks.map { (it as PlayerBookKiller).selectedNumber })
            }

            GameName.Shanghai -> {
                // Only the first player with a special win is reported
                for (index in playerBooks.indices) {
                    val specialWinInfo = (playerBooks[index] as PlayerBookShanghai).specialWinInfo
                    if (specialWinInfo != null) {
                        lcObj.put("shanghaiDetails", specialWinInfo)
                        break
                    }

                }
            }

            GameName.Gotcha ->
                lcObj.put("targetScore", GameSettings.getGotchaGoalScore(judgeBook.gameInfoString, judgeBook.vsType))

            else -> {}
        }

        // Keys come from the first book. Each key is stored as a list with one value per book, in
        // seat order, so every book must supply every key or the !! throws.
        var keys = playerBooks[0].getExtraFieldDictForLegInfo(roundFlag).keys
        if (keys.isNotEmpty()) {
            val values = playerBooks.map { playerBook: PlayerBook -> playerBook.getExtraFieldDictForLegInfo(this.roundFlag) }
            for (key in keys) {
                val mapValues = values.map { it[key]!! }
                lcObj.put(key, mapValues)
            }
        }
        // A scoresForEachRound field may have come in through the extra fields. It is removed when
        // any thrown round without darts was found above.
        if (isAnyRemoveStatusAlreadyExist) {
            lcObj.remove("scoresForEachRound")
        }
        return lcObj
    }

    /**
     * Clears the turn's darts and replays newShoots one by one. The clearing is silent when
     * something follows, but an empty list plays the back sound and sends progress.
     */
    private fun replaceCurrentRoundShoots(newShoots: List<Shoot>) {
        cancelCurrentRoundShoots(newShoots.count() >= 1)
        if (newShoots.isEmpty()) {
            return
        }

        // Sound effects stay muted until the last of the replayed shoots
        val setSoundEffectOn = GameSettings.soundEffectOn
        // The sound setting is switched back on just before the last replayed shoot, and only if
        // it was on, so only the final dart makes a sound.
        if (setSoundEffectOn) {
            GameSettings.soundEffectOn = false
        }
        for (idx in 0 until newShoots.count()) {
            if (idx == newShoots.count() - 1 && setSoundEffectOn) {
                GameSettings.soundEffectOn = true
            }
            val shoot = newShoots[idx]
            // Each shoot is marked as continuous input, so watch-room and progress sends are
            // skipped until the last one. Example: with two shoots only the second passes
            // isTheLastCodeInput true and triggers the progress send.
            inputShoot(shoot, true, idx == newShoots.count() - 1)
        }
        // The watch room gets the whole replaced round in one update.
        onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.ShootDart)
    }

    /**
     * Online only. It needs the signed-in user, an active message code, that user's own book and
     * its per-round time list, and if any is missing nothing is stored.
     */
    private fun saveSelfTrustInfoToDevice() {
        if (judgeBook.vsType == VsType.Internet) {
            LCUser.currentUser()?.objectId?.let { selfPlayerId ->
                onlineGameManager.data.activeMessageCode?.let { messageCode ->
                    playerBooks.find { it.playerId == selfPlayerId }?.let { selfPlayerBook ->
                        selfPlayerBook.timeUsedOfEachRound?.let { shootTimeSpans ->
                            zlPrint("timeUsedOfEachRound: $shootTimeSpans")
                            // Only rounds up to roundFlag with a time of 1 or more are counted,
                            // both in the sum and in the round count. The list needs at least
                            // roundFlag entries.
                            val shootTimeSum = shootTimeSpans.slice(0 until roundFlag)
                                .filter { it >= 1 }
                                .sum()
                            val validRoundCount = shootTimeSpans.slice(0 until roundFlag)
                                .filter { it >= 1 }
                                .count()
                            // Stored as five fields joined by "|": the message code, 1 or 0 for
                            // leg complete, heartbeat time in whole seconds, the time sum, and the
                            // counted rounds. Example: 125000 ms of heartbeat time becomes "125".
                            val trustInfo = listOf(
                                messageCode,
                                if (judgeBook.isLegComplete) "1" else "0",
                                ((this.onlineGameLegRoughTime) / 1000).toInt().toString(),
                                shootTimeSum.toString(),
                                validRoundCount.toString()
                            ).stringArrayToString("|")
                            // apply() writes asynchronously. Each user's key is overwritten on
                            // every call, so only the latest state is kept.
                            MyApp.sharedPref.edit()
                                .putString("trustInfoKey$selfPlayerId", trustInfo)
                                .apply()
                        }
                    }
                }
            }
        }
    }

    /**
     * Sent only online and only on a self-side turn. Each call takes a new code, so within the 400
     * ms window only the last call sends.
     */
    private fun sendProgressShootsToMatesIfNeed() {
        if (judgeBook.vsType == VsType.Internet && PlayerType.selfSidePlayerTypes.contains(currentPlayer.playerType)) {
            progressShootsMsgCode = ShortUID.uidString()
            val msgCode = progressShootsMsgCode
            sendProgressShootsTime = System.currentTimeMillis()
            // The shoots are read when the delay fires, not when it is called, so the message
            // shows the round's darts at sending time.
            delay(400L) {
                // Only send if no newer shoot message has been started meanwhile
                if (progressShootsMsgCode == msgCode) {
                    val shoots = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords) as List<Shoot>
                    // Format: round, player, id, then multiple, zone and zoneCode for each of the
                    // three darts. The round list must have three entries.
                    var messageString = "$roundFlag,$playerFlag,${currentPlayer.playerId},"
                    messageString += "${shoots[0].multiple},${shoots[0].zoneNumber},${shoots[0].zoneCode},"
                    messageString += "${shoots[1].multiple},${shoots[1].zoneNumber},${shoots[1].zoneCode},"
                    messageString += "${shoots[2].multiple},${shoots[2].zoneNumber},${shoots[2].zoneCode}"

                    // Points go along only if some dart has one. They are six numbers rounded to 5
                    // decimals, and a dart without a point is sent as -1,-1.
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

    /**
     * Called from toNextPlayer and completeLeg at the end of a turn. Taking a new code cancels any
     * progress send still waiting. The message is built from the state at call time.
     */
    private fun sendShootOrInputScoreMessageToMatesIfNeed() {
        if (judgeBook.vsType == VsType.Internet && PlayerType.selfSidePlayerTypes.contains(currentPlayer.playerType)) {
            progressShootsMsgCode = ShortUID.uidString()
            val shoots = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords) as List<Shoot>
            // Whole-round input is recognised by a round list with no darts in a game that allows
            // it.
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
                val shootTimeSpan = max(System.currentTimeMillis() - sendProgressShootsTime, 0L)
                // Example: if the last progress send was scheduled 150 ms ago, the send waits
                // min(100, 250) = 100 ms. At 350 ms it waits 50 ms. After 400 ms it goes at once.
                if (shootTimeSpan > 400) {
                    onlineGameManager.sendDartMessageToMates(
                        messageString, remoteUserIds, DartIMCat.Shoots, userInfo
                    )
                } else {
                    delay(min(100L, 400 - shootTimeSpan)) {
                        onlineGameManager.sendDartMessageToMates(
                            messageString, remoteUserIds, DartIMCat.Shoots, userInfo
                        )
                    }
                }
            } else {
                // A whole-round message sends the entered score, the dart count (3 when not
                // given), the checkout chance (0 when not given) and 1 if the user marked a bust,
                // else 0.
                val inputInfo = ViewHelpers.getRoundItem(
                    this, 1,
                    (currentPlayer as CanInputWholeRoundInterface).scoreInputInfoRecords
                ) as InputScoreInfo
                messageString += "${inputInfo.scoreGet},${inputInfo.specifiedShootAmount ?: 3},${inputInfo.checkoutChance ?: 0},${if (inputInfo.isMarkedAsBustByUser == true) 1 else 0}"
                onlineGameManager.sendDartMessageToMates(messageString, remoteUserIds, DartIMCat.InputScore)
                onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.InputScore)
            }
        }
    }

    /**
     * Starts each leg with a new flag set. It adds the match board, the Killer manual number
     * picker when numbers are not automatic, and whatever the current book reports for round 1
     * before its first dart.
     */
    private fun setUIFlagAtBeginningOfLeg(signal: LogicSignal) {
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
        // The start sound waits 320 ms at construction and 260 ms on later legs.
        delay(if (signal == LogicSignal.LogicInitial) 320L else 260L) {
            playSound("game_start")
        }
    }

    /**
     * Counts how often the player appears among this match's set winners.
     */
    private fun setsWinAmountInCurrentMatch(playerId: String) =
        judgeBook.setWinnerIdsOfCurrentMatch.filter { it == playerId }.count()

    /**
     * The token is taken now, so if the leg restarts during the delay the shot is dropped in
     * generateActualShootAndShootNow.
     */
    private fun startAutoShoot(playerId: String, roundFlag: Int, delayTime: Long? = null) {
        val capturedLogicToken = token
        if (delayTime == null) generateActualShootAndShootNow(playerId, roundFlag, capturedLogicToken)
        else delay(delayTime) {
            generateActualShootAndShootNow(playerId, roundFlag, capturedLogicToken)
        }
    }

    /**
     * Starts a bot's first dart of a turn. Later darts in the same turn are started from
     * updateUIFlagInfoSetIfNeed after each shoot.
     */
    private fun startSelfSideBotShootIfNeed(signal: LogicSignal) {
        if (!selfSideBotIsPlaying) return
        // At leg start or restart the bot waits 3300 ms when the match board is shown and 1800 ms
        // otherwise. After a player change it waits 1300 ms. Other signals shoot at once.
        val playerSpecifiedWaitingTimePeriod: Long? = if (listOf(LogicSignal.StartNewLeg, LogicSignal.RestartCurrentLeg, LogicSignal.LogicInitial).contains(signal))
            (if (uiFlagInfoSet.map { it.flag }.contains(UIFlag.MatchProgressBoard)) 3300L else 1800L)
        else if (signal == LogicSignal.AfterToNextPlayer) 1300L else null
        // The plan is made and passed to the page before the shot, so the page can show the
        // planned target.
        botAI?.generateShootPlan(gameContext)
        delegate?.get()?.shootPlanUpdated(botAI?.shootPlan)
        startAutoShoot(currentPlayer.playerId, roundFlag, playerSpecifiedWaitingTimePeriod)
    }

    // after complete leg, set new order of playerBook
    private fun updateOrderForNextLeg() {

        // Rotates the starting order by one: [A, B, C] becomes [B, C, A]. A new set rotates the
        // stored set order, and a new match rotates the match order and also resets the set order
        // to it. Otherwise the current seats rotate.
        when (judgeBook.progressIndicator) {
            ProgressIndicator.ShouldToNewSet -> {
                val orderedPlayerIds = judgeBook.orderedPlayerIdsOfNewSet.map { it }.toMutableList()
                orderedPlayerIds.removeAt(0)
                orderedPlayerIds.add(judgeBook.orderedPlayerIdsOfNewSet[0])
                judgeBook.orderedPlayerIdsOfNewSet = orderedPlayerIds
                this.rotatePlayers(judgeBook.orderedPlayerIdsOfNewSet)
            }
            ProgressIndicator.ShouldToNewMatch -> {
                val orderedPlayerIds = judgeBook.orderedPlayerIdsOfNewMatch.map { it }.toMutableList()
                orderedPlayerIds.removeAt(0)
                orderedPlayerIds.add(judgeBook.orderedPlayerIdsOfNewMatch[0])
                judgeBook.orderedPlayerIdsOfNewMatch = orderedPlayerIds
                judgeBook.orderedPlayerIdsOfNewSet = orderedPlayerIds
                this.rotatePlayers(judgeBook.orderedPlayerIdsOfNewMatch)
            }
            else -> {
                val realtimeOrderedPlayerIds = playerBooks.map { it.playerId }.toMutableList()
                realtimeOrderedPlayerIds.removeAt(0)
                realtimeOrderedPlayerIds.add(playerBooks[0].playerId)
                this.rotatePlayers(realtimeOrderedPlayerIds)
            }
        }
    }

    /**
     * A new token makes every shoot, bot request and delayed step made under the old one fail its
     * token check.
     */
    private fun updateToken() {
        this.token = ShortUID.uidString()
    }

    private fun updateUIFlagInfoSetIfNeed(uiFlagInfoSet: MutableSet<UIFlagInfo>, logicSignal: LogicSignal) {
        // The given set becomes the live set itself, not a copy. The flags added below therefore
        // also appear in the set the caller passed in.
        this.uiFlagInfoSet = uiFlagInfoSet

        // mark the leg as about to complete and ask for the complete dialog if the user is in charge
        fun addLegCompleteUIFlagInfoIfNeed() {
            // The info of a PlayerWillFinishHisGame flag is carried into the dialog. The dialog is
            // added only when a human is in charge, because bots and remote players finish through
            // the scheduled call.
            val onceInfo = this.uiFlagInfoSet.firstOrNull { uiFlagInfo ->
                uiFlagInfo.flag == UIFlag.PlayerWillFinishHisGame && uiFlagInfo.info != null
            }
            val info = onceInfo?.info
            if (!this.uiFlagInfoSet.contains(UIFlagInfo(UIFlag.LegWillComplete))) {
                this.uiFlagInfoSet.add(UIFlagInfo(UIFlag.LegWillComplete))
            }
            // autoPlayTakeCharge is true for bot and remote turns, so only a human turn gets the
            // dialog.
            if (!this.autoPlayTakeCharge) {
                this.uiFlagInfoSet.add(UIFlagInfo(UIFlag.LegWillCompleteDialog, info))
            }
        }

        // Decisions here use the flags as they came in, before this method adds any of its own.
        val anyUIFlags = uiFlagInfoSet.map { uiFlagInfo -> uiFlagInfo.flag }

        // In continue play the leg ends when the only player still active finishes or uses up the
        // darts, or when the last active player of the final round uses up the darts. Any other
        // finishing player is frozen, and the game goes on for the rest.
        if (judgeBook.isContinuePlay) {
            // Example: three players with two frozen and the third finishing gives LegWillComplete
            // and a scheduled freeze, and freezeCurrentPlayer then completes the leg.
            if (isTheOnlyUnFrozenOrUnDeadPlayer(this.playerFlag)) {
                if (anyUIFlags.contains(UIFlag.PlayerWillFinishHisGame) || anyUIFlags.contains(UIFlag.PlayerUseOutAllDarts)) {
                    addLegCompleteUIFlagInfoIfNeed()
                    continueToAutoPerformIfNeed { freezeCurrentPlayer() }
                }
            } else if (this.roundFlag == judgeBook.maxRound
                && isLastPlayerOrAllBehindPlayersFrozenOrDead(this.playerFlag)
                && anyUIFlags.contains(UIFlag.PlayerUseOutAllDarts)) {
                // The final round has ended for every remaining player, so the leg completes after
                // this player is frozen.
                addLegCompleteUIFlagInfoIfNeed()
                continueToAutoPerformIfNeed { freezeCurrentPlayer() }
            } else if (anyUIFlags.contains(UIFlag.PlayerWillFinishHisGame)) {
                // A finish in the final round with no active player behind also ends the leg.
                // Earlier, a human gets a dialog before being frozen.
                if (this.roundFlag == judgeBook.maxRound && isLastPlayerOrAllBehindPlayersFrozenOrDead(this.playerFlag)) {
                    addLegCompleteUIFlagInfoIfNeed()
                } else if (!autoPlayTakeCharge) {
                    val onceInfo = this.uiFlagInfoSet.firstOrNull { uiFlagInfo ->
                        uiFlagInfo.flag == UIFlag.PlayerWillFinishHisGame && uiFlagInfo.info != null
                    }
                    this.uiFlagInfoSet.add(UIFlagInfo(UIFlag.PlayerWillFinishHisGameDialog, onceInfo?.info))
                }
                // The freeze is scheduled for bot and remote turns only. For a human it waits for
                // the dialog.
                continueToAutoPerformIfNeed { freezeCurrentPlayer() }
            }
        } else if (anyUIFlags.contains(UIFlag.PlayerWillFinishHisGame) || anyUIFlags.contains(UIFlag.LegWillComplete)
            || (anyUIFlags.contains(UIFlag.PlayerUseOutAllDarts) && isLastPlayerOrAllBehindPlayersFrozenOrDead(this.playerFlag))) {
            // Without continue play a finish, an explicit leg end, or running out of darts with no
            // active player behind ends the leg.
            addLegCompleteUIFlagInfoIfNeed()
            continueToAutoPerformIfNeed { completeLeg() }
        }

        // The flags as they stand after the additions above, so a leg end found here stops the
        // turn-change steps below.
        val anyUIFlagsAftersss = this.uiFlagInfoSet.map { uiFlagAfter -> uiFlagAfter.flag }

        // Games without sub-legs end the turn after a dart when no dart is left or the player is
        // dead. Sub-leg games end it when the sub-leg completes or the player is dead. A human
        // gets an arrow prompt, and a bot or remote player moves on by itself.
        if ( !GameType.hasSubLegTypes.contains(this.gameName) ) {
            if ((!dart.canShoot || currentPlayer.deadFlag.isDead) && logicSignal == LogicSignal.ShootDart && 
                !anyUIFlagsAftersss.contains(UIFlag.PlayerWillFinishHisGame) && !anyUIFlagsAftersss.contains(UIFlag.LegWillComplete)) {
                    if ( !autoPlayTakeCharge) {
                        this.uiFlagInfoSet.add(UIFlagInfo(UIFlag.SwitchPlayerArrow))
                    }
                    continueToAutoPerformIfNeed { toNextPlayer(isAutoPerform = true) }
            }
        } else {
            if ((anyUIFlagsAftersss.contains(UIFlag.SubLegWillComplete) || currentPlayer.deadFlag.isDead) && !anyUIFlagsAftersss.contains(UIFlag.LegWillComplete)) {
                if ( !autoPlayTakeCharge) {
                    this.uiFlagInfoSet.add(UIFlagInfo(UIFlag.SwitchPlayerArrow))
                }
                continueToAutoPerformIfNeed { toNextPlayer(isAutoPerform = true) }
            }
        }

        // if a self-side bot is playing, plan and perform its next shoot
        if (dart.canShoot && logicSignal == LogicSignal.ShootDart && !anyUIFlagsAftersss.contains(UIFlag.PlayerWillFinishHisGame) && !anyUIFlagsAftersss.contains(UIFlag.LegWillComplete)
            && selfSideBotIsPlaying) {
            // A bot with darts left plans and throws again after the delay for its last shoot.
            botAI?.generateShootPlan(this.gameContext)
            delegate?.get()?.shootPlanUpdated(botAI?.shootPlan)
            continueToAutoPerformIfNeed { startAutoShoot(currentPlayer.playerId, roundFlag) }
        }
        // An automatic whole-round input moves to the next player here. A human's input moves on
        // through acceptInputScore's own delay.
        if (logicSignal == LogicSignal.InputScoreAccepted && !anyUIFlagsAftersss.contains(UIFlag.PlayerWillFinishHisGame) && !anyUIFlagsAftersss.contains(UIFlag.LegWillComplete)) {
            continueToAutoPerformIfNeed { toNextPlayer(isAutoPerform = true) }
        }
    }


    // local bot or remote player all can automaticlly accept their input score result
    override fun autoAcceptScore(inputScoreInfo: InputScoreInfo) {
        // A missing extra never matches the integer flags, so input without progress data is
        // ignored. Input for another round, seat or player is dropped the same way.
        if (inputScoreInfo.extra?.roundFlag == this.roundFlag 
            && inputScoreInfo.extra?.playerFlag == this.playerFlag 
            && inputScoreInfo.extra?.playerId == this.currentPlayer.playerId) {
            this.acceptInputScore(inputScoreInfo, userHasConfirmed = true, isAutoPerform = true)
        }
    }

    // local bot or remote player all automaticlly shoot
    override fun autoShoot(shoot: Shoot) {
        // Same progress check as autoAcceptScore, applied to single darts from a bot or remote
        // player.
        if (shoot.extra?.roundFlag == this.roundFlag
            && shoot.extra?.playerFlag == this.playerFlag
            && shoot.extra?.playerId == this.currentPlayer.playerId) {
            this.inputShoot(shoot)
        }
    }

    /**
     * Removes the last dart, or at the start of a turn reopens the previous player's turn.
     * isCodeCancelRoundShoots marks a silent step made by code, which plays no sound and sends
     * nothing.
     */
    fun backToPreviousDart(isCodeCancelRoundShoots: Boolean = false) {
        if (judgeBook.isLegComplete || !isActive || hasBlockInteractionFlag()) { return }
        // In sub-leg games, at the very start of the first round, going back means returning to
        // the previous sub-leg, and no confirmation is asked.
        if ( GameType.hasSubLegTypes.contains(gameName) && this.dart.shootAmount == 0 && this.roundFlag == 1) {
            backToPreviousSubLeg(userHasConfirmed = true)
            return
        }
        // Nothing to undo at the first turn of the leg. In an online game your own turn with no
        // dart yet cannot go back into another player's turn.
        if (this.roundFlag == 1 && this.playerFlag == 1 && this.dart.shootAmount == 0
            || currentPlayer.playerType != PlayerType.RemoteUser && this.judgeBook.vsType == VsType.Internet && this.dart.shootAmount == 0) {
            if ( !isCodeCancelRoundShoots ) {
                playSound("invalid")
            }
            return
        }

        // The target is worked out first without changing state. Example: player 1 in round 3 of a
        // two-player game targets player 2 in round 2.
        var playerFlag = this.playerFlag
        var roundFlag = this.roundFlag
        // if at the beginning of round, then current shoot amount is 0, after back to previous shoot, be carefull
        if (this.dart.shootAmount == 0) {
            if (this.playerFlag > 1) {
                playerFlag -= 1
            } else {
                playerFlag = this.playerAmount
                if (this.roundFlag > 1) { roundFlag -= 1 }
            }
        }

        // not available if previous is local bot player
        val previousPlayerBook = this.playerBooks[playerFlag - 1]
        // A bot's very first turn is never reopened. Without this check, the step-back recursion
        // below would try to go past the start.
        if (previousPlayerBook.playerType == PlayerType.SelfBot && playerFlag == 1 && roundFlag == 1) {
            if ( !isCodeCancelRoundShoots ) {
                playSound("invalid")
            }
            return
        }

        // The 0-based index of the dart being undone, which is passed to affectOtherPlayers. It is
        // null when a whole turn is reopened as complete and no effect needs reversing.
        val affectBackToPreviousDartShootAmount: Int?

        if (this.dart.shootAmount == 0) {

            // The real step back. The check above ensures round 1, player 1 is never reached here,
            // so the round never drops below 1.
            if (this.playerFlag > 1) {
                this.playerFlag -= 1
            } else {
                this.playerFlag = this.playerAmount
                this.roundFlag -= 1
            }

            // modify dart
            if (GameType.hasSubLegTypes.contains(this.gameName) && !this.useDartsVision) {
                // Sub-leg games without vision reopen on the last dart. A negative round result in
                // a checkout game sets the count from its size: a result of -2 gives 1 dart, and
                // any other result gives 2.
                val earlyRoundResult = ViewHelpers.getRoundItem(this, 1, this.currentPlayer.scoreGetOfEachRound).toInt()
                if (earlyRoundResult < 0 && GameType.canCheckoutTypes.contains(this.gameName)) {
                    this.dart.shootAmount = abs(earlyRoundResult) - 1
                } else {
                    this.dart.shootAmount = 2
                }
                affectBackToPreviousDartShootAmount = this.dart.shootAmount
            } else {
                // other GT
                this.dart.shootAmount = 3
                // Other games reopen the previous turn with all three darts counted.
                affectBackToPreviousDartShootAmount = null
            }

            speechManager.stopAllVoice()
        } else {
            // total dart amount of a round is 1-3, modify dart
            val earlyRoundResult = ViewHelpers.getRoundItem(this, 1, this.currentPlayer.scoreGetOfEachRound).toInt()
            // Within a turn one dart is removed, so a count of 2 becomes 1. A negative checkout
            // result sets the count from its size instead, for example -3 gives 2.
            if (earlyRoundResult < 0 && GameType.canCheckoutTypes.contains(this.gameName)) {
                this.dart.shootAmount = abs(earlyRoundResult) - 1
            } else {
                this.dart.shootAmount -= 1
            }
            affectBackToPreviousDartShootAmount = this.dart.shootAmount
        }

        val currentPlayerFlag = this.playerFlag
        val currentRoundFlag = this.roundFlag

        // The new count equals the 0-based index of the removed dart, so a count going from 3 to 2
        // undoes dart index 2 for the other players too.
        if ( this.currentPlayer is CanAffectOthersInterface && affectBackToPreviousDartShootAmount != null ) { // can disturb (freeze and unfreeze) other's records
            affectOtherPlayers(
                signal = LogicSignal.BackToPreviousDart, sourceShootIndex = affectBackToPreviousDartShootAmount, sourcePlayerFlag = currentPlayerFlag, sourceRoundFlag = currentRoundFlag
            )
        }

        // The frozen and dead states are recomputed at the new position before the book rolls
        // back, so the checks below see the state as of that dart.
        this.currentPlayer.updateIsFrozenIfNeed(roundFlag = this.roundFlag, shootAmount = this.dart.shootAmount)

        this.currentPlayer.updateIsDeadIfNeed(roundFlag = this.roundFlag, shootAmount = this.dart.shootAmount)

        // * process current player's leg's data
        this.uiFlagInfoSet = this.currentPlayer.processingAfterBackToPreviousDart(
            roundFlag = this.roundFlag, 
            shootAmount = this.dart.shootAmount
        )

        // keep going back over bot darts and darts thrown after the player was frozen or killed
        if (
                this.currentPlayer.playerType == PlayerType.SelfBot ||
                (if (this.currentPlayer.frozenFlag.isFrozen) (this.roundFlag > this.currentPlayer.frozenFlag.roundFlag || this.dart.shootAmount > this.currentPlayer.frozenFlag.shootAmount || this.currentPlayer.frozenFlag.shootAmount == 0)
                else this.currentPlayer.deadFlag.isDead && (this.currentPlayer.deadFlag.killerId != this.currentPlayer.playerId || this.roundFlag > this.currentPlayer.deadFlag.roundFlag || this.dart.shootAmount > this.currentPlayer.deadFlag.shootAmount))) {
            // The step repeats past bot turns, and past darts thrown after a player was frozen, or
            // after the player died at another's hand, so the undo lands on a human dart that can
            // be played again.
            this.backToPreviousDart(isCodeCancelRoundShoots)
            return
        }
         else {
            // Only the final step of a recursive undo plays a sound and updates the page.
            if (!isCodeCancelRoundShoots) {
                playSound("back")
            }
            this.delegate?.get()?.updateGamePage(signal = LogicSignal.BackToPreviousDart)
            this.clearProgressCheckpoint()
        }

        // Silent code-driven steps send nothing, because cancelCurrentRoundShoots sends once
        // itself.
        if (PlayerType.selfSidePlayerTypes.contains(this.currentPlayer.playerType) && !isCodeCancelRoundShoots) {
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.BackToPreviousDart)
        }
        if (!isCodeCancelRoundShoots) {
            sendProgressShootsToMatesIfNeed()
        }
        // Vision input is accepted again after any back step.
        this.lockAIShoot = false
    }

    /**
     * playerFlag is 1-based, so a flag outside 1..playerBooks.size throws on access.
     */
    val currentPlayer: PlayerBook
        get() = playerBooks[playerFlag - 1]

    /**
     * A new context is built on every access from the current fields, so two reads taken around a
     * change can differ.
     */
    val gameContext: GameContext
        get() = GameContext(playerBooks, judgeBook, dart, uiFlagInfoSet, token, useDartsVision)

    /**
     * True on bot and remote turns. On those turns the manual dialogs and prompts are skipped, and
     * the auto steps proceed.
     */
    val autoPlayTakeCharge: Boolean
        get() = remotePlayerIsPlaying || selfSideBotIsPlaying

    override fun fetchGameContext(): GameContext {
        return gameContext
    }

    /**
     * The round's darts of the current player, from the round list getRoundItem gives.
     */
    override val existingShoots: List<Shoot>
        get() {
            return ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords) as List<Shoot>
        }

    /**
     * Progress as (round, player), the same pair remote messages carry.
     */
    override val gameLogicProgress: Pair<Int, Int>
        get() {
            return Pair(roundFlag, playerFlag)
        }

    val playerAmount: Int
        get() = judgeBook.playerAmount


    /**
     * Undoes a whole turn, in local games only. Bot, frozen and dead turns are skipped by
     * recursion, and the same first-turn bot check stops it from going past the start.
     */
    fun backToPreviousPlayer() {
        if (judgeBook.isLegComplete || !isActive || hasBlockInteractionFlag()) {
            return
        }

        // Any speech still playing for the turn being left is cut off.
        speechManager.stopAllVoice()

        if (roundFlag == 1 && playerFlag == 1) {
            playSound("invalid")
            return
        }

        if (judgeBook.vsType == VsType.Internet) {
            playSound("invalid")  // 只有单机比赛才支持撤销
            return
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
            return
        }

        // 以下是回溯到具体某个人某一轮后要做真正处理，如果恰好回到机器人的回合跳过它
        if (playerFlag > 1) {
            // At player 1 the turn goes to the last player of the previous round. Round 1 is only
            // reached here through the checks above.
            playerFlag -= 1
        } else {
            playerFlag = playerAmount
            if (roundFlag > 1) {
                roundFlag -= 1
            }
        }

        // A null dart count means the whole round, so the flags are restored as they were before
        // the round began.
        currentPlayer.updateIsFrozenIfNeed(roundFlag, null)
        currentPlayer.updateIsDeadIfNeed(roundFlag, null)

        // The current book must implement CanInputWholeRoundInterface, or this cast throws.
        uiFlagInfoSet = (currentPlayer as CanInputWholeRoundInterface).processingAfterBackToPreviousPlayer(roundFlag)

        if (currentPlayer.playerType == PlayerType.SelfBot || currentPlayer.frozenFlag.isFrozen || currentPlayer.deadFlag.isDead) {
            backToPreviousPlayer()  // 机器人、冻结或出局的玩家，继续向前回溯
        } else {
            // The reopened turn starts with no darts counted.
            dart.reset()
            playSound("back")
            delegate?.get()?.updateGamePage(LogicSignal.BackToPreviousPlayer)
            clearProgressCheckpoint()
            lockAIShoot = false
        }
    }

    /**
     * Runs as an automatic step, so isActive is not toggled and the remote play manager can
     * continue.
     */
    override fun directToNextPlayer() {
        toNextPlayer(true)
    }

    /**
     * Takes back a whole-round entry on the current turn. Unlike the other undo paths it has no
     * guards and plays no sound.
     */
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
        // Nothing to cancel at the start of a turn. A step from 0 would reopen the previous
        // player's turn instead.
        if (dart.shootAmount < 1) {
            return
        }

        // One silent back step per dart. The break is needed because a negative checkout result
        // can drop several darts in one step, and a further step from 0 would go into the previous
        // turn.
        for (i in 0 until dart.shootAmount) {
            backToPreviousDart(true)
            if (dart.shootAmount == 0) {
                break
            }
        }

        // When a replay follows, the replay sends the sound and messages itself, so they are
        // skipped here.
        if (!hasActionAfterwards) {
            playSound("back")
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.BackToPreviousDart)
            sendProgressShootsToMatesIfNeed()
        }
    }

    // 计算退出比赛时的惩罚代码及提示文字
    fun checkBadCode(isSelfManuallyQuit: Boolean): Pair<Int, String?> {
        // The current turn's time is settled first, so the check reads this round's time up to
        // now.
        playerBooks[playerFlag - 1].calculateTimeUsedOfThisRoundIfNeed(roundFlag)
        // Codes: 0 means no penalty, 1 the default, and 3 for leaving a match before its first
        // match ends. Offline, or without an activity context, the result is always (0, null).
        var badCode = 1
        var message: String? = null
        val baseContext: Context? = MyApp.mainActivity?.baseContext

        if (judgeBook.vsType == VsType.Internet && baseContext != null) {
            if (!judgeBook.isLegComplete) {
                val timeUsedOfThisRound =
                    (ViewHelpers.getRoundItem(this, 1, playerBooks[playerFlag - 1].timeUsedOfEachRound) as Number).toInt()
                // A quit the user did not choose costs nothing when it happens on another player's
                // turn, or when this round's time is 90 or less.
                if (!isSelfManuallyQuit) {
                    if (!PlayerType.selfSidePlayerTypes.contains(currentPlayer.playerType) || timeUsedOfThisRound <= 90) {
                        badCode = 0
                    }
                } else if (PlayerType.selfSidePlayerTypes.contains(currentPlayer.playerType)) {
                    // Quitting on your own turn: with no match, a match already completed, or the
                    // first leg of the set, the penalty applies only after 60000 ms of heartbeat
                    // time. Later legs of an unfinished first match cost code 3.
                    if (judgeBook.matchMode.type == MatchModeType.NoMatch
                        || judgeBook.completedMatchAmount >= 1 || judgeBook.legFlag <= 1
                    ) {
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
                    // Quitting on the other player's turn costs nothing once that round's time
                    // reaches 60.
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
                // After the leg ends, only a match still in its first match can cost anything.
                badCode = 0
            } else {
                val now = System.currentTimeMillis()
                val legCompleteTimeStamp: Date = judgeBook.legCompleteTimeStamp!!
                // Within 60 seconds of the leg's end, a quit chosen by the user costs code 3.
                // After that, or for a quit not chosen by the user, there is no penalty.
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
        return Pair(0, null)
    }

    /**
     * The new token makes every pending delayed step and bot shot fail its checks after leaving.
     */
    fun clearBeforeExitGame(isSelfManuallyQuit: Boolean = false) {
        speechManager.stopAllVoice()
        updateToken()

        if (judgeBook.vsType == VsType.Internet) {
            stopHeartBeat()
            val badCode = checkBadCode(isSelfManuallyQuit).first
            // An unfinished leg always saves trust info with the penalty code. A finished leg
            // saves it only for code 3, since completeLeg has already saved the normal case.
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

    /**
     * Sets the checkpoint back to its initial value and zeroes the cease time. This is called
     * after every real change so the stall notices count from the last change.
     */
    fun clearProgressCheckpoint() {
        progressCheckpoint = GameProgressCheckpoint("", 1, 1, 0)
        progressCeaseTime = 0L
    }

    fun completeLeg() {
        // Runs once per leg. A second call from another scheduled path finds the leg already
        // marked complete and returns.
        if (judgeBook.isLegComplete == true) {
            return
        }

        // The judge completes first, so progressIndicator already says whether this leg also ends
        // a set or match when the stats below are written.
        judgeBook.completeLeg()


        if (playerAmount >= 2) {  // 正常情况
            // findLegWinner returns an index into playerBooks. Here a null result means no winner
            // is recorded, as when Killer scores are all equal.
            val legWinnerPlayerFlag = findLegWinner()
            if (legWinnerPlayerFlag != null) {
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
        // The record is built only after the winner stats and winner id are set, because it reads
        // both.
        val legInfo = prepareLegInfoForUploader()
        val playerTypes = playerBooks.map { it.playerType }
        legSaver.willSaveLegInfo(legInfo, judgeBook.uidBook.legUid, gameName, playerTypes)

        // The leg-completed page replaces every other flag.
        uiFlagInfoSet = mutableSetOf(UIFlagInfo(UIFlag.LegCompletedPage))

        // Mates get the final round's darts or input before the leg-completed page is shown.
        sendShootOrInputScoreMessageToMatesIfNeed()

        remotePlayManager.clearUnusedData()
        clearProgressCheckpoint()

        delegate?.get()?.updateGamePage(LogicSignal.LegCompleted)

        if (judgeBook.vsType == VsType.Internet) {
            agoraManager.recordVideoPayerIdIfNeed()
            delay(800) { playGameAlertSound() }
        }

        // The time is settled before saving. If it were saved first, the last round's time would
        // be missing from the trust info.
        playerBooks[playerFlag - 1].calculateTimeUsedOfThisRoundIfNeed(roundFlag)  // 一定要在saveSelfTrustInfoToServer之前
        saveSelfTrustInfoToDevice()
        onlineGameManager.saveSelfTrustInfoToServerIfNeed()
        lockAIShoot = false
    }

    /**
     * Called when the page is ready. It starts the first bot shot and, online, the heartbeat, once
     * per GameLogic.
     */
    fun doAfterDelegateControllerLoaded() {
        if (isAfterLoadedActionCalled == false) {
            isAfterLoadedActionCalled = true

            startSelfSideBotShootIfNeed(LogicSignal.LogicInitial)

            if (judgeBook.vsType == VsType.Internet) {
                startHeartBeat()
            }
        }
    }

    // 专门给DV设计的方法，会彻底取消此轮
    fun dvBackToPrevPlayer(userHasConfirmed: Boolean = false): Int {
        // Returns 0 when refused, 2 when the round holds a scored dart and needs confirmation, and
        // 1 after going back. Remote turns and online games are refused.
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

        // Only darts with a nonzero multiple or zone need confirmation, so a round of empty slots
        // goes back at once.
        val shoots = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords) as List<Shoot>
        if (userHasConfirmed == false) {
            if (shoots != null && shoots.isNotEmpty()) {
                for (shoot in shoots) {
                    if (shoot.multiple != 0 || shoot.zoneNumber != 0) {
                        return 2
                    }
                }
            }
        }

        // The round's darts are removed silently, then one more back step reopens the previous
        // player's turn as traced in backToPreviousDart.
        cancelCurrentRoundShoots(true)
        backToPreviousDart(false)

        delegate?.get()?.updateGamePage(LogicSignal.DvBackToPrevPlayer)
        return 1
    }

    // 第一轮时回到上一子局，否则回到上一个玩家
    fun dvBackToPrevRoundInSubLegGames(userHasConfirmed: Boolean = false): Int {
        // From round 2 on this undoes a turn. In round 1 it returns to the previous sub-leg, with
        // the same 0/1/2 codes.
        if (roundFlag > 1) {
            return dvBackToPrevPlayer(userHasConfirmed)
        } else {
            return backToPreviousSubLeg(userHasConfirmed)
        }
    }

    fun freezeCurrentPlayer() {
        // Frozen at the current round and dart, which is the point later back steps compare with.
        currentPlayer.freeze(roundFlag, dart.shootAmount)  // 存储相关的修改在内部计算

        // The first player to freeze is marked leg winner. findLegWinner in continue play also
        // picks the earliest freeze round.
        if (isTheOnlyFrozenPlayer(playerFlag) && playerAmount >= 2) {
            currentPlayer.legStats[StatsKey.IsLegWinner] = 1.0
            // 此方法要在completeLeg前，否则太晚了
        }

        // The next step follows the flags already set: leg end, sub-leg end, or a normal turn
        // change.
        if (uiFlagInfoSet.map { it.flag }.contains(UIFlag.LegWillComplete)) {
            completeLeg()
        } else if (uiFlagInfoSet.map { it.flag }.contains(UIFlag.SubLegWillComplete)) {
            completeSubLeg()
        } else {
            toNextPlayer()
        }

        // 公共代码应放在toNextPlayer()内部
    }

    /**
     * Reads and writes the judge's value, so both always agree on the current seat.
     */
    var playerFlag: Int
        get() = judgeBook.playerFlag
        set(value) {
            judgeBook.playerFlag = value
        }

    val remotePlayerIsPlaying: Boolean
        get() = PlayerType.remoteSidePlayerTypes.contains(this.currentPlayer.playerType)

    /**
     * Online messages go only to remote users. Bots and self-side players are left out.
     */
    val remoteUserIds: List<String>
        get() = this.playerBooks.filter { it.playerType == PlayerType.RemoteUser }.map { it.playerId }

    var roundFlag: Int
        get() = judgeBook.roundFlag
        set(value) {
            judgeBook.roundFlag = value
        }

    val selfSideBotIsPlaying: Boolean
        get() = this.currentPlayer.playerType == PlayerType.SelfBot

    /**
     * True only while the vision module is connected to this logic instance.
     */
    val useDartsVision: Boolean
        get() = dvMind.connectedLogicId == this.logicId

    /** DartsVision 及投镖的输入应该反映到正确的游戏进度中。 **/

    fun inputScore(inputScoreInfo: InputScoreInfo , giveAuthorityToGameLogic: Boolean = false): InputScorePreCheckResult {
        // The refusals return both values false. Refusing because the turn already has darts or
        // the player is frozen also plays the invalid sound.
        if (judgeBook.isLegComplete || !this.isActive || this.hasBlockInteractionFlag()) return InputScorePreCheckResult(isAccepted = false, isAcceptedScoreWillBust = false)
        if (!this.dart.canShoot || this.currentPlayer.frozenFlag.isFrozen || this.currentPlayer.deadFlag.isDead)
        {
            playSound("invalid")
            return InputScorePreCheckResult(isAccepted = false, isAcceptedScoreWillBust = false)
        }

        // 180 is the most three darts can score, so anything higher is refused without a sound.
        if (inputScoreInfo.scoreGet > 180) return InputScorePreCheckResult(isAccepted = false, isAcceptedScoreWillBust = false)

        // canShoot becomes isAccepted and canSave becomes whether the accepted score busts.
        var canShoot = false
        var canSave = false

        // With authority the pre-check is skipped and the input goes straight to the book, the
        // path taken after the user confirms what the pre-check showed.
        if (giveAuthorityToGameLogic) {
            canShoot = true
            canSave = acceptInputScore(inputScoreInfo, giveAuthorityToGameLogic)
        } else {
            val p = this.currentPlayer as CanInputWholeRoundInterface
            val processingResults = p.preCheckInputScore(inputScoreInfo)
            // A non-empty pre-check result is shown to the user and the score is not taken; it is
            // only accepted when called again with giveAuthorityToGameLogic true.
            if (processingResults.isNotEmpty()) {
                this.uiFlagInfoSet = processingResults
                delegate?.get()?.updateGamePage(LogicSignal.InputScorePreCheck)
            }
            else {
                canShoot = true
                canSave = acceptInputScore(inputScoreInfo, giveAuthorityToGameLogic)
            }
        }
        // A pre-check that produced flags returns (false, false) and changes no progress.
        return InputScorePreCheckResult(isAccepted = canShoot, isAcceptedScoreWillBust = canSave)
    }

    fun inputShoot(shoot: Shoot, isCodeContinuousInput: Boolean = false, isTheLastCodeInput: Boolean = false) {
        // Every refusal of a dart plays the invalid sound, even for a shoot from a bot or remote
        // player.
        if (judgeBook.isLegComplete || !this.isActive || this.hasBlockInteractionFlag()) { playSound("invalid"); return }

        // Sub-leg games without vision roll a full round before maxRound over to the next round
        // before taking the dart, unless the sub-leg is ending. Example: round 2 of 10 with three
        // darts counted goes to round 3 with none.
        if (GameType.hasSubLegTypes.contains(this.gameName) && !this.useDartsVision && this.dart.shootAmount == 3 && this.roundFlag != this.judgeBook.maxRound) {
            if (!this.uiFlagInfoSet.map { it.flag }.contains(UIFlag.SubLegWillComplete)) {
                this.dart.reset()
                this.roundFlag = this.roundFlag + 1
            }
        }

        // When a dart is refused during a replay and a Bust flag is set, the bust sound plays, so
        // the replay ends on the right sound.
        if (!this.dart.canShoot || this.currentPlayer.frozenFlag.isFrozen || this.currentPlayer.deadFlag.isDead) {
            if (isCodeContinuousInput) {
                if (this.uiFlagInfoSet.map { it.flag }.contains(UIFlag.Bust)) {
                    playSound("bust")
                } else {
                    playSound("invalid")
                }
            } else {
                playSound("invalid")
            }
            zlPrint("Cannot do 'inputShoot (${shoot.multiple}, ${shoot.zoneNumber})': unshootable, or player is frozen / dead.")
            return
        }
        // Flags as they were before this shoot.
        val currentFlags = this.uiFlagInfoSet.map { it.flag }
        // A dart is refused while a finish, out-of-darts or sub-leg-end flag waits for the turn to
        // end. The flags are the ones from before this shoot.
        if (!currentFlags.contains(UIFlag.PlayerWillFinishHisGame) && !currentFlags.contains(UIFlag.PlayerUseOutAllDarts) && !currentFlags.contains(UIFlag.SubLegWillComplete)) {
            // The counter goes up first, so the book gets the 1-based dart number and
            // affectOtherPlayers gets the 0-based index shootAmount - 1.
            this.dart.shootDart()
            val processingResults = this.currentPlayer.processingAfterShoot(shoot, this.roundFlag, this.dart.shootAmount)
            if (this.currentPlayer is CanAffectOthersInterface) {
                this.affectOtherPlayers(LogicSignal.ShootDart, this.dart.shootAmount - 1, this.playerFlag, this.roundFlag)?.let {
                    processingResults.add(it)
                }
            }

            // A bust ends the turn at once by counting all three darts.
            if (processingResults.map { it.flag }.contains(UIFlag.Bust)) {
                this.dart.shootAmount = 3
            }
            if (processingResults.map { it.flag }.contains(UIFlag.SubLegWillComplete) && this.currentPlayer.score == 0) {
                // What this delayed step did is not known; it is kept as a no-op.
                delay(200) {}
            }
            // The merged flags may end the turn, schedule the next bot dart, or ask for
            // confirmation.
            this.updateUIFlagInfoSetIfNeed(processingResults, LogicSignal.ShootDart)

            // The round total is called after the third dart, or when the flags after this shoot
            // announce leg completion, since toNextPlayer then stops before its own call. A
            // player who finishes early without ending the leg is called by toNextPlayer.
            if (GameType.callerTypes.contains(this.gameName) && (this.dart.shootAmount == 3 || this.uiFlagInfoSet.any { it.flag == UIFlag.LegWillComplete })) {
                speechManager.scoreGetVoice(ViewHelpers.getRoundItem(this, 1, this.currentPlayer.scoreGetOfEachRound) as Int, this.gameName, this.uiFlagInfoSet, 200)
            }
            delegate?.get()?.updateGamePage(LogicSignal.ShootDart)

            // Same rollover as above, run after the shoot, so a third dart that does not end the
            // sub-leg already moves on to the next round.
            if (GameType.hasSubLegTypes.contains(this.gameName) && !this.useDartsVision && this.dart.shootAmount == 3 && this.roundFlag != this.judgeBook.maxRound) {
                if (!this.uiFlagInfoSet.map { it.flag }.contains(UIFlag.SubLegWillComplete)) {
                    this.dart.reset()
                    this.roundFlag = this.roundFlag + 1
                }
            }
            clearProgressCheckpoint()
        } else {
            playSound("invalid")
            zlPrint("Cannot do 'inputShoot (${shoot.multiple}, ${shoot.zoneNumber})': PlayerWillFinishHisGame or PlayerUseOutAllDarts or SubLegWillComplete")
            return
        }
        // Replayed darts skip the watch room, because replaceCurrentRoundShoots sends once at the
        // end.
        if (PlayerType.selfSidePlayerTypes.contains(this.currentPlayer.playerType) && !isCodeContinuousInput){
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.ShootDart)
        }
        
        // A single shoot, or the last shoot of a replay, schedules the debounced progress send.
        if (!isCodeContinuousInput || isTheLastCodeInput) {
            this.sendProgressShootsToMatesIfNeed()
        }
        // After the last dart of a vision turn, further vision input is locked 1400 ms later,
        // unless a newer dart has changed the task code or the turn has reopened.
        if (!this.dart.canShoot && this.useDartsVision) {
            val taskCode = ShortUID.uidString()
            this.lockAIShootTaskCode = taskCode
            delay(1400) { lockAIShootIfNeeded(this, taskCode) }
        }
    }

    /**
     * Checks that an input's progress data names the current round, seat and player. Missing extra
     * data counts as a mismatch.
     */
    override fun isInputScoreInfoMatchProgress(inputScoreInfo: InputScoreInfo): Boolean {
        if (inputScoreInfo.extra?.roundFlag != this.roundFlag || inputScoreInfo.extra?.playerFlag != this.playerFlag || inputScoreInfo.extra?.playerId != this.currentPlayer.playerId) {
            zlPrint("这一inputScore进度匹配不上了。")
            return false
        }
        return true
    }

    /**
     * The same test prepareLegInfoForUploader uses to add its video field.
     */
    val isOnlineGameUsingCoins: Boolean
        get() = judgeBook.vsType == VsType.Internet && onlineGameManager.data.videoActivator.current != null

    /**
     * Same check for a single dart.
     */
    override fun isShootMatchProgress(shoot: Shoot): Boolean {
        if (shoot.extra?.roundFlag != this.roundFlag || shoot.extra?.playerFlag != this.playerFlag || shoot.extra?.playerId != this.currentPlayer.playerId) {
            zlPrint("这一镖进度匹配不上了。${shoot.multiple}, ${shoot.zoneNumber}")
            return false
        }
        return true
    }

    /**
     * Records the pair whose mate shoots were forwarded, so processProgressShoots then ignores
     * progress for it.
     */
    fun lockProgressShoots(rFlag: Int, pFlag: Int) {
        this.lockProgressShootsFlag = rFlag to pFlag
    }

    /**
     * - Parameters:
     *   - sIndex: shoot index from 0 to 2 -> d1 to d3.
     *   - token: guard against overwriting results of other games
     */
    fun modifyVisionShoot(modifiedShoot: Shoot, rFlag: Int, pFlag: Int, sIndex: Int, token: String) {
        // Applies only on the same turn and token and on a human turn, so a correction never lands
        // in a later turn or leg.
        if (rFlag == this.roundFlag && pFlag == this.playerFlag && this.token == token && !this.autoPlayTakeCharge) {
            val roundBox = ViewHelpers.getRoundItem(this, 1, this.currentPlayer.shootRecords) as Collection<Shoot>
            // Copies all three slots, so the round list must have three entries. sIndex runs from
            // 0 to 2.
            val newBox = mutableListOf(deepCopyShoot(roundBox.elementAt(0)), deepCopyShoot(roundBox.elementAt(1)), deepCopyShoot(roundBox.elementAt(2)))
            newBox[sIndex] = modifiedShoot

            // Empty slots are dropped before the replay, so later darts move up. Example: [T20,
            // empty, S5] with slot 1 changed to D10 replays [T20, D10, S5], and changing slot 0 to
            // empty replays only [S5].
            this.replaceCurrentRoundShoots(
                newBox.filter { !it.isShootEqual(Shoot(0, 0)) }.toMutableList()
            )
        } else {
            print("cannot modifyVisionShoot")
        }
    }

    /**
     * Clears the turn silently, because the caller enters the replacement next.
     */
    override fun needCancelExistingShoots() { this.cancelCurrentRoundShoots(true) }

    /**
     * A turn's final darts from a mate are forwarded once. Repeats, and later progress for the
     * same turn, are ignored.
     */
    fun processMateShoots(shoots: List<Shoot>, rFlag: Int, pFlag: Int) {
        // Each round/player pair is forwarded once; repeats are ignored.
        if (this.lockProgressShootsFlag.first != rFlag || this.lockProgressShootsFlag.second != pFlag) {
            this.lockProgressShoots(rFlag, pFlag)
            remotePlayManager.addShoots(shoots)
        }
    }

    /**
     * Runs when the ViewModel is destroyed. The page is told before the base class finishes
     * clearing.
     */
    public override fun onCleared() {
        zlPrint("gamelogic onCleared")
        delegate?.get()?.gameLogicOnClear()
        super.onCleared()
    }

    override fun onlyKeepFirstXShoots(amount: Int) {
        // Steps back silently until amount darts are left or the turn is empty. Example: 3 darts
        // with amount 1 takes two steps. The loop bound caps it at the starting count.
        if (this.dart.shootAmount > amount) {
            for (x in 0..<this.dart.shootAmount) {
                this.backToPreviousDart(true)
                if (this.dart.shootAmount == amount || this.dart.shootAmount == 0) break
            }
        }
    }

    // 收到进度信息之后，如果 rFlag 和 pFlag 对应当前的镖组，要用进度信息更新数据。
    fun processProgressShoots(shoots: List<Shoot>, rFlag: Int, pFlag: Int) {
        zlPrint("processProgressShoots: ${shoots.map { it.shortResultText }}")
        // Progress for a turn already forwarded by processMateShoots is ignored, so the two paths
        // never both change the turn.
        if (lockProgressShootsFlag.first == rFlag && lockProgressShootsFlag.second == pFlag) {
        } else {
            // Progress for another turn is ignored, and only the current round and seat are
            // reconciled.
            val roundFlag = roundFlag
            val playerFlag = playerFlag
            if (rFlag == roundFlag && pFlag == playerFlag) {
                var trustNewProgressShoots = false
                // Slots with zone 0 are left out of the comparison. Inputs from inputMiss use zone
                // 26, so misses still count.
                val oldShoots = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords).filter { it.zoneNumber != 0 }

                // Example: local [T20, S5] and progress [T20, S5, D10] share a prefix, so only D10
                // is entered.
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
                    // One fewer dart in the progress with the same prefix means the mate undid a
                    // dart, so the last local dart is removed. Any mismatch replaces the whole
                    // round.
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
                    // Equal counts with any dart that differs in multiple or zone replace the
                    // round. Identical rounds change nothing.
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

                // For every other difference the progress wins and the round is replayed from it.
                if (trustNewProgressShoots) {
                    replaceCurrentRoundShoots(shoots)
                }
            }
        }
    }

    /**
     * Restarts the same leg with the same seat order. The token is renewed so delayed steps and
     * bot shots from before the restart are dropped, and the bot starts again at the end.
     */
    fun restartCurrentLeg() {
        isActive = true
        speechManager.stopAllVoice()

        dart.reset()
        lockAIShoot = false
        // The books reset against the judge before the judge restarts its own counters.
        playerBooks.forEach { it.resetData(judgeBook) }
        judgeBook.restartCurrentLeg()
        // Cleared so mate shoots for round 1 are forwarded again.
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
        // Seats are rebuilt in the given id order. An id with no book throws, and a book whose id
        // is missing from the list is dropped.
        val newPlayerBooks = orderedIds.map { playerId -> playerBooks.first { it.playerId == playerId } }
        playerBooks = newPlayerBooks.toMutableList()
        // 更新 judgeBook 里面的顺序
        if (judgeBook.matchMode.type != MatchModeType.NoMatch && judgeBook.legFlag == 1 && judgeBook.progressIndicator == ProgressIndicator.InCurrentLeg) {
            // The order is stored as the set start order only at the first leg of a set before
            // play starts, and as the match start order only in the first set.
            judgeBook.orderedPlayerIdsOfNewSet = orderedIds
            if (judgeBook.setFlag == 1) {
                judgeBook.orderedPlayerIdsOfNewMatch = orderedIds
            }
        }
    }

    /**
     * Process vision data
     */
    fun seeShoots(detectedShoots: List<Shoot>, unstableVisionIds: List<String>) {
        // Vision data is ignored on bot and remote turns and while locked after a finished vision
        // turn.
        if (autoPlayTakeCharge) {
        } else {
            if (lockAIShoot) {
            } else {
                // 首先需要检查并处理掉落的镖。
                if (unstableVisionIds.isNotEmpty()) {
                    // Darts whose vision id became unstable, for example lifted from the board,
                    // are removed first. The rest are replayed without empty slots.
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
                    // A detected dart counts as changed if its vision id is new, or if its id is
                    // known but its multiple or zone differ.
                    val allRecordedVisionIds = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords).mapNotNull { it.visionId }
                    for (detectedShoot in detectedShoots) {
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

                    // Nothing changed, so nothing is entered.
                    if (changedShoots.isEmpty()) {
                        return
                    }

                    // 用这些准备要修改的镖去依次比较已经录入的镖。
                    var indexToReplace = -1
                    // A changed dart replaces a recorded one when the recorded dart has a higher
                    // visionPriority number, or has the same id with a different result.
                    // changedShoot must carry a priority, or the !! throws.
                    for (changedShoot in changedShoots) {
                        for (rShoot in ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords)) {
                            // 录入的镖的优先级数值大于准备修改的镖，或者同一个视觉 id 的镖结果不同，
                            // 即找到了一个需要替换的镖。
                            if ((rShoot.visionPriority != null && rShoot.visionPriority!! > changedShoot.visionPriority!!) || (rShoot.visionId == changedShoot.visionId && !isShootEqualForDV(rShoot, changedShoot))) {
                                indexToReplace = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords).indexOf(rShoot)
                                break
                            }
                        }
                        // Once a replacement is found, every changed dart is placed: over its own
                        // id if the result differs, else in the first empty slot or the first
                        // vision slot with a higher priority number. The round is then replayed
                        // without empty slots, and nothing new is appended.
                        if (indexToReplace >= 0) {
                            // 替换好需要替换的镖之后，其他全部位置的预备位置的镖应该全部替换完，如果不够就算了。
                            val newShoots = ViewHelpers.getRoundItem(this, 1, currentPlayer.shootRecords)
                            for (m in changedShoots) {
                                if (newShoots.indexOfFirst { it.visionId == m.visionId && !it.isShootEqual(m) } >= 0) {
                                    newShoots[newShoots.indexOfFirst { it.visionId == m.visionId && !it.isShootEqual(m) }] = m
                                } else {
                                    // 在剩余的全部位上找一个最靠前的位置替换
                                    for (n in newShoots.indices) {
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
                            return // 直接就替换掉原先的镖阵了，不考虑制造新的镖出来了。
                        }
                    }

                    // 新数组里面的镖可能比原来的多，这时依次录入多出来的镖，
                    // 直到不能再投镖或者这一小局将要结束。
                    while (dart.canShoot) {
                        // Without any replacement, changed darts are entered in order while the
                        // dart can shoot, stopping early if a dart brings the sub-leg to its end.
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

    fun startHeartBeat() {
        // Removes pending ticks first, so calling start twice does not run two heartbeats.
        heartBeatTimerHandler?.removeCallbacksAndMessages(null)
        // Each run checks progress and posts a new runner for the next tick, as long as the
        // handler still exists.
        class CodeRunner: Runnable {
            override fun run() {
                checkProgress()
                heartBeatTimerHandler?.postDelayed(CodeRunner(), heartBeatInterval)
            }
        }
        heartBeatTimerHandler = Handler(Looper.getMainLooper())
        // The first tick runs after 1 ms, so progress counting starts almost at once.
        heartBeatTimerHandler?.postDelayed(CodeRunner(), 1)
    }

    /**
     * Starts the next leg. specifiedIdArray forces a seat order. Without it the order rotates only
     * when auto rotation is on.
     */
    fun startNewLeg(specifiedIdArray: List<String>? = null) {
        isActive = true
        dart.reset()
        lockAIShoot = false
        // Run before the books reset, so an online creator's new zones are in the game info string
        // when the rotation and the new leg read it.
        prepareCommonStatsBookDataIfNeed(LogicSignal.StartNewLeg)
        playerBooks.forEach { it.resetData(judgeBook) }
        if (specifiedIdArray == null) {
            if (GameSettings.autoRotatePlayers) {
                updateOrderForNextLeg()
            }
        } else {
            rotatePlayers(specifiedIdArray)
        }
        // The judge moves to the new leg after the seats are settled, so its new-leg state matches
        // the seat order.
        judgeBook.toNewLeg()
        lockProgressShootsFlag = 0 to 0
        legSaver.legJustStart(judgeBook.uidBook.legUid)
        // A new token drops bot shots and auto steps still pending from the finished leg.
        updateToken()

        val logicSignal = LogicSignal.StartNewLeg
        setUIFlagAtBeginningOfLeg(logicSignal)
        // The set of players who finished is cleared so the new leg starts with none.
        onlineGameManager.data.userIdSetThatFinishedTheLeg = mutableSetOf()
        delegate?.get()?.updateGamePage(logicSignal)
        startSelfSideBotShootIfNeed(logicSignal)
        clearProgressCheckpoint()
        saveSelfTrustInfoToDevice()
    }

    fun stopHeartBeat() {
        heartBeatTimerHandler?.removeCallbacksAndMessages(null)
        // The handler is dropped, so a runner already on its way finds it null and does not post
        // again.
        heartBeatTimerHandler = null
        clearProgressCheckpoint()
    }

    fun toNextPlayer(isAutoPerform : Boolean = false){

        // A manual switch is refused after the leg ends, while inactive, or while interaction is
        // blocked.
        if (judgeBook.isLegComplete || !isActive || hasBlockInteractionFlag()){
            zlPrint("abort toNextPlayer. isLegComplete: ${judgeBook.isLegComplete}, hasBlockInteractionFlag: ${hasBlockInteractionFlag()}")
            return
        }

        // A manual switch deactivates input at once, blocking re-entry through the guard above,
        // and reactivates it 100 ms later while the switch continues now.
        if (!isAutoPerform) {
            isActive = false
            delay(100) { isActive = true
            }
        }

        // If the flags already say the leg ends, the player is frozen in continue play or the leg
        // completes, and the seat does not change.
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

        // If the sub-leg is ending, the sub-leg completes instead of the turn moving on.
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

        // The book settles the turn with the darts actually thrown, so a turn left after one dart
        // is scored as one dart, before the count is forced to 3.
        val processingResults = currentPlayer.processingBeforeToNextPlayer(
            roundFlag = roundFlag,
            shootAmount = dart.shootAmount
        )

        // The signed-in player's trust info is saved at the end of each of their own turns.
        if (currentPlayer.playerId == LCUser.currentUser()?.objectId){
            saveSelfTrustInfoToDevice()
        }

        // Frozen or dead players keep their count, so the freeze and death points stay where they
        // were.
        if (!currentPlayer.frozenFlag.isFrozen && !currentPlayer.deadFlag.isDead){
            dart.shootAmount = 3
        }

        // Settling the turn may produce a leg or sub-leg end, which the checks below catch.
        updateUIFlagInfoSetIfNeed(processingResults, LogicSignal.BeforeToNextPlayer)

        if (withSignal && gameName in GameType.callerTypes){
            val currentRoundScore = (ViewHelpers.getRoundItem(
                this,
                1,
                currentPlayer.scoreGetOfEachRound
            ) as Number).toInt()
            speechManager.scoreGetVoice(currentRoundScore, gameName, uiFlagInfoSet)
        }

        val flags1 = uiFlagInfoSet.map { it.flag }
        // Read after any score announcement has started, so the change sound does not play over
        // speech.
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

        val leavingFormerPlayerType = currentPlayer.playerType // 离开前的player type

        // Only a remote player's turn finishes the leg here. For other players the flags merged
        // above carry the next step: a dialog for a human, or a scheduled call for a bot.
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
            // Advances the seat, wrapping to player 1 of the next round, and skips frozen and dead
            // players. Example: 3 players at seat 3 go to seat 1 of the next round, or to seat 2
            // if seat 1 is frozen. It relies on at least one player being neither frozen nor dead.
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
            // For a human X01 player, the needed score is announced when it is 180 or less and can
            // be checked out in the out mode. Otherwise the change sound plays once any speech
            // ends, but only if the same turn is still on.
            speechManager.voiceCode = ShortUID.uidString()
            val outMode: OutMode = (currentPlayer as PlayerBookX01).outMode
            val impossible = DartScorePossibility.impossibleOutSet(outMode)
            val score: Int = currentPlayer.score
            if (score <= 180 && score !in impossible){
                speechManager.nextNeedsVoice(score, playerAmount, currentPlayer.playerType)
            } else {
                val desiredRound = roundFlag
                val desiredPlayerFlag = playerFlag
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

        // The new player's book reports its start-of-turn flags, which may already schedule
        // automatic steps.
        val processingAfterToNextPlayerResult = currentPlayer.processingAfterToNextPlayer(roundFlag)
        val sig = LogicSignal.AfterToNextPlayer
        updateUIFlagInfoSetIfNeed(processingAfterToNextPlayerResult, sig)
        delegate?.get()?.updateGamePage(sig)

        // On an automatic change, a remote player's buffered darts or input are applied at once.
        // Otherwise leftover remote data is discarded.
        if (isAutoPerform){
            if (remotePlayerIsPlaying){
                remotePlayManager.tryToAutomaticallyInputOrShoot(roundFlag, playerFlag, currentPlayer.playerId)
            } else {
                remotePlayManager.clearUnusedData()
            }
        }

        // A bot's turn starts its first dart after 1300 ms.
        startSelfSideBotShootIfNeed(sig)

        // 每轮开始时清除进度检查点
        clearProgressCheckpoint()

        // 给watch page发数据
        if (leavingFormerPlayerType in PlayerType.selfSidePlayerTypes) {
            // The watch room is told only when the turn being left was played on this device.
            onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.AfterToNextPlayer)
        }

        // A new turn accepts vision input again.
        lockAIShoot = false

    }

    fun updateGameInfoString(newString: String){
        judgeBook.gameInfoString = newString
        // Every book gets the same string, so all of them read the same settings.
        playerBooks.forEach {
            it.gameInfoString = judgeBook.gameInfoString
        }
    }

    // Taps on the game page's board and miss button.
    fun inputMiss() {
        inputShoot(Shoot(0, 26))
    }

    fun numberZoneTapped(multiple: Int, zoneNumber: Int, zoneCode: Int?) {
        // Board taps go through inputShoot, so they pass the same guards and turn logic as every
        // other dart. zoneCode may be null.
        inputShoot(Shoot(multiple, zoneNumber, zoneCode))
    }

    // DartsVision round buttons: forward ends the current round, backward cancels it and returns
    // to the previous one (2 when the round holds scored darts and needs confirmation).
    fun goForwardRound() {
        // Counts as a manual switch, so input is blocked for 100 ms.
        toNextPlayer()
    }

    fun goBackwardRound(): Int {
        // Returns 0, 1 or 2 as described for dvBackToPrevPlayer and backToPreviousSubLeg.
        return if (GameType.hasSubLegTypes.contains(gameName)) dvBackToPrevRoundInSubLegGames() else dvBackToPrevPlayer()
    }

    // Menu toggle for rotating the player order at each new leg.
    fun autoRotate() {
        // Read only when the next leg starts, so changing it has no effect on the leg in progress.
        GameSettings.autoRotatePlayers = !GameSettings.autoRotatePlayers
    }

    val caller = Caller()

    inner class Caller {
        /**
         * Announces what the current X01 player needs, as at each change of player. The page calls
         * this just before it switches callerOn on, so the announcement waits until it is on.
         */
        fun speak() {
            val player = currentPlayer
            // Uses the same conditions as the announcement in toNextPlayer, so turning the caller
            // on mid-turn announces what the player would have heard at the change.
            if (gameName in GameType.callerTypes && player is PlayerBookX01 && player.playerType !in PlayerType.botTypes) {
                val score = player.score
                if (score <= 180 && score !in DartScorePossibility.impossibleOutSet(player.outMode)) {
                    // A new voice code is set before the 100 ms delay, so speechManager sees this
                    // as a new announcement.
                    speechManager.voiceCode = ShortUID.uidString()
                    delay(100) {
                        speechManager.nextNeedsVoice(score, playerAmount, player.playerType)
                    }
                }
            }
        }
    }
}
