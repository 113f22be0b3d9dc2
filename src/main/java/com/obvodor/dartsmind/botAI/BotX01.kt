/*
 * Picks where a difficulty-scaled X01 bot aims, and steers its results toward a per-level
 * points-per-dart target. generateShootPlan builds the aim from checkout guides when the score is
 * 180 or less, and from weighted treble choices otherwise. At a double-in start it replaces that
 * aim with a double, then stores the plan with the game token. checkStatsState and
 * checkHandLevelState compare the current player's leg stats with the level tables, and the two
 * adjust methods pick among three tryToShoot samples to push the score up or down. Both tables are
 * indexed by botLevel - 1, so botLevel must lie in 1..25.
 */
package com.obvodor.dartsmind.botAI

import com.obvodor.dartsmind.gameLogic.logicHelper.DartScorePossibility
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.InMode
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

open class BotX01(gameName: GameName) : BotAI(gameName) {
    /**
     * Target points per dart for each level, from 8.0 at level 1 to 32.0 at level 25.
     * checkStatsState and both adjust methods use it as their baseline.
     */
    private val basePPDArray: List<Double> = listOf(
        8.0, 9.0, 10.0, 11.0, 12.0, 13.0, 14.0, 15.0, 16.0, 17.0, 18.0, 19.0, 20.0,
        21.0, 22.0, 23.0, 24.0, 25.0, 26.0, 27.0, 28.0, 29.0, 30.0, 31.0, 32.0
    )

    /**
     * Three candidate CheckoutChances limits per level. checkHandLevelState picks one at random on
     * each call, so level 1 needs 11 or 12 chances and level 25 needs only 4.
     */
    private val checkoutThresholdArray: List<List<Int>> = listOf(
        listOf(12, 12, 12), listOf(12, 12, 11), listOf(12, 11, 11), listOf(11, 11, 11), listOf(11, 11, 10),
        listOf(11, 10, 10), listOf(10, 10, 10), listOf(10, 10, 9), listOf(10, 9, 9), listOf(9, 9, 9),
        listOf(9, 9, 8), listOf(9, 8, 8), listOf(8, 8, 8), listOf(8, 8, 7), listOf(8, 7, 7),
        listOf(7, 7, 7), listOf(7, 7, 6), listOf(7, 6, 6), listOf(6, 6, 6), listOf(6, 6, 5),
        listOf(6, 5, 5), listOf(5, 5, 5), listOf(5, 5, 4), listOf(5, 4, 4), listOf(4, 4, 4)
    )

    // Alternatives in a guide are separated by "|", the darts of one alternative by ","
    private fun chooseShootPlanFromGuide(guideString: String, shootAmount: Int): Shoot {
        val guideList = guideString.split("|")
        if (guideList.size == 1) {
            return resultTextToShoot(guideList[0].split(",").first())
        } else {
            val anyThrowsList = mutableListOf<Shoot>()
            for (guide in guideList) {
                val anyThrows = guide.split(",")
                // Alternatives that need more darts than 3 - shootAmount are skipped; with
                // shootAmount 1, only guides of two darts or fewer fit.
                if (anyThrows.size > 3 - shootAmount) continue
                else {
                    if (anyThrows.isNotEmpty()) anyThrowsList.add(resultTextToShoot(anyThrows.first()))
                }
            }
            // When no alternative fits, the guide is retried with one fewer dart counted (2 goes
            // to 1, then to 0); at 0 a random plan is used instead.
            if (anyThrowsList.isEmpty()) return if (shootAmount == 1) chooseShootPlanFromGuide(guideString, 0)
            else if (shootAmount == 2) chooseShootPlanFromGuide(guideString, 1) else randomShootPlan()
            if (anyThrowsList.size == 1) {
                return anyThrowsList.first()
            } else {
                val correctPercentage = if (botLevel >= 12) {
                    90
                } else if (botLevel >= 9) {
                    80
                } else if (botLevel >= 6) {
                    70
                } else {
                    60
                }
                // The roll covers 101 values, so at level 12 or higher the first alternative is
                // taken with probability 91/101. The random branch can still pick it.
                return if ((0..100).random() <= correctPercentage) {
                    anyThrowsList.first()
                } else {
                    anyThrowsList.random()
                }
            }
        }
    }

    // Each entry maps a treble zone to the cumulative percentage up to which it is chosen
    private fun chooseShootPlanFromRandomLargeNumber(): Shoot {
        var multiple: Int? = null
        // The first entry whose cumulative percentage is at least rand wins. At level 12 or
        // higher, a roll of 0-1 gives treble 16, 2-3 treble 18, 4-10 treble 19 and 11-100 treble
        // 20.
        val rand = (0..100).random()
        val shootInfoArray: List<Map<Int, Int>> = if (botLevel >= 12) {
            listOf(mapOf(16 to 1), mapOf(18 to 3), mapOf(19 to 10), mapOf(20 to 100))
        } else if (botLevel >= 9) {
            listOf(mapOf(16 to 2), mapOf(18 to 3), mapOf(19 to 13), mapOf(20 to 100))
        } else if (botLevel >= 6) {
            listOf(mapOf(16 to 6), mapOf(18 to 10), mapOf(19 to 28), mapOf(20 to 100))
        } else {
            listOf(mapOf(16 to 4), mapOf(18 to 10), mapOf(19 to 30), mapOf(20 to 100))
        }
        for (shootInfo in shootInfoArray) {
            if (shootInfo.values.first() >= rand) {
                multiple = shootInfo.keys.first()
                break
            }
        }
        return multiple?.let { Shoot(3, it) } ?: Shoot(3, 20)
    }

    /**
     * Samples three outcomes of the plan sorted by ascending score, and returns the lowest one
     * that beats basePPD while leaving at least 2 points. Failing that, it takes one matching the
     * plan or an exact single-out finish, then the highest score leaving 2 or more, else a fresh
     * tryToShoot. Example: with 100 left at level 1 (basePPD 8) and samples 5, 20, 60, it returns
     * the 20.
     */
    override fun adjustShootToMakeStatsHigher(shootPlan: Shoot, gameContext: GameContext): Shoot {
        val legStats = gameContext.legStatsArray!![gameContext.playerFlag - 1]
        val pointsLeft = legStats[StatsKey.PointsLeft]!!.toInt()
        val otherPlans = mutableListOf<Shoot>()
        for (i in 1..3) {
            otherPlans.add(tryToShoot(shootPlan))
        }
        val sortedArray = otherPlans.sortedBy { it.multiple * it.zoneNumber }.toMutableList()
        val basePPD = basePPDArray[botLevel - 1]
        var suggestShoot: Shoot? = null
        for (shoot in sortedArray) {
            val result = shoot.multiple * shoot.zoneNumber
            if (pointsLeft - result < 2 || result <= basePPD) continue
            suggestShoot = shoot
            break
        }
        if (suggestShoot == null) {
            val outMode = gameContext.outMode
            for (shoot in sortedArray) {
                val result = shoot.multiple * shoot.zoneNumber
                // A sample is kept only if it equals the planned dart or, in single-out mode,
                // scores exactly the points left.
                if ((shoot.multiple != shootPlan.multiple || shoot.zoneNumber != shootPlan.zoneNumber) &&
                    (result != pointsLeft || outMode != OutMode.S)
                ) continue
                suggestShoot = shoot
                break
            }
        }
        if (suggestShoot == null) {
            // Walking from the end of the ascending list takes the highest score that still leaves
            // 2 or more.
            for (i in sortedArray.count() - 1 downTo 0) {
                val shoot = sortedArray[i]
                if (pointsLeft - shoot.multiple * shoot.zoneNumber >= 2) {
                    suggestShoot = shoot
                    break
                }
            }
        }
        if (suggestShoot == null) {
            suggestShoot = tryToShoot(shootPlan)
        }
        return suggestShoot!!
    }

    /**
     * Mirror of the raising variant: samples are sorted by descending score, and the first pass
     * takes the highest score still below basePPD that leaves at least 2. Example: with 50 left at
     * level 1 and samples 3, 7, 40, the 40 is skipped as too high and the 7 is returned.
     */
    override fun adjustShootToMakeStatsLower(shootPlan: Shoot, gameContext: GameContext): Shoot {
        val legStats = gameContext.legStatsArray!![gameContext.playerFlag - 1]
        val pointsLeft = legStats[StatsKey.PointsLeft]!!.toInt()
        val otherPlans = mutableListOf<Shoot>()
        for (i in 1..3) {
            otherPlans.add(tryToShoot(shootPlan))
        }
        val sortedArray = otherPlans.sortedByDescending { it.multiple * it.zoneNumber }.toMutableList()
        val basePPD = basePPDArray[botLevel - 1]
        var suggestShoot: Shoot? = null
        for (shoot in sortedArray) {
            val result = shoot.multiple * shoot.zoneNumber
            if (pointsLeft - result < 2 || basePPD <= result) continue
            suggestShoot = shoot
            break
        }
        if (suggestShoot == null) {
            val outMode = gameContext.outMode
            for (shoot in sortedArray) {
                val remainingPoints = pointsLeft - shoot.multiple * shoot.zoneNumber
                // The second pass keeps only a sample that overshoots the points left or, outside
                // single-out, leaves exactly 1.
                if (remainingPoints >= 0 && (remainingPoints != 1 || outMode == OutMode.S)) continue
                suggestShoot = shoot
                break
            }
        }
        if (suggestShoot == null) {
            // Walking from the end of the descending list takes the lowest score that still leaves
            // 2 or more.
            for (i in sortedArray.count() - 1 downTo 0) {
                val shoot = sortedArray[i]
                if (pointsLeft - shoot.multiple * shoot.zoneNumber >= 2) {
                    suggestShoot = shoot
                    break
                }
            }
        }
        if (suggestShoot == null) {
            suggestShoot = tryToShoot(shootPlan)
        }
        return suggestShoot!!
    }

    /**
     * Returns ContinueBetter after 8 or more darts with ScoreGet still 0, or once CheckoutChances
     * reaches the level limit picked at random; otherwise returns Normal.
     */
    override fun checkHandLevelState(gameContext: GameContext): HandLevelState {
        val legStats = gameContext.legStatsArray!![gameContext.playerFlag - 1]
        val checkoutThreshold = checkoutThresholdArray[botLevel - 1].random()
        val averageCheckOutTime = legStats[StatsKey.CheckoutChances]!!.toInt()
        val scoreGet = legStats[StatsKey.ScoreGet]!!.toInt()
        val dartsThrown = legStats[StatsKey.DartsThrown]!!.toInt()
        return if (scoreGet == 0 && dartsThrown >= 8) {
            HandLevelState.ContinueBetter
        } else if (averageCheckOutTime >= checkoutThreshold) {
            HandLevelState.ContinueBetter
        } else {
            HandLevelState.Normal
        }
    }

    override fun checkStatsState(gameContext: GameContext): StatsState {
        val legStats = gameContext.legStatsArray!![gameContext.playerFlag - 1]
        // Fewer than 3 darts give too little data, so the state stays Normal.
        if (legStats[StatsKey.DartsThrown]!!.toInt() < 3) return StatsState.Normal
        val basePPD = basePPDArray[botLevel - 1]
        val realPPD = legStats[StatsKey.PPD]!!
        val pointsLeft = legStats[StatsKey.PointsLeft]!!.toInt()
        val ppdCompareThreshold: Double
        val ppdCompareUnderThreshold: Double
        // The tolerance bands widen as fewer points remain: 60 or less, 61 to 140, and above 140.
        if (pointsLeft <= 60) {
            ppdCompareThreshold = 1.8
            ppdCompareUnderThreshold = -1.0
        } else if (pointsLeft <= 140) {
            ppdCompareThreshold = 1.6
            ppdCompareUnderThreshold = -0.8
        } else {
            ppdCompareThreshold = 1.4
            ppdCompareUnderThreshold = -0.6
        }
        // Example: at level 5 (basePPD 12) with 100 left, a PPD of 13.7 gives 1.7, which reaches
        // 1.6, so TooHigh. A PPD of 11.1 gives -0.9, so TooLow.
        return (realPPD.toDouble() - basePPD).let {
            when {
                it >= ppdCompareThreshold -> StatsState.TooHigh
                it <= ppdCompareUnderThreshold -> StatsState.TooLow
                else -> StatsState.Normal
            }
        }
    }

    override fun generateShootPlan(gameContext: GameContext) {
        val outMode = gameContext.outMode!!
        // Setup totals are tried in this order when the out mode's guide has no entry for the
        // score; every mode other than D uses the longer list.
        val doubleOutArray = listOf(32, 40, 36, 38, 34, 50)
        val masterOutArray = listOf(32, 40, 60, 36, 38, 34, 48, 54, 57, 39, 51, 42, 45, 33, 50)
        val checkoutRequirementArray = when (outMode) {
            OutMode.D -> doubleOutArray
            OutMode.M -> masterOutArray
            else -> masterOutArray
        }
        var shootPlan: Shoot? = null
        val score = gameContext.scores!![gameContext.playerFlag - 1]
        if (score <= 180) {
            val checkoutGuide = DartScorePossibility.checkoutGuideDict(outMode)[score]
            if (checkoutGuide == null) {
                val masterCheckoutGuide = DartScorePossibility.checkoutGuideDict(OutMode.S)
                // For each setup total, the single-out guide is looked up for the score minus that
                // total, and the first non-empty entry supplies the aim. Example: for a score with
                // no entry, the score minus 32 is looked up first, then the score minus 40.
                for (number in checkoutRequirementArray) {
                    val remainingPoints = score - number
                    if (!masterCheckoutGuide[remainingPoints].isNullOrEmpty()) {
                        shootPlan = chooseShootPlanFromGuide(
                            masterCheckoutGuide.getValue(remainingPoints),
                            gameContext.shootAmount
                        )
                        break
                    }
                }
                if (shootPlan == null) {
                    shootPlan = chooseShootPlanFromRandomLargeNumber()
                }
            } else {
                shootPlan = chooseShootPlanFromGuide(checkoutGuide, gameContext.shootAmount)
            }
        } else {
            shootPlan = chooseShootPlanFromRandomLargeNumber()
        }

        val initialScores = gameContext.initialScores!![gameContext.playerFlag - 1]
        val handicapPoints = if (gameContext.handicapPointsArray != null) {
            gameContext.handicapPointsArray!![gameContext.playerFlag - 1]
        } else {
            0
        }
        val inMode = gameContext.inMode!!
        // Double-in start: aim mostly at double 20
        if (inMode == InMode.D && score == initialScores - handicapPoints) {
            // The condition holds while the score still equals its starting value less any
            // handicap. The list holds six D20 entries plus D19 and D18, so D20 is picked 6 times
            // in 8.
            val doubleOut3Array = mutableListOf<Shoot>()
            for (i in 1..4) {
                doubleOut3Array.add(Shoot(2, 20))
            }
            for (i in 1..2) {
                doubleOut3Array.add(Shoot(2, 20))
            }
            doubleOut3Array.add(Shoot(2, 19))
            doubleOut3Array.add(Shoot(2, 18))
            shootPlan = doubleOut3Array.random()
        }
        // The plan is stamped with the game token and stored in the inherited shootPlan property,
        // which is the method's only output.
        shootPlan!!.token = gameContext.token
        this.shootPlan = shootPlan!!
    }
}
