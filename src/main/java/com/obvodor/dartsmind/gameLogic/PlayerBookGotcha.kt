/*
 * Scores one player in a gotcha leg, where the score climbs toward targetScore and landing exactly
 * on another player's score knocks that player back to zero. calculateScoreData turns each dart
 * into a GotchaScoreIndicator, which holds this player's gain and the change owed to every player,
 * and stores it per round and dart slot in scoreIndicatorRecords. affectedByOthers applies or
 * reverses another player's indicator entry on this player's score. A bust leaves a negative
 * marker in scoreGetOfEachDart and a negative round total, which the undo, badge, stats and
 * UI-flag methods read to detect the bust. roundFlag is 1-based everywhere, while shootAmount
 * counts darts thrown except in updateScoreDataAfterBackToThisDart, where it is a 0-based slot
 * index.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.Badge
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.InMode
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * Implements both sides of the gotcha interaction: its indicators change other players, and
 * affectedByOthers lets theirs change this one; CanCheckoutInterface supplies the checkout guide
 * tables.
 */
class PlayerBookGotcha(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType
) : PlayerBook(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType),
    CanAffectOthersInterface,
    CanCheckoutInterface
{
    // The 301 default is overwritten in init; a player finishes only when score equals this value
    // exactly, which isTheScoreWillBust enforces.
    var targetScore: Int = 301

    // 专门用在 gotcha 模式中，用于记录下原始的数据。从外层数组中拿出单个元素的结果是每一个 shoot line 上的各项数据。内层数组 index + 1 表示每一个 shootAffectedPlayer 的 playerFlag，内层数组中元素的值则是该玩家因为此次 shootLine 而受影响的分值
    var scoreIndicatorRecords: MutableList<MutableList<GotchaScoreIndicator>> = mutableListOf()

    // Full stats key set for a gotcha leg; the three lists below pick the subsets for end-of-leg
    // display, in-game display and server upload.
    override val legStatsKeyArray = listOf(
        // ---- must
        StatsKey.StartScore,
        StatsKey.Score,
        StatsKey.PlayerAmount,
        StatsKey.IsLegWinner,
        // ---- basic
        StatsKey.DartsThrown,
        StatsKey.Over60,
        StatsKey.Over100,
        StatsKey.Over140,
        StatsKey.Ton80,
        // ---- specific
        StatsKey.TargetScore,
        StatsKey.KillingAmount,
    )
    override val legStatsToDisplayAtEndKeyArray = listOf(StatsKey.DartsThrown, StatsKey.KillingAmount, StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80)
    override val legStatsToDisplayInGameKeyArray = listOf(StatsKey.Score, StatsKey.DartsThrown, StatsKey.KillingAmount, StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80)
    override val legStatsToSaveToServerKeyArray = listOf(StatsKey.Score, StatsKey.DartsThrown, StatsKey.PlayerAmount, StatsKey.IsLegWinner, StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80, StatsKey.TargetScore, StatsKey.KillingAmount)

    // Builds a grid of maxRound rounds by three dart slots, each slot holding one zero per player,
    // so any roundFlag up to maxRound and dart index 0 to 2 can be indexed directly.
    init {
        this.targetScore = GameSettings.getGotchaGoalScore(gameInfoString, vsType)
        this.scoreIndicatorRecords = MutableList(this.maxRound) {
            MutableList(3) {
                GotchaScoreIndicator(0, MutableList(playerAmount) {0})
            }
        }
    }

    // .............................................................................................

    override fun resetData(judgeBook: JudgeBook) {
        // The grid is rebuilt in the same shape before the base reset runs, so indicators from an
        // earlier leg no longer feed killing counts or leg info.
        this.scoreIndicatorRecords = MutableList(this.maxRound) {
            MutableList(3) {
                GotchaScoreIndicator(0, MutableList(this.playerAmount) {0})
            }
        }

        super.resetData(judgeBook)
    }

    // .............................................................................................
    // CanCheckoutInterface
    override fun analyseCheckoutChances(inputScoreInfo: InputScoreInfo): Pair<List<Int>, Int>? {
        // gotcha 模式的 checkoutGuide 不做任何计算，直接读取即可
        return null
    }

    // An empty list means no choices are offered, whatever scoreGet is.
    override fun produceSheetItemsForWillReachZeroConfirmationSheetDialog(scoreGet: Int): List<Int> {
        // not relevant for gotcha game mode
        return listOf()
    }

    // .............................................................................................
    // overrides rather than custom specific functions

    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        // If no delegate is attached, the cast of null to a non-null type throws; the context
        // gives every player's current score and the flag of the player throwing.
        val delegate = this.delegate?.get() as PlayerBookDelegate
        val shotGameContext = delegate.fetchGameContext()
        // For example, zone 20 with multiple 3 gives 60.
        val scoreThatThisPlayerGet = shoot.zoneNumber * shoot.multiple
        var finalScoreThatThisPlayerGet = scoreThatThisPlayerGet
        val lastDartThrow = shoot
        // 起镖时未按 in 模式要求（双倍区或非单倍区）命中则不得分
        if (((this.inMode == InMode.D && this.score == this.initialScore && lastDartThrow.multiple != 2) || (this.inMode == InMode.M && this.score == this.initialScore && lastDartThrow.multiple == 1))) {
            // The in-mode rule applies only while score still equals initialScore: double-in
            // accepts only multiple 2 and master-in rejects multiple 1. A rejected dart scores 0
            // but is still bust-checked and recorded.
            finalScoreThatThisPlayerGet = 0
        }

        // 判断是否爆了
        val isBust = this.isTheScoreWillBust(finalScoreThatThisPlayerGet, lastDartThrow)

        if (isBust) {
            // 爆了：记录本镖的 indicator，并退回本轮开始前的分值
            var lastShootLineScoreThatThisPlayerGet = 0
            // Sums the points already gained earlier in this round; a first-dart bust leaves 0.
            // For example, 20 and 19 followed by a busting third dart gives 39, stored below as
            // selfScore -39.
            when (shootAmount) {
                1 -> {
                }
                2 -> {
                    lastShootLineScoreThatThisPlayerGet = this.scoreGetOfEachDart[roundFlag - 1][0]
                }
                3 -> {
                    lastShootLineScoreThatThisPlayerGet = this.scoreGetOfEachDart[roundFlag - 1][0] +
                            this.scoreGetOfEachDart[roundFlag - 1][1]
                }
            }

            val scoreAffectedToAllPlayersInitialList = MutableList(this.playerAmount) { 0 }
            // Negates and sums the per-player effects of the slots before shootAmount in this
            // round, so the bust record shows those effects being undone; a first-dart bust keeps
            // the list all zeros.
            if (shootAmount >= 2) {
                this.scoreIndicatorRecords[roundFlag - 1].forEachIndexed { ii, it ->
                    if (ii < shootAmount) {
                        val scoreAffectedToAllPlayersList = it.scoreAffectedToAllPlayers
                        for (i in 0 until (scoreAffectedToAllPlayersInitialList.count())) {
                            scoreAffectedToAllPlayersInitialList[i] =
                                scoreAffectedToAllPlayersInitialList[i] - scoreAffectedToAllPlayersList[i]
                        }
                    }
                }
            }

            // The bust indicator replaces the current slot, and updateScoreDataWhenBust then rolls
            // back only this player's own score.
            this.scoreIndicatorRecords[roundFlag - 1][shootAmount - 1] = GotchaScoreIndicator(-lastShootLineScoreThatThisPlayerGet, scoreAffectedToAllPlayersInitialList)
            zlPrint("score indicator when bust: ${this.scoreIndicatorRecords[roundFlag - 1][shootAmount - 1]}")
            updateScoreDataWhenBust(roundFlag, shootAmount)
        } else {
            val scoreAffectedToAllPlayersInitialList = MutableList(this.playerAmount) { 0 }

            // 更新数据，以累加的形式累计对各个 player 的影响
            var hasSomeoneWillReachZeroWhenCurreriePlayerWillGet = false
            // For the other players, an entry becomes minus their score when this player's new
            // total would equal it and the dart scored. Applied through affectedByOthers, that
            // entry takes them to 0. For example, this player at 100 hits 40 while another sits at
            // 140, so the entry is -140. The thrower's own slot gets the gain.
            shotGameContext.scores.forEachIndexed { index, it ->
                if (index != shotGameContext.playerFlag - 1) {
                    if (finalScoreThatThisPlayerGet > 0 && this.score + finalScoreThatThisPlayerGet == it) {
                        // someone will reach 0 if current player get point, so the indicator should show clearly
                        scoreAffectedToAllPlayersInitialList[index] = -(this.score + finalScoreThatThisPlayerGet)
                        hasSomeoneWillReachZeroWhenCurreriePlayerWillGet = true
                    }
                } else {
                    scoreAffectedToAllPlayersInitialList[index] = finalScoreThatThisPlayerGet
                }
            }

            // 先更新 record，再更新分值数据
            this.scoreIndicatorRecords[roundFlag - 1][shootAmount - 1] = GotchaScoreIndicator(finalScoreThatThisPlayerGet, scoreAffectedToAllPlayersInitialList.toList()).apply {
                // Marks the dart as a kill; calculateStats counts these flags.
                isKilling = hasSomeoneWillReachZeroWhenCurreriePlayerWillGet
            }

            // Runs after the indicator is built, because the comparisons above need score as it
            // was before this dart.
            updateScoreData(finalScoreThatThisPlayerGet, roundFlag, shootAmount)

            // 只有没爆的情况下做这个检查
            if (lastDartThrow.zoneNumber == 26) {
                // Sounds are added only on this non-bust path; a bust gets its sound from
                // updateScoreDataWhenBust.
                this.addSoundForShoot("miss", roundFlag, shootAmount - 1)
            }
            else {
                // A dart that passes the bust check but scores 0, such as one rejected by the in
                // mode, gets invalid_shoot.
                if (finalScoreThatThisPlayerGet > 0) {
                    this.addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
                }
                else {
                    this.addSoundForShoot("invalid_shoot", roundFlag, shootAmount - 1)
                }
            }
        }
    }

    override fun affectedByOthers(affectedPlayerFlag: Int, sourcePlayerFlag: Int, source: Any?, signal: LogicSignal) {
        val scoreAffectedToAllPlayers = source as GotchaScoreIndicator

        // Reads the entry at affectedPlayerFlag - 1, which is the affected player's own slot in
        // the source indicator.
        val sourcePlayerIndex = affectedPlayerFlag - 1
        val scoreThisSourcePlayerHasToAffectTheCurrentPlayerObject = scoreAffectedToAllPlayers.scoreAffectedToAllPlayers[sourcePlayerIndex]

        // ShootDart adds the entry and BackToPreviousDart subtracts it, so the two cancel exactly;
        // any other signal leaves the score unchanged.
        if (signal == LogicSignal.ShootDart) {
            this.score += scoreThisSourcePlayerHasToAffectTheCurrentPlayerObject
            this.legStats.put(StatsKey.Score, this.score.toDouble())
        }
        else if (signal == LogicSignal.BackToPreviousDart) {
            this.score -= scoreThisSourcePlayerHasToAffectTheCurrentPlayerObject
            this.legStats.put(StatsKey.Score, this.score.toDouble())
        }
    }

    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        // 得到选中的这一镖的分值，并将这一镖的分值从总分中减去
        var previousScore = this.scoreGetOfEachDart[roundFlag - 1][shootAmount]
        previousScore = if (previousScore < 0) previousScore + 1 else previousScore // 如果爆了，则加上 1 才是相反操作
        // A bust slot stored as -40 becomes -39 here, so subtracting it raises score by the 39
        // removed at bust time.
        this.score -= previousScore

        // 重置选中的这一镖及后面几镖的分数
        for (i in shootAmount until 3) {
            // Clears the dart scores and the indicators from this slot on, so killing counts and
            // leg info drop the undone darts.
            this.scoreGetOfEachDart[roundFlag - 1][i] = 0
            this.scoreIndicatorRecords[roundFlag - 1][i] = GotchaScoreIndicator(0, MutableList(this.playerAmount) {0})
        }

        // 更新 scoreGetOfEachRound
        val lastDartIndex = shootAmount
        var finalScore = 0
        // Rebuilds the round total from the slots still kept: index 0 leaves 0, 1 keeps the first
        // dart and 2 keeps two darts. This also clears a negative bust total.
        when (lastDartIndex) {
            1 -> {
                finalScore += this.scoreGetOfEachDart[roundFlag - 1][0]
            }
            2 -> {
                finalScore += this.scoreGetOfEachDart[roundFlag - 1][0]
                finalScore += this.scoreGetOfEachDart[roundFlag - 1][1]
            }
        }
        this.scoreGetOfEachRound[roundFlag - 1] = finalScore
    }

    override fun calculateBadges(roundFlag: Int, shootAmount: Int) {
        // Mid-round darts return early and leave badgesOfEachRound untouched; badges are judged
        // only after the third dart or on reaching the target.
        if (shootAmount < 3 && this.score != this.targetScore) {
            return
        }

        val scoreThisPlayerGetRound = this.scoreGetOfEachRound[roundFlag - 1]

        // 爆了就不用判断 badge 了
        if (scoreThisPlayerGetRound <= 0) {
            // A round total of zero or below, including the -shootAmount a bust writes, clears the
            // badges for the round.
            this.removeBadgesOfThisRound(roundFlag)
            return
        }

        val lastRoundshootRecordsList = this.shootRecords[roundFlag - 1]

        var roundBadges = mutableListOf<Badge>()

        // ViewHelpers.addZoneNumber fills zoneNumbers from each shoot; the zone checks below use
        // this list, not the raw zones.
        val zoneNumbers = ArrayList<Int>(lastRoundshootRecordsList.size)
        for (shoot in lastRoundshootRecordsList) {
            ViewHelpers.addZoneNumber(shoot, zoneNumbers)
        }

        // three in a bed
        if (ViewHelpers.isSingletonSet(lastRoundshootRecordsList.map {it.multiple}.toSet(), 3) && zoneNumbers.toSet().size == 1) {
            // The ThreeInABed check needs the multiples to pass isSingletonSet with 3 and all
            // collected zones to be equal. Only when it fails is the zone-25 test tried, where
            // multiple 2 picks ThreeInTheBlack over HatTrick.
            roundBadges.add(Badge.ThreeInABed)
        }
        // hat-trick
        else if (ViewHelpers.isSingletonSet(zoneNumbers.toSet(), 25)) {
            if (ViewHelpers.isSingletonSet(lastRoundshootRecordsList.map { it.multiple }.toSet(), 2)) {
                roundBadges.add(Badge.ThreeInTheBlack)
            }
            else {
                roundBadges.add(Badge.HatTrick)
            }
        }

        // At most one score badge, checked from the top: 120 gets Over100 only, and a round under
        // 60 gets none.
        if (scoreThisPlayerGetRound == 180) {
            roundBadges.add(Badge.Ton80)
        }
        else if (scoreThisPlayerGetRound in (140 .. 179)) {
            roundBadges.add(Badge.Over140)
        }
        else if (scoreThisPlayerGetRound in (100 .. 139)) {
            roundBadges.add(Badge.Over100)
        }
        else if (scoreThisPlayerGetRound in (60 .. 99)) {
            roundBadges.add(Badge.Over60)
        }

        // Replaces the round's whole list, so recalculating the same round does not stack badges.
        this.badgesOfEachRound[roundFlag - 1] = roundBadges
    }

    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        // dartsThrown assumes three darts in every earlier round; for example, round 4 after its
        // second dart gives 9 + 2 = 11.
        val scoreThisPlayerGetRound = this.scoreGetOfEachRound[roundFlag - 1]
        // 爆了的一轮按 3 镖计算
        val dartsThrown = ((roundFlag - 1) * 3 + (if (scoreThisPlayerGetRound < 0) 3 else shootAmount)).toDouble()

        // Badge counts come from badgeDict, and 0.0 is used when a badge was never earned.
        val over60Amount = if (this.badgeDict[Badge.Over60] != null) this.badgeDict[Badge.Over60]?.toDouble()!! else 0.0
        val over100Amount = if (this.badgeDict[Badge.Over100] != null) this.badgeDict[Badge.Over100]?.toDouble()!! else 0.0
        val over140Amount = if (this.badgeDict[Badge.Over140] != null) this.badgeDict[Badge.Over140]?.toDouble()!! else 0.0
        val ton80Amount = if (this.badgeDict[Badge.Ton80] != null) this.badgeDict[Badge.Ton80]?.toDouble()!! else 0.0

        var killingAmount = 0.0
        // Counts each isKilling slot in rounds 1 to roundFlag, skipping rounds whose total is zero
        // or negative so kills from busted rounds are ignored.
        for (i in 0 until roundFlag) {
            if (this.scoreGetOfEachRound[i] > 0) {
                for (j in 0 until 3) {
                    if (this.scoreIndicatorRecords[i][j].isKilling) {
                        killingAmount += 1.0
                    }
                }
            }
        }

        this.legStats.put(StatsKey.DartsThrown, dartsThrown)
        this.legStats.put(StatsKey.Score, this.score.toDouble())
        this.legStats.put(StatsKey.StartScore, this.startScore.toDouble())
        this.legStats.put(StatsKey.Over60, over60Amount)
        this.legStats.put(StatsKey.Over100, over100Amount)
        this.legStats.put(StatsKey.Over140, over140Amount)
        this.legStats.put(StatsKey.Ton80, ton80Amount)
        this.legStats.put(StatsKey.TargetScore, this.targetScore.toDouble())
        this.legStats.put(StatsKey.KillingAmount, killingAmount)
    }

    // .............................................................................................
    // gotcha object functions

    private fun isTheScoreWillBust(scoreGet: Int, shoot: Shoot): Boolean {
        // Above the target is always a bust. Below it is a bust only when exactly 1 would remain
        // under double or master out, since 1 cannot be finished that way. Hitting it exactly
        // busts for double-out unless multiple is 2, and for master-out when multiple is 1. For
        // example, at target 301 with double-out, 280 plus 20 leaves 1 and busts.
        return if (this.score + scoreGet < this.targetScore) { (this.outMode == OutMode.D || this.outMode == OutMode.M) && this.targetScore - (this.score + scoreGet) == 1 }
        else if (this.score + scoreGet == this.targetScore) {
            var willBust = false
            if (this.outMode == OutMode.D) {
                if (shoot.multiple != 2) {
                    willBust = true
                }
            }
            if (this.outMode == OutMode.M) {
                if (shoot.multiple == 1) {
                    willBust = true
                }
            }
            willBust
        }
        else {
            true
        }
    }

    private fun updateScoreData(scoreGet: Int, roundFlag: Int, shootAmount: Int) {
        // 分值累加
        this.score += scoreGet

        // 更新数据
        this.scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = scoreGet

        // Recomputes the round total from slots 0 to shootAmount-1 instead of adding to it, so the
        // total stays correct after undos rewrite those slots.
        var roundScore = 0
        for (dartScore in 0 until shootAmount) {
            roundScore += this.scoreGetOfEachDart[roundFlag - 1][dartScore]
        }
        this.scoreGetOfEachRound[roundFlag - 1] = roundScore
    }

    // isBust 为 true ，执行此方法，此方法只是重置一个玩家的数据，而不是所有相关玩家的数据，因此 sound 也是只为这个玩家加的
    private fun updateScoreDataWhenBust(roundFlag: Int, shootAmount: Int) {
        // 与 update 的过程不同
        val lastDartIndex = shootAmount - 1
        addSoundForShoot("bust",  roundFlag, lastDartIndex)

        // 进入 bust 消除环节
        // 查找前几镖 Record 历史，算出当前的分值，Record 数组是一个每次固定 3 镖的数据（尽管可能只用到其中的一部分）
        var finalScore = 0
        // finalScore is the points gained in this round before the busting dart; that is what
        // score must give back.
        when (lastDartIndex) {
            // 因为爆了的缘故所以 index == 0 时不用拿出前面的任何分值，直接为 0
            1 -> {
                finalScore = this.scoreGetOfEachDart[roundFlag - 1][0]
            }
            2 -> {
                finalScore += this.scoreGetOfEachDart[roundFlag - 1][0]
                finalScore += this.scoreGetOfEachDart[roundFlag - 1][1]
            }
        }

        // 将最后一镖的分值记为 -(真正需要减去的分数 + 1)
        this.scoreGetOfEachDart[roundFlag - 1][lastDartIndex] = -(finalScore + 1)
        // The +1 keeps the marker negative even when earlier darts scored nothing, so a first-dart
        // bust stores -1, which updateScoreDataAfterBackToThisDart depends on. The round total
        // -shootAmount is always negative, and the other methods read it as a bust. For example,
        // 20 and 19 then a bust stores -40 in slot 2, lowers score by 39 and sets the round to -3.
        this.score -= finalScore
        this.scoreGetOfEachRound[roundFlag - 1] = -shootAmount
    }

    // These four getters forward explicitly to the CanCheckoutInterface defaults for the checkout
    // tables.
    override val checkoutGuideDict: Map<Int, String> get() { return super<CanCheckoutInterface>.checkoutGuideDict }
    override val checkoutWithOneDartSet: Set<Int> get() { return super<CanCheckoutInterface>.checkoutWithOneDartSet }
    override val impossibleInSet: Set<Int> get() { return super<CanCheckoutInterface>.impossibleInSet }
    override val impossibleOutSet: Set<Int> get() { return super<CanCheckoutInterface>.impossibleOutSet }
    // Read from GameSettings on every access; the !! throws if the settings return null for this
    // game.
    override val inMode: InMode get() { return GameSettings.getInMode(gameName, gameInfoString)!! }
    override val outMode: OutMode get() { return GameSettings.getOutMode(gameName, gameInfoString)!! }
    override val isShowCheckoutGuide: Boolean get() { return GameSettings.getIsShowCheckoutGuide(gameName)!! }

    override fun getExtraFieldDictForLegInfo(roundFlag: Int): MutableMap<String, Any> {
        val extraFieldDict = mutableMapOf<String, Any>()
        // Covers rounds 1 to roundFlag, turning each dart slot into selfScore followed by the
        // per-player effects; with two players each dart becomes a three-number list.
        val indicatorsList = this.scoreIndicatorRecords.slice(0..roundFlag - 1).map {
            it.map {
                listOf(it.selfScore) + it.scoreAffectedToAllPlayers
            }
        }
        extraFieldDict.put("scoreIndicatorsForEachRound", indicatorsList)
        return extraFieldDict
    }

    override fun produceUIFlagInfoSet(roundFlag: Int, shootAmount: Int, signal: LogicSignal): MutableSet<UIFlagInfo> {
        var uiFlagSet = mutableSetOf<UIFlagInfo>()

        // 这个 round 爆了；若是最后一轮，则镖也已用完
        if (this.scoreGetOfEachRound[roundFlag - 1] < 0) {
            // The Bust flag carries the dart count as its text, and on the last round it also
            // marks the darts as used up.
            uiFlagSet.add(UIFlagInfo(UIFlag.Bust, shootAmount.toString()))
            if (roundFlag == this.maxRound) {
                uiFlagSet.add(UIFlagInfo(UIFlag.PlayerUseOutAllDarts))
            }
        }

        // 最后一轮的第三镖之后，镖已用完
        if (roundFlag == this.maxRound) {
            if (shootAmount == 3) {
                uiFlagSet.add(UIFlagInfo(UIFlag.PlayerUseOutAllDarts))
            }
        }

        // Raised only when score equals the target exactly.
        if (this.score == this.targetScore) {
            uiFlagSet.add(UIFlagInfo(UIFlag.PlayerWillFinishHisGame))
        }

        if (shootAmount < 3) {
            var finish = false
            // Looks up the remaining score target - score. Each guide string is split on | into
            // alternatives and each alternative on , into darts. The first alternative that fits
            // the 3 - shootAmount darts left is shown; after one dart, for example, any one- or
            // two-dart route fits. BigCheckoutGuide is added too when no Bust flag is present and
            // playerType is in selfSideNunBotPlayerTypes.
            this.checkoutGuideDict.get(this.targetScore - this.score)?.let {
                val checkoutChancesDictFetchedGroup = it.split("|")
                var mostPerfectCheckoutGroupIndex = 0
                var lessDartGroupAmount = 3
                for ((index, group) in checkoutChancesDictFetchedGroup.withIndex()) {
                    val darts = group.split(",")
                    if (1 <= darts.count() && darts.count() <= 3 - shootAmount) {
                        uiFlagSet.add(UIFlagInfo(UIFlag.CheckoutGuide, group))
                        if (uiFlagSet.map {it.flag}.contains(UIFlag.Bust) == false && PlayerType.selfSideNunBotPlayerTypes.contains(this.playerType)) {
                            uiFlagSet.add(UIFlagInfo(UIFlag.BigCheckoutGuide, group))
                        }
                        finish = true
                        break
                    }
                    else if (darts.count() < lessDartGroupAmount) {
                        // Tracks the alternative with the fewest darts below 3; if none is
                        // shorter, index 0 stays as the fallback.
                        lessDartGroupAmount = darts.count()
                        mostPerfectCheckoutGroupIndex = index
                    }
                }

                if (!finish) {
                    // The nearest-route fallback is shown only before the last round.
                    if (roundFlag != this.maxRound) {
                        uiFlagSet.add(UIFlagInfo(UIFlag.CheckoutGuide, checkoutChancesDictFetchedGroup[mostPerfectCheckoutGroupIndex]))
                    }
                }
            }
        }

        return uiFlagSet
    }
}
