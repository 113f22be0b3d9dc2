package com.obvodor.dartsmind.gameLogic

import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.GameInfoParser
import com.obvodor.dartsmind.onlineGame.OnlineGameRole
import com.obvodor.dartsmind.onlineGame.onlineGameManager

class GameLogic(private val gameName: GameName, private val judgeBook: JudgeBook) : ViewModel(),
    RemotePlayDelegate, PlayerBookDelegate {
    /**
     * One book per player, built at construction. The judge lambdas read
     * judgeBook.currentPlayerBook when called, so it must be set before any zone is judged or the
     * !! throws.
     */
    var playerBooks = mutableListOf<PlayerBook>().apply {
        val initialMaxLegsAmount = 3

        for (i in 0 until judgeBook.getPlayerAmount()) {
            val newPlayerBook = when (gameName) {
                GameName.HalfIt -> PlayerBookHalfIt(maxLegsAmount = initialMaxLegsAmount,
                    judgeTargetZone = {
                        GameRules.judgeHalfIt(it, judgeBook.currentPlayerBook!!)
                    })

                GameName.Shanghai -> PlayerBookShanghai(maxLegsAmount = initialMaxLegsAmount,
                    judgeTargetZone = {
                        GameRules.judgeShanghai(
                            it, judgeBook.currentPlayerBook!!
                        )
                    })

                GameName.RandomCricket -> PlayerBookRandomCricket(
                    maxLegsAmount = initialMaxLegsAmount, judgeTargetZone = {
                        GameRules.judgeRandomCricket(
                            it, judgeBook.currentPlayerBook!!
                        )
                    })

                GameName.Bermuda -> PlayerBookBermuda(
                    maxLegsAmount = initialMaxLegsAmount, judgeTargetZone = {
                        GameRules.judgeBermuda(
                            it, judgeBook.currentPlayerBook!!
                        )
                    })

                GameName.GameOfHorse -> PlayerBookGameOfHorse(
                    maxLegsAmount = initialMaxLegsAmount, judgeTargetZone = {
                        GameRules.judgeGameOfHorse(
                            it, judgeBook.currentPlayerBook!!
                        )
                    })

                GameName.HammerCricket -> PlayerBookHammerCricket(
                    maxLegsAmount = initialMaxLegsAmount, judgeTargetZone = {
                        GameRules.judgeHammerCricket(
                            it, judgeBook.currentPlayerBook!!
                        )
                    })

                GameName.Killer -> PlayerBookKiller(maxLegsAmount = initialMaxLegsAmount,
                    judgeTargetZone = { zone, killerTargetBook ->
                        GameRules.judgeKiller(
                            zone, judgeBook, this, killerTargetBook
                        )
                    })

                GameName.RandomCheckout -> PlayerBookRandomCheckout(
                    maxLegsAmount = initialMaxLegsAmount,
                    judgeTargetZone = { GameRules.judgeRandomCheckout(it, judgeBook) })

                else -> throw Error()
            }
            newPlayerBook.scoreController = ScoreController(object : ScoreControllerDelegate {
                override fun getTargetPlayerBook(): PlayerBook? {
                    // playerBooks is looked up when the delegate is called, not while the list is
                    // being built.
                    return playerBooks[getTargetPlayerId()]
                }

                // The last element is taken as a player id. An empty list or an unknown id falls
                // back to the last player's index, never -1.
                override fun findLastPlayerAbove(elements: MutableList<String>): Int {
                    val targetPlayerStringId = elements.lastOrNull()
                    var index =
                        playerBooks.indexOfFirst { playerBook -> playerBook.player.id == targetPlayerStringId }

                    if (index == -1) {
                        index = playerBooks.size - 1
                    }

                    return index
                }

                override fun getCurrentArrowIndex(): Int {
                    return judgeBook.currentPlayerBook!!.getCurrentArrowIndex()
                }

                override fun getGameName(): GameName {
                    return judgeBook.gameName
                }

                override fun getVsType(): VsType {
                    return judgeBook.vsType
                }

                override fun getZone(index: Int): Int {
                    return judgeBook.currentPlayerBook!!.getZone(index)
                }
            })
            newPlayerBook.delegate = this@GameLogic
            add(newPlayerBook)
        }
    }
    var removeGeneratedAutoAddMarkNumbersNowFlag: Boolean = false
    var stopAutoAddMarkNumberFlag: Boolean = false

    // playerFlag is 1-based
    private fun isTheOnlyUnFrozenOrUnDeadPlayer(playerFlag: Int): Boolean {
        // Each check needs every other player to be in the same state. With three players, one
        // frozen and one dead, both are false for the third.
        val theOnlyUnFrozenPlayerFlag =
            playerBooks.all { book -> book.playerId == playerBooks[playerFlag - 1].playerId || book.frozenFlag.isFrozen() }
        val theOnlyUnDeadPlayerFlag =
            playerBooks.all { book -> book.playerId == playerBooks[playerFlag - 1].playerId || book.deadFlag.isDead() }

        return theOnlyUnFrozenPlayerFlag || theOnlyUnDeadPlayerFlag
    }

    private fun legsWinAmountInCurrentMatch(playerId: String): Int {
        return if (judgeBook.matchMode.type == MatchModeType.LegsFormat) {
            // In LegsFormat only the first set's counts are used. Otherwise wins are summed over
            // all sets. A player with no entry counts as 0.
            judgeBook.legsWinAmountDictOfEachSet[0][playerId] ?: 0
        } else {
            judgeBook.legsWinAmountDictOfEachSet.sumBy { eachSetData -> eachSetData[playerId] ?: 0 }
        }
    }

    private fun prepareCommonStatsBookDataIfNeed(signal: LogicSignal) {
        // The creator of an online game generates the shared zones and publishes them in the game info string
        if (signal == LogicSignal.StartNewLeg && onlineGameManager.data.role == OnlineGameRole.Creator) {
            var commonZones: List<Int>? = null

            val orderMode = GameSettings.getOrderMode(gameName, judgeBook.gameInfoString)
            // && binds tighter than ||, so each pair is one game and order-mode combination.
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
                    GameSettings.generateKillerNumbers(getPlayerAmount(), convertedGameInfoString)
            }

            commonZones?.let {
                val zonesStringArray =
                    stringArrayToString(commonZones.map { it.toString() }.toMutableList())
                // The creator path requires a non-null game info string.
                val newGameInfoString =
                    GameInfoParser.updateGameInfoString(judgeBook.gameInfoString!!, gameName, zonesStringArray)
                // The new string goes to the online manager and is applied locally, so both hold
                // the same zones.
                onlineGameManager.data.gameInfoString = newGameInfoString
                updateGameInfoString(newGameInfoString)
            }
        }


        // This runs after the creator block, so it reads the game info string as just updated with
        // the published zones.
        if (gameName in GameType.hasChangeableZonesTypes) {
            GameSettings.generateGameZones(
                gameName, judgeBook.gameInfoString
            )?.let { generatedZones ->
                for (eachPlayerBook in playerBooks) {
                    // Each player gets its own mutable copy of the zones, so changing one player's
                    // zones leaves the others unchanged.
                    eachPlayerBook.changeableCommonZones = generatedZones.toMutableList()
                }
            }
        }



        if (gameName == GameName.Killer) {
            val generatedKillerNumbers =
                GameSettings.generateKillerNumbers(getPlayerAmount(), judgeBook.gameInfoString)

            // Numbers are assigned by position in playerBooks, so the generated list must have at
            // least one entry per player. The cast holds because every Killer book is a
            // PlayerBookKiller.
            for (index in playerBooks.indices) {
                (playerBooks[index] as PlayerBookKiller).selectedNumber =
                    generatedKillerNumbers[index]
            }
        }

        // A new checkout goal is generated here only for local and Bluetooth play.
        if (gameName == GameName.RandomCheckout && (judgeBook.vsType == VsType.AtLocal || judgeBook.vsType == VsType.Bluetooth)) {
            GameSettings.generateRandomCheckoutNewGoal()
        }
    }

}
