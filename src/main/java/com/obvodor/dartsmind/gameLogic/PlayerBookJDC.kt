/*
 * Scores a three-phase darts leg and keeps its per-phase stats. Rounds 1–6 target zones 10–15.
 * Rounds 7–13 target doubles 1–20 and then the bull. Rounds 14 onward target zone roundFlag+1.
 * getTargetZone and getPartFlag turn a round and dart index into a target and a phase, and
 * isShootInTargetZone builds on both, so every score, stat and badge routine here depends on that
 * hit test. For each dart, calculateScoreData updates the shared scoreGetOfEachDart,
 * scoreGetOfEachRound and score. calculateStats rescans shootRecords to rebuild legStats,
 * calculateBadges records per-round badges, and updateScoreDataAfterBackToThisDart rolls score
 * state back when play returns to an earlier dart.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.Badge
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gameLogic.logicHelper.ZoneHitRateResult

class PlayerBookJDC(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType
) : PlayerBook(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType),
    HasTargetZoneInterface {

    //区分开三个阶段，各个阶段的得分区分开统计
    override val legStatsKeyArray = listOf(
        StatsKey.Score,
        StatsKey.Part1Score,
        StatsKey.Part2Score,
        StatsKey.Part3Score,
        StatsKey.Hits,
        StatsKey.Part1Hits,
        StatsKey.Part2Hits,
        StatsKey.Part3Hits,
        StatsKey.HitRate,
        StatsKey.Part1HitRate,
        StatsKey.Part2HitRate,
        StatsKey.Part3HitRate,
        StatsKey.Part1ShanghaiAmount,
        StatsKey.Part3ShanghaiAmount,
        StatsKey.DartsThrown,
        StatsKey.PlayerAmount,
        StatsKey.IsLegWinner,
    )

    /**
     * Holds exactly the same keys in the same order as legStatsKeyArray, so everything tracked for
     * the leg is also sent to the server.
     */
    override val legStatsToSaveToServerKeyArray = listOf(
        StatsKey.Score,
        StatsKey.Part1Score,
        StatsKey.Part2Score,
        StatsKey.Part3Score,
        StatsKey.Hits,
        StatsKey.Part1Hits,
        StatsKey.Part2Hits,
        StatsKey.Part3Hits,
        StatsKey.HitRate,
        StatsKey.Part1HitRate,
        StatsKey.Part2HitRate,
        StatsKey.Part3HitRate,
        StatsKey.Part1ShanghaiAmount,
        StatsKey.Part3ShanghaiAmount,
        StatsKey.DartsThrown,
        StatsKey.PlayerAmount,
        StatsKey.IsLegWinner,
    )

    /**
     * Part 2 has no Shanghai amount key because calculateBadges never awards a badge in part 2.
     */
    override val legStatsToDisplayInGameKeyArray = listOf(
        StatsKey.Score,
        StatsKey.DartsThrown,
        StatsKey.HitRate,
        StatsKey.Part1Score,
        StatsKey.Part1HitRate,
        StatsKey.Part1ShanghaiAmount,
        StatsKey.Part2Score,
        StatsKey.Part2HitRate,
        StatsKey.Part3Score,
        StatsKey.Part3HitRate,
        StatsKey.Part3ShanghaiAmount,
    )

    /**
     * Same as the in-game list minus DartsThrown.
     */
    override val legStatsToDisplayAtEndKeyArray = listOf(
        StatsKey.Score,
        StatsKey.HitRate,
        StatsKey.Part1Score,
        StatsKey.Part1HitRate,
        StatsKey.Part1ShanghaiAmount,
        StatsKey.Part2Score,
        StatsKey.Part2HitRate,
        StatsKey.Part3Score,
        StatsKey.Part3HitRate,
        StatsKey.Part3ShanghaiAmount,
    )

    /**
     * Builds per-zone results for the doubles phase as rows of [zone, hits, tries], in the order
     * each zone is first seen. Hits are counted under the zone actually struck, and tries under
     * the zone from the dart's preShootPlan. So a zone can appear with hits but zero tries, or
     * with tries but zero hits.
     */
    private fun calculateEachZoneHitRateResultsForPart2(): List<List<Int?>> {
        val resultArray = arrayListOf<ZoneHitRateResult>()

        // Indices 6..12 are rounds 7–13, which is why i + 1 is passed as the roundFlag. Every one
        // of the three darts in each of those rows is read by index.
        for (i in 6..12) {
            for (j in 0..2) {
                val shoot = shootRecords[i][j]

                //计算打中数据
                val isInTargetZone = isShootInTargetZone(shoot, i + 1, j)
                if (isInTargetZone) {
                    val shootZone = shoot.zoneNumber
                    // A part-2 hit means a double on the target, so shootZone equals the target
                    // zone here.
                    val existingResult = resultArray.find { it.number == shootZone }
                    if (existingResult != null) {
                        val index = resultArray.indexOf(existingResult)
                        resultArray[index].hits += 1
                    } else {
                        resultArray.add(ZoneHitRateResult(shootZone, 1, 0)) // 初始化 hits 为 1
                    }
                }

                //计算尝试数据（zoneCode 26 不计入）
                val preShootPlan = shoot.preShootPlan
                val fakeCode = preShootPlan?.zoneCode
                // A plan with a null zoneCode or zoneCode 26 adds no try.
                if (fakeCode != 26) {
                    if (fakeCode != null) {
                        val existingResult = resultArray.find { it.number == fakeCode }
                        if (existingResult != null) {
                            val index = resultArray.indexOf(existingResult)
                            resultArray[index].tryAmount += 1
                        } else {
                            resultArray.add(ZoneHitRateResult(fakeCode, 0, 1)) // 初始化 tryAmount 为 1
                        }
                    }
                }
            }
        }
        if (resultArray.isEmpty()) {
            return emptyList()
        }
        // Example: round 7, dart 0 planned at zone 1 lands on double 1, and no other dart touches
        // zone 1, so the row is [1, 1, 1].
        val returnData: List<List<Int?>> = resultArray.map {
            listOf(it.number, it.hits, it.tryAmount)
        }
        return returnData
    }

    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        val returnDict = mutableMapOf<String, Any>()

        // Takes only the per-dart score rows of rounds already reached; roundFlag 3 keeps rows
        // 0..2.
        val scoreGetOfEachDartForThisLeg = scoreGetOfEachDart.slice(0 until roundFlag)
        returnDict["scoresForEachRound"] = scoreGetOfEachDartForThisLeg

        val eachNumberResultsForThisLeg = calculateEachZoneHitRateResults(roundFlag)
        returnDict["eachNumberResults"] = eachNumberResultsForThisLeg

        // Unlike the other entries, this one ignores roundFlag and always scans all seven part-2
        // rounds.
        returnDict["eachNumberResultsForPart2"] = this.calculateEachZoneHitRateResultsForPart2()
        return returnDict
    }

    // ------------------------ stats ---------------------------------

    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        // shootAmount 当前回合已投镖数（1-3）
        // 计算命中率（命中数 / 投掷镖数）
        var hitsShoot = 0.0
        // Counts target hits over every recorded dart from round 1 through the current round,
        // across all phases.
        for (k in 0 until roundFlag) {
            for (i in 0 until shootRecords[k].size) {
                // 统计命中数，遍历shootRecords所有item统计符合条件的item个数
                if (isShootInTargetZone(shootRecords[k][i], k + 1, i)) {
                    hitsShoot++
                }
            }
        }
        // Example: roundFlag 2 with shootAmount 1 gives 1*3 + 1 = 4 darts. The rate stays 0.0 when
        // no dart counts yet.
        val totalPlay = ((roundFlag - 1) * 3 + shootAmount).toDouble()
        val hitRateShoot = if (totalPlay > 0) hitsShoot / totalPlay else 0.0

        // 计算各阶段数据

        if (roundFlag >= 14) {
            // 在part3
            //part1
            var hitsShootForPart1 = 0.0
            var scoreForPart1 = 0.0
            // Once play has passed part 1, its six rounds are complete, so the rate uses the fixed
            // 18 darts.
            for (k in 0..5) {
                for (i in 0 until shootRecords[k].size) {
                    if (isShootInTargetZone(shootRecords[k][i], k + 1, i)) {
                        hitsShootForPart1 += 1
                    }
                }
                for (i in scoreGetOfEachDart[k]) {
                    scoreForPart1 += i
                }
            }
            legStats[StatsKey.Part1Hits] = hitsShootForPart1
            legStats[StatsKey.Part1HitRate] = hitsShootForPart1 / 18
            legStats[StatsKey.Part1Score] = scoreForPart1

            //part2
            var hitsShootForPart2 = 0.0
            var scoreForPart2 = 0.0
            // Part 2 spans seven rounds, giving the fixed divisor of 21 darts.
            for (k in 6..12) {
                for (i in 0 until shootRecords[k].size) {
                    if (isShootInTargetZone(shootRecords[k][i], k + 1, i)) {
                        hitsShootForPart2 += 1
                    }
                }
                for (i in scoreGetOfEachDart[k]) {
                    scoreForPart2 += i
                }
            }
            legStats[StatsKey.Part2Hits] = hitsShootForPart2
            legStats[StatsKey.Part2HitRate] = hitsShootForPart2 / 21.0
            legStats[StatsKey.Part2Score] = scoreForPart2

            //part3
            val totalShootTime = (roundFlag - 1) * 3.0 + shootAmount
            // Part 3 darts are all darts minus the 39 thrown in rounds 1–13. Example: roundFlag 15
            // with shootAmount 2 gives 44 − 39 = 5.
            val totalTryTime = totalShootTime - 13 * 3 - 0.0
            // Part 3 hits and score are derived by subtracting the two finished phases from the
            // leg totals rather than by scanning rounds 14 and later.
            val hitsShootForPart3 = hitsShoot - hitsShootForPart1 - hitsShootForPart2
            val hitRateForPart3 = if (totalTryTime > 0) hitsShootForPart3 / totalTryTime else 0.0
            legStats[StatsKey.Part3Hits] = hitsShootForPart3
            legStats[StatsKey.Part3HitRate] = hitRateForPart3
            legStats[StatsKey.Part3Score] = score - scoreForPart1 - scoreForPart2
        } else if (roundFlag >= 7) {
            //在part2
            //part1 固定各项数据
            var hitsShootForPart1 = 0.0
            var scoreForPart1 = 0.0
            for (k in 0..5) {
                for (i in 0 until shootRecords[k].size) {
                    if (isShootInTargetZone(shootRecords[k][i], k + 1, i)) {
                        hitsShootForPart1 += 1
                    }
                }
                for (i in scoreGetOfEachDart[k]) {
                    scoreForPart1 += i
                }
            }
            legStats[StatsKey.Part1Hits] = hitsShootForPart1
            legStats[StatsKey.Part1HitRate] = hitsShootForPart1 / 18.0
            legStats[StatsKey.Part1Score] = scoreForPart1

            // part2 动态更新的数据
            val totalShootTime = (roundFlag - 1) * 3.0 + shootAmount
            // Example: roundFlag 7 with shootAmount 1 gives 19 darts, minus part 1's 18, so 1
            // part-2 dart.
            val totalTryTime = totalShootTime - 6 * 3 - 0.0
            var hitsShootForPart2 = 0.0
            // Scans row indices 6 up to the current round's index, including the darts thrown so
            // far in the current round.
            for (k in 6..(roundFlag - 1)) {
                for (i in 0 until shootRecords[k].size) {
                    if (isShootInTargetZone(shootRecords[k][i], k + 1, i)) {
                        hitsShootForPart2 += 1
                    }
                }
            }
            legStats[StatsKey.Part2Hits] = hitsShootForPart2
            legStats[StatsKey.Part2HitRate] = if (totalTryTime > 0) hitsShootForPart2 / totalTryTime else 0.0
            // Everything scored beyond part 1 belongs to part 2 while still in that phase.
            legStats[StatsKey.Part2Score] = score - scoreForPart1

            //part3 数据不更新为0
            legStats[StatsKey.Part3Hits] = 0.0
            legStats[StatsKey.Part3HitRate] = 0.0
            legStats[StatsKey.Part3Score] = 0.0
        } else {
            //在part1
            // 仅part1
            legStats[StatsKey.Part1Hits] = hitsShoot
            legStats[StatsKey.Part1HitRate] = hitRateShoot
            legStats[StatsKey.Part1Score] = score.toDouble()
            legStats[StatsKey.Part2Hits] = 0.0
            legStats[StatsKey.Part2HitRate] = 0.0
            legStats[StatsKey.Part2Score] = 0.0
            legStats[StatsKey.Part3Hits] = 0.0
            legStats[StatsKey.Part3HitRate] = 0.0
            legStats[StatsKey.Part3Score] = 0.0
        }
        // Counts are read from the inherited badgeDict, defaulting to 0 when a badge has no entry.
        val part1Shangai = (badgeDict[Badge.Part1Shanghai] ?: 0).toDouble()
        val part3Shangai = (badgeDict[Badge.Part3Shanghai] ?: 0).toDouble()
        // 输入相应数值到legStats字典
        legStats[StatsKey.Score] = score.toDouble()
        legStats[StatsKey.Hits] = hitsShoot
        // Uses the same dart-count formula as totalPlay.
        legStats[StatsKey.DartsThrown] = ((roundFlag - 1) * 3 + shootAmount).toDouble()
        legStats[StatsKey.HitRate] = hitRateShoot
        legStats[StatsKey.Part1ShanghaiAmount] = part1Shangai
        legStats[StatsKey.Part3ShanghaiAmount] = part3Shangai
    }

    override fun calculateBadges(roundFlag: Int, shootAmount: Int) {
        val badgeForThisRound = mutableListOf<Badge>()
        val partFlag = getPartFlag(roundFlag)
        //part1,3 计算shanghai
        var isShangHai: Boolean
        // Checked only once the third dart lands, and never in part 2.
        if (partFlag != 2 && shootAmount == 3) {
            val roundData = shootRecords[roundFlag - 1]

            val isSingleInTargetZone = this.isShootInTargetZone(roundData[0], roundFlag, 0)
            val isDoubleInTargetZone = this.isShootInTargetZone(roundData[1], roundFlag, 1)
            val isTripleInTargetZone = this.isShootInTargetZone(roundData[2], roundFlag, 2)

            isShangHai = false
            if (isSingleInTargetZone && isDoubleInTargetZone && isTripleInTargetZone) {
                val multipleList = roundData.map {
                    it.multiple
                }
                val sortedList = multipleList.sorted()

                // The three multiples must be one single, one double and one triple in any order;
                // for example [3, 1, 2] sorts to [1, 2, 3].
                if (sortedList == listOf(1, 2, 3)) {
                    isShangHai = true
                }
            }
            if (isShangHai) {
                if (partFlag == 1) {
                    badgeForThisRound.add(Badge.Part1Shanghai)
                } else {
                    badgeForThisRound.add(Badge.Part3Shanghai)
                }
            }
        }

        // Always writes the round's slot, even with an empty list, so recalculating a round clears
        // any badge recorded for it earlier.
        badgesOfEachRound[roundFlag - 1] = badgeForThisRound
    }

    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        // zone分数
        val isInTargetZone = this.isShootInTargetZone(shoot, roundFlag, maxOf(shootAmount - 1, 0))

        var scoreGetThisDart: Int
        if (getPartFlag(roundFlag) == 2) {
            //在part2
            scoreGetThisDart = if (isInTargetZone) 50 else 0
            // A double 25 adds 50 even off-target. On round 13's third dart, where 25 is the
            // target, a double bull scores 50 + 50 = 100.
            if (shoot.zoneNumber == 25 && shoot.multiple == 2) {
                scoreGetThisDart += 50
            }
        } else {
            //在part1/3
            scoreGetThisDart = if (isInTargetZone) shoot.zoneNumber * shoot.multiple else 0

            // The 100 bonus needs all three darts on target with multiples 1, 2 and 3. It reads
            // the full round row from shootRecords, so this dart must already be stored there.
            if (isInTargetZone && shootAmount == 3) {
                val roundData = shootRecords[roundFlag - 1]

                val isSingleInTargetZone = this.isShootInTargetZone(roundData[0], roundFlag, 0)
                val isDoubleInTargetZone = this.isShootInTargetZone(roundData[1], roundFlag, 1)

                if (isSingleInTargetZone && isDoubleInTargetZone) {
                    val multipleList = roundData.map {
                        it.multiple
                    }
                    val sortedList = multipleList.sorted()

                    if (sortedList == listOf(1, 2, 3)) {
                        // Example: single 12, double 12 and triple 12 on round 3 score 12, 24, and
                        // 36 + 100.
                        scoreGetThisDart += 100
                    }
                }
            }
        }

        // 累加到该回合已投掷分数的列表中
        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = (scoreGetThisDart)
        // 更新该回合总分
        scoreGetOfEachRound[roundFlag - 1] =
            (0..(shootAmount - 1)).sumOf {
                scoreGetOfEachDart[roundFlag - 1][it]
            }
        // 累加到总分上
        score += scoreGetThisDart
        // Chooses the sound by the hit test alone, so an off-target double bull in part 2 still
        // plays "miss" despite scoring 50.
        if (isInTargetZone) {
            addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
        } else {
            addSoundForShoot("miss", roundFlag, shootAmount - 1)
        }
    }

    //--------------------------- utils for shoot data -------------------

    override fun getTargetZone(roundFlag: Int, shootIndex: Int?): Int {
        // 例如回合：round=1，对应corner数字zone=10
        return if (roundFlag <= 6) { // roundFlag 1-6
            // Rounds 1–6 map to zones 10–15.
            roundFlag + 9 // 与回合数相关
        } else if (roundFlag >= 14) {
            // 第三部分
            roundFlag + 1
        } else {
            // 第二部分：第13回合第三镖为BULL
            if (roundFlag == 13 && shootIndex!! == 2) {
                // Rounds 7–12 cover 1–18; round 13 gives 19 and 20 on its first two darts and the
                // bull (25) on its third. Example: round 10, index 1 gives 3*3 + 1 + 1 = 11.
                return 25
            }
            (roundFlag - 7) * 3 + shootIndex!! + 1 // 每回合三镖依次对应三个数字
        }
    }

    /**
     * shootIndex must be non-null here; the !! throws on null, even in parts 1 and 3 where the
     * target ignores it.
     */
    override fun isShootInTargetZone(shoot: Shoot, roundFlag: Int, shootIndex: Int?): Boolean {
        // 例如回合：round=1，对应corner数字zone=10
        val targetZone = this.getTargetZone(roundFlag, shootIndex!!)
        return when (getPartFlag(roundFlag)) {
            1, 3 -> {
                // 第一阶段、第三阶段只用看数字有没有打中
                shoot.zoneNumber == targetZone
            }

            else -> shoot.multiple == 2 && shoot.zoneNumber == targetZone
        }
    }

    /**
     * Uses the same round boundaries as getTargetZone and getPartName; all three must change
     * together.
     */
    fun getPartFlag(roundFlag: Int): Int {
        return if (roundFlag <= 6) {
            1
        } else if (roundFlag >= 14) {
            3
        } else {
            2
        }
    }

    companion object {
        /**
         * Labels the phase using the same 6/14 round boundaries as getPartFlag.
         */
        fun getPartName(roundFlag: Int): String {
            return if (roundFlag <= 6) {
                "Shanghai 10→15"
            } else if (roundFlag >= 14) {
                "Shanghai 15→20"
            } else {
                "Double 1→20+BULL"
            }
        }
    }

    // ------------------------ updateScoreDataAfterBackToThisDart ---------------------------------

    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        // 回退到该镖时，扣除该镖分数，并同步更新score和scoreGetOfEachRound
        // 先减去该镖的分数，再把该镖及之后的每镖分数归零
        score -= scoreGetOfEachDart[roundFlag - 1][shootAmount]
        // 清除该回合中该镖及之后的每镖分数
        for (shoot in shootAmount until 3) {
            // Here shootAmount is a 0-based dart index: the dart returned to and every later dart
            // in the round are zeroed, while score drops only by that one dart's value.
            scoreGetOfEachDart[roundFlag - 1][shoot] = 0
        }
        // The round total is rebuilt from the darts before the index. Example: darts [10, 22, 100]
        // with index 1 leave [10, 0, 0] and a round total of 10.
        scoreGetOfEachRound[roundFlag - 1] =
            if (shootAmount == 1) {
                scoreGetOfEachDart[roundFlag - 1][0]
            } else if (shootAmount == 2) {
                scoreGetOfEachDart[roundFlag - 1][0] + scoreGetOfEachDart[roundFlag - 1][1]
            } else 0
    }
}
