/*
 * Tracks one player's state in a Killer darts game, where each player owns a selected number and
 * their score counts as lives. Each dart runs through calculateScoreData. It decides whether the
 * thrower becomes a killer, loses killer status, loses a life or takes one from another player.
 * The result is stored as a KillerScoreIndicator in scoreIndicatorRecords, and other players then
 * apply its per-player deltas through affectedByOthers. Undoing a dart reads the same records back
 * to restore the killer flag and score. The game context is fetched from the delegate on each
 * call, so the delegate must be set before any dart is handled.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.KillerScoreIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import kotlin.math.max
import kotlin.math.min

class PlayerBookKiller (
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType,
) : PlayerBook(
    playerId,
    playerName,
    localHandicapString,
    gameName,
    playerAmount,
    gameInfoString,
    vsType
), CanAffectOthersInterface, HasSectionModeInterface,
    CanLetPlayerFinishGameWhenAffectedByOthersProtocol {

    override val legStatsKeyArray: List<StatsKey> = listOf(
        StatsKey.StartScore, StatsKey.Score, StatsKey.PlayerAmount,
        StatsKey.IsLegWinner, StatsKey.DartsThrown, StatsKey.KillingAmount,
        StatsKey.SelectedNumber, StatsKey.LivesLeft, StatsKey.KillingPct
    )
    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(
        StatsKey.SelectedNumber, StatsKey.LivesLeft,
        StatsKey.KillingPct, StatsKey.KillingAmount, StatsKey.DartsThrown
    )
    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = listOf(
        StatsKey.SelectedNumber, StatsKey.LivesLeft,
        StatsKey.KillingPct, StatsKey.KillingAmount, StatsKey.DartsThrown
    )
    /**
     * Only these keys are sent to the server, so LivesLeft and KillingPct are kept locally and
     * shown but never saved remotely.
     */
    override val legStatsToSaveToServerKeyArray: List<StatsKey> = listOf(
        StatsKey.SelectedNumber, StatsKey.StartScore, StatsKey.Score,
        StatsKey.PlayerAmount, StatsKey.IsLegWinner, StatsKey.DartsThrown,
        StatsKey.KillingAmount
    )

    var isKiller: Boolean = false
    /**
     * Zero means no number has been chosen yet, and calculateScoreData ignores every dart while it
     * stays zero.
     */
    var selectedNumber: Int = 0
        set(value) {
            field = value
            legStats[StatsKey.SelectedNumber] = field.toDouble()
        }
    /**
     * Each round has three slots, one per dart, and every indicator holds one delta per player, so
     * the list must be rebuilt if playerAmount or maxRound changes.
     */
    var scoreIndicatorRecords: MutableList<MutableList<KillerScoreIndicator>> = // [roundFlag - 1][shootAmount - 1]
        MutableList(maxRound) { MutableList(3) { KillerScoreIndicator(0, MutableList(playerAmount) { 0 }) } }

    private val hitSelfNumberMode: Int  // 1: decrease self's score, otherwise: make self lose killer status
        get() {
            return GameSettings.getKillerHitSelfNumberMode(gameInfoString)
        }

    /**
     * Builds the numbers of all players not marked dead in the context, then checks the shoot
     * against them using the section mode rule.
     */
    private fun isShootInActiveSelectedNumbers(shoot: Shoot): Boolean {
        val delegate = this.delegate!!.get()!!
        val context = delegate.fetchGameContext()
        val selectedNumbers = context.selectedNumbers!!
        val isDeadArray = context.isDeadArray
        val activeSelectedNumbers = ArrayList<Int>()
        for (index in isDeadArray.indices) {
            if (!isDeadArray[index]) {
                activeSelectedNumbers.add(selectedNumbers[index])
            }
        }
        for (i in activeSelectedNumbers) {
            // With sectionMode 2, a shoot with multiple 2 on an active number matches, while
            // multiples 1 or 3 on the same number do not.
            if (sectionMode <= 3) {
                if (shoot.multiple == sectionMode && shoot.zoneNumber == i) {  // only the multiple given by the section mode counts
                    return true
                }
            } else {
                if (shoot.zoneNumber == i) {  // any multiple counts
                    return true
                }
            }
        }
        return false
    }

    /**
     * The delta is read at the affected player's own index; for example, with score 3 and a delta
     * of -1, ShootDart gives 2 and BackToPreviousDart restores 3.
     */
    override fun affectedByOthers(
        affectedPlayerFlag: Int,
        sourcePlayerFlag: Int,
        source: Any?,
        signal: LogicSignal,
    ) {
        val scoreIndicator = source!! as KillerScoreIndicator
        val scoreChanged = scoreIndicator.scoreAffectedToAllPlayers[affectedPlayerFlag - 1]
        if (signal == LogicSignal.ShootDart) {
            score += scoreChanged
        } else if (signal == LogicSignal.BackToPreviousDart) {
            score -= scoreChanged
        }
        // Clamping keeps the score within 0 to startScore, so repeated undos cannot raise lives
        // above the start value.
        score = min(max(0, score), startScore)
        legStats[StatsKey.Score] = score.toDouble()
        legStats[StatsKey.LivesLeft] = score.toDouble()
    }

    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        if (selectedNumber == 0) {
            return
        }
        // Holds the life change this dart causes for each player, indexed by player position;
        // everything stays zero unless a hit below sets a -1.
        val scoreAffectedToAllPlayers = MutableList(playerAmount) { 0 }
        val delegate = this.delegate!!.get()!!
        val context = delegate.fetchGameContext()
        val selectedNumbers = context.selectedNumbers!!
        var getKillerStatus = false
        var loseKillerStatus = false
        var isKillingOthers = false
        val shootActiveSelectedNumbers: Boolean = isShootInActiveSelectedNumbers(shoot)
        if (isKiller) {
            if (shoot.zoneNumber == selectedNumber) {
                if (shootActiveSelectedNumbers) {
                    // In this mode the thrower's own slot is also marked -1, and the dart's -1 is
                    // stored so undo and updateIsDeadIfNeed can reverse it.
                    if (hitSelfNumberMode == 1) {  // decrease self's score
                        score -= 1
                        score = min(max(0, score), startScore)
                        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = -1
                        scoreGetOfEachRound[roundFlag - 1] = scoreGetOfEachDart[roundFlag - 1].take(shootAmount).sum()
                        scoreAffectedToAllPlayers[context.playerFlag - 1] = -1
                    } else  // make self lose killer status
                    {
                        isKiller = false
                        loseKillerStatus = true
                    }
                }
            } else {
                if (shootActiveSelectedNumbers) {
                    // The target player is found as the first position whose selected number
                    // equals the zone, and hitting one's own position is excluded.
                    var selectedNumberIndex: Int = -1
                    for (i in selectedNumbers.indices) {
                        val num = selectedNumbers[i]
                        if (num == shoot.zoneNumber) {
                            selectedNumberIndex = i
                            break
                        }
                    }
                    if (selectedNumberIndex >= 0 && selectedNumberIndex != context.playerFlag - 1) {
                        isKillingOthers = true
                        scoreAffectedToAllPlayers[selectedNumberIndex] = -1
                    }
                }
            }
        } else {
            // A non-killer becomes a killer only by hitting their own number while it is active
            // and in the required multiple.
            if (shoot.zoneNumber == selectedNumber && shootActiveSelectedNumbers) {
                getKillerStatus = true
                isKiller = true
            }
        }
        val scoreIndicator =
            KillerScoreIndicator(shoot.zoneNumber.toInt(), scoreAffectedToAllPlayers)
        scoreIndicator.isGetKillerStatus = getKillerStatus
        scoreIndicator.isLoseKillerStatus = loseKillerStatus
        scoreIndicator.isKillingOthers = isKillingOthers
        scoreIndicatorRecords[roundFlag - 1][shootAmount - 1] = scoreIndicator

        // Only one sound is queued per dart, in priority order: becoming killer, then any -1 delta
        // (including a self hit), then an active hit, then a miss.
        if (scoreIndicator.isGetKillerStatus) {
            addSoundForShoot("game_alert", roundFlag, shootAmount - 1)
        } else {
            if (scoreIndicator.scoreAffectedToAllPlayers.contains(-1)) {
                addSoundForShoot("laser", roundFlag, shootAmount - 1)
            } else {
                if (shootActiveSelectedNumbers) {
                    addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
                } else {
                    addSoundForShoot("miss", roundFlag, shootAmount - 1)
                }
            }
        }
    }

    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        var killingAmount = 0.0
        // Counts killing darts over every slot of rounds 1 through roundFlag; slots not yet thrown
        // hold default indicators that add nothing.
        for (i in 0 until roundFlag) {
            for (j in scoreIndicatorRecords[i]) {
                killingAmount += if (j.isKillingOthers) {
                    1.0
                } else {
                    0.0
                }
            }
        }
        // For example, the second dart of round 2 gives 3 × 1 + 2 = 5 darts thrown.
        val dartsThrown = 3.0 * (roundFlag - 1) + shootAmount
        val killingPct = if (dartsThrown != 0.0) {
            killingAmount / dartsThrown
        } else {
            0.0
        }
        legStats[StatsKey.Score] = score.toDouble()
        legStats[StatsKey.LivesLeft] = score.toDouble()
        legStats[StatsKey.SelectedNumber] = selectedNumber.toDouble()
        legStats[StatsKey.DartsThrown] = dartsThrown
        legStats[StatsKey.KillingAmount] = killingAmount
        legStats[StatsKey.KillingPct] = killingPct
    }

    /**
     * Reports a finish only when exactly one player has at least one life left, passing that
     * player's position as a string; if no players or several players are alive, it returns null.
     */
    override fun checkIfAnyPlayerFinishGameAfterAllInfluenceApplied(currentPlayerIndex: Int): UIFlagInfo? {
        val delegate = this.delegate!!.get()!!
        val context = delegate.fetchGameContext()
        val livesAmount = context.scores.filter { it >= 1 }.count()
        return if (livesAmount == 1) {
            var index = -1
            for ((i, lives) in context.scores.withIndex()) {
                if (lives >= 1) {
                    index = i
                    break
                }
            }
            UIFlagInfo(UIFlag.PlayerWillFinishHisGame, index.toString())
        } else {
            null
        }
    }

    /**
     * Each dart is encoded as zone, becameKiller, lostKiller and killingOthers flags (1 or 0),
     * followed by the per-player deltas; with three players, zone 5 killing the second player
     * gives [5, 0, 0, 1, 0, -1, 0].
     */
    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        var result = mutableMapOf<String, Any>()
        result["scoreIndicatorsForEachRound"] =
            scoreIndicatorRecords.slice(0 until roundFlag).map { shootIndicatorArr ->
                shootIndicatorArr.map { sir ->
                    listOf(
                        sir.zoneNumber.toInt(),
                        if (sir.isGetKillerStatus) 1 else 0,
                        if (sir.isLoseKillerStatus) 1 else 0,
                        if (sir.isKillingOthers) 1 else 0
                    ) + sir.scoreAffectedToAllPlayers
                }
            }
        return result
    }

    /**
     * Read from the game settings on every access, and the value is forced non-null.
     */
    override val sectionMode: Int get() {
        return GameSettings.getSectionMode(GameName.Killer, gameInfoString)!!
    }

    override fun produceUIFlagInfoSet(
        roundFlag: Int,
        shootAmount: Int,
        signal: LogicSignal,
    ): MutableSet<UIFlagInfo> {
        val delegate = this.delegate!!.get()!!
        val context = delegate.fetchGameContext()
        val result = mutableSetOf<UIFlagInfo>()
        val relativeSignals =
            listOf(LogicSignal.ShootDart, LogicSignal.AfterToNextPlayer, LogicSignal.BeforeToNextPlayer)
        // Flags for the current dart are only produced for shoot and turn-change signals, and they
        // need at least one dart thrown to read a record.
        if (relativeSignals.contains(signal)) {
            if (shootAmount >= 1) {
                val scoreIndicator = scoreIndicatorRecords[roundFlag - 1][shootAmount - 1]
                // killing others
                if (scoreIndicator.scoreAffectedToAllPlayers.contains(-1)) {
                    // Only the first -1 position is reported, which in self-hit mode 1 is the
                    // thrower's own position.
                    var playerKillingIndex = -1
                    for ((index, effectValue) in scoreIndicator.scoreAffectedToAllPlayers.withIndex()) {
                        if (effectValue == -1) {
                            playerKillingIndex = index
                            break
                        }
                    }
                    val uiFlagInfo =
                        UIFlagInfo(UIFlag.Killing, playerKillingIndex.toString())
                    result.add(uiFlagInfo)
                }
                // become killer
                if (scoreIndicator.isGetKillerStatus) {
                    val uiFlagInfo =
                        UIFlagInfo(UIFlag.BecomeKiller, (context.playerFlag - 1).toString())
                    result.add(uiFlagInfo)
                }
            }
            // flag is added only when no other player has lives left
            var anyOtherPlayerAlive = false
            for (idx in context.scores.indices) {
                if (idx == context.playerFlag - 1) {
                    continue
                }
                val score = context.scores[idx]
                if (score >= 1) {
                    anyOtherPlayerAlive = true
                    break
                }
            }
            if (!anyOtherPlayerAlive) {
                result.add(
                    UIFlagInfo(UIFlag.PlayerWillFinishHisGame)
                )
            }
        }
        // This flag is added for any signal once the third dart of the last round is reached.
        if (roundFlag == maxRound && shootAmount == 3) {
            val uiFlagInfo = UIFlagInfo(UIFlag.PlayerUseOutAllDarts)
            result.add(uiFlagInfo)
        }
        return result
    }

    /**
     * The records and killer flag are cleared before the base class resets the remaining leg data.
     */
    override fun resetData(judgeBook: JudgeBook) {
        scoreIndicatorRecords = mutableListOf()
        for (i in 0 until maxRound) {
            val eachRoundArr = mutableListOf<KillerScoreIndicator>()
            for (shootIndex in 0 until 3) {
                eachRoundArr.add(KillerScoreIndicator(0, MutableList(playerAmount) { 0 }))
            }
            scoreIndicatorRecords.add(eachRoundArr)
        }
        isKiller = false
        super.resetData(judgeBook)
    }

    /**
     * On death, the round, dart and id of the player currently throwing are recorded as the cause;
     * if the score is above zero again, those fields are cleared.
     */
    override fun scoreValueDidChanged() {
        deadFlag.isDead = score <= 0
        if (deadFlag.isDead) {
            val delegate = this.delegate!!.get()!!
            val context = delegate.fetchGameContext()
            deadFlag.roundFlag = context.roundFlag
            deadFlag.shootAmount = context.shootAmount
            deadFlag.killerId = context.playerIds.elementAt(context.playerFlag - 1)
        } else {
            deadFlag.roundFlag = 0
            deadFlag.shootAmount = 0
            deadFlag.killerId = ""
        }
    }

    /**
     * Checks whether the player would be dead once the dart at that zero-based index is removed;
     * for example, score 1 minus a stored -1 gives 2, so the player is alive.
     */
    override fun updateIsDeadIfNeed(roundFlag: Int, shootAmount: Int?) {
        shootAmount?.let {
            if (it < 3) {
                val scoreToSubsCurRound = scoreGetOfEachDart[roundFlag - 1][it]
                val aftCalculationScore = score - scoreToSubsCurRound
                deadFlag.isDead = aftCalculationScore <= 0
                // NOTE don't need to update deadFlag's roundFlag, shootAmount, killerId, they should already been set when score changed happened
            }
        }
    }

    /**
     * Here shootAmount is the zero-based index of the dart being undone, which is also the count
     * of darts kept in that round.
     */
    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        val scoreToSubsCurRound = scoreGetOfEachDart[roundFlag - 1][shootAmount]
        score -= scoreToSubsCurRound
        val scoreIndicator = scoreIndicatorRecords[roundFlag - 1][shootAmount]
        // Reverses only the killer change made by the undone dart, and leaves isKiller untouched
        // when that dart changed nothing.
        if (scoreIndicator.isGetKillerStatus) {
            isKiller = false
        } else if (scoreIndicator.isLoseKillerStatus) {
            isKiller = true
        }
        // reset this dart and the following ones
        for (i in shootAmount..2) {
            scoreGetOfEachDart[roundFlag - 1][i] = 0
            scoreIndicatorRecords[roundFlag - 1][i] =
                KillerScoreIndicator(0, MutableList(playerAmount) { 0 })
        }
        // The round total becomes the sum of the kept darts: dart 0 when one is kept, darts 0 and
        // 1 when two are kept, and 0 when none are kept.
        scoreGetOfEachRound[roundFlag - 1] = if (shootAmount == 1) {
            scoreGetOfEachDart[roundFlag - 1][0]
        } else if (shootAmount == 2) {
            scoreGetOfEachDart[roundFlag - 1][0] +
                    scoreGetOfEachDart[roundFlag - 1][1]
        } else {
            0
        }
    }
}
