package com.obvodor.dartsmind.gameLogic.logicHelper

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvodor.dartsmind.gameLogic.CanCheckoutInterface
import com.obvodor.dartsmind.gameLogic.CricketInterface
import com.obvodor.dartsmind.gameLogic.HasHandicapPointsInterface
import com.obvodor.dartsmind.gameLogic.HasSectionModeInterface
import com.obvodor.dartsmind.gameLogic.HasSubLegInterface
import com.obvodor.dartsmind.gameLogic.HasTargetZoneInterface
import com.obvodor.dartsmind.gameLogic.JudgeBook
import com.obvodor.dartsmind.gameLogic.MatchInterface
import com.obvodor.dartsmind.gameLogic.PlayerBook
import com.obvodor.dartsmind.gameLogic.PlayerBookATC
import com.obvodor.dartsmind.gameLogic.PlayerBookGotcha
import com.obvodor.dartsmind.gameLogic.PlayerBookKiller
import com.obvodor.dartsmind.gameLogic.ShowKeyStatsInterface

/**
 * Aggregates game status and capability fields used by UI and flow control.
 */
class GameContext {
    var token: String

    /** Game type identifier. */
    val gameName: GameName
    /** Game info string taken from the judge book. */
    val gameInfoString: String?
    /** Versus type of the game. */
    val vsType: VsType


    /** Match configuration for UI rendering and flow. */
    val matchMode: MatchMode
    /** Maximum round amount for leg. */
    val maxRound: Int
    /** Score input mode configuration. */
    val scoreInputMode: ScoreInputMode
    /** Fixed player count for this game session. */
    val playerAmount: Int
    /** UI flag markers, rebuilt from their serialized [flag, info] pairs. */
    val uiFlagInfoSet: Set<UIFlagInfo>
        get() = run {
            if (uiFlagInfoSet_middleman.isEmpty()) return@run setOf()
            val result = uiFlagInfoSet_middleman.map { UIFlagInfo(
                UIFlag.fromValue(it[0]),
                it[1].ifEmpty {
                null
            })
            }.toSet()
            result
        }
    /**
     * Stores each flag as a [flag value, info] pair so the set survives a Gson round trip. A null
     * info is stored as "".
     */
    private var uiFlagInfoSet_middleman: List<List<String>>

    /** Common zones that can be changed, taken from the first player book. */
    val changeableCommonZones: List<Int>

    /** Whether darts vision recognition is used. */
    var useDartsVision: Boolean?

    /** Current leg index. */
    val legFlag: Int
    /** Current set index. */
    val setFlag: Int
    /** Current match index. */
    val matchFlag: Int
    /** Current round index for the active player. */
    val roundFlag: Int
    /** Current active player index (1-based). */
    val playerFlag: Int
    /** Shoot amount taken from the dart. */
    var shootAmount: Int
    /** Whether the current leg is reported as complete by game logic. */
    val isLegComplete: Boolean

    // ===== Per Shoot Info =====
    /** Shoot records of the current round; only the active player's entry is filled. */
    var shootsThisRoundArray: MutableList<List<Shoot>>

    // ===== Info Arrays =====
    /** Total score gained this round for each player. */
    val scoreGetThisRoundArray: List<Int>
    /** Player display names (ordered by player index). */
    val playerNames: List<String>
    /** player ids (ordered by player index). */
    val playerIds: List<String>
    /** Player initial scores (ordered by player index). */
    val initialScores: List<Int>
    /** Current player scores (ordered by player index). */
    val scores: List<Int>
    /** Player freeze status (ordered by player index). */
    val isFrozenArray: List<Boolean>
    /** Player elimination/death status (ordered by player index). */
    val isDeadArray: List<Boolean>
    /** Persistent legs-win counters for each player (ordered by player index).*/
    var allTimeLegsWinAmountArray: List<Int>
    /** Sets won in current match for each player. */
    var setsWinAmountArray: List<Int>
    /** Legs won in current set for each player. */
    var legsWinAmountArray: List<Int>

    /** Whether each player has won the current set. */
    var isSetWinnerArray: List<Boolean>

    /**
     * Leg stats per player as [key, value] string pairs.
     * Only read when the key/value layout below is empty.
     */
    private var legStatsArray_middleman: List<List<List<String>>>


    // ===== Leg stats as one key list plus per-player value lists =====
    private var legStatsArray_key: List<String>?
    private var legStatsArray_value: MutableList<List<Double>>?

    // ===== Optional Info based on gameType =====
    // ===== Cricket =====
    /** Cricket valid zones (closed target zones). Only valid when isCricketType*/
    var validZones: List<Int>? = null
    /** Marks gained this round for each player. Only valid when isCricketType*/
    var marksGetThisRoundArray: List<Int>? = null

    /** Mark counts for each zone per player. Only valid when isCricketType*/
    private var cricketMarkDictArray_middleman: List<List<List<Int>>>? = null

    // ===== Cricket variants =====
    /** Whether overkill mode is enabled. Only valid when isCricketType*/
    var isOverkillModeOn: Boolean? = null
    /** Whether slop mode is enabled. */
    var isSlop: Boolean? = null
    // ===== Handicap games =====
    /** Handicap points per player. Only valid for handicap types. */
    var handicapPointsArray: List<Int>? = null
    // ===== CanCheckout games =====
    // In Mode
    private var inModeValue: Int? = null

    // Out Mode
    private var outModeValue: Int? = null
    // ===== Has Target Zone games (JDC and others) =====

    /** Target zone number for the active player. Only valid for target-zone types.*/
    var currentTargetZoneNumber: Int? = null
    // ===== Has section mode games =====

    /** Zone section configuration for the current game. Only set for section mode games.*/
    var sectionMode: Int? = null
    // ===== Has Sub-Legs games =====

    /** All players' main-leg stats (includes sub-leg related keys). Only set for sub-leg games.*/
    private var mainLegStatsArray_middleman: List<List<List<String>>>? = null
    /** Full shoot records for all players. Only set for sub-leg games.*/
    var allShootsArray: List<List<List<Shoot>>>? = null
    /** All players' per-round score arrays (each list is one player's round history). Only set for sub-leg games.*/
    var scoreGetOfEachRoundArray: List<List<Int>>? = null
    // ======= Show Key Stats ones ========
    /** The chosen keyStats' key.*/
    var keyStatsKey: StatsKey? = null
    /** All players' current values for `keyStatsKey`.*/
    var keyStatsValueArray: List<Double>? = null
    // ===== Killer games =====
    /**
     * The Killer state of each player in current leg
     */
    var isKillerArray: List<Boolean>? = null
    /**
     * The Selected numbers of each player in current leg
     */
    var selectedNumbers: List<Int>? = null
    // ===== ATC (around the clock) =====
    /**
     * The zone progress of each player in current ATC leg
     */
    var zoneProgressArray: List<ATCZoneProgress>? = null
    /**
     * Set only for AroundTheClock.
     */
    var amountShouldHit: Int? = null
    // =====Gotcha =====
    var targetScore: Int? = null

    /**
     * Gson writes only backing fields. Properties with custom getters (uiFlagInfoSet,
     * legStatsArray, inMode and so on) are not written; their data travels in the `_middleman`,
     * key/value and `*Value` fields instead.
     */
    fun toJsonString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    companion object {
        /**
         * Malformed JSON yields null instead of an exception. Gson builds the object without
         * running the constructor, so fields absent from the JSON stay null even where the Kotlin
         * type is non-null, and the `= null` initializers do not run.
         */
        fun fromJsonString(jsonString: String): GameContext? {
            val gson = Gson()
            return try {
                gson.fromJson(jsonString, GameContext::class.java)
            } catch (jsonSyntaxException: JsonSyntaxException) {
                null
            }
        }
    }

    /** Leg stats per player, in player order. */

    val legStatsArray: List<Map<StatsKey, Double>>
        get() {
            // The key/value layout takes precedence. legStatsArray_middleman is only read when
            // that layout is empty, and an empty list is returned when both are empty.
            if (legStatsArray_key?.isNotEmpty() == true &&
                legStatsArray_value?.isNotEmpty() == true) {
                return buildList {
                    for (i in legStatsArray_value!!.indices) {
                        val valueList = legStatsArray_value!![i]
                        val map = buildMap {
                            for (j in valueList.indices) {
                                // Value j belongs to key j. For example, keys [k1, k2] with values
                                // [[1.0, 2.0], [3.0, 4.0]] give two maps, {k1=1.0, k2=2.0} and
                                // {k1=3.0, k2=4.0}. A value list longer than the key list throws.
                                put(StatsKey.fromValue(legStatsArray_key!![j]), valueList[j])
                            }
                        }
                        add(map)
                    }
                }.toList()
            }
            else if (legStatsArray_middleman.isNotEmpty()) {
                return legStatsArray_middleman.map {
                    it.associate{
                        // Each pair is [key, number as text]; text that is not a number throws
                        // NumberFormatException.
                        StatsKey.fromValue(it[0]) to it[1].toDouble()
                    }
                }
            }
            return emptyList()
        }

    /**  Main-leg stats for all players. Only set for sub-leg games.*/
    val mainLegStatsArray get() = mainLegStatsArray_middleman?.let{ list->
        list.map {
            it.associate{
                StatsKey.fromValue(it[0]) to it[1].toDouble()
            }
        }
    }

    /** Cricket marks per zone for each player.
     */
    val cricketMarkDictArray: List<Map<Int, Int>>? get() =
        cricketMarkDictArray_middleman?.map{
            it.associate {
                it[0] to it[1]
            }
        }

    /**
     `inMode` is null unless the game is a can-checkout type.*/
    val inMode: InMode?
        get() = inModeValue?.let { InMode.fromValue(it) }

    /** `outMode` is null unless the game is a can-checkout type.*/
    val outMode: OutMode?
        get() = outModeValue?.let { OutMode.fromValue(it) }

    /**
     * Build a context snapshot from domain objects.
     *
     * - Player-scoped arrays (e.g. score, stats) follow the player order provided by `playerBooks`.
     * - This constructor aggregates state from `playerBooks`, `judgeBook`, and `dart` into value-style fields.
     */
    constructor(
        playerBooks: List<PlayerBook>,
        judgeBook: JudgeBook,
        dart: Dart,
        uiFlagInfoSet: Set<UIFlagInfo>,
        token: String,
        useDartsVision: Boolean
    ) {
        this.token = token
        gameName = judgeBook.gameName
        gameInfoString = judgeBook.gameInfoString
        vsType = judgeBook.vsType
        matchMode = judgeBook.matchMode
        maxRound = judgeBook.maxRound
        scoreInputMode = judgeBook.scoreInputMode
        playerAmount = playerBooks.count()
        // playerBooks must be non-empty; index 0 throws otherwise. Several shared settings below
        // are also read from the first player only.
        changeableCommonZones = playerBooks[0].changeableCommonZones.toList()
        this.uiFlagInfoSet_middleman = if (uiFlagInfoSet.isEmpty()) listOf() else
            uiFlagInfoSet.map {
                listOf(it.flag.value, it.info ?: "")
            }
        this.useDartsVision = useDartsVision
        legFlag = judgeBook.legFlag
        setFlag = judgeBook.setFlag
        matchFlag = judgeBook.matchFlag
        roundFlag = judgeBook.roundFlag
        playerFlag = judgeBook.playerFlag
        shootAmount = dart.shootAmount
        isLegComplete = judgeBook.isLegComplete
        // it is 0-based and playerFlag is 1-based, hence it + 1. roundFlag is 1-based, so the
        // current round's records sit at roundFlag - 1.
        shootsThisRoundArray = MutableList(playerAmount) {
            if (it + 1 == playerFlag) { // if this is active player,
                playerBooks[it].shootRecords[roundFlag - 1] // store the shoot records
            } else listOf()
        }

        scoreGetThisRoundArray =
            playerBooks.map { it.scoreGetOfEachRound.get(judgeBook.roundFlag - 1).toInt() }
        playerNames = playerBooks.map { it.playerName }
        playerIds = playerBooks.map { it.playerId }
        initialScores = playerBooks.map { it.initialScore }
        scores = playerBooks.map { it.score }
        isFrozenArray = playerBooks.map { it.frozenFlag.isFrozen }
        isDeadArray = playerBooks.map { it.deadFlag.isDead }
        allTimeLegsWinAmountArray =
            playerBooks.map { it.allTimeLegsWinAmount }
        // These three stay empty unless matchMode is not NoMatch.
        setsWinAmountArray = listOf() // will set value in below
        legsWinAmountArray = listOf() // will set value in below
        isSetWinnerArray = listOf() // will set value in below
        legStatsArray_middleman = listOf()

        // ===== Leg stats as one key list plus per-player value lists =====
        legStatsArray_key = playerBooks[0].legStatsKeyArray.map { it.value }
        // The key order comes from the first player. Every player's leg stats must contain each of
        // these keys, or `!!` throws.
        val keys = playerBooks[0].legStatsKeyArray // get the keys array(which should be same for every player)
        legStatsArray_value = buildList {
            for (i in 0 until this@GameContext.playerAmount){
                val player_i_legStats = buildList {
                    for (k in keys) {
                        val playerBook = playerBooks[i]
                        val player_i_legStats_value = playerBook.legStats[k]!!
                        add(player_i_legStats_value)
                    }
                }
                add(player_i_legStats)
            }
        }.toMutableList()

        // ===== Optional Info based on gameType =====
        if (GameType.cricketTypes.contains(gameName)) { // if is cricket Type
            // The shadowing list casts every book, so a book that does not implement
            // CricketInterface throws ClassCastException.
            val playerBooks = (playerBooks.map { it as CricketInterface })
            validZones = playerBooks[0].validZones
            marksGetThisRoundArray = playerBooks.map {
                val scoreIndicators = it.scoreIndicatorRecords[roundFlag - 1] // Get score indicators for this round
                val totalMarkFromScoreIndicator =
                    scoreIndicators.sumOf { it.markForOpenZone + it.markForScore } // sum all the value (marks) for each score indicator
                totalMarkFromScoreIndicator // return this value to marksGetThisRoundArray
            }
            cricketMarkDictArray_middleman =
                playerBooks.map { it.cricketMarksDict.toList().map { listOf(it.first,it.second) } }
            isOverkillModeOn = playerBooks[0].isOverkillModeOn
            // Slop is only derived for Tactic and stays null for other cricket games.
            if (gameName == GameName.Tactic) {
                this.isSlop = GameSettings.getTacticIsSlop(judgeBook.gameInfoString)
            }
        }

        // ===== Handicap games =====
        if (GameType.handicapTypes.contains(gameName)) {
            handicapPointsArray = playerBooks.map {
                val playerBook = it as HasHandicapPointsInterface
                playerBook.handicapPoints
            }
        }

        // Match games must expose SetsWinInThisMatch and LegsWinInThisSet, or `!!` throws.
        if (matchMode.type != MatchModeType.NoMatch) {
            val playerBooks_Match = (playerBooks.map { it as MatchInterface })
            setsWinAmountArray = playerBooks_Match.map {
                it.matchStats[StatsKey.SetsWinInThisMatch]!!.toInt()
            }
            legsWinAmountArray = playerBooks_Match.map {
                it.setStatsOfCurrentSet[StatsKey.LegsWinInThisSet]!!.toInt()
            }
            // A missing IsSetWinner stat counts as false; only exactly 1.0 counts as true.
            isSetWinnerArray = playerBooks.map { it.legStats[StatsKey.IsSetWinner] == 1.0 }
        }

        // ===== CanCheckout games =====
        if (GameType.canCheckoutTypes.contains(gameName)) {
            val playerBooks = (playerBooks.map { it as CanCheckoutInterface })
            // Only the raw values are kept so Gson writes plain ints; inMode and outMode decode
            // them on read.
            this.inModeValue = playerBooks[0].inMode.value
            this.outModeValue = playerBooks[0].outMode.value
        }

        // ===== Has Target Zone games (JDC and others) =====
        if (playerBooks[0] is HasTargetZoneInterface) {
            // Only the active player's target is stored. For JDC the shoot amount is capped at 2,
            // so 3 becomes 2.
            this.currentTargetZoneNumber = if (gameName == GameName.JDC) {
                (playerBooks[playerFlag - 1] as HasTargetZoneInterface)
                    .getTargetZone(roundFlag, minOf(shootAmount, 2)) // JDC passes the shoot amount, capped at 2
            } else {
                (playerBooks[playerFlag - 1] as HasTargetZoneInterface)
                    .getTargetZone(roundFlag, null) // other games pass no shoot amount
            }
        }

        // ===== Has section mode games =====
        if (playerBooks[0] is HasSectionModeInterface) {
            this.sectionMode = (playerBooks[0] as HasSectionModeInterface).sectionMode
        }

        // ===== Has Sub-Legs games =====
        if (playerBooks[0] is HasSubLegInterface) {
            this.mainLegStatsArray_middleman = playerBooks.map {
                val hasSubLegPlayerBook = it as HasSubLegInterface
                hasSubLegPlayerBook.mainLegStats.toList().map{
                    listOf(it.first.value, it.second.toString())
                }
            }
            this.allShootsArray =
                playerBooks.map { it.shootRecords }
            this.scoreGetOfEachRoundArray = playerBooks.map { it.scoreGetOfEachRound }
        }

        // ===== Show key stats ones =====
        if (playerBooks[0] is ShowKeyStatsInterface) {
            // The chosen key must be present in every player's leg stats, or `!!` throws.
            this.keyStatsKey = (playerBooks[0] as ShowKeyStatsInterface).keyStatsKey
            this.keyStatsValueArray = playerBooks.map {
                it.legStats[this.keyStatsKey!!]!!
            }
        }
        // ===== Killer games =====
        if (this.gameName == GameName.Killer) {
            // Casts every book to PlayerBookKiller, so any other book type throws
            // ClassCastException.
            val playerBooks = (playerBooks.map { it as PlayerBookKiller })
            this.isKillerArray = playerBooks.map { it.isKiller }
            this.selectedNumbers = playerBooks.map { it.selectedNumber }
        }
        // ===== ATC (around the clock) =====
        if (this.gameName == GameName.AroundTheClock) {
            val playerBooks = (playerBooks.map { it as PlayerBookATC })
            this.zoneProgressArray = playerBooks.map { it.zoneProgress }
            // The hit requirement is taken from the first player only.
            this.amountShouldHit   = (playerBooks[0] as PlayerBookATC).getAmountShouldHit()
        }
        if (this.gameName == GameName.Gotcha) {
            // The target score is read from the first player only.
            val playerBooks = (playerBooks[0] as PlayerBookGotcha)
            this.targetScore = playerBooks.targetScore
        }

    }
}

/**
 * Copies the context and clears the token and the per-shoot detail fields
 * (extra, speed, token, vision data, cnf, code) for the watch room.
 */
fun GameContext.smallerGameContextForWatchRoom(): GameContext? {
    // Serialising and parsing back gives a separate object, so the clearing below leaves the
    // caller's context untouched; a null parse result is returned as is.
    val result = GameContext.fromJsonString(this.toJsonString())
    result?.run {
        this.token = ""
        for (i in 0 until shootsThisRoundArray.size) {
            // Each entry must be a List of Shoot, or the casts throw ClassCastException.
            for (j in 0 until (shootsThisRoundArray[i] as List<*>).size) {
                val shoot = (shootsThisRoundArray[i] as List<*>)[j] as Shoot
                shoot.extra = null
                shoot.shootSpeed = null
                shoot.token = null
                shoot.visionPriority = null
                shoot.cnf = null
                shoot.visionId = null
                shoot.code = null
            }
        }
    }
    return result
}
