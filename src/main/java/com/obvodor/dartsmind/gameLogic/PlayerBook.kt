/*
 * Keeps one player's per-leg record for a darts game: the shots, the score, per-dart and per-round
 * points, badges, round times, the frozen and dead state, and the leg statistics. A game-specific
 * subclass supplies the scoring and statistics through the abstract hooks. The caller drives it
 * through the processing methods, one for each turn event: a dart thrown, before the turn passes,
 * after it passes, and backing up to an earlier dart. Each of these runs record, score, badge and
 * stats steps in a fixed order and returns the UI flags to show. All per-round lists are indexed
 * by roundFlag - 1 and hold three dart slots, and they are sized to maxRound in init and again in
 * resetData.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.Badge
import com.obvodor.dartsmind.gameLogic.logicHelper.DartScorePossibility
import com.obvodor.dartsmind.gameLogic.logicHelper.DeadFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.FrozenFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchMode
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerId
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.PreShootPlan
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gameLogic.logicHelper.ZoneHitRateResult
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.GameInfoParser
import com.obvodor.dartsmind.onlineGame.OnlineGameRole
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.max
import kotlin.math.min

abstract class PlayerBook(
    val playerId: String,
    val playerName: String,
    val localHandicapString: String,
    val gameName: GameName,
    val playerAmount: Int,
    var gameInfoString: String?,
    val vsType: VsType,
) {
    /**
     * Held weakly, so a book does not keep its delegate alive. The first time a non-null delegate
     * is assigned, setUpPlayerBook runs once and later assignments skip it; this defers reading
     * the abstract stats keys until after construction.
     */
    var delegate: WeakReference<PlayerBookDelegate>? = null
        set(value) {
            field = value
            if (value != null && !isSetUpDone) {
                setUpPlayerBook()
                isSetUpDone = true
            }
        }

    private var isSetUpDone: Boolean = false

    var changeableCommonZones: List<Int> = mutableListOf()

    /**
     * Number of rounds from GameSettings, assigned in init; every per-round list is created with
     * this many entries.
     */
    var maxRound: Int
    var matchMode: MatchMode = MatchMode(0, 0)

    var initialScore = 0 // 初始命数
    var startScore: Int // 开始分数
    /**
     * Every assignment calls scoreValueDidChanged, including the assignments in init, resetData
     * and setUpPlayerBook.
     */
    var score = 0 // 命数
        set(newValue) {
            field = newValue
            scoreValueDidChanged()
        }

    var legStats: MutableMap<StatsKey, Double> = mutableMapOf() // 局数据
    val frozenFlag = FrozenFlag() // 卡死 Flag
    var timeUsedOfEachRound = mutableListOf<Int>()
    /**
     * Epoch milliseconds when the current turn's timer started; 0 means the timer is stopped, and
     * calculateTimeUsedOfThisRoundIfNeed then records nothing.
     */
    var startTimeOfThisRound: Long = System.currentTimeMillis()
    var deadFlag: DeadFlag = DeadFlag() // 淘汰Flag
    var allTimeLegsWinAmount: Int = 0 // 生涯至今胜利多少局
    /**
     * Indexed as [roundFlag - 1][dartIndex 0..2]; an unthrown slot holds Shoot(0, 0).
     */
    var shootRecords = mutableListOf<MutableList<Shoot>>() // 射击记录
    var scoreGetOfEachDart = mutableListOf<MutableList<Int>>() // 每飞镖得分情况
    var scoreGetOfEachRound = mutableListOf<Int>() // 本轮得分
    var badgesOfEachRound = mutableListOf<MutableList<Badge>>()
    /**
     * The player id after the online-receiver conversion in init; it is used instead of playerId
     * to look up playerType.
     */
    var transformedId: String
    var playerType: PlayerType

    // region Abstract
    // 计算飞镖得分
    abstract fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int)

    // 更新得分数据 (用于后退到某径后对分数更新)
    abstract fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int)

    // 产出局统计数据key
    abstract val legStatsKeyArray: List<StatsKey>

    // 产出局统计数据key (用于显示在局内)
    abstract val legStatsToDisplayInGameKeyArray: List<StatsKey>

    // 产出局统计数据key (用于显示在整局结束时)
    abstract val legStatsToDisplayAtEndKeyArray: List<StatsKey>

    // 产出局统计数据key (用于存储到服务器)
    abstract val legStatsToSaveToServerKeyArray: List<StatsKey>

    // 产出局统计数据
    abstract fun calculateStats(roundFlag: Int, shootAmount: Int)

    // endregion

    // region Open
    open fun scoreValueDidChanged() {}

    open fun updateIsDeadIfNeed(roundFlag: Int, shootAmount: Int?) = Unit

    /**
     * Clears a freeze when play moves back before the point where the freeze was set, and resets
     * IsLegWinner to 0. With a dart count, it only clears if the freeze is in the same round at a
     * later dart: for example, frozen at round 4 after dart 3 and backing to dart 2 gives 3 > 2,
     * so it unfreezes. With null, any freeze in that round is cleared.
     */
    open fun updateIsFrozenIfNeed(roundFlag: Int, shootAmount: Int?) {
        if (shootAmount != null) {
            if (frozenFlag.isFrozen
                && frozenFlag.roundFlag == roundFlag
                && frozenFlag.shootAmount > shootAmount
            ) {
                unfreeze()
                legStats[StatsKey.IsLegWinner] = (0.0f).toDouble()
            }
        } else {
            if (frozenFlag.isFrozen && frozenFlag.roundFlag == roundFlag) {
                unfreeze()
                legStats[StatsKey.IsLegWinner] = (0.0f).toDouble()
            }
        }
    }

    open fun calculateBadges(roundFlag: Int, shootAmount: Int) = Unit

    open fun calculateScoreDataBeforeToNextPlayer(roundFlag: Int) = Unit

    /**
     * The base version ignores signal and adds PlayerUseOutAllDarts only after the third dart of
     * the last round, for example roundFlag == maxRound == 10 with shootAmount 3; subclasses
     * extend the set.
     */
    open fun produceUIFlagInfoSet(
        roundFlag: Int,
        shootAmount: Int,
        signal: LogicSignal,
    ): MutableSet<UIFlagInfo> {
        val set: MutableSet<UIFlagInfo> = setOf<UIFlagInfo>().toMutableSet()

        // 射完 3 镖后
        if ((roundFlag == maxRound) && (shootAmount == 3)) {
            set.add(UIFlagInfo(UIFlag.PlayerUseOutAllDarts))
        }

        return set
    }

    /** 用于重置数据 */
    open fun resetData(judgeBook: JudgeBook) {
        unfreeze()
        timeUsedOfEachRound = MutableList(maxRound) { 0 }
        startTimeOfThisRound = System.currentTimeMillis()
        shootRecords =
            MutableList(maxRound) {
                MutableList(3) {
                    Shoot(
                        multiple = 0,
                        zoneNumber = 0,
                    )
                }
            }
        scoreGetOfEachDart = MutableList(maxRound) { MutableList(3) { 0 } }
        scoreGetOfEachRound = MutableList(maxRound) { 0 }
        badgesOfEachRound = MutableList(maxRound) { mutableListOf() }

        val gameName = gameName
        // RandomCheckout reads its initial score from the delegate's current game context rather
        // than this book's own gameInfoString; this cast requires that a delegate is set.
        if (gameName == GameName.RandomCheckout) {
            initialScore =
                GameSettings.getInitialScore(
                    gameName,
                    (ViewHelpers.getReferent(delegate) as PlayerBookDelegate).fetchGameContext().gameInfoString,
                    (ViewHelpers.getReferent(delegate) as PlayerBookDelegate).fetchGameContext().vsType,
                )
            startScore = initialScore
        }

        // For game types with sub-legs, the start score returns to the initial score. For other
        // game types, startScore keeps its current value and only score is reset to it.
        if (GameType.hasSubLegTypes.contains(this.gameName)) {
            startScore = initialScore
        }

        score = startScore
        // resetStats runs before the assignment, so it can still read SelectedNumber from the old
        // map and carry it over.
        legStats = resetStats(legStatsKeyArray)
    }

    /**
     * 处理开始射飞镖后事件
     *
     * @param shoot 射击
     * @param roundFlag 第几轮
     * @param shootAmount 第几镖后
     */
    fun processingAfterShoot(
        shoot: Shoot,
        roundFlag: Int,
        shootAmount: Int,
    ): MutableSet<UIFlagInfo> {
        // shootAmount counts darts thrown including this one, so the zero-based slot is
        // shootAmount - 1. Recording comes first so that the scoring, badge and stats hooks see
        // the new shot; hasCheckoutChance is taken from the score before calculateScoreData
        // changes it.
        recordShoot(shoot, roundFlag, shootAmount - 1)
        calculateScoreData(shoot, roundFlag, shootAmount)
        calculateBadges(roundFlag, shootAmount)
        calculateStats(roundFlag, shootAmount)
        return produceUIFlagInfoSet(
            roundFlag = roundFlag,
            shootAmount = shootAmount,
            signal = LogicSignal.ShootDart,
        )
    }

    /** 处理切换到下位玩家之前事件 */
    fun processingBeforeToNextPlayer(
        roundFlag: Int,
        shootAmount: Int,
    ): MutableSet<UIFlagInfo> {
        // 被冻结则不进行如下计算
        if (frozenFlag.isFrozen || deadFlag.isDead) {
            // A frozen or dead player gets no miss filling, scoring, stats or timing for the turn,
            // and no flags are returned.
            return mutableSetOf<UIFlagInfo>()
        }

        // 如果未满三镖，插入 Miss
        if (shootAmount < 3) {
            // Fills the remaining slots with misses: for example, shootAmount 1 fills indices 1
            // and 2. In EachDart input mode, each filled dart also sends the game context to the
            // watch room with shootAmount 2 and then 3.
            for (i in shootAmount..2) {
                val shoot = Shoot(multiple = 0, zoneNumber = 26).apply { soundFileName = "miss" }
                recordShoot(shoot, roundFlag, i)

                // OLG 实时同步
                val scoreInputMode =
                    delegate
                        ?.get()
                        ?.fetchGameContext()
                        ?.scoreInputMode
                if (scoreInputMode == ScoreInputMode.EachDart) {
                    val gameContext = (ViewHelpers.getReferent(delegate) as PlayerBookDelegate).fetchGameContext()
                    gameContext.shootAmount = min((i + 1), 3)
                    onlineGameManager.sendGameContextToWatchRoomIfNeed(
                        DartIMCat.ShootDart,
                        gameContext,
                    )
                }
            }
        }

        // The turn is treated as complete from here, so the badge and stats hooks get a dart count
        // of 3, and the turn's time is recorded before the flags are built.
        calculateScoreDataBeforeToNextPlayer(roundFlag)
        calculateBadges(roundFlag, 3)
        calculateStats(roundFlag, 3)
        calculateTimeUsedOfThisRoundIfNeed(roundFlag)
        return produceUIFlagInfoSet(
            roundFlag = roundFlag,
            shootAmount = 3,
            signal = LogicSignal.BeforeToNextPlayer,
        )
    }

    /** 处理切换到下位玩家后事件 */
    fun processingAfterToNextPlayer(roundFlag: Int): MutableSet<UIFlagInfo> {
        // 被冻结或者无射击机会,则不进行如下计算
        if (frozenFlag.isFrozen || deadFlag.isDead) {
            return mutableSetOf<UIFlagInfo>()
        }

        // Stats run with shootAmount 0 for the new turn, and the turn timer restarts.
        calculateStats(roundFlag, 0)
        startTimeOfThisRound = Date().time
        return produceUIFlagInfoSet(
            roundFlag = roundFlag,
            shootAmount = 0,
            signal = LogicSignal.AfterToNextPlayer,
        )
    }

    /**
     * 处理后退到前一镖后事件
     *
     * @param roundFlag 将要退到的轮次
     * @param shootAmount 将要退到的镖次
     */
    fun processingAfterBackToPreviousDart(
        roundFlag: Int,
        shootAmount: Int,
    ): MutableSet<UIFlagInfo> {
        // 被冻结则不进行如下计算
        if (frozenFlag.isFrozen || deadFlag.isDead) {
            return mutableSetOf<UIFlagInfo>()
        }

        // shootAmount 在 0...2之间
        if (shootAmount < 3) {
            removeShootRecordAfterBackToThisDart(roundFlag, shootAmount)
            updateScoreDataAfterBackToThisDart(roundFlag, shootAmount)
            removeBadgesOfThisRound(roundFlag)
            calculateStats(roundFlag, shootAmount)
        }

        // 重置回合计时器
        if (shootAmount == 0) {
            startTimeOfThisRound = System.currentTimeMillis()
            timeUsedOfEachRound[roundFlag - 1] = 0
        } else {
            startTimeOfThisRound = 0
        }

        return produceUIFlagInfoSet(
            roundFlag = roundFlag,
            shootAmount = shootAmount,
            signal = LogicSignal.BackToPreviousDart,
        )
    }

    // endregion

    open fun setUpPlayerBook() {
        val gameName = gameName
        if (gameName == GameName.RandomCheckout) {
            initialScore =
                GameSettings.getInitialScore(
                    gameName,
                    gameInfoString,
                    vsType,
                )
            startScore = initialScore
            score = startScore
        }
        legStats = resetStats(legStatsKeyArray)
    }

    /**
     * Counts every badge over all rounds: for example, rounds [[A], [A, B]] give {A: 2, B: 1}. It
     * returns a read-only copy.
     */
    val badgeDict: Map<Badge, Int>
        get() {
            val badgeDict = mutableMapOf<Badge, Int>()
            badgesOfEachRound.forEach { roundBadges ->
                roundBadges.forEach { badge ->
                    if (badgeDict[badge] == null) {
                        badgeDict[badge] = 1
                    } else {
                        badgeDict[badge] = badgeDict[badge]!! + 1
                    }
                }
            }
            return badgeDict.toMap()
        }

    /** 本局额外信息 */
    abstract fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any>

    /**
     * shootIndex is zero-based. When the book also implements HasTargetZoneInterface, the shot
     * gets its planned target zone attached, with multiple 0. When it implements
     * CanCheckoutInterface, the shot is flagged if the current score is in the one-dart checkout
     * set.
     */
    fun recordShoot(
        shoot: Shoot,
        roundFlag: Int,
        shootIndex: Int,
    ) {
        if (this is HasTargetZoneInterface) {
            shoot.preShootPlan =
                PreShootPlan(
                    multiple = 0,
                    zoneCode = getTargetZone(roundFlag, shootIndex),
                )
        }

        if (this is CanCheckoutInterface) {
            shoot.hasCheckoutChance = checkoutWithOneDartSet.contains(score)
        }

        shootRecords[roundFlag - 1][shootIndex] = shoot
    }

    /**
     * 计算本轮用时
     *
     * @param roundFlag 轮次
     */
    fun calculateTimeUsedOfThisRoundIfNeed(roundFlag: Int) {
        // Elapsed whole seconds, clamped to 0..300: for example, 42.7 s stores 42 and 400 s stores
        // 300. The timer is then stopped, so a second call in the same turn does nothing.
        if (startTimeOfThisRound == 0L) return

        val currentTime = System.currentTimeMillis()
        val timeElapsed = (currentTime - startTimeOfThisRound) / 1_000
        val finalTime = min(max(0L, timeElapsed), 300L)

        timeUsedOfEachRound[(roundFlag - 1)] = finalTime.toInt()
        startTimeOfThisRound = 0
    }

    /**
     * Produces one value per server key, in key order. PlayerAmount comes from the field.
     * TargetScore is the Gotcha goal, read through the delegate's context, and 0 in other games.
     * Every other key uses the map value, or 0 if the key is absent.
     */
    fun getStatsForSaver(
        statsMap: Map<StatsKey, Double>,
        serverKeyArray: List<StatsKey>,
    ): List<Double> {
        val array = mutableListOf<Double>()
        serverKeyArray.forEach { key ->
            var value = 0.0
            if (key == StatsKey.PlayerAmount) {
                value = playerAmount.toDouble()
            } else {
                if (key == StatsKey.TargetScore) {
                    if (gameName == GameName.Gotcha) {
                        value =
                            GameSettings.getGotchaGoalScore(
                                (ViewHelpers.getReferent(delegate) as PlayerBookDelegate).fetchGameContext().gameInfoString,
                                (ViewHelpers.getReferent(delegate) as PlayerBookDelegate).fetchGameContext().vsType,
                            ).toDouble()
                    }
                } else {
                    if (statsMap[key] != null) {
                        value = statsMap[key]!!
                    }
                }
            }

            array.add(value)
        }
        return array
    }

    fun getLegStatsForSaver(): List<Double> {
        // 特殊处理 mainLegStats
        if (this is HasSubLegInterface) {
            return getStatsForSaver(mainLegStats, legStatsToSaveToServerKeyArray)
        }
        return getStatsForSaver(legStats, legStatsToSaveToServerKeyArray)
    }

    /** 各轮每镖瞄准区域命中率 */
    fun calculateEachZoneHitRateResults(roundFlag: Int): List<List<Int>> {
        val zoneHitRateResults = mutableListOf<ZoneHitRateResult>()
        val sectionMode = GameSettings.getSectionMode(gameName, gameInfoString)
        for (i in 0 until roundFlag) {
            // JDC leaves round indices 6 through 12 out of the tally.
            if ((gameName == GameName.JDC) && (i in 6..12)) {
                continue
            }
            for (j in 0..2) {
                val shoot = shootRecords[i][j]
                val targetZone = shoot.preShootPlan?.zoneCode
                if ((shoot.zoneNumber != 26) && (shoot.zoneNumber != 0)) {
                    if (targetZone != null) {
                        // The double, triple, outer-ring and centre targets each count a hit on
                        // their own condition: multiple 2, multiple 3, zone 25, or zone 25 with
                        // multiple 2.
                        if (targetZone == 222) { // 双区瞄准
                            val result = zoneHitRateResults.find { it.number == 222 }
                            if (result != null) {
                                if (shoot.multiple == 2) {
                                    zoneHitRateResults[zoneHitRateResults.indexOf(result)].hits++
                                }
                            } else {
                                if (shoot.multiple == 2) {
                                    zoneHitRateResults.add(ZoneHitRateResult(222, 1, 0))
                                }
                            }
                        } else if (targetZone == 333) { // 三区
                            val result = zoneHitRateResults.find { it.number == 333 }
                            if (result != null) {
                                if (shoot.multiple == 3) {
                                    zoneHitRateResults[zoneHitRateResults.indexOf(result)].hits++
                                }
                            } else {
                                if (shoot.multiple == 3) {
                                    zoneHitRateResults.add(ZoneHitRateResult(333, 1, 0))
                                }
                            }
                        } else if (targetZone == 2501) { // 外圈
                            val result = zoneHitRateResults.find { it.number == 2501 }
                            if (result != null) {
                                if (shoot.zoneNumber == 25) {
                                    zoneHitRateResults[zoneHitRateResults.indexOf(result)].hits++
                                }
                            } else {
                                if (shoot.zoneNumber == 25) {
                                    zoneHitRateResults.add(ZoneHitRateResult(2501, 1, 0))
                                }
                            }
                        } else if (targetZone == 2502) { // 中心点
                            val result = zoneHitRateResults.find { it.number == 2502 }
                            if (result != null) {
                                if (shoot.zoneNumber == 25 && shoot.multiple == 2) {
                                    zoneHitRateResults[zoneHitRateResults.indexOf(result)].hits++
                                }
                            } else {
                                if (shoot.zoneNumber == 25 && shoot.multiple == 2) {
                                    zoneHitRateResults.add(ZoneHitRateResult(2502, 1, 0))
                                }
                            }
                        } else if (targetZone == 25) { // bull
                            val result = zoneHitRateResults.find { it.number == 25 }
                            // In section mode 2, a bull target only counts the double bull as a
                            // hit; in any other mode, either bull ring counts.
                            when (sectionMode) {
                                2 -> {
                                    if (result != null) {
                                        if (shoot.zoneNumber == 25 && shoot.multiple == 2) {
                                            zoneHitRateResults[zoneHitRateResults.indexOf(result)].hits++
                                        }
                                    } else {
                                        if (shoot.zoneNumber == 25 && shoot.multiple == 2) {
                                            zoneHitRateResults.add(ZoneHitRateResult(25, 1, 0))
                                        }
                                    }
                                }
                                else -> {
                                    if (result != null) {
                                        if (shoot.zoneNumber == 25) {
                                            zoneHitRateResults[zoneHitRateResults.indexOf(result)].hits++
                                        }
                                    } else {
                                        if (shoot.zoneNumber == 25) {
                                            zoneHitRateResults.add(ZoneHitRateResult(25, 1, 0))
                                        }
                                    }
                                }
                            }
                        } else if ((sectionMode != 2) && (sectionMode != 3)) {
                            if (shoot.zoneNumber == targetZone) {
                                val result = zoneHitRateResults.find { it.number == shoot.zoneNumber }
                                if (result != null) {
                                    zoneHitRateResults[zoneHitRateResults.indexOf(result)].hits++
                                } else {
                                    zoneHitRateResults.add(ZoneHitRateResult(shoot.zoneNumber, 1, 0))
                                }
                            }
                        } else {
                            // 须同时命中区域倍数
                            if (shoot.zoneNumber == targetZone) {
                                if (shoot.multiple == sectionMode) {
                                    val result = zoneHitRateResults.find { it.number == shoot.zoneNumber }
                                    if (result != null) {
                                        zoneHitRateResults[zoneHitRateResults.indexOf(result)].hits++
                                    } else {
                                        zoneHitRateResults.add(ZoneHitRateResult(shoot.zoneNumber, 1, 0))
                                    }
                                }
                            }
                        }
                    }
                }

                // A hit may create its entry first with zero tries; this step then adds the try,
                // so a first hit ends up with 1 hit and 1 try.
                if ((targetZone != null) && (targetZone != 26)) {
                    val result = zoneHitRateResults.find { it.number == targetZone }
                    if (result != null) {
                        zoneHitRateResults[zoneHitRateResults.indexOf(result)].tryAmount++
                    } else {
                        zoneHitRateResults.add(ZoneHitRateResult(targetZone, 0, 1))
                    }
                }
            }
        }

        if (zoneHitRateResults.isEmpty()) {
            return emptyList()
        }
        return zoneHitRateResults.map { listOf(it.number, it.hits, it.tryAmount) }
    }

    /**
     * Records where the freeze happened so that updateIsFrozenIfNeed can tell whether backing up
     * goes past it.
     */
    fun freeze(
        roundFlag: Int,
        shootAmount: Int,
    ) {
        frozenFlag.isFrozen = true
        frozenFlag.roundFlag = roundFlag
        frozenFlag.shootAmount = shootAmount
    }

    fun unfreeze() {
        frozenFlag.isFrozen = false
        frozenFlag.roundFlag = 0
        frozenFlag.shootAmount = 0
    }

    /**
     * A negative index is clamped to slot 0. The name is stored on the shot before it plays, and a
     * null name clears the stored sound without playing anything.
     */
    fun addSoundForShoot(
        fileName: String?,
        roundFlag: Int,
        shootIndex: Int,
    ) {
        shootRecords[roundFlag - 1][max(shootIndex, 0)].soundFileName = fileName
        if (fileName != null) {
            playSound(fileName)
        }
    }

    /**
     * Replaces the slots from shootIndex through 2 with empty Shoot(0, 0) shots, which
     * calculateEachZoneHitRateResults then skips.
     */
    open fun removeShootRecordAfterBackToThisDart(
        roundFlag: Int,
        shootIndex: Int,
    ) {
        for (i in shootIndex..2) {
            shootRecords[roundFlag - 1][i] = Shoot(0, 0)
        }
    }

    open fun removeBadgesOfThisRound(roundFlag: Int) {
        badgesOfEachRound[roundFlag - 1] = mutableListOf()
    }

    /**
     * Builds a fresh map containing every key in the list. Keys that relate to the score are
     * seeded from startScore or score, and keys it does not handle are set to 0. SelectedNumber is
     * copied from the current legStats, so it survives a reset.
     */
    fun resetStats(statsKeyArray: List<StatsKey>): MutableMap<StatsKey, Double> {
        val legStats: MutableMap<StatsKey, Double> = mutableMapOf()
        statsKeyArray.forEach { key ->
            var value = 0.0
            when (key) {
                StatsKey.StartScore -> value = startScore.toDouble()
                StatsKey.HighScoreReached -> value = startScore.toDouble()
                StatsKey.Score -> value = score.toDouble()
                StatsKey.LivesLeft -> value = score.toDouble()
                StatsKey.PointsLeft -> value = score.toDouble()
                StatsKey.PlayerAmount -> value = playerAmount.toDouble()
                StatsKey.MinPossibleDarts -> {
                    // Only RandomCheckout seeds the fewest darts needed to check out from
                    // startScore; in every other game this value stays 0.
                    if (gameName == GameName.RandomCheckout) {
                        value =
                            DartScorePossibility.minPossibleCheckoutDarts(
                                startScore,
                                (this as CanCheckoutInterface).outMode,
                            )!!.toDouble()
                    }
                }
                StatsKey.HighNumberReached -> value = startScore.toDouble()
                StatsKey.TargetScore ->
                    if (gameName == GameName.Gotcha) {
                        value = GameSettings.getGotchaGoalScore(gameInfoString, vsType).toDouble()
                    }
                StatsKey.SelectedNumber -> {
                    val selectedNumber = this.legStats[StatsKey.SelectedNumber]
                    if (selectedNumber != null) {
                        value = selectedNumber
                    }
                }
                else -> Unit
            }
            legStats[key] = value
        }
        return legStats
    }

    init {
        // When receiving an internet game, local-player and bot ids are converted with the creator
        // id from gameInfoString. For any other case, the id is used unchanged.
        var realPlayerId = playerId
        if ((vsType == VsType.Internet) &&
            (onlineGameManager.data.role == OnlineGameRole.Receiver)
        ) {
            val creatorId = GameInfoParser.getCreatorId(gameInfoString!!)
            if (playerId.startsWith("localPlayer_")) {
                realPlayerId = PlayerId.transformToRemoteLocalPlayerId(playerId, creatorId)!!
            } else if (playerId.startsWith("dartBot_")) {
                realPlayerId = PlayerId.transformToRemoteBotId(playerId, creatorId)!!
            }
        }
        transformedId = realPlayerId
        playerType = getPlayerTypeById(realPlayerId)

        val remoteUser = playerType
        // Over Bluetooth, a player that the id lookup classifies as a remote user is treated as a
        // connected user.
        if ((vsType == VsType.Bluetooth) && (remoteUser == PlayerType.RemoteUser)) {
            playerType = PlayerType.ConnectedUser
        }

        val gameName = gameName
        // Settings come from gameInfoString and set the round count, the scores and the match
        // mode. The per-round lists are then sized to maxRound, with three empty dart slots per
        // round.
        maxRound = GameSettings.getMaxRound(gameName, gameInfoString)
        initialScore = GameSettings.getInitialScore(gameName, gameInfoString, vsType)
        matchMode = GameSettings.getMatchMode(gameName, playerAmount, gameInfoString)
        startScore = initialScore
        score = startScore
        timeUsedOfEachRound = MutableList(maxRound) { 0 }
        shootRecords = MutableList(maxRound) { MutableList(3) { Shoot(multiple = 0, zoneNumber = 0) } }
        scoreGetOfEachDart = MutableList(maxRound) { MutableList(3) { 0 } }
        scoreGetOfEachRound = MutableList(maxRound) { 0 }
        badgesOfEachRound = MutableList(maxRound) { mutableListOf() }
    }
}
