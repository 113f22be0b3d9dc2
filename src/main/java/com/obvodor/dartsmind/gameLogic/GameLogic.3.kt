package com.obvodor.dartsmind.gameLogic

import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.botAI.BotAI
import com.obvodor.dartsmind.gameLogic.logicHelper.Dart
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class GameLogic : ViewModel(), RemotePlayDelegate, PlayerBookDelegate {
    // MARK: - Private Properties
    private var lockAIShoot = false
    private lateinit var gameName: GameName
    private lateinit var token: String
    private lateinit var uiFlagInfoSet: Set<UIFlagInfo>  // A flag for UI showing.
    private lateinit var dart: Dart
    private lateinit var judgeBook: JudgeBook

    // Leg information
    private lateinit var playerBooks: List<PlayerBook>

    // AI
    private var botAI: BotAI? = null

    // A code for cancel task for lockAIShoot.
    private lateinit var lockAIShootTaskCode: String
    /**
     * Returns an index into playerBooks, or null when there is no leg winner: always with a single
     * player, and in Killer when every score is equal.
     */
    private fun findLegWinner(): Int? {
        if (playerBooks.size == 1) {
            return null
        }
        if (judgeBook.isContinuePlay) {
            val playersWhoWillFrozen = mutableListOf<Pair<PlayerID, RoundFlag>>()
            for ((id, player) in playerBooks.withIndex()) {
                val frozenFlag = player.frozenFlag
                if (frozenFlag.isFrozen) {
                    // The list only grows when a frozen player's round is strictly earlier than
                    // the last one added, so its last entry is the earliest-frozen player, and
                    // ties keep the lower index. Example: rounds 5, 3, 3 at indexes 0, 1, 2 give
                    // index 1.
                    playersWhoWillFrozen.lastOrNull()?.let { lastPlayer ->
                        if (frozenFlag.roundFlag < lastPlayer.second) {
                            playersWhoWillFrozen.add(Pair(id, frozenFlag.roundFlag))
                        }
                    } ?: run {
                        playersWhoWillFrozen.add(Pair(id, frozenFlag.roundFlag))
                    }
                }
            }
            // Any frozen player decides the winner before the game's own scoring rules are
            // checked.
            if (playersWhoWillFrozen.isNotEmpty()) {
                return playersWhoWillFrozen.last().first
            }
        }

        when (gameName) {
            GameName.Killer -> {
                val remainingPlayers = playerBooks.filter { it.score >= 1 }
                return if (remainingPlayers.size == 1) {
                    // Exactly one player has a score of 1 or more here, so indexOfFirst finds it.
                    playerBooks.indexOfFirst { it.score >= 1 }.coerceAtLeast(0)
                } else {
                    val scores = playerBooks.map { it.score }
                    // All equal scores mean no winner. Otherwise the highest score wins, and ties
                    // go to the lower index.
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
                // Lowest remaining score wins. An equal score wins only with a strictly higher
                // PPD. Example: scores 40 and 40 with PPD 25.0 and 28.5 pick the second player.
                var pid = 0
                for (i in 1..<playerBooks.size) {
                    if (playerBooks[i].score > playerBooks[pid].score) {
                        continue
                    } else if (playerBooks[i].score == playerBooks[pid].score) {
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
                // Higher score wins. On equal scores, a player with all zones opened wins, with
                // index i checked before the current pick. Otherwise a strictly higher MPR is
                // needed.
                var pid = 0
                for (i in 1..<playerBooks.size) {
                    if (playerBooks[i].score > playerBooks[pid].score) {
                        // pass
                    } else if (playerBooks[i].score == playerBooks[pid].score) {
                        var hasAllZoneOpened = false
                        for (two in listOf(i, pid)) { // Actually, only two items.
                            val player = playerBooks[two] as CricketInterface
                            if (player.isAllZoneOpened) {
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
            GameName.NoScoreCricket -> {
                // The first player in index order with all zones opened wins outright. Otherwise
                // the highest MPR wins, and ties go to the lower index.
                var allOpenWinner = -1
                for ((index, player) in playerBooks.withIndex()) {
                    if ((player as CricketInterface).isAllZoneOpened) {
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
            GameName.CutThroat -> {
                // Lower score wins here. The tie-break is the same as in the other Cricket games.
                var pid = 0
                for (i in 1..<playerBooks.size) {
                    if (playerBooks[i].score < playerBooks[pid].score) {
                        // pass
                    }
                    else if (playerBooks[i].score == playerBooks[pid].score) {
                        var hasAllZoneOpened = false
                        for (two in listOf(i, pid)) { // Actually, only two items.
                            val player = playerBooks[two] as CricketInterface
                            if (player.isAllZoneOpened) {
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
                // Higher score wins. Ties go to a strictly higher MPR, then to the lower index.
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
                var pid = 0
                for (i in 1..<playerBooks.size) {
                    // Only a strictly higher score replaces the pick, so ties go to the lowest
                    // index.
                    if (playerBooks[i].score <= playerBooks[pid].score) {
                        continue
                    } else {
                        pid = i
                    }
                }
                return pid
            }
            in listOf(GameName.Practice99) -> {
                // More Hits wins. Equal Hits fall back to a strictly higher score.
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
            GameName.AroundTheClock -> {
                var pid = 0
                for (i in 1..<playerBooks.size) {
                    // indexOf gives -1 when the zone is not in the list, which ranks that player
                    // behind every listed zone. Equal progress falls back to a strictly higher
                    // hitAmount.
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
            GameName.Shanghai -> {
                // A special win from the first player in index order beats any score comparison.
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
        }
        // Reached by any game name the when does not match.
        return 0
    }

    private fun generateActualShootAndShootNow(playerID: String, roundFlag: Int, token: String) {
        // The three guards drop a scheduled bot shoot that has gone stale: a different player's
        // turn, a different round, or a different game token.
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
            val actualShoot = it.generateActualShoot(gameContext)
            // The token is checked again because the shoot is generated after the guards have
            // passed.
            if (actualShoot != null && actualShoot.token == this.token) {
                inputShoot(actualShoot)
            }
        }
    }

    private fun hasBlockInteractionFlag(): Boolean {
        return uiFlagInfoSet.map { it.flag }
            .contains(UIFlag.BlockInteraction)
    }

    private fun isLastPlayerOrAllBehindPlayersFrozenOrDead(playerID: Int): Boolean {
        // playerID is 1-based here. The loops cover indexes playerID..playerAmount-1, so for 4
        // players and playerID 2 these are indexes 2 and 3, the players after the given one.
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
            // True only when every later player is frozen, or every later player is dead. A mix of
            // the two gives false.
            return allBehindIsFrozen || allBehindIsDead
        }
    }

    private fun isShootEqualForDV(A: Shoot, B: Shoot): Boolean {
        // Only multiple and zone number are compared. Any other field of a Shoot is ignored.
        return (A.multiple == B.multiple) && (A.zoneNumber == B.zoneNumber)
    }

    private fun isTheOnlyFrozenPlayer(playerID: PlayerID): Boolean {
        for (player in playerBooks) {
            // playerID is 1-based. Players are matched by playerId rather than by index. The
            // result is also true when the given player itself is not frozen, as long as no other
            // player is.
            if (player.playerId != playerBooks[playerID - 1].playerId) {
                if (player.frozenFlag.isFrozen) {
                    return false
                }
            }
        }
        return true
    }

    companion object {
        private fun playGameAlertSound() {
            playSound("game_alert")
        }

        // Locks the AI shoot when the dart cannot shoot and the task code still matches.
        private fun lockAIShootIfNeeded(logic: GameLogic, taskCode: String) {
            // A task code that no longer matches means a newer task has replaced this one, so the
            // stale task leaves lockAIShoot unchanged.
            if (!logic.dart.canShoot && logic.useDartsVision && logic.lockAIShootTaskCode == taskCode) {
                logic.lockAIShoot = true
            }
        }
    }
}
