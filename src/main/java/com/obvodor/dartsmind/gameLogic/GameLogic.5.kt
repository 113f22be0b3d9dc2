package com.obvodor.dartsmind.gameLogic

import android.content.Context
import androidx.lifecycle.ViewModel
import cn.leancloud.LCObject
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.ProgressIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.appSupport.xDecimal

class GameLogic(
    val gameName: GameName, // 确认游戏
    val judgeBook: JudgeBook, //裁判
) : ViewModel(),
    PlayerBookDelegate,
    RemotePlayDelegate {
    var playerBooks: MutableList<PlayerBook> = mutableListOf() //玩家

    // Builds the leg information object that is uploaded to the server for the current game.
    private fun prepareLegInfoForUploader(): LCObject {
        val serverLegInfoClassName = gameName.serverLegInfoClassName()

        val lcObj = LCObject(serverLegInfoClassName)

        lcObj.put("deviceOS", "android")

        lcObj.put("appVersion", 4227)

        val serverLegInfoGameNameField = gameName.serverLegInfoGameNameField()

        lcObj.put("gameName", serverLegInfoGameNameField)

        lcObj.put("initialScore", GameSettings.getInitialScore(gameName, judgeBook.gameInfoString, judgeBook.vsType))

        lcObj.put("playerNumbers", playerBooks.size)

        val playerIds = mutableListOf<String?>()
        for (book in playerBooks) {
            playerIds.add(book.playerId)
        }
        lcObj.put("playerIds", playerIds)

        val displayNames = mutableListOf<String?>()
        for (book in playerBooks) {
            displayNames.add(book.playerName)
        }
        lcObj.put("displayNames", displayNames)

        lcObj.put("vsType", judgeBook.vsType.text)

        if (judgeBook.isLobbyGame) {
            lcObj.put("isLobbyGame", true)
        }
        // Only Internet games with an active video session are tagged this way.
        if (judgeBook.vsType == VsType.Internet && onlineGameManager.data.videoActivator.current != null) {
            lcObj.put("videoPayerId", "split")
        }

        var legStats = mutableListOf<Map<String, Any>>()
        for (book in playerBooks) {
            legStats.add(book.legStatsForSaver)
        }
        lcObj.put("legStats", legStats)

        lcObj.put("winAtRound", judgeBook.roundFlag)

        lcObj.put("maxRound", judgeBook.maxRound)

        // Falls back to the application context when no main activity is available.
        var context_: Context = MyApp.mainActivity?.baseContext ?: MyApp.appContext

        lcObj.put(
            "settingString",
            GameSettings.getSettingString(context_, gameName, judgeBook.gameInfoString, false, false)
        )


        val legWinnerId = judgeBook.legWinnerId
        if (legWinnerId != null) {
            // Sent as a one-element array. The field is omitted when there is no leg winner.
            lcObj.put("winnerIds", arrayOf(legWinnerId))
        }

        if (judgeBook.isContinuePlay) {
            // One entry per player in playerBooks order. Players who never froze give null.
            val frozenAtRounds: List<out Int?> = playerBooks.map { it.frozenFlag.roundFlag }
            lcObj.put("frozenAtRounds", frozenAtRounds.toTypedArray())
        }

        // Party game types send no dart locations.
        if (!GameType.partyTypes.contains(gameName)) {
            // dartLocationsForEachRound
            val result = playerBooks.map { playerBook ->
                playerBook.shootRecords.slice(0 until roundFlag).map { round ->
                    round.map { shoot ->
                        val actualPoint = shoot.actualPoint
                        // A dart with no recorded location becomes an empty list. Otherwise its x
                        // and y are rounded to 5 decimals.
                        if (actualPoint == null) {
                            mutableListOf<Double>()
                        } else {
                            mutableListOf(xDecimal(actualPoint[0].toDouble(), 5), xDecimal(actualPoint[1].toDouble(), 5))
                        }
                    }.toMutableList()
                }.toMutableList()
            }.toMutableList()
            // 同步 empty
            result.forEachIndexed { index, mutableLists ->
                mutableLists.forEachIndexed { index2, mutableListsSub ->
                    if (mutableListsSub.all { array -> array.isEmpty() }) {
                        result[index][index2] = mutableListOf()
                    }
                }
                if (mutableLists.all { mutableLists -> mutableLists.isEmpty() }) {
                    result[index] = mutableListOf()
                }
            }
            if (result.all { mutableLists -> mutableLists.isEmpty() }) {
                result.clear()
            }
            if (result.isNotEmpty()) {
                lcObj.put("dartLocationsForEachRound", result)
            }
        }

        // Set when a fully missed round within the thrown darts was cleared
        var isAnyRemoveStatusAlreadyExist = false

        // Types with sub-legs send no per-dart multiple and zone results.
        if (!GameType.hasSubLegTypes.contains(this.gameName)) {
            val shootResultsForEachRound = playerBooks.map { playerBook ->
                playerBook.shootRecords.slice(0 until roundFlag).map { round ->
                    round.map { shoot: Shoot -> mutableListOf(shoot.multiple, shoot.zoneNumber) }.toMutableList()
                }.toMutableList()
            }.toMutableList()

            shootResultsForEachRound.forEachIndexed { iIndex, mutableListsSub ->
                val shotPow = (playerBooks[iIndex].legStats[StatsKey.DartsThrown]!! as Number).toDouble().toInt()

                // Rounds actually thrown, rounded up from the dart count: 7 darts gives 7 / 3 = 2,
                // and the remainder 1 adds a round, so 3.
                var roundAmount = shotPow / 3
                if (shotPow % 3 > 0) {
                    roundAmount++
                }
                mutableListsSub.forEachIndexed { jIndex, elementsArray ->
                    if (elementsArray.all { it == mutableListOf(0, 0) }) {
                        // All-miss rounds past the thrown count are kept as they are. Only
                        // all-miss rounds inside the thrown count are emptied and set the flag.
                        if (jIndex > roundAmount - 1) {
                            return@forEachIndexed
                        }
                        shootResultsForEachRound[iIndex][jIndex] = mutableListOf()
                        isAnyRemoveStatusAlreadyExist = true
                    }
                }
                if (mutableListsSub.all { it.isEmpty() }) {
                    shootResultsForEachRound[iIndex] = mutableListOf()
                }
            }

            if (shootResultsForEachRound.all { it.isEmpty() }) {
                shootResultsForEachRound.clear()
            }
            if (shootResultsForEachRound.isNotEmpty()) {
                lcObj.put("shootResultsForEachRound", shootResultsForEachRound)
            }
        }

        if (GameType.canInputWholeRoundTypes.contains(gameName)) {
            // WholeRound is reported only when some thrown round was all misses. Otherwise the leg
            // is reported as scored dart by dart.
            if (isAnyRemoveStatusAlreadyExist) {
                lcObj.put("scoreInputMode", ScoreInputMode.WholeRound.value)
            } else {
                lcObj.put("scoreInputMode", ScoreInputMode.EachDart.value)
            }
        }

        // Set and match fields are sent only in a match mode. Which ones follow depends on the
        // mode type and on whether a set or match has just ended.
        if (judgeBook.matchMode.type != MatchModeType.NoMatch) {
            lcObj.put("matchMode", judgeBook.matchMode.type.intValue)

            lcObj.put("setUUID", judgeBook.uidBook.setUid)
            lcObj.put("matchUUID", judgeBook.uidBook.matchUid)


            lcObj.put("firstToX", judgeBook.matchMode.firstToXLegs)
            lcObj.put("legFlagInSet", judgeBook.legFlag)

            if (judgeBook.matchMode.type == MatchModeType.LegsFormat) {
                if (judgeBook.progressIndicator == ProgressIndicator.ShouldToNewMatch) {
                    // In either progress state that ends a set or match, legWinnerId must be set
                    // or !! throws.
                    lcObj.put("setWinnerId", judgeBook.legWinnerId!!)
                    lcObj.put("matchWinnerId", judgeBook.legWinnerId!!)

                    // The win counts follow playerBooks order, like playerIds and displayNames, so
                    // the arrays line up by index.
                    val legsWinArray = playerBooks.map { p -> legsWinAmountInCurrentMatch(p.playerId) }
                    lcObj.put("legsWinArray", legsWinArray.toMutableList())

                    // In match mode every player book must implement MatchInterface, or the cast
                    // throws.
                    val matchStats = playerBooks.map { (it as MatchInterface).getMatchStatsForUploader() }
                    lcObj.put("matchStats", matchStats.toMutableList())
                }
            } else {
                lcObj.put("firstToXSets", judgeBook.matchMode.firstToXSets)
                lcObj.put("setFlagInMatch", judgeBook.setFlag)

                if (judgeBook.progressIndicator == ProgressIndicator.ShouldToNewSet) {
                    lcObj.put("setWinnerId", judgeBook.legWinnerId!!)

                    val setStats = playerBooks.map { PlayerBook -> (PlayerBook as MatchInterface).getSetStatsForUploader() }
                    lcObj.put("setStats", setStats)

                } else if (judgeBook.progressIndicator == ProgressIndicator.ShouldToNewMatch) {
                    lcObj.put("setWinnerId", judgeBook.legWinnerId!!)
                    lcObj.put("matchWinnerId", judgeBook.legWinnerId!!)

                    val legsWinArray = playerBooks.map { p ->
                        legsWinAmountInCurrentMatch(p.playerId)
                    }.toMutableList()
                    lcObj.put("legsWinArray", legsWinArray)

                    val setsWinArray = playerBooks.map { p ->
                        setsWinAmountInCurrentMatch(p.playerId)
                    }.toMutableList()
                    lcObj.put("setsWinArray", setsWinArray)

                    val setStats = playerBooks.map { playerBook -> (playerBook as MatchInterface).getSetStatsForUploader() }
                    lcObj.put("setStats", setStats)

                    val matchStats = playerBooks.map { PlayerBook -> (PlayerBook as MatchInterface).getMatchStatsForUploader() }
                    lcObj.put("matchStats", matchStats)
                }
            }
        }

        //CheckoutInterface
        if (playerBooks[0] is CanCheckoutInterface) {
            lcObj.put("inMode", (playerBooks[0] as CanCheckoutInterface).inMode.value)
            lcObj.put("outMode", (playerBooks[0] as CanCheckoutInterface).outMode.value)
            lcObj.put("isShowCheckoutGuide", (playerBooks[0] as CanCheckoutInterface).isShowCheckoutGuide)
        }

        // Cricket / Killer
        if (playerBooks[0] is CricketInterface) {
            lcObj.put("isOverkillModeOn", (playerBooks[0] as CricketInterface).isOverkillModeOn)
        }

        val orderMode = GameSettings.getOrderMode(gameName, this.judgeBook.gameInfoString)
        if (orderMode != null) {
            lcObj.put("orderMode", orderMode)
        }

        val sectionMode = GameSettings.getSectionMode(gameName, judgeBook.gameInfoString)
        if (sectionMode != null) {
            lcObj.put("sectionMode", sectionMode)
        }

        val throughTo = GameSettings.getThroughTo(gameName, judgeBook.gameInfoString)
        if (throughTo != null) {
            lcObj.put("throughToX", throughTo)
        }
        // Changeable zones are taken from the current player only.
        if (this.currentPlayer.getChangeableCommonZones().isNotEmpty()) {
            lcObj.put("changeableCommonZones", this.currentPlayer.getChangeableCommonZones())
        }


        when (gameName) {

            GameName.Tactic -> {
                lcObj.put("isSlop", GameSettings.getTacticIsSlop(judgeBook.gameInfoString))
            }

            GameName.RandomCricket -> {
                lcObj.put("numberSelectionMode", GameSettings.getRandomCricketRandomMode(judgeBook.gameInfoString))
            }

            GameName.AroundTheClock -> {
                lcObj.put("timesShouldHit", GameSettings.getATCHitAmount(judgeBook.gameInfoString))
            }

            GameName.NineDartsDoubleOut -> {
                lcObj.put("isFallBackToBase", GameSettings.get9DartsDoubleOutIsFallBackToBase(judgeBook.gameInfoString))
            }

            GameName.Practice99 -> lcObj.put("practiceZone", GameSettings.getPractice99SelectedNumber(judgeBook.gameInfoString))

            GameName.Bobs27 -> lcObj.put("allowNegative", GameSettings.getBobs27AllowNegative(judgeBook.gameInfoString))

            GameName.Killer -> {
                lcObj.put("isAutomatic", GameSettings.getKillerIsAutomatic(judgeBook.gameInfoString))
                lcObj.put("hitSelfNumberMode", GameSettings.getKillerHitSelfNumberMode(judgeBook.gameInfoString))
                // In Killer every player book must be a PlayerBookKiller, or the cast throws.
                lcObj.put("selectedNumbers", playerBooks.map { (it as PlayerBookKiller).selectedNumber })
            }

            GameName.Shanghai -> {
                // Only the first player with a special win is reported
                for (index in playerBooks.indices) {
                    val specialWinInfo = (playerBooks[index] as PlayerBookShanghai).specialWinInfo
                    if (specialWinInfo != null) {
                        lcObj.put("shanghaiDetails", specialWinInfo)
                        break
                    }

                }
            }

            GameName.Gotcha ->
                lcObj.put("targetScore", GameSettings.getGotchaGoalScore(judgeBook.gameInfoString, judgeBook.vsType))

            else -> {}
        }

        // The keys come from the first player only. Every other player's dict must hold each of
        // those keys, or the !! below throws.
        var keys = playerBooks[0].getExtraFieldDictForLegInfo(roundFlag).keys
        if (keys.isNotEmpty()) {
            val values = playerBooks.map { playerBook: PlayerBook -> playerBook.getExtraFieldDictForLegInfo(this.roundFlag) }
            for (key in keys) {
                val mapValues = values.map { it[key]!! }
                lcObj.put(key, mapValues)
            }
        }
        // This runs after the extra fields are written, so any scoresForEachRound they added is
        // dropped whenever a thrown round was cleared.
        if (isAnyRemoveStatusAlreadyExist) {
            lcObj.remove("scoresForEachRound")
        }
        return lcObj
    }

}
