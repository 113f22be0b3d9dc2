/*
 * Scores one player's leg of a hammer-style cricket game. Each round has one target number, and a
 * hit scores multiple times number times a factor that grows with the dart's place in the round. A
 * round with no scoring dart costs three times the target. calculateScoreData runs for each dart
 * and passes its result to updateScoreData, which keeps the per-dart scores, round totals, leg
 * score and running total after each dart in step. calculateScoreDataBeforeToNextPlayer closes a
 * round, updateScoreDataAfterBackToThisDart takes darts back from the same arrays, and
 * calculateStats and getExtraFieldDictForLegInfo read those arrays back.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class PlayerBookHammerCricket (
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType,
)
    : PlayerBook(
        playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType
    ), HasTargetZoneInterface, HasSectionModeInterface, RecordHighScoreReachedInterface, ShowKeyStatsInterface {

        override val legStatsKeyArray = listOf(
            StatsKey.Score,
            StatsKey.HighScoreReached,
            StatsKey.Hits,
            StatsKey.DartsThrown,
            StatsKey.HitRate,
            StatsKey.MPR,
            StatsKey.MarksGet,
            StatsKey.RoundsUsed,
            StatsKey.IsLegWinner,
            StatsKey.PlayerAmount,
        )
        override val legStatsToDisplayAtEndKeyArray = listOf(
            StatsKey.HighScoreReached,
            StatsKey.MPR,
            StatsKey.Hits,
            StatsKey.DartsThrown,
            StatsKey.HitRate,
        )
        /**
         * The in-game display shows the current Score first, then the same five stats as the
         * end-of-leg display.
         */
        override val legStatsToDisplayInGameKeyArray = listOf(StatsKey.Score) + legStatsToDisplayAtEndKeyArray
        /**
         * Holds the same keys as legStatsKeyArray except HitRate, which is left out of what is
         * saved to the server.
         */
        override val legStatsToSaveToServerKeyArray = listOf(
            StatsKey.Score,
            StatsKey.HighScoreReached,
            StatsKey.Hits,
            StatsKey.DartsThrown,
            StatsKey.MPR,
            StatsKey.MarksGet,
            StatsKey.RoundsUsed,
            StatsKey.IsLegWinner,
            StatsKey.PlayerAmount,
        )

        /**
         * Running leg score after each dart, one row of three darts per round; resetData rebuilds
         * it with the same shape.
         */
        override var scoreAtEachDart = MutableList(maxRound) { MutableList(3) { 0 } }

        /**
         * Stores one dart's score and recomputes the round total by summing darts 1..shootAmount,
         * so scoreGetOfEachRound is overwritten rather than added to; the leg score grows by
         * scoreGet and the new total is recorded for that dart.
         */
        private fun updateScoreData(
            scoreGet: Int,
            roundFlag: Int,
            shootAmount: Int
        ) {
            scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = scoreGet
            var scoreGetOfRound = 0
            for (dart in 0 until  shootAmount) {
                scoreGetOfRound += scoreGetOfEachDart[roundFlag - 1][dart]
            }
            scoreGetOfEachRound[roundFlag - 1] = scoreGetOfRound
            score += scoreGet
            scoreAtEachDart[roundFlag - 1][shootAmount - 1] = score
        }

        override fun calculateScoreData(
            shoot: Shoot,
            roundFlag: Int,
            shootAmount: Int
        ){
            val isHit = isShootInTargetZone(shoot, roundFlag)
            var scoreGet = if (isHit) shoot.multiple * shoot.zoneNumber else 0

            // The penalty replaces the dart's own score and applies only when the third dart and
            // both earlier darts scored zero; a target of 15 gives -45.
            if (shootAmount == 3 && scoreGet == 0 && (scoreGetOfEachDart[roundFlag - 1][0] == 0) && (scoreGetOfEachDart[roundFlag - 1][1] == 0) ) { // penalty when all three darts scored nothing
                scoreGet = -3 * getTargetZone(roundFlag)
            } else if (roundFlag != maxRound) {
                scoreGet *= shootAmount
            } else {
                // The last round uses factors 1, 3 and 5: a double 15 on the third dart scores
                // 30*5 = 150.
                scoreGet *= (shootAmount * 2 - 1)
            }
            updateScoreData(scoreGet, roundFlag, shootAmount)

            if (isHit) {
                addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
            } else {
                addSoundForShoot("miss", roundFlag, shootAmount - 1)
            }

        }

        /**
         * Runs when play passes on. Darts that missed and have no running total yet get the
         * current leg score, so every dart slot of the round holds a total.
         */
        override fun calculateScoreDataBeforeToNextPlayer(roundFlag: Int) {
            for (i in 0 until 3) {
                val isHit = isShootInTargetZone(shootRecords[roundFlag - 1][i], roundFlag)
                if (!isHit && scoreAtEachDart[roundFlag - 1][i] == 0 ) {
                    scoreAtEachDart[roundFlag - 1][i] = score
                }
            }

            // If the round ends with no scoring dart, the penalty is booked on the third dart. A
            // round whose third dart already took the penalty holds a negative score there, so it
            // is not charged again.
            if (scoreGetOfEachDart[roundFlag - 1][0] == 0 && scoreGetOfEachDart[roundFlag - 1][1] == 0 && scoreGetOfEachDart[roundFlag - 1][2] == 0) {
                val scoreGet = -3 * getTargetZone(roundFlag)
                updateScoreData(scoreGet, roundFlag, 3)
            }

        }

        /**
         * Rebuilds the stats over rounds 1..roundFlag; marks count the multiples of hits, not
         * points.
         */
        override fun calculateStats(roundFlag: Int, shootAmount: Int) {

            // HighScoreReached is the highest of the current score and every running total
            // recorded so far.
            var highScoreGet = score

            var totalScoreGet = 0
            var hits = 0.0

            for (i in 0 until roundFlag) {
                for (dart in shootRecords[i]) {
                    val isHit = isShootInTargetZone(dart, i + 1)
                    if (isHit) {
                        totalScoreGet += dart.multiple
                        hits += 1.0
                    }
                }

                for (score in scoreAtEachDart[i]) {
                    if (score > highScoreGet) {
                        highScoreGet = score
                    }
                }

            }

            // three darts per completed round plus the darts of the current round
            val dartsUsed = (roundFlag - 1) * 3 + shootAmount
            // Rounds are counted fractionally: one dart into round 2 gives 4 darts and 4/3 rounds,
            // so 4 marks give an MPR of 3.0.
            val roundsUsed = dartsUsed / 3.0
            val mpr = if (roundsUsed > 0) totalScoreGet / roundsUsed else 0.0
            val hitRate = if (dartsUsed > 0) hits / dartsUsed else 0.0


            legStats[StatsKey.Score] = score.toDouble()
            legStats[StatsKey.HighScoreReached] = highScoreGet.toDouble()
            legStats[StatsKey.Hits] = hits
            legStats[StatsKey.DartsThrown] = dartsUsed.toDouble()
            legStats[StatsKey.HitRate] = hitRate
            legStats[StatsKey.MPR] = mpr
            legStats[StatsKey.MarksGet] = totalScoreGet.toDouble()
            legStats[StatsKey.RoundsUsed] = roundsUsed


        }

        override fun getExtraFieldDictForLegInfo(roundFlag: Int): MutableMap<String, Any> {
            val extraFieldDict = mutableMapOf<String, Any>()
            // Only rounds played so far are included: the per-dart scores and the running totals
            // after each dart.
            extraFieldDict["scoresForEachRound"] =  scoreGetOfEachDart.slice(0 until roundFlag)
            extraFieldDict["totalScoreAtEachRound"] =  scoreAtEachDart.slice(0 until roundFlag)
            val eachNumberResults = calculateEachZoneHitRateResults(roundFlag)
            extraFieldDict["eachNumberResults"] = eachNumberResults
            return extraFieldDict
        }

        override val keyStatsKey: StatsKey get() { return StatsKey.MPR }



        /**
         * Factor for the next dart, read from the game context through delegate; the !! throws if
         * it is gone. After one dart it is min(2,3) = 2, or 3 in the final round. After three
         * darts it stays 3, or 5 in the final round.
         */
        val scoreMultiple: Int
            get() {
                val scoreMultiple = minOf(delegate?.get()!!.fetchGameContext().shootAmount + 1, 3)
                return if (delegate?.get()!!.fetchGameContext().roundFlag != maxRound) scoreMultiple else scoreMultiple * 2 - 1
            }

        //----------------- HasSectionModeInterface / HasTargetZoneInterface----------------------
        override val sectionMode: Int
            get() {
                // The !! turns a missing section mode for this game into an exception instead of a
                // default.
                val sectionModeStr = GameSettings.getSectionMode(gameName, gameInfoString)
                return sectionModeStr!!
            }

        /**
         * The target depends only on the round; shootIndex is ignored.
         */
        override fun getTargetZone(roundFlag: Int, shootIndex: Int?): Int {
            return changeableCommonZones[roundFlag - 1]
        }

        override fun isShootInTargetZone(shoot: Shoot, roundFlag: Int, shootIndex: Int?): Boolean {
            val targetZone = getTargetZone(roundFlag)
            // section modes up to 3 only count hits with that exact multiple
            if (sectionMode <= 3) {
                return shoot.multiple == sectionMode && shoot.zoneNumber == targetZone
            }
            // Above 3, any multiple of the target number counts as a hit.
            return shoot.zoneNumber == targetZone
        }

        override fun resetData(judgeBook: JudgeBook) {
            // The running totals are reallocated here, before the base reset runs.
            scoreAtEachDart = MutableList(maxRound) { MutableList(3) { 0 } }
            super.resetData(judgeBook)
        }

        /**
         * shootAmount is the zero-based index of the first dart taken back. With darts [20, 40,
         * 60] and shootAmount 1, the score drops by 100 and the round total becomes 20. With 0,
         * the round total stays 0.
         */
        override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
            var scoreGetOfRound = 0
            val scoreGetAtThisDart = scoreGetOfEachDart[roundFlag - 1][shootAmount ]
            // The undone dart's score and the scores of any later darts are taken off the leg total.
            score -= scoreGetAtThisDart // remove score of this dart
            for (dart in shootAmount until 3) { // clean score hit in this dart and later darts
                if (dart > shootAmount) score -= scoreGetOfEachDart[roundFlag - 1][dart]
                scoreGetOfEachDart[roundFlag - 1][dart] = 0
                scoreAtEachDart[roundFlag - 1][dart] = 0
            }

            when (shootAmount) {
                1 -> {
                    scoreGetOfRound = scoreGetOfEachDart[roundFlag - 1][0]
                }

                2 -> {
                    scoreGetOfRound = scoreGetOfEachDart[roundFlag - 1][0] + scoreGetOfEachDart[roundFlag - 1][1]
                }
            }
            scoreGetOfEachRound[roundFlag - 1] = scoreGetOfRound
        }

    }
