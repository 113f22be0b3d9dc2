/*
 * Tracks a darts game's position (player, round, leg, set and match) and decides when a leg, set
 * or match is over. A caller records each leg winner with addLegWinnerId, or ends a leg with
 * completeLeg. Either call sets progressIndicator to the next step. toNewLeg reads that indicator
 * to advance the matching counters, open fresh per-set records and regenerate ids in uidBook, then
 * returns it to InCurrentLeg. Match mode, round limit and continue-play are read from GameSettings
 * once, in the constructor.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.GameUidBook
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchMode
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.ProgressIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.zlSupport.ShortUID
import java.util.Date

class JudgeBook {
    /**
     * Incremented only when addLegWinnerId sees a player reach the set target; no code here resets
     * it.
     */
    var completedMatchAmount = 0
    val gameName: GameName
    var gameInfoString: String?

    var legCompleteAmount = 0
    /**
     * Set by completeLeg and cleared by both restartCurrentLeg and toNewLeg.
     */
    var legCompleteTimeStamp: Date? = null
    var legWinnerId: String? = null
    val vsType: VsType
    var lobbyGameKey: String?
    var orderedPlayerIdsOfNewMatch: List<String>
    var orderedPlayerIdsOfNewSet: List<String>
    val playerAmount: Int

    // final
    val matchMode: MatchMode
    val maxRound: Int
    val isContinuePlay: Boolean

    // for player
    var playerFlag = 1

    // for round in one player
    var roundFlag = 1

    // for leg
    var legFlag: Int

    // for set
    var setFlag: Int

    // for match
    var matchFlag: Int

    /**
     * InCurrentLeg while a leg is in play; the ShouldTo... values are requests that toNewLeg
     * consumes and then resets.
     */
    var progressIndicator: ProgressIndicator

    // store legWinnerIds for each set
    private var legWinnerIdsOfEachSet: MutableList<MutableList<String>>

    // store leg win amount for each set
    var legsWinAmountDictOfEachSet: MutableList<MutableMap<String, Int>>

    // store all set winner of current match to judge
    var setWinnerIdsOfCurrentMatch: MutableList<String>

    /**
     * Appended to once per finished match and, unlike the per-match lists, never cleared by
     * toNewLeg.
     */
    private var matchWinnerIds: MutableList<String>

    val uidBook: GameUidBook

    /**
     * Each call yields a new 12-character id, used to seed and refresh uidBook.
     */
    private fun newUid(): String {
        return ShortUID.uidString(12)
    }

    /**
     * Tallies are indexed by setFlag - 1, so the current set's list and map must already exist;
     * toNewLeg adds them on each new set. Example with firstToXLegs 3 and firstToXSets 2: a
     * player's third leg win in a set adds them to setWinnerIdsOfCurrentMatch and requests a new
     * set. If that was their second set, they become match winner and a new match is requested
     * instead.
     */
    fun addLegWinnerId(playerId: String) {
        // remember the winner of the current leg
        legWinnerId = playerId
        // store leg winner to legWinnerIdsOfEachSet
        legWinnerIdsOfEachSet[setFlag - 1]?.add(playerId)
        // store and add leg win amount of related player
        if (legsWinAmountDictOfEachSet
                .get(
                    setFlag - 1
                )
                ?.get(playerId) == null
        ) {
            // The player's first leg win in this set starts their tally at 1.
            legsWinAmountDictOfEachSet
                .get(
                    setFlag - 1
                )?.set(playerId!!, 1)
        } else {
            val amount: Int? = legsWinAmountDictOfEachSet[setFlag - 1]?.get(playerId)
            legsWinAmountDictOfEachSet
                .get(
                    setFlag - 1
                )!![playerId!!] = (amount?.plus(1))!!
        }
        // if current set is finish, add one of setWinnerIdsOfCurrentMatch
        if (matchMode.type == MatchModeType.NoMatch) {
            // Without a match mode legs simply follow one another, and no set or match result is
            // recorded.
            progressIndicator = ProgressIndicator.ShouldToNewLeg
            return
        }
        val legWinAmount: Int? = legsWinAmountDictOfEachSet.get(setFlag - 1)?.get(playerId)
        val firstToXLegs: Int = matchMode.firstToXLegs
        // Equality rather than >=, so the set is awarded only on the exact win that reaches the
        // target.
        if (legWinAmount != null && legWinAmount == firstToXLegs) {
            setWinnerIdsOfCurrentMatch.add(playerId)
            progressIndicator = ProgressIndicator.ShouldToNewSet
        }
        // if match is finish, add one of matchWinnerIds and completedMatchAmount
        var playerAmountWithSameId = 0
        // Counts the sets this player has won in the current match.
        for (winnerId in setWinnerIdsOfCurrentMatch) {
            if (winnerId == playerId) playerAmountWithSameId++
        }
        if (playerAmountWithSameId == matchMode.firstToXSets) {
            matchWinnerIds.add(playerId)
            // Replaces any ShouldToNewSet set just above, so toNewLeg resets the whole match
            // rather than one set.
            progressIndicator = ProgressIndicator.ShouldToNewMatch
            completedMatchAmount++
        }
    }

    // constructor
    constructor(
        gameName: GameName,
        playerIds: List<String>,
        gameInfoString: String?,
        vsType: VsType,
        lobbyGameKey: String?
    ) {
        this.gameName = gameName
        this.gameInfoString = gameInfoString
        this.vsType = vsType
        this.lobbyGameKey = lobbyGameKey
        orderedPlayerIdsOfNewMatch = playerIds
        orderedPlayerIdsOfNewSet = playerIds
        playerAmount = playerIds.size
        // These three settings depend on game name, player count and info string, and stay fixed
        // for this object's lifetime.
        matchMode = GameSettings.getMatchMode(gameName, playerAmount, this.gameInfoString)
        maxRound = GameSettings.getMaxRound(gameName, this.gameInfoString)
        isContinuePlay = GameSettings.getIsContinuePlay(gameName, this.gameInfoString)

        //leg
        legFlag = 1

        //set
        setFlag = 1

        //match
        matchFlag = 1

        progressIndicator = ProgressIndicator.InCurrentLeg
        // Starts with one empty entry for set 1, so index setFlag - 1 = 0 is valid from the first
        // leg.
        legWinnerIdsOfEachSet = mutableListOf(mutableListOf())
        setWinnerIdsOfCurrentMatch = mutableListOf()
        matchWinnerIds = mutableListOf()
        legsWinAmountDictOfEachSet = mutableListOf(mutableMapOf())
        // Three freshly generated ids seed uidBook.
        uidBook = GameUidBook(newUid(), newUid(), newUid())
    }

    /**
     * Ends the leg without recording a winner or touching set tallies; toNewLeg then only advances
     * legFlag.
     */
    fun completeLeg() {
        progressIndicator = ProgressIndicator.ShouldToNewLeg
        legCompleteAmount++
        legCompleteTimeStamp = Date()
    }

    val scoreInputMode: ScoreInputMode
        get() {
            // Game types outside canInputWholeRoundTypes always score dart by dart, whatever the
            // settings say.
            if (!GameType.canInputWholeRoundTypes.contains(gameName)) return ScoreInputMode.EachDart
            return GameSettings.getScoreInputMode(gameName, gameInfoString)
        }

    /**
     * True for every ShouldTo... state, that is after completeLeg or addLegWinnerId.
     */
    val isLegComplete: Boolean
        get() = this.progressIndicator != ProgressIndicator.InCurrentLeg

    val isLobbyGame: Boolean
        get() = this.lobbyGameKey != null && this.vsType === VsType.Internet

    /**
     * Replays the current leg while keeping counters and uids; legWinnerId is cleared, but a tally
     * already added by addLegWinnerId stays.
     */
    fun restartCurrentLeg() {
        this.playerFlag = 1
        this.roundFlag = 1
        this.legWinnerId = null
        this.progressIndicator = ProgressIndicator.InCurrentLeg
        this.legCompleteTimeStamp = null
    }

    /**
     * If the indicator is still InCurrentLeg, only player, round and winner are reset and no
     * counter moves.
     */
    fun toNewLeg() {
        // player
        playerFlag = 1

        // round
        roundFlag = 1

        // leg winner
        legWinnerId = null

        // next indicator
        when (progressIndicator) {
            ProgressIndicator.ShouldToNewLeg -> {
                legFlag++
                uidBook.legUid = (newUid())
            }

            ProgressIndicator.ShouldToNewSet -> {
                setFlag++
                legFlag = 1
                // Adds the list and map that addLegWinnerId will index with the new setFlag - 1.
                legWinnerIdsOfEachSet.add(mutableListOf())
                legsWinAmountDictOfEachSet.add(mutableMapOf())
                uidBook.legUid = (newUid())
                uidBook.setUid = (newUid())
            }

            ProgressIndicator.ShouldToNewMatch -> {
                matchFlag++
                setFlag = 1
                legFlag = 1
                // The lists are replaced rather than cleared, so each new match starts with only
                // set-1 entries.
                legWinnerIdsOfEachSet = mutableListOf(mutableListOf())
                setWinnerIdsOfCurrentMatch = mutableListOf()
                legsWinAmountDictOfEachSet = mutableListOf(mutableMapOf())
                uidBook.legUid = (newUid())
                uidBook.setUid = (newUid())
                uidBook.matchUid = (newUid())
            }

            else -> {}
        }
        // Resetting here means a second call advances nothing beyond player and round.
        progressIndicator = ProgressIndicator.InCurrentLeg
        legCompleteTimeStamp = null
    }
}
