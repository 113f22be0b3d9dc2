/*
 * Scores one player's leg where each round has a single target read from changeableCommonZones,
 * and a dart on target earns its multiple times its zone number. A round whose three darts all
 * miss costs half the running score. calculateScoreData runs once per dart and records the dart's
 * gain, the round total and the running score after that dart.
 * calculateScoreDataBeforeToNextPlayer closes the round, and updateScoreDataAfterBackToThisDart
 * undoes darts. calculateStats rebuilds marks, hits, MPR and the highest running score from
 * shootRecords and scoreAtEachDart.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import kotlin.math.max

class PlayerBookBermuda(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType
) : PlayerBook(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType),
    HasTargetZoneInterface,
    RecordHighScoreReachedInterface,
    ShowKeyStatsInterface {

    /**
     * One row per round with three cells, each holding the running score after that dart; 0 marks
     * a cell not yet set.
     */
    override var scoreAtEachDart: MutableList<MutableList<Int>> = mutableListOf()
    override val keyStatsKey = StatsKey.MPR

    override val legStatsKeyArray = listOf(StatsKey.Score, StatsKey.HighScoreReached, StatsKey.Hits, StatsKey.DartsThrown, StatsKey.HitRate, StatsKey.MPR, StatsKey.MarksGet, StatsKey.RoundsUsed, StatsKey.IsLegWinner, StatsKey.PlayerAmount)

    override val legStatsToDisplayAtEndKeyArray = listOf(
        StatsKey.HighScoreReached,
        StatsKey.MPR,
        StatsKey.Hits,
        StatsKey.DartsThrown,
        StatsKey.HitRate
    )

    override val legStatsToDisplayInGameKeyArray = listOf(
        StatsKey.Score
    ) + legStatsToDisplayAtEndKeyArray

    override val legStatsToSaveToServerKeyArray = listOf(
        StatsKey.Score,
        StatsKey.HighScoreReached,
        StatsKey.Hits,
        StatsKey.DartsThrown,
        StatsKey.MPR,
        StatsKey.MarksGet,
        StatsKey.RoundsUsed,
        StatsKey.IsLegWinner,
        StatsKey.PlayerAmount
    )

    init {
        // Sized maxRound by 3 so indexes roundFlag-1 and shootAmount-1 are valid; resetData
        // rebuilds it the same way.
        scoreAtEachDart = MutableList(maxRound){ MutableList(3){0} }
    }

    override fun getTargetZone(roundFlag: Int, shootIndex: Int?): Int {
        // roundFlag is 1-based, so round 1 reads index 0.
        return java.lang.Integer.valueOf(changeableCommonZones[roundFlag - 1])
    }

    /**
     * Stores the dart's gain, re-sums the round from darts 1..shootAmount, adds the gain to score,
     * then records the new running score; e.g. score 40 and a gain of 20 give a round total of 20
     * and scoreAtEachDart cell 60.
     */
    private fun updateScoreData(scoreGet: Int, roundFlag: Int, shootAmount: Int) {
        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = scoreGet
        var scoreGetTemp = 0
        for (i in 0 until shootAmount) {
            scoreGetTemp += scoreGetOfEachDart[roundFlag-1][i]
        }
        scoreGetOfEachRound[roundFlag - 1] = scoreGetTemp
        score += scoreGet

        scoreAtEachDart[roundFlag - 1][shootAmount - 1] = score
    }

    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val targetZone = getTargetZone(roundFlag, null)
        val isInTargetZone = isShootInTargetZone(shoot, roundFlag, null)
        val scoreGetOfThisShot = if(isInTargetZone) {
            if(targetZone == 2501) 25
            else shoot.multiple.times(shoot.zoneNumber)
        } else 0

        // Only a third dart that follows two misses is penalised: its gain becomes minus half the
        // score, at least 1. Score 45 gives -22 and score 1 gives -1, while score 0 stays at 0.
        val scoreGetOfThisShot2 = if(shootAmount == 3 && !isInTargetZone) {
            val previousShoot1 = shootRecords[roundFlag-1][0]
            val previousShoot2 = shootRecords[roundFlag-1][1]
            val previousShot1IsInTargetZone = isShootInTargetZone(previousShoot1, roundFlag, null)
            val previousShot2IsInZone = isShootInTargetZone(previousShoot2, roundFlag, null)
            if(!previousShot1IsInTargetZone && !previousShot2IsInZone){
                if(score < 1) scoreGetOfThisShot
                else -max((score*0.5).toInt(), 1)// minus half score
            }else scoreGetOfThisShot
        }else scoreGetOfThisShot


        updateScoreData(scoreGetOfThisShot2, roundFlag, shootAmount)
        // Sounds are keyed by the 0-based dart index.
        if(isInTargetZone) {
            addSoundForShoot("dart_shoot", roundFlag, shootAmount-1)
        }  else addSoundForShoot("miss", roundFlag, shootAmount-1)
    }

    override fun calculateScoreDataBeforeToNextPlayer(roundFlag: Int) {
        for (i in 0 until 3) {
            val shoot = shootRecords[roundFlag - 1][i]
            val isInTargetZone = isShootInTargetZone(shoot, roundFlag, null)
            if (!isInTargetZone) {
                // Missed darts whose running-score cell is still 0 take the current score.
                if(scoreAtEachDart[roundFlag-1][i] == 0) scoreAtEachDart[roundFlag - 1][i] = score
            }
        }
        // a round without any score halves the current score
        val scoreDartTemp1 = scoreGetOfEachDart[roundFlag - 1][0]
        val scoreDartTemp2 = scoreGetOfEachDart[roundFlag - 1][1]
        val scoreDartTemp3 = scoreGetOfEachDart[roundFlag - 1][2]

        // With score 30 and three misses, dart 3 already carries -15, so this sum is nonzero and
        // the branch is skipped. It runs only when all three gains are still 0.
        if(scoreDartTemp1 == 0 && scoreDartTemp2 == 0 && scoreDartTemp3 == 0) {
            val scoreGet = if(score < 1) 0 else -max((score*0.5).toInt(), 1)// minus half score
            updateScoreData(scoreGet, roundFlag, 3)
        }
    }

    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        // scorePre is reported as Score, while displayScore climbs to the highest running score
        // stored in any dart cell so far.
        val scorePre = score
        var displayScore = score

        var marks = 0.0
        var hits = 0.0
        for (i in 0 until roundFlag) {
            for (shoot in shootRecords[i]) {
                if (isShootInTargetZone(shoot, i + 1, null)) {
                    marks += shoot.multiple
                    hits += 1
                }
            }
            for (score in scoreAtEachDart[i]) {
                if (score > displayScore) displayScore = score
            }
        }
        // For example, roundFlag 3 and shootAmount 2 give 8 darts and 2.667 rounds, so 4 marks
        // give an MPR of 1.5.
        val dartsThrown = ((roundFlag-1)*3+shootAmount).toDouble()
        val roundsUsed = dartsThrown/3
        val mpr = if (roundsUsed > 0.0) {
            marks / roundsUsed
        }  else 0.0
        val hitRate = if (dartsThrown > 0.0) hits / dartsThrown else 0.0

        this.legStats[StatsKey.Score] = scorePre.toDouble()
        this.legStats[StatsKey.HighScoreReached] = displayScore.toDouble()
        this.legStats[StatsKey.Hits] = hits
        this.legStats[StatsKey.DartsThrown] = dartsThrown
        this.legStats[StatsKey.HitRate] = hitRate
        this.legStats[StatsKey.MPR] = mpr
        this.legStats[StatsKey.MarksGet] = marks
        this.legStats[StatsKey.RoundsUsed] = roundsUsed
    }

    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        // Takes rows 0 through roundFlag-1, which is every round up to the current one.
        return mapOf(
                "scoresForEachRound" to scoreGetOfEachDart.slice(IntRange(0,roundFlag-1)),
                "totalScoreAtEachRound" to scoreAtEachDart.slice(IntRange(0,roundFlag-1)),
                "eachNumberResults" to calculateEachZoneHitRateResults(roundFlag)
            )
    }

    override fun isShootInTargetZone(shoot: Shoot, roundFlag: Int, shootIndex: Int?): Boolean{
        val zone = getTargetZone(roundFlag, null)
        // The special codes follow their own comments; any other target needs an equal zone
        // number, with any multiple.
        return when(zone){
            222 -> shoot.multiple == 2 // any double
            333 -> shoot.multiple == 3 // any triple
            2501 -> shoot.zoneNumber == 25 // any bull
            2502 -> (shoot.zoneNumber == 25)&&(shoot.multiple == 2) // double bull only
            else -> shoot.zoneNumber == zone
        }
    }

    override fun resetData(judgeBook: JudgeBook){
        // Rebuilt here because the parent reset does not touch this subclass field.
        scoreAtEachDart = MutableList(maxRound){ MutableList(3){0} }
        super.resetData(judgeBook)
    }

    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        // shootAmount acts as a 0-based index here. Only the gain of the dart being returned to
        // comes off score; that dart and all later cells are cleared, and the round total is
        // re-summed from the darts before it.
        score -= scoreGetOfEachDart[roundFlag-1][shootAmount]
        //let corresponding data to be initial
        for (i in shootAmount until 3) {
            scoreGetOfEachDart[roundFlag-1][i] = 0
            scoreAtEachDart[roundFlag-1][i] = 0
        }
        scoreGetOfEachRound[roundFlag-1] = when(shootAmount){
            1 -> scoreGetOfEachDart[roundFlag-1][0]
            2 -> scoreGetOfEachDart[roundFlag-1][0] + scoreGetOfEachDart[roundFlag-1][1]
            else -> 0
        }
    }
}
