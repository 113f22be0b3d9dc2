/*
 * Keeps one player's score for a doubles-target game in which round N aims at double N and round
 * 21 at double 25. A hit adds the double's value, and a round with no hits takes off twice the
 * target number. calculateScoreData handles each dart and hands off to updateScoreData, which
 * updates the per-dart gains, the round totals, the running score and scoreAtEachDart together.
 * calculateScoreDataBeforeToNextPlayer closes a round, calculateStats turns these records into leg
 * stats, and updateScoreDataAfterBackToThisDart rolls a round back to an earlier dart. Unless the
 * game settings allow negative scores, the score is held at zero.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class PlayerBookBobs27(playerId: String, playerName: String, localHandicapString: String, gameName : GameName, playerAmount : Int, gameInfoString: String?, vsType : VsType) : PlayerBook(
    playerId,
    playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType
), HasTargetZoneInterface, RecordHighScoreReachedInterface {
    /**
     * Read from gameInfoString on every access rather than stored once.
     */
    private val allowNegative : Boolean get() = GameSettings.getBobs27AllowNegative(gameInfoString)
    override val legStatsKeyArray: List<StatsKey>
    override val legStatsToDisplayAtEndKeyArray: List<StatsKey>
    override val legStatsToDisplayInGameKeyArray: List<StatsKey>
    override val legStatsToSaveToServerKeyArray: List<StatsKey>

    /**
     * The full stat list, the end-of-leg and in-game display lists and the server list are fixed
     * here, each in its own order.
     */
    init {
        legStatsKeyArray = listOf(
            StatsKey.Score,
            StatsKey.DartsThrown,
            StatsKey.HighScoreReached,
            StatsKey.DoubleHits,
            StatsKey.DoubleHitRate,
            StatsKey.TargetNumberReached,
            StatsKey.PlayerAmount,
        )

        //画面展示用のデータ配列
        legStatsToDisplayAtEndKeyArray =
            listOf(
                StatsKey.Score,
                StatsKey.DartsThrown,
                StatsKey.HighScoreReached,
                StatsKey.DoubleHits,
                StatsKey.DoubleHitRate,
                StatsKey.TargetNumberReached,
            )
        legStatsToDisplayInGameKeyArray =
            listOf(
                StatsKey.Score,
                StatsKey.DartsThrown,
                StatsKey.HighScoreReached,
                StatsKey.DoubleHits,
                StatsKey.DoubleHitRate
            )
        legStatsToSaveToServerKeyArray =
            listOf(
                StatsKey.DoubleHits,
                StatsKey.DartsThrown,
                StatsKey.Score,
                StatsKey.TargetNumberReached,
                StatsKey.HighScoreReached,
                StatsKey.DoubleHitRate,
                StatsKey.PlayerAmount,
                )
    }
    /**
     * Running score after each dart, with maxRound rows of three entries each; it feeds
     * HighScoreReached and totalScoreAtEachRound.
     */
    override var scoreAtEachDart: MutableList<MutableList<Int>> = MutableList(maxRound) { MutableList(3) { 0 } }

    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val isShootInTargetZone = isShootInTargetZone(shoot, roundFlag)
        // A double 7 in round 7 gains 14, and anything else gains 0.
        var scoreGet = if (isShootInTargetZone) shoot.multiple * shoot.zoneNumber else 0
        //when the first two darts of the round scored nothing and the third one misses too, it is recorded as -(2*numberToHit)
        if (shootAmount==3 && (scoreGet == 0) && (scoreGetOfEachDart[roundFlag-1][0] == 0) && (scoreGetOfEachDart[roundFlag-1][1] == 0)) {
            // Round 5 with three blanks costs -10 on the third dart, so 20 drops to 10.
            scoreGet = -2*getTargetZone(roundFlag)
        }
        updateScoreData(scoreGet, roundFlag, shootAmount)
        if (isShootInTargetZone) {
            addSoundForShoot("dart_shoot", roundFlag, shootAmount-1)
        } else {
            addSoundForShoot("miss", roundFlag, shootAmount-1)
        }
    }
    /**
     * Ends a round, which may be short of three darts. Misses whose running-score slot is still 0
     * get the current score, and the penalty is applied here only when no dart has a recorded gain
     * or loss yet.
     */
    override fun calculateScoreDataBeforeToNextPlayer(roundFlag: Int) {
        for (i in 0 until 3) {
            if (!isShootInTargetZone(shootRecords[roundFlag-1][i], roundFlag) && scoreAtEachDart[roundFlag-1][i] == 0) {
                scoreAtEachDart[roundFlag-1][i] = score
            }
        }
        //三镖全失时补上 -2 倍目标数字的扣分
        if ((scoreGetOfEachDart[roundFlag-1][0] == 0) && (scoreGetOfEachDart[roundFlag-1][1] == 0) && (scoreGetOfEachDart[roundFlag-1][2] == 0)) {
            // If the third dart already carries the penalty, its entry is non-zero and this check
            // fails, so the round is not charged twice.
            updateScoreData(-2*getTargetZone(roundFlag), roundFlag, 3)
        }
    }
    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        var totalDoubleHits = 0.0
        // Starts from the current score so that the highest value is never below it.
        var totalMaxScoreGet = score
        var doubleHitRate = 0.0

        for (aRoundInRecord in 0 until roundFlag) {
            //取得判断击中双倍区
            for (shoot in shootRecords[aRoundInRecord]) {
                if (isShootInTargetZone(shoot, aRoundInRecord + 1)) {
                    totalDoubleHits++
                }
            }

            for (aScore in scoreAtEachDart[aRoundInRecord]) {
                totalMaxScoreGet = if (aScore>totalMaxScoreGet)  {
                    aScore
                } else {
                    totalMaxScoreGet
                }
            }
        }

        // For example, the second dart of round 4 gives 3*3+2 = 11 darts thrown.
        val totalDartsThrown = (3*(roundFlag-1) + shootAmount).toDouble()

        //计算命中率
        if (totalDartsThrown > 0) { doubleHitRate = totalDoubleHits / totalDartsThrown }

        legStats[StatsKey.Score] = score.toDouble()
        legStats[StatsKey.HighScoreReached] = totalMaxScoreGet.toDouble()
        legStats[StatsKey.TargetNumberReached] = getTargetZone(roundFlag).toDouble()
        legStats[StatsKey.DoubleHits] = totalDoubleHits
        legStats[StatsKey.DartsThrown] = totalDartsThrown
        legStats[StatsKey.DoubleHitRate] = doubleHitRate
    }

    override fun getExtraFieldDictForLegInfo(roundFlag: Int) : Map<String, Any> {
        return mutableMapOf(
            "scoresForEachRound" to scoreGetOfEachDart.slice(0..<roundFlag),
            "totalScoreAtEachRound" to scoreAtEachDart.slice(0..<roundFlag),
            "eachNumberResults" to calculateEachZoneHitRateResults(roundFlag),
            )
    }


    /**
     * With negatives not allowed, a score of 4 and a penalty of -10 records -4 and leaves the
     * score at 0. Recording the clamped value means undoing that dart later restores exactly 4.
     */
    private fun updateScoreData(scoreGet: Int, roundFlag: Int, shootAmount: Int) {
        if (score + scoreGet < 0 && !allowNegative) {
            //不允许负分时，只记录能扣到 0 的分数
            scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = -score
        } else {
            scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = scoreGet
        }
        var totalScoreGetOfOneRound = 0
        // Sums only the darts thrown so far, so the round total always matches the darts already
        // recorded.
        for (j in 0 until shootAmount) {
            totalScoreGetOfOneRound += scoreGetOfEachDart[roundFlag - 1][j]
        }
        scoreGetOfEachRound[roundFlag - 1] = totalScoreGetOfOneRound
        score += scoreGet
        if (score < 0 && !allowNegative) {
            score = 0
        }
        //记录每镖之后的得分情况
        scoreAtEachDart[roundFlag - 1][shootAmount - 1] = score
    }

    override fun getTargetZone(roundFlag: Int, shootIndex: Int?) : Int {
        // Rounds 1 to 20 aim at their own number, and round 21 aims at 25.
        return if (roundFlag == 21) { 25 } else { roundFlag }
    }
    override fun isShootInTargetZone(shoot: Shoot, roundFlag: Int, shootIndex:Int?) : Boolean {
        val targetZone = getTargetZone(roundFlag)
        // Only doubles count, so a single or treble of the target is treated as a miss.
        return (shoot.multiple == 2) && (shoot.zoneNumber == targetZone)
    }

    override fun produceUIFlagInfoSet(roundFlag: Int, shootAmount: Int, signal: LogicSignal): MutableSet<UIFlagInfo> {
        val uiFlagInfoSet = mutableSetOf<UIFlagInfo>()
        // At zero with no negatives allowed, the player has reached the finish.
        if (score == 0 && !allowNegative) {
            uiFlagInfoSet.add(UIFlagInfo(UIFlag.PlayerWillFinishHisGame))
        }
        // The third dart of the last round means every dart has been used.
        if (roundFlag == maxRound && shootAmount == 3) {
            uiFlagInfoSet.add(UIFlagInfo(UIFlag.PlayerUseOutAllDarts))
        }
        return uiFlagInfoSet
    }

    override fun resetData(judgeBook: JudgeBook) {
        // This field belongs to this class, so it is rebuilt here before the shared reset runs.
        scoreAtEachDart = MutableList(maxRound) { MutableList(3) { 0 } }
        super.resetData(judgeBook)
    }

    override fun updateScoreDataAfterBackToThisDart(
        roundFlag: Int,
        shootAmount: Int,
    ) {
        // Here shootAmount is the zero-based index of the first dart to discard, and only that
        // dart's recorded gain is taken back off the score.
        val scoreGetShouldBeCancel = scoreGetOfEachDart[roundFlag - 1][shootAmount]
        score -= scoreGetShouldBeCancel
        //清除掉原有分数记录
        for (i in shootAmount until 3) {
            scoreGetOfEachDart[roundFlag - 1][i] = 0
            scoreAtEachDart[roundFlag - 1][i] = 0
        }
        // The round total is rebuilt from the darts that remain before the index, and an index of
        // 0 leaves nothing.
        scoreGetOfEachRound[roundFlag - 1] =
            when(shootAmount) {
                1 -> scoreGetOfEachDart[roundFlag - 1][0]
                2 -> scoreGetOfEachDart[roundFlag - 1][0] + scoreGetOfEachDart[roundFlag - 1][1]
                else -> 0
            }
    }

}
