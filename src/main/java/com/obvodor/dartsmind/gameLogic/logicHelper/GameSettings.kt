/*
 * Holds the app's game settings in mutable companion-object fields, loads them from the
 * game-settings SharedPreferences, writes some of them back, and answers per-game questions about
 * zones, rounds, modes and labels. Most getters take an optional pipe-separated game info string.
 * When the string is given, they parse values from fixed indices of its split parts; when it is
 * null, they read the current settings objects. The fields hold their declared defaults until
 * loadSettings runs, so it must be called before the getters can reflect saved choices. The zone
 * generators draw random zones from these settings, and getSettingString combines many getters
 * into a multi-line summary built from Android string resources.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import android.content.Context
import android.graphics.BitmapFactory
import androidx.core.content.edit
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp.Companion.appContext
import com.obvodor.dartsmind.appSupport.MyApp.Companion.sharedPref_gameSettings
import com.obvodor.dartsmind.appSupport.countLines
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.zlSupport.DVAbilityCode
import com.obvodor.dartsmind.zlSupport.ZLDevice
import java.util.Base64

/**
 * Serves only as a namespace. Every member lives in a companion object, so all of this state is
 * process-wide and shared by every caller; it is not held per instance.
 */
class GameSettings {
    companion object {
        /**
         * Sets the size of localPlayerNames and the number of per-player preference files that
         * loadSettings reads, one for each index from 1 to 12.
         */
        const val localPlayerAmount = 12
        const val freeLocalPlayerAmount = 4
        
        /**
         * These are the keys into sharedPref_gameSettings. If a key's string value changes, values
         * saved under the old string are no longer found, and loadSettings then keeps the
         * in-memory default for that setting.
         */
        const val allZoneVirtualBoardUseDescendingKey = "allZoneVirtualBoardUseDescendingKey"
        const val autoRotatePlayersKey = "autoRotatePlayersKey"
        const val autoEnableDVKey = "autoEnableDVKey"
        const val botShootSpeedStringKey = "botShootSpeedStringKey"
        const val callerOnKey = "callerOnKey"
        const val localPlayerCustomAvatarKey = "localPlayerCustomAvatarKey"
        const val mostUsedScoresForInputModeKey = "mostUsedScoresForInputMode_key"
        const val showStatsInGamePageKey = "showStatsInGamePageKey"
        const val soundEffectOnKey = "soundEffectOnKey"
        const val usePPDKey = "usePPDKey"
        const val settingKey_170_inMode = "practice170_inMode"
        const val settingKey_170_isInputEachDart = "practice170_isInputEachDart"
        const val settingKey_170_isShowCheckoutGuide = "practice170_isShowCheckoutGuide"
        const val settingKey_170_maxRound = "practice170_maxRound"
        const val settingKey_170_outMode = "practice170_outMode"
        const val settingKey_atc_hitAmount = "atc_hitAmount"
        const val settingKey_atc_isContinuePlay = "atc_isContinuePlay"
        const val settingKey_atc_orderMode = "atc_orderMode"
        const val settingKey_atc_sectionMode = "atc_sectionMode"
        const val settingKey_bermuda_orderMode = "bermuda_orderMode"
        /**
         * The online and Bluetooth keys keep separate starting scores and Gotcha goals for each
         * connection type. getInitialScore and getGotchaGoalScore choose between these groups by
         * VsType.
         */
        const val settingKey_bluetooth_gotchaGoal = "settingKey_bluetooth_gotchaGoal"
        /**
         * Stores GameName.value as text. loadSettings turns it back into an enum entry by
         * comparing it against every entry's value.
         */
        const val settingKey_bluetooth_selectedGameNameString =
            "settingKey_bluetooth_selectedGameNameString"
        const val settingKey_bluetooth_x01Value = "settingKey_bluetooth_x01Value"
        const val settingKey_bobs27_allowNegative = "bobs27_allowNegative"
        const val settingKey_bobs27_orderMode = "bobs27_orderMode"
        const val settingKey_catch40_isShowCheckoutGuide = "catch40_isShowCheckoutGuide"
        const val settingKey_checkout41to60_isShowCheckoutGuide =
            "checkout41to60_isShowCheckoutGuide"
        const val settingKey_countUp_isInputEachDart = "countUp_isInputEachDart"
        const val settingKey_cricketCountUp_throughTo = "cricketCountUp_throughTo"
        const val settingKey_cricket_isContinuePlay = "cricket_isContinuePlay"
        const val settingKey_cricket_isOverkill = "cricket_isOverkill"
        const val settingKey_cricket_matchModeString = "cricket_matchModeString"
        const val settingKey_cricket_maxRound = "cricket_maxRound"
        const val settingKey_cutThroat_customZoneNumbers =
            "cutThroat_customZoneNumbers"
        const val settingKey_cutThroat_isOverkill = "cutThroat_isOverkill"
        const val settingKey_cutThroat_maxRound = "cutThroat_maxRound"
        const val settingKey_cutThroat_orderMode = "cutThroat_orderMode"
        const val settingKey_defaultPlayersForOnlineGame =
            "settingKey_defaultPlayersForOnlineGame"
        const val settingKey_gotcha_goalScore = "gotcha_goalScore"
        const val settingKey_gotcha_isShowCheckoutGuide = "gotcha_isShowCheckoutGuide"
        const val settingKey_gotcha_maxRound = "gotcha_maxRound"
        const val settingKey_gotcha_outMode = "gotcha_outMode"
        const val settingKey_halfIt_customZoneNumbers = "halfIt_customZoneNumbers"
        const val settingKey_halfIt_customZoneOrder = "halfIt_customZoneOrder"
        const val settingKey_halfIt_orderMode = "halfIt_orderMode"
        const val settingKey_hammerCricket_customWildNumbers =
            "hammerCricket_customWildNumbers"
        const val settingKey_hammerCricket_orderMode = "hammerCricket_orderMode"
        const val settingKey_hammerCricket_sectionMode = "hammerCricket_sectionMode"
        const val settingKey_killer_hitSelfNumberMode = "killer_hitSelfNumberMode"
        const val settingKey_killer_isAutomatic = "killer_isAutomatic"
        const val settingKey_killer_lifeAmount = "killer_lifeAmount"
        const val settingKey_killer_sectionMode = "killer_sectionMode"
        const val settingKey_nineDartsDoubleOut_initialBaseNumber =
            "nineDartsDoubleOut_initialBaseNumber"
        const val settingKey_nineDartsDoubleOut_isFallBackToBase =
            "nineDartsDoubleOut_isFallBackToBase"
        const val settingKey_nineDartsDoubleOut_isShowCheckoutGuide =
            "nineDartsDoubleOut_isShowCheckoutGuide"
        const val settingKey_noScoreCricket_customZoneNumbers =
            "noScoreCricket_customZoneNumbers"
        const val settingKey_noScoreCricket_maxRound = "noScoreCricket_maxRound"
        const val settingKey_noScoreCricket_orderMode = "noScoreCricket_orderMode"
        const val settingKey_online_gotchaGoal = "settingKey_online_gotchaGoal"
        const val settingKey_online_selectedGameNameString =
            "settingKey_online_selectedGameNameString"
        const val settingKey_online_x01Value = "settingKey_online_x01Value"
        const val settingKey_practice99_sectionMode = "practice99_sectionMode"
        const val settingKey_practice99_selectedNumber = "practice99_selectedNumber"
        const val settingKey_randomCheckout_isShowCheckoutGuide =
            "randomCheckout_isShowCheckoutGuide"
        const val settingKey_randomCheckout_outMode = "randomCheckout_outMode"
        const val settingKey_randomCheckout_range = "randomCheckout_range"
        const val settingKey_randomCricket_customZoneNumbers =
            "randomCricket_customZoneNumbers"
        const val settingKey_randomCricket_isOverkill = "randomCricket_isOverkill"
        const val settingKey_randomCricket_maxRound = "randomCricket_maxRound"
        const val settingKey_randomCricket_randomMode = "randomCricket_randomMode"
        const val settingKey_rtw_orderMode = "rtw_orderMode"
        const val settingKey_shanghai_orderMode = "shanghai_orderMode"
        const val settingKey_tactic_isOverkill = "tactic_isOverkill"
        const val settingKey_tactic_isSlop = "tactic_isSlop"
        const val settingKey_tactic_maxRound = "tactic_maxRound"
        const val settingKey_tactic_throughTo = "tactic_throughTo"
        const val settingKey_x01_customDefinedNumber = "x01_customDefinedNumber"
        const val settingKey_x01_inMode = "x01_inMode"
        const val settingKey_x01_isContinuePlay = "x01_isContinuePlay"
        const val settingKey_x01_isInputEachDart = "x01_isInputEachDart"
        const val settingKey_x01_isShowCheckoutGuide = "x01_isShowCheckoutGuide"
        const val settingKey_x01_matchModeString = "x01_matchModeString"
        const val settingKey_x01_maxRound = "x01_maxRound"
        const val settingKey_x01_outMode = "x01_outMode"
        
        /**
         * These global toggles start at the declared defaults and are overwritten by loadSettings,
         * which passes each current value as the fallback for a missing key.
         */
        var usePPD: Boolean = false
        var showBarStats: Boolean = true
        var autoRotatePlayers: Boolean = true
        var autoEnableDV: Boolean = false
        var allZoneVirtualBoardUseDescending: Boolean = true
        var soundEffectOn: Boolean = true
        /**
         * This initializer is evaluated once, when the companion object is first initialized. A
         * later change to AppVars.isProAccount therefore does not change this field unless code
         * assigns it again, as loadSettings, activateCallerAndCheckoutGuide and
         * disableProOnlySettings do.
         */
        var callerOn: Boolean = AppVars.isProAccount
        /**
         * getMaxRound falls back to index 1 of this list, which is 20 rounds, for any game it has
         * no specific rule for.
         */
        val defaultRoundArray: List<Int> = listOf(15, 20, 50, 80)
        /**
         * Has seven entries. loadSettings replaces the list only when the stored set also has
         * exactly this many entries, so the size acts as a check on saved data.
         */
        var mostUsedScoresForInputMode: List<Int> = listOf(41, 45, 60, 81, 85, 100, 140)
        /**
         * Filled at creation with "Player 1" to "Player 12". loadSettings overwrites entries by
         * index, so the list must keep exactly localPlayerAmount elements.
         */
        val localPlayerNames: ArrayList<String> = ArrayList<String>(localPlayerAmount).apply {
            for (i in 1..localPlayerAmount) add("Player $i")
        }
        /**
         * loadSettings clamps this value so that only Faster or Normal can result.
         */
        var botShootSpeed: ShootSpeed = ShootSpeed.Normal
        
        /**
         * Turns on the caller and the checkout guide for six game settings: Checkout41to60,
         * Catch40, NineDartsDoubleOut, RandomCheckout, Practice170 and Gotcha. It changes both the
         * in-memory fields and the stored preferences, so the next loadSettings keeps them on. The
         * X01 guide flag is not changed here.
         */
        fun activateCallerAndCheckoutGuide() {
            callerOn = true
            Checkout41to60Setting.isShowCheckoutGuide = true
            Catch40Setting.isShowCheckoutGuide = true
            NineDartsDoubleOutSetting.isShowCheckoutGuide = true
            RandomCheckoutSetting.isShowCheckoutGuide = true
            Practice170Setting.isShowCheckoutGuide = true
            GotchaSetting.isShowCheckoutGuide = true
            // The core-ktx edit block applies all seven booleans in one editor. By default it
            // calls apply, so the disk write happens asynchronously and the call does not wait for
            // it.
            sharedPref_gameSettings.edit {
                putBoolean(callerOnKey, true)
                putBoolean(settingKey_checkout41to60_isShowCheckoutGuide, true)
                putBoolean(settingKey_catch40_isShowCheckoutGuide, true)
                putBoolean(settingKey_nineDartsDoubleOut_isShowCheckoutGuide, true)
                putBoolean(settingKey_randomCheckout_isShowCheckoutGuide, true)
                putBoolean(settingKey_170_isShowCheckoutGuide, true)
                putBoolean(settingKey_gotcha_isShowCheckoutGuide, true)
            }
            
        }
        
        /**
         * Sets each setting named here back to its free value, in memory only. No preferences are
         * written, so a later loadSettings brings back any stored pro value unless other code
         * saves the reset. Each assignment is guarded by a check, so fields already at the free
         * value are left alone.
         */
        fun disableProOnlySettings() {
            if (callerOn) callerOn = false
            if (autoEnableDV) autoEnableDV = false
            if (X01Setting.isShowCheckoutGuide) X01Setting.isShowCheckoutGuide = false
            if (TacticSetting.isSlop) TacticSetting.isSlop = false
            // Sets Tactic's through-to number back to the first entry of throughToArray, which is
            // 15. That makes getTacticZones produce 20 down to 15, plus the double, triple and
            // bull entries.
            if (TacticSetting.throughTo != TacticSetting.throughToArray[0])
                TacticSetting.throughTo = TacticSetting.throughToArray[0]
            // Order mode 2 is the custom-zone branch in generateNoScoreCricketZones and
            // generateCutThroatZones; setting it back to 1 selects their fixed default zones.
            if (NoScoreCricketSetting.orderMode == 2)
                NoScoreCricketSetting.orderMode =
                    1 // normal mode
            if (CutThroatSetting.orderMode == 2) CutThroatSetting.orderMode = 1 // normal mode
            // Random mode 3 is the custom branch in generateRandomCricketZones.
            if (RandomCricketSetting.randomMode == 3)
                RandomCricketSetting.randomMode =
                    1 // full random mode
            if (ATCSetting.orderMode != 1) ATCSetting.orderMode = 1 // one-to-twentyfive
            // Section modes 2 and 3 become 4. Mode 1 is kept, so after this call only 1 or 4
            // remains.
            if (listOf(2, 3).contains(ATCSetting.sectionMode))
                ATCSetting.sectionMode =
                    4 // All zones
            if (Checkout41to60Setting.isShowCheckoutGuide) Checkout41to60Setting.isShowCheckoutGuide = false
            if (Catch40Setting.isShowCheckoutGuide) Catch40Setting.isShowCheckoutGuide = false
            // Forces the fallback-to-base option back on, because the fallback-to-previous choice
            // is treated as pro-only here.
            if (!NineDartsDoubleOutSetting.isFallBackToBase)
                NineDartsDoubleOutSetting.isFallBackToBase =
                    true
            if (NineDartsDoubleOutSetting.isShowCheckoutGuide) NineDartsDoubleOutSetting.isShowCheckoutGuide = false
            if (listOf(2, 3).contains(Practice99Setting.sectionMode))
                Practice99Setting.sectionMode =
                    4 // All zones
            if (RTWSetting.orderMode != 1) RTWSetting.orderMode = 1 // ascending
            if (RandomCheckoutSetting.isShowCheckoutGuide) RandomCheckoutSetting.isShowCheckoutGuide = false
            if (Practice170Setting.isShowCheckoutGuide) Practice170Setting.isShowCheckoutGuide = false
            if (listOf(2, 3).contains(HammerCricketSetting.sectionMode))
                HammerCricketSetting.sectionMode =
                    4 // All zones
            if (HammerCricketSetting.orderMode != 1) HammerCricketSetting.orderMode = 1 // default
            if (HalfItSetting.orderMode != 1) HalfItSetting.orderMode = 1 // default
            if (GotchaSetting.isShowCheckoutGuide) GotchaSetting.isShowCheckoutGuide = false
        }
        
        /**
         * Builds the Around the Clock targets. Order mode 1 gives 1 to 20 ascending, mode 2 gives
         * 20 down to 1, and any other value gives them shuffled. Bull 25 is then appended unless
         * the section mode is 3. For example, order 2 with section 4 gives [20, 19, …, 1, 25],
         * which is 21 targets. When a game info string is passed, the list is rebuilt by calling
         * this method again without the string.
         */
        private fun generateATCZones(gameInfoString: String? = null): MutableList<Int> {
            val normalList: MutableList<Int> = if (gameInfoString != null) {
                generateATCZones().toMutableList()
            } else {
                when (ATCSetting.orderMode) {
                    1 -> (1..20).toMutableList() // one-to-twentyfive
                    2 -> (1..20).toList().sortedDescending().toMutableList() // descending
                    else -> listOf(1..20).flatten().shuffled().toMutableList() // random
                }
            }
            // Section mode 3 leaves bull out. getSettingString uses the same test to decide
            // whether its label shows "+BULL".
            if (getSectionMode(
                    GameName.AroundTheClock,
                    gameInfoString
                ) != 3
            ) {
                // add bullseye
                normalList.add(25)
            }
            return normalList
        }
        
        /**
         * Builds the Round the World targets in the same three orders as Around the Clock, always
         * ending with 25. That gives 21 entries, which matches the fixed 21 rounds getMaxRound
         * returns for this game.
         */
        private fun generateRTWZones(gameInfoString: String? = null): List<Int> {
            return if (gameInfoString == null) {
                when (RTWSetting.orderMode) {
                    1 -> listOf(1..20).flatten() // one-to-twentyfive
                    2 -> listOf(1..20).flatten().sortedDescending() // descending
                    else -> listOf(1..20).flatten().shuffled() // random
                } + listOf(25) // bullseye as final
            } else {
                generateRTWZones()
            }
        }
        
        private fun get9DartsDoubleOutInitialBaseNumber(gameInfoString: String? = null): Int {
            return if (gameInfoString != null) NineDartsDoubleOutSetting.initialBaseNumber
            else NineDartsDoubleOutSetting.initialBaseNumber
        }
        
        private fun getRandomCheckoutCurrentInitialScore(gameInfoString: String? = null): Int {
            return if (gameInfoString == null) RandomCheckoutSetting.currentInitialScore
            else RandomCheckoutSetting.currentInitialScore
        }
        
        /**
         * The range is a two-element list of [low, high]. loadSettings sorts it after reading it
         * back from a string set.
         */
        private fun getRandomCheckoutRange(gameInfoString: String? = null): List<Int> {
            return if (gameInfoString == null) RandomCheckoutSetting.range
            else RandomCheckoutSetting.range
        }
        
        /**
         * Builds the preference key from the game's codeName plus "_botLevel". getBotLevel and
         * loadSettings both use it, so the same key is used for reading and storing each game's
         * bot level.
         */
        fun botLevelKeyFor(gameName: GameName): String = "${gameName.codeName()}_botLevel"
        
        /**
         * Builds Bermuda's 13 targets, which matches the 13 rounds getMaxRound returns. Order mode
         * 1, and any value other than 2, gives the fixed sequence. Mode 2 draws 9 distinct numbers
         * from 1 to 20, adds the four special entries and shuffles all 13. With a game info
         * string, the zones come from part 7 instead.
         */
        fun generateBermudaZones(gameInfoString: String? = null): List<Int> {
            return if (gameInfoString == null) {
                when (BermudaSetting.orderMode) {
                    1 -> listOf(12, 13, 14, 222, 15, 16, 17, 333, 18, 19, 20, 2501, 2502) // default
                    2 -> {
                        // random zone, num 1 ~ 20, double, triple, bull and db
                        val rangeList = (1..20).toMutableList()
                        val regularNumbers = mutableListOf<Int>()
                        // Each draw removes the drawn number from rangeList, so the 9 numbers are
                        // distinct. The loop checks the count after each add and stops at exactly
                        // 9.
                        while (true) {
                            rangeList.random().also {
                                regularNumbers.add(it)
                                rangeList.remove(it)
                            }
                            if (regularNumbers.size >= 9) break
                        }
                        regularNumbers.addAll(listOf(222, 333, 2501, 2502))
                        // shuffled returns a new list, and that list becomes the value of this
                        // branch. regularNumbers itself keeps the order in which numbers were
                        // drawn.
                        regularNumbers.shuffled()
                    }
                    
                    else -> listOf(12, 13, 14, 222, 15, 16, 17, 333, 18, 19, 20, 2501, 2502)
                }
            } else gameInfoString.split("|")[7].split(",").map { it.toInt() }
        }
        
        /**
         * With order mode 2, the zones come from the custom set; otherwise they are the fixed 20
         * to 15 plus bull. The custom set must hold 7 to 12 entries. The numbers are sorted
         * descending, and 25 is moved to the end if present. For example, {"5", "25", "20", "8",
         * "12", "3", "17"} gives [20, 17, 12, 8, 5, 3, 25]. A game info string bypasses all this
         * and reads part 7.
         */
        fun generateCutThroatZones(gameInfoString: String? = null): List<Int> {
            return if (gameInfoString == null) {
                if (getOrderMode(
                        GameName.CutThroat,
                        gameInfoString
                    ) == 2
                ) {
                    // Custom mode
                    val customZonepool = CutThroatSetting.customZoneNumbers.map { it.toInt() }.toMutableList()
                    // A custom set with fewer than 7 or more than 12 numbers is replaced by the
                    // seven default custom zones, and those zones are returned.
                    if (!CutThroatSetting.customNumberAmountRange.contains(customZonepool.size)) {
                        // reset custom data
                        CutThroatSetting.customZoneNumbers = setOf("20", "18", "16", "12", "8", "4", "25")
                        return listOf(20, 18, 16, 12, 8, 4, 25)
                    } else {
                        // Removing 25 before sorting keeps bull out of first place. Descending
                        // order would otherwise put 25 ahead of 20.
                        if (customZonepool.contains(25)) {
                            customZonepool.remove(25)
                            return customZonepool.sortedDescending().toMutableList().also {
                                it.add(25) // bullseye as final
                            }.toList()
                        }
                        return customZonepool.sortedDescending() // default zones without bullseye
                    }
                } else listOf(20, 19, 18, 17, 16, 15, 25) // default
            } else gameInfoString.split("|")[7].split(",").map { it.toInt() }
        }
        
        /**
         * Sends each game to its zone builder. Games without a zone list here get null; Tactic
         * uses getTacticZones and Killer uses generateKillerNumbers instead.
         */
        fun generateGameZones(gameName: GameName, gameInfoString: String?): List<Int>? {
            return when (gameName) {
                GameName.RandomCricket -> generateRandomCricketZones(gameInfoString)
                GameName.CutThroat -> generateCutThroatZones(gameInfoString)
                GameName.HalfIt -> generateHalfItZones(gameInfoString)
                GameName.NoScoreCricket -> generateNoScoreCricketZones(gameInfoString)
                GameName.HammerCricket -> generateHammerCricketZones(gameInfoString)
                GameName.Shanghai -> generateShanghaiZones(gameInfoString)
                GameName.Bermuda -> generateBermudaZones(gameInfoString)
                GameName.AroundTheClock -> generateATCZones(gameInfoString)
                GameName.RoundTheWorld -> generateRTWZones(gameInfoString)
                else -> null
            }
            
        }
        
        /**
         * Builds Half It's targets. Mode 1, and any value other than 2 or 3, gives the fixed 9
         * entries. Mode 2 draws 6 distinct numbers from 1 to 20, adds 222, 333 and 25, and
         * shuffles all 9. Mode 3 uses the custom set in its stored order. getMaxRound returns 9
         * rounds for the non-custom modes and the custom set's size for mode 3, so each zone gets
         * one round.
         */
        fun generateHalfItZones(gameInfoString: String? = null): List<Int> {
            return if (gameInfoString == null) {
                when (HalfItSetting.orderMode) {
                    1 -> listOf(15, 16, 222, 17, 18, 333, 19, 20, 25) // default
                    2 -> {
                        // random zone, num 1 ~ 20, double, triple and bull
                        val rangeList = (1..20).toMutableList()
                        val regularNumbers = mutableListOf<Int>()
                        
                        while (true) {
                            rangeList.random().also {
                                regularNumbers.add(it)
                                rangeList.remove(it)
                            }
                            // The loop stops after six distinct draws, and the three special
                            // entries bring the list to 9.
                            if (regularNumbers.size >= 6) break
                        }
                        regularNumbers.addAll(listOf(222, 333, 25))
                        regularNumbers.shuffled()
                    }
                    
                    3 -> {
                        // custom mode
                        val customZonepool = HalfItSetting.customZoneNumbers
                        
                        // The custom set must hold 9 to 12 entries. If it does not, it is replaced
                        // in memory by a 10-entry default, and the matching list is returned. The
                        // stored preference is not changed.
                        if (!HalfItSetting.customNumberAmountRange.contains(customZonepool.size)) {
                            // reset custom data
                            HalfItSetting.customZoneNumbers =
                                setOf("14", "15", "16", "222", "17", "18", "333", "19", "20", "25")
                            listOf(14, 15, 16, 222, 17, 18, 333, 19, 20, 25)
                        } else customZonepool.map { it.toInt() }
                    }
                    
                    else -> listOf(15, 16, 222, 17, 18, 333, 19, 20, 25) // default
                }
            } else {
                gameInfoString.split("|")[7].split(",").map { it.toInt() }
            }
        }
        
        /**
         * Builds Hammer Cricket's 8 targets: 20, 19, 18, a wild number, 17, 16, 15, and a second
         * wild number. The wild numbers are at indices 3 and 7, and getSettingString reads them
         * from those positions. getMaxRound returns 8 rounds for this game.
         */
        fun generateHammerCricketZones(gameInfoString: String? = null):
            List<Int> {
            if (gameInfoString == null) {
                return if (HammerCricketSetting.orderMode == 1) {
                    // default
                    val numbersToExcept = (12..20).toMutableList()
                    if (HammerCricketSetting.sectionMode != 3) {
                        numbersToExcept.add(25)
                    }
                    val randomNumbers = mutableListOf<Int>()
                    while (true) {
                        val theNumber = numbersToExcept.random()
                        randomNumbers.add(theNumber)
                        if (randomNumbers.size >= 2) break
                    }
                    
                    listOf(20, 19, 18) + randomNumbers[0] + listOf(17, 16, 15) + randomNumbers[1]
                } else {  // custom zone pool
                    
                    // Non-default order modes take the two wild numbers from customWildNumbers.
                    // loadSettings fills that list from a stored "a,b" string that defaults to
                    // "20,20", and the list must hold at least two entries.
                    listOf(20, 19, 18) + HammerCricketSetting.customWildNumbers[0] + listOf(17, 16, 15) + HammerCricketSetting.customWildNumbers[1]
                }
            } else {
                return gameInfoString.split("|")[7].split(",").map { it.toInt() }
            }
        }
        
        /**
         * Returns one target number per player. With an info string, the numbers come from part 7.
         * In manual mode the list is all zeros, one per player. In automatic mode, distinct
         * numbers are drawn from 1 to 20, or from 1 to 20 plus 25 when section mode is 2.
         */
        fun generateKillerNumbers(playerAmount: Int, gameInfoString: String? = null): List<Int> {
            // getKillerIsAutomatic is called before the branch and parses part 10 whenever a
            // string is given. Part 10 must therefore be numeric even though the numbers
            // themselves come from part 7.
            val isAutomatic = getKillerIsAutomatic(gameInfoString)
            return if (gameInfoString != null) {
                val theParts = gameInfoString.split("|")
                theParts[7].split(",").map { it.toInt() }
            } else if (!isAutomatic) {  // manually assign number
                // For example, 4 players in manual mode give [0, 0, 0, 0].
                List(playerAmount) { 0 }
            } else {
                val theNumbers = when (getSectionMode(
                    GameName.Killer,
                    gameInfoString
                )) {
                    
                    2 -> ((1..20).toList() + listOf(25)).toMutableList() // double
                    else -> (1..20).toMutableList() // single
                }
                val resultNumbers = mutableListOf<Int>()
                // Each draw removes its number from the pool, so the numbers are unique.
                // playerAmount must not exceed the pool size of 20, or 21 for doubles; otherwise
                // random is called on an empty list and throws NoSuchElementException. Because the
                // size is checked only after adding, a playerAmount of 0 still returns one number.
                while (true) {
                    theNumbers.random().also {
                        resultNumbers.add(it)
                        theNumbers.remove(it)
                    }
                    if (resultNumbers.size >= playerAmount) break
                }
                resultNumbers
            }
        }
        
        /**
         * Uses the same rules as generateCutThroatZones, applied to NoScoreCricketSetting. Order
         * mode 2 selects the custom set, which must hold 7 to 12 entries or is reset in memory.
         * The numbers are sorted descending with bull last. Any other mode gives 20 to 15 plus
         * bull.
         */
        fun generateNoScoreCricketZones(gameInfoString: String? = null): List<Int> {
            return if (gameInfoString == null) {
                // No scores cricket logic
                if (getOrderMode(
                        GameName.NoScoreCricket,
                        gameInfoString
                    ) == 2
                ) {
                    // Custom mode
                    val customZonepool = NoScoreCricketSetting.customZoneNumbers.map { it.toInt() }.toMutableList()
                    if (!NoScoreCricketSetting.customNumberAmountRange.contains(customZonepool.size)) {
                        // reset custom data
                        NoScoreCricketSetting.customZoneNumbers = setOf("20", "18", "16", "12", "8", "4", "25")
                        return listOf(20, 18, 16, 12, 8, 4, 25)
                    } else {
                        if (customZonepool.contains(25)) {
                            customZonepool.remove(25)
                            return customZonepool.sortedDescending().toMutableList().also {
                                it.add(25) // bullseye as final
                            }.toList()
                        }
                        return customZonepool.sortedDescending() // default zones without bullseye
                    }
                } else listOf(20, 19, 18, 17, 16, 15, 25) // default
            } else gameInfoString.split("|")[7].split(",").map { it.toInt() }
        }
        
        
        /**
         * Picks a new Random Checkout target that is uniformly random in the inclusive range from
         * range[0] to range[1]. It redraws any score that the current out mode cannot finish and
         * any score equal to the current target. For a range of [60, 120], if the current target
         * is 87 and 87 is drawn again, the loop draws once more. The range must contain at least
         * one allowed score other than the current one, or the loop keeps drawing.
         */
        fun generateRandomCheckoutNewGoal() {
            val excludedCheckouts = DartScorePossibility.impossibleOutSet(RandomCheckoutSetting.outMode)
            var goal: Int
            do {
                goal = (RandomCheckoutSetting.range[0]..RandomCheckoutSetting.range[1]).random()
            } while (excludedCheckouts.contains(goal) || goal == RandomCheckoutSetting.currentInitialScore)
            // getInitialScore returns this stored target as the starting score for Random
            // Checkout.
            RandomCheckoutSetting.currentInitialScore = goal
        }
        
        /**
         * Builds Random Cricket's zones by random mode. Mode 1 draws 6 distinct numbers from 1 to
         * 20, and any mode other than 1 or 3 draws them from 10 to 20. Both are sorted descending
         * with 25 appended, giving 7 zones, which matches the "7 numbers" label in
         * getSettingString. Mode 3 uses the custom set, which is validated like Cut Throat's. With
         * an info string, the zones come from part 7.
         */
        fun generateRandomCricketZones(gameInfoString: String? = null): List<Int> {
            return if (gameInfoString == null) {
                when (getRandomCricketRandomMode(gameInfoString)) {
                    1 -> {
                        // The zone pool with full random mode
                        val randomNumbers = mutableListOf<Int>()
                        val allNumbers = (1..20).toMutableList()
                        while (true) {
                            val pickedNumber = allNumbers.random()
                            randomNumbers.add(pickedNumber)
                            allNumbers.remove(pickedNumber)
                            if (randomNumbers.size >= 6) break
                        }
                        val zoneData = randomNumbers.sortedDescending().toMutableList()
                        zoneData.add(25)
                        zoneData.toList()
                    }
                    
                    3 -> {
                        // Custom mode
                        val customZonepool = RandomCricketSetting.customZoneNumbers.map { it.toInt() }.toMutableList()
                        // This only resets the in-memory set. loadSettings separately switches
                        // mode 3 back to mode 1, and saves that change, when the stored set has an
                        // invalid size.
                        if (!RandomCricketSetting.customNumberAmountRange.contains(customZonepool.size)) {
                            // reset custom data
                            RandomCricketSetting.customZoneNumbers = setOf("20", "18", "16", "12", "8", "4", "25")
                            listOf(20, 18, 16, 12, 8, 4, 25)
                        } else {
                            if (customZonepool.contains(25)) {
                                customZonepool.remove(25)
                                customZonepool.sortedDescending().toMutableList().also {
                                    it.add(25) // bullseye as final
                                }.toList()
                            } else customZonepool.sortedDescending() // default zones without bullseye
                        }
                        
                    }
                    
                    else -> {
                        // The zone pool with numbers between 10 ~ 20 random mode
                        val randomNumbers = mutableListOf<Int>()
                        // For example, the draws 11, 17, 20, 13, 15, 19 become [20, 19, 17, 15,
                        // 13, 11, 25].
                        val allNumbers = (10..20).toMutableList()
                        while (true) {
                            val pickedNumber = allNumbers.random()
                            randomNumbers.add(pickedNumber)
                            allNumbers.remove(pickedNumber)
                            if (randomNumbers.size >= 6) break
                        }
                        val zoneData = randomNumbers.sortedDescending().toMutableList()
                        zoneData.add(25) // bullseye as final
                        zoneData.toList()
                    }
                }
            } else gameInfoString.split("|")[7].split(",").map { it.toInt() }
        }
        
        /**
         * Shanghai targets by order mode: 1 gives 1 to 7, 2 gives 1 to 20, 3 gives 1 to 20
         * shuffled, and any other value gives 1 to 20. These match the 7 or 20 rounds getMaxRound
         * returns for modes 1 and otherwise.
         */
        fun generateShanghaiZones(gameInfoString: String? = null): List<Int> {
            return if (gameInfoString == null) {
                when (ShanghaiSetting.orderMode) {
                    1 -> listOf(1..7).flatten() // one-to-seven
                    2 -> listOf(1..20).flatten() // one-to-twenty
                    3 -> listOf(1..20).flatten().shuffled() // random
                    else -> listOf(1..20).flatten() // default
                }
            } else gameInfoString.split("|")[7].split(",").map { it.toInt() }
        }
        
        fun get9DartsDoubleOutIsFallBackToBase(gameInfoString: String? = null): Boolean {
            return if (gameInfoString != null) NineDartsDoubleOutSetting.isFallBackToBase
            else NineDartsDoubleOutSetting.isFallBackToBase
        }
        
        fun getATCHitAmount(gameInfoString: String? = null): Int {
            return if (gameInfoString == null) {
                ATCSetting.hitAmount
            } else {
                ATCSetting.hitAmount
            }
        }
        
        /**
         * Returns a short game title for compact views. The specific games are checked first. Then
         * every x01 type shows its starting score as text, Gotcha shows "<name>-<goal>", and
         * Practice 99 shows its target dart. Any other game uses its enum value.
         */
        fun getAbbrGameNameString(
            gameName: GameName, gameInfoString: String?,
            vsType: VsType
        ): String {
            return when {
                gameName == GameName.StandardCricket -> "Cricket"
                gameName == GameName.NoScoreCricket -> "N.S. Cricket"
                gameName == GameName.RandomCricket -> "RND. Cricket"
                gameName == GameName.AroundTheClock -> "A.T. Clock"
                gameName == GameName.RoundTheWorld -> "R.T. World"
                gameName == GameName.NineDartsDoubleOut -> "9 Darts D.O."
                // For GameX01, the starting score comes from getInitialScore, which depends on
                // vsType when there is no info string. So the same game can show different numbers
                // for online, Bluetooth and local play.
                GameType.x01Types.contains(gameName) -> getInitialScore(gameName, gameInfoString, vsType).toString()
                gameName == GameName.Gotcha -> "${gameName.value}-${getGotchaGoalScore(gameInfoString, vsType)}"
                gameName == GameName.Practice99 -> {
                    val practiceDartString = intToDartString(getPractice99SelectedNumber(gameInfoString)).uppercase()
                    "99 Darts At $practiceDartString"
                }
                gameName == GameName.HammerCricket -> "HAM. Cricket"
                else -> gameName.value
            }
        }
        
        fun getBobs27AllowNegative(gameInfoString: String? = null): Boolean {
            return Bobs27Setting.allowNegative
        }
        
        /**
         * Reads the preference directly on every call instead of using the in-memory botLevel
         * fields, with 6 as the value when none is stored.
         */
        fun getBotLevel(gameName: GameName): Int {
            return sharedPref_gameSettings.getInt(botLevelKeyFor(gameName), 6)
        }
        
        /**
         * Like getAbbrGameNameString, but it keeps the full enum value for the cricket-style and
         * clock games. It also handles NotSupported by showing part 4 of the info string, so a
         * game this build does not know can still show the name carried in that string.
         */
        fun getGameNameString(
            gameName: GameName, gameInfoString: String?,
            vsType: VsType
        ): String {
            return when {
                GameType.x01Types.contains(gameName) -> getInitialScore(gameName, gameInfoString, vsType).toString()
                gameName == GameName.Gotcha -> "${gameName.value}-${getGotchaGoalScore(gameInfoString, vsType)}"
                gameName == GameName.Practice99 -> {
                    val practiceDartString = intToDartString(getPractice99SelectedNumber(gameInfoString)).uppercase()
                    "99 Darts At $practiceDartString"
                }
                gameName == GameName.NotSupported -> if (gameInfoString == null) gameName.value
                else gameInfoString.split("|")[4]
                else -> gameName.value
            }
        }
        
        /**
         * With an info string, the goal is part 6 of it. Otherwise vsType selects the online goal,
         * the Bluetooth goal, or, for any other type, the local Gotcha goal.
         */
        fun getGotchaGoalScore(gameInfoString: String?, vsType: VsType): Int {
            return if (gameInfoString != null) {
                gameInfoString.split("|")[6].toInt()
            } else when (vsType) {
                VsType.Internet -> OnlineSetting.gotchaGoal
                VsType.Bluetooth -> BluetoothSetting.gotchaGoal
                else -> GotchaSetting.goalScore
            }
        }
        
        /**
         * With an info string, x01 games read part 7 with its "In_" prefix removed, so "In_2"
         * becomes InMode.fromValue(2). Gotcha is always S, and other games get null. Without a
         * string, x01 and Practice170 read their settings, the checkout drills and Gotcha are
         * fixed to S, and other games get null. Callers that use !! depend on a non-null result
         * for the game they pass.
         */
        fun getInMode(gameName: GameName, gameInfoString: String? = null): InMode? {
            return if (gameInfoString != null) {
                val theParts = gameInfoString.split("|")
                when {
                    GameType.x01Types.contains(gameName) -> {
                        InMode.fromValue(theParts[7].removePrefix("In_").toInt())
                    }
                    
                    gameName == GameName.Gotcha -> {
                        InMode.S
                    }
                    
                    else -> null
                }
            } else
                when {
                    GameType.x01Types.contains(gameName) -> {
                        X01Setting.inMode
                    }
                    
                    gameName == GameName.RandomCheckout -> {
                        InMode.S
                    }
                    
                    gameName == GameName.Checkout41to60 -> {
                        InMode.S
                    }
                    
                    gameName == GameName.Catch40 -> {
                        InMode.S
                    }
                    
                    gameName == GameName.NineDartsDoubleOut -> {
                        InMode.S
                    }
                    
                    gameName == GameName.Practice170 -> {
                        Practice170Setting.inMode
                    }
                    
                    gameName == GameName.Gotcha -> {
                        InMode.S
                    }
                    
                    else -> null
                }
        }
        
        /**
         * With an info string, x01 games read part 6 and Killer reads its life amount from part 9.
         * Every other game is resolved by calling this method again without the string and with
         * AtLocal. Without a string, GameX01 depends on vsType. Other x01 types parse their enum
         * value as a number, so those values must be numeric. The drills have fixed starts, the
         * random checkout uses its current target, Killer uses its life amount, and all other
         * games start at 0.
         */
        fun getInitialScore(
            gameName: GameName, gameInfoString: String?,
            vsType: VsType
        ): Int {
            return if (gameInfoString != null) {
                val theParts = gameInfoString.split("|")
                when {
                    GameType.x01Types.contains(gameName) -> theParts[6].toInt()
                    gameName == GameName.Killer -> getKillerLifeAmount(gameInfoString)
                    else -> getInitialScore(gameName, null, VsType.AtLocal)
                }
            } else
                if (GameType.x01Types.contains(gameName)) {
                    
                    if (gameName == GameName.GameX01) {
                        when (vsType) {
                            VsType.Internet -> OnlineSetting.x01Value
                            VsType.Bluetooth -> BluetoothSetting.x01Value
                            else -> X01Setting.customDefinedNumber
                        }
                    } else
                        gameName.value.toInt()
                } else
                    when (gameName) {
                        GameName.NineDartsDoubleOut -> get9DartsDoubleOutInitialBaseNumber(null)
                        
                        // These are the fixed starting numbers for their games. Half It starts at
                        // 40, Bobs 27 at 27, and Practice 170 at 170.
                        GameName.Checkout41to60 -> 41
                        
                        GameName.Catch40 -> 61
                        
                        GameName.Bobs27 -> 27
                        
                        GameName.RandomCheckout -> getRandomCheckoutCurrentInitialScore(null)
                        
                        GameName.Practice170 -> 170
                        
                        GameName.HalfIt -> 40
                        
                        GameName.Killer -> getKillerLifeAmount(null)
                        
                        else -> 0
                    }
        }
        
        /**
         * With an info string, x01 games read part 11 and Standard Cricket reads part 8. In both
         * cases the "ContinuePlay_" prefix is removed, and only the value 1 means true. For
         * example, "ContinuePlay_1" gives true. Without a string, the x01, cricket and Around the
         * Clock settings are used. Around the Clock is true only from its setting, because the
         * string branch never checks that game.
         */
        fun getIsContinuePlay(gameName: GameName, gameInfoString: String?): Boolean {
            var result = false
            if (gameInfoString != null) {
                val theParts = gameInfoString.split("|")
                if (GameType.x01Types.contains(gameName)) {
                    val isContinuePlay = theParts[11].removePrefix("ContinuePlay_").toInt() == 1
                    if (isContinuePlay) result = true
                } else if (gameName == GameName.StandardCricket) {
                    val isContinuePlay = theParts[8].removePrefix("ContinuePlay_").toInt() == 1
                    if (isContinuePlay) result = true
                }
            } else {
                if (GameType.x01Types.contains(gameName)) {
                    result = X01Setting.isContinuePlay
                } else if (gameName == GameName.StandardCricket) {
                    result = CricketSetting.isContinuePlay
                } else if (gameName == GameName.AroundTheClock) {
                    result = ATCSetting.isContinuePlay
                }
            }
            return result
        }
        
        /**
         * With an info string, Standard Cricket reads part 7, while Tactic, Random Cricket and Cut
         * Throat read part 9. In each case the "Overkill_" prefix is removed, and only 1 means
         * true. Without a string, the four settings flags are used. Every other game, No Score
         * Cricket included, gives false.
         */
        fun getIsOverkill(gameName: GameName, gameInfoString: String?): Boolean {
            var result = false
            if (gameInfoString != null) {
                val theParts = gameInfoString.split("|")
                when (gameName) {
                    GameName.StandardCricket -> {
                        val isOverkill = theParts[7].removePrefix("Overkill_").toInt() == 1
                        if (isOverkill) result = true
                    }
                    
                    GameName.Tactic, GameName.RandomCricket, GameName.CutThroat -> {
                        val isOverkill = theParts[9].removePrefix("Overkill_").toInt() == 1
                        if (isOverkill) result = true
                    }
                    
                    else -> {}
                }
            } else {
                result = when (gameName) {
                    GameName.StandardCricket -> CricketSetting.isOverKill
                    GameName.Tactic -> TacticSetting.isOverKill
                    GameName.RandomCricket -> RandomCricketSetting.isOverKill
                    GameName.CutThroat -> CutThroatSetting.isOverKill
                    else -> false
                }
            }
            return result
        }
        
        /**
         * Reads only the in-memory flags. It returns null for games that have no checkout guide,
         * and it covers the same seven groups that setIsShowCheckoutGuide writes.
         */
        fun getIsShowCheckoutGuide(gameName: GameName): Boolean? {
            return when {
                GameType.x01Types.contains(gameName) -> X01Setting.isShowCheckoutGuide
                
                gameName == GameName.Checkout41to60 -> Checkout41to60Setting.isShowCheckoutGuide
                
                gameName == GameName.Catch40 -> Catch40Setting.isShowCheckoutGuide
                
                gameName == GameName.NineDartsDoubleOut -> NineDartsDoubleOutSetting.isShowCheckoutGuide
                
                gameName == GameName.RandomCheckout -> RandomCheckoutSetting.isShowCheckoutGuide
                
                gameName == GameName.Practice170 -> Practice170Setting.isShowCheckoutGuide
                
                gameName == GameName.Gotcha -> GotchaSetting.isShowCheckoutGuide
                
                else -> null
            }
        }
        
        /**
         * Part 11 holds the hit-self mode. getSettingString treats 1 as "lose one life" and any
         * other value as "lose killer status".
         */
        fun getKillerHitSelfNumberMode(gameInfoString: String? = null): Int {
            return if (gameInfoString != null) {
                gameInfoString.split("|")[11].toInt()
            } else KillerSetting.hitSelfNumberMode
        }
        
        /**
         * Part 10 must be the number 1 for automatic mode; any other number means manual.
         */
        fun getKillerIsAutomatic(gameInfoString: String? = null): Boolean {
            return if (gameInfoString != null) {
                gameInfoString.split("|")[10].toInt() == 1
            } else KillerSetting.isAutomatic
        }
        
        /**
         * Part 9 holds the number of lives, which getInitialScore also uses as Killer's starting
         * score.
         */
        fun getKillerLifeAmount(gameInfoString: String? = null): Int {
            return if (gameInfoString != null) {
                gameInfoString.split("|")[9].toInt()
            } else KillerSetting.lifeAmount
        }
        
        /**
         * With an info string, x01 and Standard Cricket read part 5. The first value is the single
         * digit at index 2, and the second is everything from index 3 on. For example, "ab35"
         * gives MatchMode(3, 5). Without a string, the x01 or cricket setting is used. Other games
         * get (0, 0). Whatever the source, one player always gets MatchMode(0, 0).
         */
        fun getMatchMode(
            gameName: GameName, playerAmount: Int,
            gameInfoString: String? = null
        ): MatchMode {
            val result = if (gameInfoString != null) {
                val theParts = gameInfoString.split("|")
                when {
                    GameType.x01Types.contains(gameName) -> {
                        MatchMode(
                            theParts[5].drop(2)[0].toString().toInt(),
                            theParts[5].drop(3).toInt()
                        )
                    }
                    
                    gameName == GameName.StandardCricket -> {
                        MatchMode(
                            theParts[5].drop(2)[0].toString().toInt(),
                            theParts[5].drop(3).toInt()
                        )
                    }
                    
                    else -> {
                        MatchMode(0, 0)
                    }
                }
                
            } else {
                when {
                    GameType.x01Types.contains(gameName) -> {
                        X01Setting.matchMode
                    }
                    
                    gameName == GameName.StandardCricket -> {
                        CricketSetting.matchMode
                    }
                    
                    else -> {
                        MatchMode(0, 0)
                    }
                }
            }
            return when (playerAmount) {
                1 -> MatchMode(0, 0)
                
                else -> result
            }
        }
        
        /**
         * The fixed-round games are checked first, so their round counts never depend on the info
         * string. After that, a string supplies the count from the part its game uses. Without a
         * string, the settings objects decide. Any game not listed falls back to 20.
         */
        fun getMaxRound(gameName: GameName, gameInfoString: String? = null): Int {
            
            return when {
                gameName == GameName.AroundTheClock -> {
                    // Around the Clock allows 100 rounds per required hit. For example, a hit
                    // amount of 3 gives 300 rounds.
                    getATCHitAmount(gameInfoString) * 100
                }
                
                gameName == GameName.JDC -> {
                    19
                }
                
                gameName == GameName.Checkout41to60 -> {
                    1
                }
                
                gameName == GameName.Catch40 -> {
                    2
                }
                
                gameName == GameName.NineDartsDoubleOut -> {
                    3
                }
                
                gameName == GameName.Practice99 -> {
                    33
                }
                
                gameName == GameName.RoundTheWorld -> {
                    21
                }
                
                gameName == GameName.Bobs27 -> {
                    // Order mode 1 plays 1 to 20 in 20 rounds. Any other mode adds a bull round,
                    // which gives 21 and matches the "1→20+BULL" label.
                    if (getOrderMode(
                            gameName,
                            gameInfoString
                        ) == 1
                    ) 20 else 21
                }
                
                gameName == GameName.RandomCheckout -> {
                    50
                }
                
                gameName == GameName.CountUp || gameName == GameName.HammerCricket -> {
                    8
                }
                
                gameName == GameName.Killer -> {
                    180
                }
                
                gameName == GameName.Shanghai -> {
                    if (getOrderMode(
                            gameName,
                            gameInfoString
                        ) == 1
                    ) 7 else 20
                }
                
                gameName == GameName.Bermuda -> {
                    13
                }
                
                gameInfoString != null -> {
                    val theParts = gameInfoString.split("|")
                    when {
                        GameType.x01Types.contains(
                            gameName
                        ) -> {
                            // The round-count parts start with two characters that are skipped
                            // before parsing. For example, the last two characters of a part
                            // ending in "50" give 50.
                            theParts[9].drop(2).toInt()
                        }                        
                        gameName == GameName.StandardCricket -> {
                            theParts[6].drop(2).toInt()
                        } 
                        listOf(
                            GameName.NoScoreCricket,
                            GameName.Tactic,
                            GameName.RandomCricket,
                            GameName.CutThroat
                        ).contains(
                            gameName
                        ) -> {
                            theParts[8].drop(2).toInt()
                        }
                        
                        listOf(
                            GameName.HalfIt
                        ).contains(
                            gameName
                        ) -> {
                            // Half It needs one round per zone, so the count is the number of
                            // entries in part 7.
                            theParts[7].split(",").size
                        }
                        
                        gameName == GameName.Gotcha -> {
                            theParts[7].drop(2).toInt()
                        }
                        
                        else -> {
                            defaultRoundArray[1]
                        }
                    }
                    
                }
                
                else -> {
                    when {
                        GameType.x01Types.contains(gameName) ->
                            X01Setting.maxRound
                        
                        gameName == GameName.StandardCricket ->
                            CricketSetting.maxRound
                        
                        gameName == GameName.NoScoreCricket ->
                            NoScoreCricketSetting.maxRound
                        
                        gameName == GameName.Tactic ->
                            TacticSetting.maxRound
                        
                        gameName == GameName.CutThroat ->
                            CutThroatSetting.maxRound
                        
                        gameName == GameName.RandomCricket ->
                            RandomCricketSetting.maxRound
                        
                        gameName == GameName.Practice170 ->
                            Practice170Setting.maxRound
                        
                        // Cricket Count Up plays 20 down to the through-to number, plus bull. A
                        // through-to of 15 gives 22 - 15 = 7 rounds, which is 20 to 15 (six
                        // numbers) plus bull; a through-to of 12 gives 10.
                        gameName == GameName.CricketCountUp -> {
                            // getThroughTo always returns the setting for Cricket Count Up when no
                            // string is passed, so the !! holds here.
                            val throughTo = getThroughTo(gameName)!!
                            22 - throughTo
                        }
                        
                        
                        gameName == GameName.HalfIt -> {
                            // Order mode 3 is Half It's custom mode. In that mode the rounds equal
                            // the custom set's size, the same count generateHalfItZones returns.
                            if (getOrderMode(
                                    gameName
                                ) == 3
                            )
                                HalfItSetting.customZoneNumbers.size
                            else 9
                        }
                        
                        gameName == GameName.Gotcha -> {
                            GotchaSetting.maxRound
                        }
                        
                        else -> {
                            defaultRoundArray[1]
                        }
                    }
                }
            }
        }
        
        /**
         * With an info string, part 6 is the order mode for games in GameType.hasOrderModeTypes;
         * other games get null. The inner return exits the method directly. Without a string, each
         * game listed reads its own setting, and the rest get null.
         */
        fun getOrderMode(gameName: GameName, gameInfoString: String? = null): Int? {
            return if (gameInfoString != null) {
                if (GameType.hasOrderModeTypes.contains(gameName)) {
                    return gameInfoString.split("|")[6].toInt()
                }
                null
            } else {
                when (gameName) {
                    GameName.AroundTheClock -> ATCSetting.orderMode
                    
                    GameName.RoundTheWorld -> RTWSetting.orderMode
                    
                    GameName.Bobs27 -> Bobs27Setting.orderMode
                    
                    GameName.Shanghai -> ShanghaiSetting.orderMode
                    
                    GameName.Bermuda -> BermudaSetting.orderMode
                    
                    GameName.NoScoreCricket -> NoScoreCricketSetting.orderMode
                    
                    GameName.CutThroat -> CutThroatSetting.orderMode
                    
                    GameName.HalfIt -> HalfItSetting.orderMode
                    
                    GameName.HammerCricket -> HammerCricketSetting.orderMode
                    
                    else -> null
                }
            }
        }
        
        /**
         * With an info string, x01 games read part 8 with its "Out_" prefix removed, for example
         * "Out_1" becomes OutMode.fromValue(1). Gotcha reads part 9 only when the string has at
         * least 10 parts and uses S otherwise. Without a string, the checkout drills are fixed to
         * D, and the others use their settings.
         */
        fun getOutMode(gameName: GameName, gameInfoString: String? = null): OutMode? {
            return if (gameInfoString != null) {
                val theParts = gameInfoString.split("|")
                when {
                    GameType.x01Types.contains(
                        gameName
                    ) -> OutMode.fromValue(
                        theParts[8].removePrefix("Out_").toInt()
                    )
                    
                    gameName == GameName.Gotcha -> {
                        if (theParts.size >= 10) OutMode.fromValue(theParts[9].removePrefix("Out_").toInt())
                        else OutMode.S
                    }
                    
                    else -> null
                }
            } else
                when {
                    GameType.x01Types.contains(gameName) -> X01Setting.outMode
                    
                    gameName == GameName.Checkout41to60 -> OutMode.D
                    
                    gameName == GameName.Catch40 -> OutMode.D
                    
                    gameName == GameName.NineDartsDoubleOut -> OutMode.D
                    
                    gameName == GameName.RandomCheckout -> RandomCheckoutSetting.outMode
                    
                    gameName == GameName.Practice170 -> Practice170Setting.outMode
                    
                    gameName == GameName.Gotcha -> GotchaSetting.outMode
                    
                    else -> null
                }
        }
        
        fun getPractice99SelectedNumber(gameInfoString: String? = null): Int {
            return if (gameInfoString != null) {
                Practice99Setting.selectedNumber
            } else Practice99Setting.selectedNumber
        }
        
        /**
         * Part 6 holds the random mode in a Random Cricket info string. The mode chooses the zone
         * pool in generateRandomCricketZones and the label in getSettingString.
         */
        fun getRandomCricketRandomMode(gameInfoString: String? = null): Int {
            return if (gameInfoString != null) {
                gameInfoString.split("|")[6].toInt()
            } else
                RandomCricketSetting.randomMode
        }
        
        /**
         * With an info string, only x01 games read part 12: "InputMode_2" gives whole-round input,
         * and any other number gives each-dart input. Every other game defaults to each-dart
         * input. Without a string, x01, Practice170 and CountUp follow their isInputEachDart
         * flags, and the rest use each-dart input.
         */
        fun getScoreInputMode(gameName: GameName, gameInfoString: String?): ScoreInputMode {
            if (gameInfoString != null) {
                val theParts = gameInfoString.split("|")
                if (GameType.x01Types.contains(
                        gameName
                    )
                ) {
                    val mode = theParts[12].removePrefix("InputMode_").toInt()
                    return if (mode == 2) ScoreInputMode.WholeRound
                    else ScoreInputMode.EachDart
                } else
                    return ScoreInputMode.EachDart
            } else
                return when {
                    GameType.x01Types.contains(
                        gameName
                    ) ->
                        if (X01Setting.isInputEachDart) ScoreInputMode.EachDart
                        else ScoreInputMode.WholeRound
                    
                    gameName == GameName.Practice170 ->
                        if (Practice170Setting.isInputEachDart) ScoreInputMode.EachDart
                        else ScoreInputMode.WholeRound
                    
                    gameName == GameName.CountUp ->
                        if (CountUpSetting.isInputEachDart) ScoreInputMode.EachDart
                        else ScoreInputMode.WholeRound
                    
                    else -> ScoreInputMode.EachDart
                }
            
        }
        
        /**
         * Around the Clock and Practice 99 read their settings whether or not a string is passed.
         * Hammer Cricket reads part 8 and Killer reads part 6. getSettingString uses the value
         * minus 1 as an index into four labels, so only values 1 to 4 work there.
         */
        fun getSectionMode(gameName: GameName, gameInfoString: String? = null): Int? {
            return if (gameInfoString != null) {
                when (gameName) {
                    GameName.AroundTheClock -> {
                        ATCSetting.sectionMode
                    }
                    
                    GameName.Practice99 -> {
                        Practice99Setting.sectionMode
                    }
                    
                    GameName.HammerCricket -> {
                        gameInfoString.split("|")[8].toInt()
                    }
                    
                    GameName.Killer -> {
                        gameInfoString.split("|")[6].toInt()
                    }
                    
                    else -> null
                }
            } else
                when (gameName) {
                    GameName.AroundTheClock -> {
                        ATCSetting.sectionMode
                    }
                    
                    GameName.Practice99 -> {
                        Practice99Setting.sectionMode
                    }
                    
                    GameName.HammerCricket -> {
                        HammerCricketSetting.sectionMode
                    }
                    
                    GameName.Killer -> {
                        KillerSetting.sectionMode
                    }
                    
                    else -> null
                }
        }
        
        /**
         * Builds the multi-line settings summary shown for a game. First it builds a game-specific
         * text. Then, if needRound is set and the game's rounds are not fixed, it appends the
         * round count as "<n>R". If needInputMode is set, it appends the input-mode line. Every
         * label comes from context's string resources and is uppercased.
         */
        fun getSettingString(
            context: Context, gameName: GameName,
            gameInfoString: String?,
            needRound: Boolean, needInputMode: Boolean
        ): String {
            // x01 games and Practice 170 show "<in>-<out>", built from the abbrName of the two
            // modes.
            var settingString: String = if (GameType.x01Types.contains(
                    gameName
                )
                || gameName == GameName.Practice170
            ) {
                val inMode = getInMode(gameName, gameInfoString)!!
                val outMode = getOutMode(gameName, gameInfoString)!!
                "${inMode.abbrName()}-${outMode.abbrName()}"
            } else if (gameName == GameName.StandardCricket) {
                if (getIsOverkill(gameName, gameInfoString)) {
                    context.getString(R.string.overkill).uppercase()
                } else ""
            } else if (gameName == GameName.NoScoreCricket) {
                // No Score Cricket shows the default label or the custom label. When rounds are
                // wanted, the custom label also shows the zone count and the text ends with "\n",
                // so the round step puts "<n>R" on a new line.
                val orderMode = getOrderMode(gameName, gameInfoString)
                (if (orderMode == 1) context.getString(R.string.defaultMode).uppercase() else {
                    val customText =
                        context.getString(R.string.custom).uppercase()
                    if (needRound) {
                        // This generates zones only to count them. With no info string, the call
                        // can also reset an out-of-range custom set in memory.
                        val customNumberAmount = generateNoScoreCricketZones(gameInfoString).size
                        val customNumberText =
                            context.getString(R.string.xNumbers, customNumberAmount.toString()).uppercase()
                        "$customText, $customNumberText"
                    } else customText
                    
                }) + if (needRound) "\n" else ""
            } else if (gameName == GameName.CutThroat) {
                // Cut Throat puts overkill on a second line. That line is also started, left
                // empty, when rounds are wanted, so the round count lands on the second line
                // either way.
                val orderMode = getOrderMode(gameName, gameInfoString)
                var result =
                    if (orderMode == 1) context.getString(R.string.defaultMode).uppercase() else {
                        val customText =
                            context.getString(R.string.custom).uppercase()
                        if (needRound) {
                            val customNumberAmount = generateCutThroatZones(gameInfoString).size
                            val customNumberText =
                                context.getString(R.string.xNumbers, customNumberAmount.toString()).uppercase()
                            "$customText, $customNumberText"
                        } else customText
                    }
                val isOverkill = getIsOverkill(gameName, gameInfoString)
                if (needRound || isOverkill) {
                    result += "\n"
                    if (isOverkill) result += context.getString(R.string.overkill).uppercase()
                }
                result
            } else if (gameName == GameName.Tactic) {
                // For example, a through-to of 15 with strict play and overkill gives "20→15 +
                // D,T,BULL\nSTRICT  OVERKILL".
                val throughTo = getThroughTo(gameName, gameInfoString)!!
                val isOverkill = getIsOverkill(gameName, gameInfoString)
                "20→${throughTo} + D,T,BULL\n" +
                        (if (getTacticIsSlop(gameInfoString)) "SLOP"
                        else "STRICT") +
                                if (isOverkill) "  ${
                                    context.getString(R.string.overkill).uppercase()
                                }" else ""
            } else if (gameName == GameName.RandomCricket) {
                // Random modes 1 and 2 always produce six numbers plus bull, so their labels
                // hard-code 7 numbers. Only the custom mode counts generated zones.
                val randomMode = getRandomCricketRandomMode(gameInfoString)
                val isOverkill = getIsOverkill(gameName, gameInfoString)
                var result = when (randomMode) {
                    1 -> if (needRound) "1~20+BULL, ${
                        context.getString(R.string.xNumbers, "7").uppercase()
                    }" else "1~20+BULL"
                    2 -> if (needRound) "10~20+BULL, ${
                        context.getString(R.string.xNumbers, "7").uppercase()
                    }" else "10~20+BULL"
                    else -> {
                        // customZoneNumber Mode
                        val customText =
                            context.getString(R.string.custom).uppercase()
                        if (needRound) {
                            val customNumberAmount = generateRandomCricketZones(gameInfoString).size
                            val customNumberText =
                                context.getString(R.string.xNumbers, customNumberAmount.toString())
                                    .uppercase()
                            "$customText, $customNumberText"
                        } else customText
                    }
                }
                // If overkill is off but rounds are wanted, an empty second line is added so the
                // round count goes on its own line.
                if (isOverkill) result += "\n${context.getString(R.string.overkill).uppercase()}"
                else if (needRound) result += "\n"
                result
            } else if (gameName == GameName.AroundTheClock) {
                // Around the Clock shows the order, then "+BULL" unless section mode 3 is set,
                // then a newline, the section name and the hit count. For example, order 1,
                // section 4 and one hit give "1→20+BULL\n<ENTIRE SECTION>,  <HIT 1 TIME>".
                val orderMode = getOrderMode(gameName, gameInfoString)
                val sectionMode = getSectionMode(gameName, gameInfoString)!!
                val orderModeString = (when (orderMode) {
                    1 -> "1→20"
                    2 -> "20→1"
                    else -> context.getString(R.string.random).uppercase()
                }) + (if (sectionMode == 3) "\n" else "+BULL\n")
                val sectionModeStringArray = listOf(
                    context.getString(R.string.singleSection),
                    context.getString(R.string.doubleSection),
                    context.getString(R.string.tripleSection),
                    context.getString(R.string.entireSection)
                )
                
                val sectionModeText =
                    sectionModeStringArray.map { it.replace("\n", " ") }[sectionMode - 1].uppercase()
                val result = orderModeString + sectionModeText
                // A hit amount of 1 uses the singular resource. Any other amount is passed into
                // the plural format.
                val atcHitAmount = getATCHitAmount(gameInfoString)
                val hitTimesRemindText = if (atcHitAmount == 1) context.getString(R.string.hit1Time).uppercase()
                else context.getString(R.string.hitXTimes, atcHitAmount.toString()).uppercase()
                "$result,  $hitTimesRemindText"
            } else if (gameName == GameName.Checkout41to60) {
                // These two drills have no options to summarize, so they show only the generic
                // settings label.
                context.getString(R.string.settings).uppercase()
            } else if (gameName == GameName.Catch40) {
                context.getString(R.string.settings).uppercase()
            } else if (gameName == GameName.NineDartsDoubleOut) {
                // Nine Darts Double Out shows the base number on the first line and the fallback
                // behavior on the second.
                val initialBaseNumber = get9DartsDoubleOutInitialBaseNumber(gameInfoString).toString()
                val isFallBackToBase = get9DartsDoubleOutIsFallBackToBase(gameInfoString)
                "$initialBaseNumber\n" + if (isFallBackToBase) context.getString(R.string.fallBackToBaseNumberAbbr).uppercase()
                else context.getString(R.string.fallBackToPreviousNumberAbbr).uppercase()
            } else if (gameName == GameName.Practice99) {
                val sectionModeStringArray = listOf(
                    context.getString(R.string.singleSection),
                    context.getString(R.string.doubleSection),
                    context.getString(R.string.tripleSection),
                    context.getString(R.string.entireSection)
                )
                val sectionMode = getSectionMode(gameName, gameInfoString)!!
                "${sectionModeStringArray.map { it.replace("\n", " ") }[sectionMode - 1]
                    .uppercase()},"+" ${intToDartString(getPractice99SelectedNumber(gameInfoString)).uppercase()}"
            } else if (gameName == GameName.RoundTheWorld) {
                // Round the World always ends with bull, so "+BULL" is appended to every order
                // label.
                val orderMode = getOrderMode(gameName, gameInfoString)
                when (orderMode) {
                    1 -> "1→20"
                    2 -> "20→1"
                    else -> context.getString(R.string.random).uppercase()
                } + "+BULL"
            } else if (gameName == GameName.Bobs27) {
                val orderMode = getOrderMode(gameName, gameInfoString)
                // Mode 1 is shown as "1→20". Any other mode adds bull, which matches getMaxRound's
                // 20 or 21 rounds.
                var result = if (orderMode == 1) "1→20" else "1→20+BULL"
                
                val isAllowNegative = getBobs27AllowNegative(gameInfoString)
                if (isAllowNegative) result += "\n${
                    context.getString(R.string.allowNegativeScore).uppercase()}"
                result
            } else if (gameName == GameName.RandomCheckout) {
                // For example, an out mode and a range of [60, 120] give "<OUT>  60~120".
                val outMode = getOutMode(gameName, gameInfoString)!!
                val range = getRandomCheckoutRange(gameInfoString)
                "${outMode.abbrName()}  ${range[0]}~${range[1]}"
            } else if (gameName == GameName.CricketCountUp) {
                val throughTo = getThroughTo(gameName, gameInfoString)!!
                "20→$throughTo+BULL"
            } else if (gameName == GameName.HammerCricket) {
                val sectionMode = getSectionMode(gameName, gameInfoString)!!
                val sectionModeStringArray = listOf(
                    context.getString(R.string.singleSection),
                    context.getString(R.string.doubleSection),
                    context.getString(R.string.tripleSection),
                    context.getString(R.string.entireSection)
                )
                // Order mode 1 draws the wild numbers randomly, so only a generic label can be
                // shown. Other modes show the two custom wild numbers, taken from indices 3 and 7
                // of the zone list.
                val orderModeIsRandomWild =
                    getOrderMode(gameName, gameInfoString) == 1
                val theWildCardsString = if (orderModeIsRandomWild)
                    context.getString(R.string.randomWild).uppercase().replace("\n", " ")
                else
                    generateHammerCricketZones(gameInfoString).let {
                        " ••• ${intToDartString(it[3], true)} " + "••• ${intToDartString(it[7], true)}"
                    }
                sectionModeStringArray.map { it.replace("\n", " ") }[sectionMode - 1].uppercase() + "\n" + theWildCardsString
            } else if (gameName == GameName.HalfIt) {
                val orderMode = getOrderMode(gameName, gameInfoString)
                // Half It's custom mode shows the number of zones on a second line.
                if (orderMode == 1) context.getString(R.string.defaultMode).uppercase()
                else if (orderMode == 2) context.getString(R.string.randomMode).uppercase()
                else {
                    // custom mode, get zones from customZoneNumbers
                    val customText =
                        context.getString(R.string.custom).uppercase()
                    val customNumberAmount = generateHalfItZones(gameInfoString).size
                    val customNumberText =
                        context.getString(R.string.xNumbers, customNumberAmount.toString()).uppercase()
                    "$customText\n$customNumberText"
                }
            } else if (gameName == GameName.Killer) {
                // Killer shows the lives, ", D" or ", T" for section modes 2 and 3, and automatic
                // or manual on the first line. The second line gives the penalty for hitting one's
                // own number: hit mode 1 means losing one life, and any other value means losing
                // killer status.
                val lifeAmount = getKillerLifeAmount(gameInfoString)
                val isAutomatic = getKillerIsAutomatic(gameInfoString)
                val hitMode = getKillerHitSelfNumberMode(gameInfoString)
                var part1 = "${context.getString(R.string.xLives, lifeAmount)}".uppercase()
                
                val sectionMode = getSectionMode(gameName, gameInfoString)
                if (sectionMode ==
                    2
                ) {
                    part1 += ", D"
                } else if (sectionMode ==
                    3
                ) {
                    part1 += ", T"
                }
                part1 += if (isAutomatic) ", ${context.getString(R.string.automatic).uppercase()
                }" else ", ${context.getString(R.string.manual).uppercase()}"
                
                part1 + if (hitMode == 1) "\n${context.getString(R.string.loseOneLife).uppercase()}"
                else "\n${context.getString(R.string.loseKillerStatus).uppercase()}"
            } else if (gameName == GameName.Shanghai) {
                // Shanghai order modes 1 and 2 map to the ranges from generateShanghaiZones. Any
                // other value gets the random label.
                val orderMode = getOrderMode(gameName, gameInfoString)
                when (orderMode) {
                    1 -> "1→7"
                    2 -> "1→20"
                    else -> {
                        context.getString(R.string.randomMode).uppercase()
                    }
                }
            } else if (gameName == GameName.Bermuda) {
                val orderMode = getOrderMode(gameName, gameInfoString)
                // Bermuda has only two labels: order mode 1 is the default label, and every other
                // value shows as random.
                if (orderMode == 1) context.getString(R.string.defaultMode).uppercase()
                else context.getString(R.string.randomMode).uppercase()
            } else if (gameName == GameName.Gotcha) {
                val outMode = getOutMode(gameName, gameInfoString)!!
                outMode.abbrName()
            } else ""
            

            
            // Games in GameType.fixedRoundTypes skip this step. An empty summary becomes just
            // "50R". A one-line summary gets "  50R" appended. A summary ending in an empty line
            // gets "50R" on that line. Otherwise two spaces and the count go on the last line.
            // getMaxRound is called only in the branch that is taken.
            if (needRound && !GameType.fixedRoundTypes.contains(gameName)) {
                settingString = if (settingString.isEmpty()) "${getMaxRound(
                    gameName,
                    gameInfoString
                )}R"
                else
                    settingString +
                            if (settingString.countLines() == 1) "  ${getMaxRound(
                                gameName,
                                gameInfoString
                            )}R"
                            else if (settingString.split("\n").last().isEmpty()) "${getMaxRound(
                                gameName,
                                gameInfoString
                            )}R"
                            else "  ${getMaxRound(
                                gameName,
                                gameInfoString
                            )}R"
            }
            
            // Only games in GameType.canInputWholeRoundTypes get the input-mode line. It is
            // separated by a newline unless the summary is still empty.
            if (needInputMode && GameType.canInputWholeRoundTypes.contains(
                    gameName
                )
            ) {
                settingString += if (settingString.isNotEmpty()) "\n" else ""
                
                settingString += if (getScoreInputMode(gameName, gameInfoString) == ScoreInputMode.EachDart) context.getString(
                    R.string.inputEachDart
                ).uppercase()
                else context.getString(R.string.inputEachRound).uppercase()
            }
            return settingString
        }
        
        /**
         * Part 7 must be 1 for slop play. In slop mode, getTacticValidDZones and
         * getTacticValidTZones accept any number from 1 to 20.
         */
        fun getTacticIsSlop(gameInfoString: String? = null): Boolean {
            return if (gameInfoString != null) {
                gameInfoString.split("|")[7].toInt() == 1
            } else TacticSetting.isSlop
        }
        
        /**
         * Doubles count on 1 to 20 in slop mode, or on the through-to number up to 20 otherwise,
         * with bull always added. For example, a through-to of 15 in strict mode gives 15 to 20
         * and 25, seven zones.
         */
        fun getTacticValidDZones(gameInfoString: String? = null): List<Int> {
            val result = mutableListOf<Int>()
            if (getTacticIsSlop(gameInfoString)) {
                result.addAll((1..20).toMutableList())
            } else {
                val range = getThroughTo(GameName.Tactic, gameInfoString)!!
                result.addAll((range..20).toMutableList())
            }
            // bullseye
            result.add(25)
            return result
        }
        
        /**
         * Trebles follow the same range as doubles, but bull is not added, because the board has
         * no treble bull.
         */
        fun getTacticValidTZones(gameInfoString: String? = null): List<Int> {
            val result = mutableListOf<Int>()
            if (getTacticIsSlop(gameInfoString)) {
                result.addAll((1..20).toMutableList())
            } else {
                val range = getThroughTo(GameName.Tactic, gameInfoString)!!
                result.addAll((range..20).toMutableList())
            }
            return result
        }
        
        /**
         * For example, a through-to of 15 gives [20, 19, 18, 17, 16, 15, 222, 333, 25], nine
         * zones.
         */
        fun getTacticZones(gameInfoString: String? = null): MutableList<Int> {
            val result = mutableListOf<Int>()
            val range = getThroughTo(GameName.Tactic, gameInfoString)!!
            result.addAll((range..20).toList().sortedDescending().toMutableList())
            result.addAll(listOf(222, 333, 25)) // add double, triple, bullseye
            return result
        }
        
        /**
         * Only Tactic has a through-to part in an info string, at part 6. Without a string, both
         * Tactic and Cricket Count Up read their settings. Any other combination gives null.
         */
        fun getThroughTo(gameName: GameName, gameInfoString: String? = null): Int? {
            return if (gameInfoString != null) {
                val theParts = gameInfoString.split("|")
                when (gameName) {
                    GameName.Tactic -> theParts[6].toInt()
                    else -> null
                }
            } else {
                when (gameName) {
                    GameName.Tactic -> TacticSetting.throughTo
                    GameName.CricketCountUp -> CricketCountUpSetting.throughTo
                    else -> null
                }
            }
        }
        
        
        /**
         * Overwrites every in-memory setting from preferences, passing the current value as the
         * fallback so missing keys keep their defaults. The order matters: the Random Cricket mode
         * check runs after its custom set is loaded, and generateRandomCheckoutNewGoal runs last,
         * after the random-checkout range and out mode are loaded. The stored values read with !!
         * must map to enum entries, or those lines throw.
         */
        fun loadSettings() {
            
            // Any stored speed other than Faster becomes Normal. The !! is safe here because
            // getString returns the non-null default when the key is missing.
            botShootSpeed = (
                ShootSpeed.fromValue(
                    sharedPref_gameSettings.getString(
                        botShootSpeedStringKey, botShootSpeed.value
                    )!!
                ).let { if (it == ShootSpeed.Faster) it else ShootSpeed.Normal })
            
            showBarStats = (
                sharedPref_gameSettings.getBoolean(
                    showStatsInGamePageKey,
                    showBarStats
                )
            )
            
            autoRotatePlayers = (
                sharedPref_gameSettings.getBoolean(
                    autoRotatePlayersKey,
                    autoRotatePlayers
                )
            )
            
            allZoneVirtualBoardUseDescending = (
                sharedPref_gameSettings.getBoolean(
                    allZoneVirtualBoardUseDescendingKey,
                    allZoneVirtualBoardUseDescending
                )
            )
            
            usePPD = (
                sharedPref_gameSettings.getBoolean(
                    usePPDKey,
                    usePPD
                )
            )
            
            soundEffectOn = (
                sharedPref_gameSettings.getBoolean(
                    soundEffectOnKey,
                    soundEffectOn
                )
            )
            
            callerOn = (
                sharedPref_gameSettings.getBoolean(
                    callerOnKey,
                    callerOn
                )
            )
            
            // The stored auto-enable flag counts only when the device is valid, has a camera and
            // camera permission, reports DVAbilityCode.OK, and has an active subscription.
            // Otherwise the flag is false in memory, and the stored value stays as it was.
            autoEnableDV = (
                if (!ZLDevice.isInvalidDevice
                    && ZLDevice.hasCamera
                    && ZLDevice.hasCameraPermission
                    && ZLDevice.dvAbilityCode == DVAbilityCode.OK
                    && AppVars.hasActiveSub
                )
                    
                    sharedPref_gameSettings.getBoolean(
                        autoEnableDVKey,
                        autoEnableDV
                    ) else false
            )
            
            // BEGIN most used scores for input mode
            val mostUsedScoresStringSet = sharedPref_gameSettings.getStringSet(mostUsedScoresForInputModeKey, setOf())!!
            // The stored set is accepted only when it has exactly as many scores as the current
            // list, which holds seven. The scores are sorted because a string set keeps no order.
            // A set also cannot hold duplicates, so a saved list with a repeated score would fail
            // this size check.
            if (mostUsedScoresStringSet.size == mostUsedScoresForInputMode.size) {
                mostUsedScoresForInputMode = (mostUsedScoresStringSet.map { it.toInt() }.sorted())
            }
            
            // BEGIN gameSettings
            
            // online
            OnlineSetting.selectedGameName =
                GameName.entries.firstOrNull {
                    // The stored name is matched against every GameName.value. A name that matches
                    // no entry keeps the current selection instead of throwing.
                    it.value ==
                            sharedPref_gameSettings.getString(
                                settingKey_online_selectedGameNameString,
                                OnlineSetting.selectedGameName.value
                            )!!
                }
                    ?: OnlineSetting.selectedGameName
            OnlineSetting.x01Value = sharedPref_gameSettings.getInt(
                settingKey_online_x01Value, OnlineSetting.x01Value
            )
            OnlineSetting.gotchaGoal = sharedPref_gameSettings.getInt(
                settingKey_online_gotchaGoal, OnlineSetting.gotchaGoal
            )
            
            // bluetooth
            BluetoothSetting.selectedGameName =
                GameName.entries.firstOrNull {
                    it.value ==
                            sharedPref_gameSettings.getString(
                                settingKey_bluetooth_selectedGameNameString,
                                BluetoothSetting.selectedGameName.value
                            )!!
                }
                    ?: BluetoothSetting.selectedGameName
            BluetoothSetting.x01Value = sharedPref_gameSettings.getInt(
                settingKey_bluetooth_x01Value, BluetoothSetting.x01Value
            )
            BluetoothSetting.gotchaGoal = sharedPref_gameSettings.getInt(
                settingKey_bluetooth_gotchaGoal, BluetoothSetting.gotchaGoal
            )
            
            // local Players
            localPlayerNames.let {
                // Each local player has a separate preferences file holding a name and an optional
                // Base64 avatar. Names are written back into localPlayerNames by index.
                for (i in 0 until it.size) {
                    val localPlayerPreference =
                        appContext.getSharedPreferences("lp${i + 1}}", Context.MODE_PRIVATE)
                    localPlayerNames[i] = localPlayerPreference.getString("name", localPlayerNames[i]).toString()
                    
                    // load custom avatar
                    val key = "localPlayer_${i + 1}"
                    val customAvatar = localPlayerPreference.getString("avatar", null)
                    if (customAvatar != null) {
                        // java.util.Base64 throws IllegalArgumentException on invalid input. The
                        // decoded bitmap is stored in AppVars under "localPlayer_<n>", where n
                        // starts at 1.
                        val imageData = Base64.getDecoder().decode(customAvatar)
                        val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
                        AppVars.localPlayerCustomAvatarImage[key] = bitmap
                    }
                }
            }
            
            // x01
            X01Setting.inMode = InMode.fromValue(
                sharedPref_gameSettings.getInt(
                    settingKey_x01_inMode, X01Setting.inMode.value
                )
            )!!
            X01Setting.outMode = OutMode.fromValue(
                sharedPref_gameSettings.getInt(
                    settingKey_x01_outMode, X01Setting.outMode.value
                )
            )!!
            X01Setting.maxRound = sharedPref_gameSettings.getInt(
                settingKey_x01_maxRound, X01Setting.maxRound
            )
            X01Setting.customDefinedNumber = sharedPref_gameSettings.getInt(
                settingKey_x01_customDefinedNumber, X01Setting.customDefinedNumber
            )
            X01Setting.isShowCheckoutGuide = sharedPref_gameSettings.getBoolean(
                settingKey_x01_isShowCheckoutGuide, X01Setting.isShowCheckoutGuide
            )
            X01Setting.isContinuePlay = sharedPref_gameSettings.getBoolean(
                settingKey_x01_isContinuePlay, X01Setting.isContinuePlay
            )
            X01Setting.isInputEachDart = sharedPref_gameSettings.getBoolean(
                settingKey_x01_isInputEachDart, X01Setting.isInputEachDart
            )
            X01Setting.botLevel = sharedPref_gameSettings.getInt(
                botLevelKeyFor(GameName.GameX01), X01Setting.botLevel
            )
            // Match mode is stored as "a-b", so "2-3" becomes MatchMode(2, 3). When no value is
            // stored, the fallback is "0-0", not the in-memory default of (2, 2).
            X01Setting.matchMode = sharedPref_gameSettings.getString(
                settingKey_x01_matchModeString,
                "0-0"
            )!!.split("-").map { it.toInt() }.let {
                MatchMode(it[0], it[1])
            }
            
            // Cricket
            CricketSetting.maxRound = sharedPref_gameSettings.getInt(
                settingKey_cricket_maxRound, CricketSetting.maxRound
            )
            CricketSetting.isOverKill = sharedPref_gameSettings.getBoolean(
                settingKey_cricket_isOverkill, CricketSetting.isOverKill
            )
            CricketSetting.isContinuePlay = sharedPref_gameSettings.getBoolean(
                settingKey_cricket_isContinuePlay, CricketSetting.isContinuePlay
            )
            CricketSetting.matchMode = sharedPref_gameSettings.getString(
                settingKey_cricket_matchModeString,
                "0-0"
            )!!.split("-").map { it.toInt() }.let {
                MatchMode(it[0], it[1])
            }
            CricketSetting.botLevel = sharedPref_gameSettings.getInt(
                botLevelKeyFor(GameName.StandardCricket), CricketSetting.botLevel
            )
            
            // No scores cricket
            NoScoreCricketSetting.maxRound = sharedPref_gameSettings.getInt(
                settingKey_noScoreCricket_maxRound, NoScoreCricketSetting.maxRound
            )
            NoScoreCricketSetting.orderMode = sharedPref_gameSettings.getInt(
                settingKey_noScoreCricket_orderMode, NoScoreCricketSetting.orderMode
            )
            NoScoreCricketSetting.customZoneNumbers =
                sharedPref_gameSettings.getStringSet(
                    settingKey_noScoreCricket_customZoneNumbers,
                    NoScoreCricketSetting.customZoneNumbers.toSet()
                )!!
            
            // Tactic
            TacticSetting.maxRound = sharedPref_gameSettings.getInt(
                settingKey_tactic_maxRound, TacticSetting.maxRound
            )
            TacticSetting.isOverKill = sharedPref_gameSettings.getBoolean(
                settingKey_tactic_isOverkill, TacticSetting.isOverKill
            )
            TacticSetting.isSlop = sharedPref_gameSettings.getBoolean(
                settingKey_tactic_isSlop, TacticSetting.isSlop
            )
            TacticSetting.throughTo = sharedPref_gameSettings.getInt(
                settingKey_tactic_throughTo, TacticSetting.throughTo
            )
            
            // CutThroat
            CutThroatSetting.maxRound = sharedPref_gameSettings.getInt(
                settingKey_cutThroat_maxRound, CutThroatSetting.maxRound
            )
            CutThroatSetting.orderMode = sharedPref_gameSettings.getInt(
                settingKey_cutThroat_orderMode, CutThroatSetting.orderMode
            )
            
            CutThroatSetting.customZoneNumbers =
                sharedPref_gameSettings.getStringSet(
                    settingKey_cutThroat_customZoneNumbers,
                    CutThroatSetting.customZoneNumbers.toSet()
                )!!
            
            CutThroatSetting.isOverKill = sharedPref_gameSettings.getBoolean(
                settingKey_cutThroat_isOverkill, CutThroatSetting.isOverKill
            )
            
            // RandomCricket
            RandomCricketSetting.maxRound = sharedPref_gameSettings.getInt(
                settingKey_randomCricket_maxRound, RandomCricketSetting.maxRound
            )
            RandomCricketSetting.isOverKill = sharedPref_gameSettings.getBoolean(
                settingKey_randomCricket_isOverkill, RandomCricketSetting.isOverKill
            )
            RandomCricketSetting.randomMode = sharedPref_gameSettings.getInt(
                settingKey_randomCricket_randomMode, RandomCricketSetting.randomMode
            )
            RandomCricketSetting.customZoneNumbers =
                sharedPref_gameSettings.getStringSet(
                    settingKey_randomCricket_customZoneNumbers,
                    RandomCricketSetting.customZoneNumbers.toSet()
                )!!
            // The mode and the custom set are both loaded before this check. An invalid set size
            // moves mode 3 to mode 1 in memory and saves that change.
            if (RandomCricketSetting.randomMode == 3) {
                // make sure customZoneNumbers count is valid
                if (!RandomCricketSetting.customNumberAmountRange.contains(
                        RandomCricketSetting.customZoneNumbers.size
                    )
                ) {
                    RandomCricketSetting.randomMode = 1
                    sharedPref_gameSettings.edit {
                        putInt(
                            settingKey_randomCricket_randomMode,
                            RandomCricketSetting.randomMode
                        )
                    }
                }
            }
            
            // AroundTheClock
            ATCSetting.sectionMode = sharedPref_gameSettings.getInt(
                settingKey_atc_sectionMode, ATCSetting.sectionMode
            )
            ATCSetting.orderMode = sharedPref_gameSettings.getInt(
                settingKey_atc_orderMode, ATCSetting.orderMode
            )
            ATCSetting.hitAmount = sharedPref_gameSettings.getInt(
                settingKey_atc_hitAmount, ATCSetting.hitAmount
            )
            ATCSetting.isContinuePlay = sharedPref_gameSettings.getBoolean(
                settingKey_atc_isContinuePlay, ATCSetting.isContinuePlay
            )
            
            // Checkout41to60
            Checkout41to60Setting.isShowCheckoutGuide = sharedPref_gameSettings.getBoolean(
                settingKey_checkout41to60_isShowCheckoutGuide,
                Checkout41to60Setting.isShowCheckoutGuide
            )
            
            // Catch40
            Catch40Setting.isShowCheckoutGuide = sharedPref_gameSettings.getBoolean(
                settingKey_catch40_isShowCheckoutGuide,
                Catch40Setting.isShowCheckoutGuide
            )
            
            // 9Darts Double Out
            NineDartsDoubleOutSetting.initialBaseNumber = sharedPref_gameSettings.getInt(
                settingKey_nineDartsDoubleOut_initialBaseNumber,
                NineDartsDoubleOutSetting.initialBaseNumber
            )
            NineDartsDoubleOutSetting.isFallBackToBase = sharedPref_gameSettings.getBoolean(
                settingKey_nineDartsDoubleOut_isFallBackToBase,
                NineDartsDoubleOutSetting.isFallBackToBase
            )
            NineDartsDoubleOutSetting.isShowCheckoutGuide = sharedPref_gameSettings.getBoolean(
                settingKey_nineDartsDoubleOut_isShowCheckoutGuide,
                NineDartsDoubleOutSetting.isShowCheckoutGuide
            )
            
            // 99 Darts Practice
            Practice99Setting.sectionMode = sharedPref_gameSettings.getInt(
                settingKey_practice99_sectionMode, Practice99Setting.sectionMode
            )
            Practice99Setting.selectedNumber = sharedPref_gameSettings.getInt(
                settingKey_practice99_selectedNumber, Practice99Setting.selectedNumber
            )
            
            // RoundTheWorld
            RTWSetting.orderMode = sharedPref_gameSettings.getInt(
                settingKey_rtw_orderMode, RTWSetting.orderMode
            )
            
            // 170 Practice
            Practice170Setting.inMode = InMode.fromValue(
                sharedPref_gameSettings.getInt(
                    settingKey_170_inMode, Practice170Setting.inMode.value
                )
            )!!
            Practice170Setting.outMode = OutMode.fromValue(
                sharedPref_gameSettings.getInt(
                    settingKey_170_outMode, Practice170Setting.outMode.value
                )
            )!!
            Practice170Setting.maxRound = sharedPref_gameSettings.getInt(
                settingKey_170_maxRound, Practice170Setting.maxRound
            )
            Practice170Setting.isShowCheckoutGuide = sharedPref_gameSettings.getBoolean(
                settingKey_170_isShowCheckoutGuide,
                Practice170Setting.isShowCheckoutGuide
            )
            Practice170Setting.isInputEachDart = sharedPref_gameSettings.getBoolean(
                settingKey_170_isInputEachDart,
                Practice170Setting.isInputEachDart
            )
            Practice170Setting.botLevel = sharedPref_gameSettings.getInt(
                botLevelKeyFor(GameName.Practice170), Practice170Setting.botLevel
            )
            
            // CricketCountUp
            CricketCountUpSetting.throughTo = sharedPref_gameSettings.getInt(
                settingKey_cricketCountUp_throughTo,
                CricketCountUpSetting.throughTo
            )
            
            // CountUp
            CountUpSetting.isInputEachDart =
                sharedPref_gameSettings.getBoolean(
                    settingKey_countUp_isInputEachDart, CountUpSetting.isInputEachDart
                )
            
            // Hammer Cricket
            HammerCricketSetting.sectionMode =
                sharedPref_gameSettings.getInt(
                    settingKey_hammerCricket_sectionMode, HammerCricketSetting.sectionMode
                )
            HammerCricketSetting.orderMode =
                sharedPref_gameSettings.getInt(
                    settingKey_hammerCricket_orderMode, HammerCricketSetting.orderMode
                )
            // The two wild numbers are stored as one "a,b" string. generateHammerCricketZones
            // reads indices 0 and 1, so the string needs at least two numbers.
            HammerCricketSetting.customWildNumbers = sharedPref_gameSettings.getString(
                settingKey_hammerCricket_customWildNumbers,
                "20,20"
            )!!.split(",").map { it.toInt() }.toMutableList()
            
            // HalfIt
            HalfItSetting.orderMode =
                sharedPref_gameSettings.getInt(settingKey_halfIt_orderMode, HalfItSetting.orderMode)
            // Stored as "14,15,..." in the user's order, which a string set does not keep; the set
            // an older version stored is read while there is no such string.
            HalfItSetting.customZoneNumbers =
                sharedPref_gameSettings.getString(settingKey_halfIt_customZoneOrder, null)?.split(",")?.toSet()
                ?: sharedPref_gameSettings.getStringSet(
                    settingKey_halfIt_customZoneNumbers,
                    HalfItSetting.customZoneNumbers.toSet()
                )!!
            // Killer
            KillerSetting.lifeAmount =
                sharedPref_gameSettings.getInt(settingKey_killer_lifeAmount, KillerSetting.lifeAmount)
            // Section mode 2 adds bull to Killer's automatic number pool. getSettingString labels
            // 2 as doubles and 3 as trebles.
            KillerSetting.sectionMode =
                sharedPref_gameSettings.getInt(
                    settingKey_killer_sectionMode, KillerSetting.sectionMode
                )
            KillerSetting.isAutomatic =
                sharedPref_gameSettings.getBoolean(
                    settingKey_killer_isAutomatic, KillerSetting.isAutomatic
                )
            KillerSetting.hitSelfNumberMode =
                sharedPref_gameSettings.getInt(
                    settingKey_killer_hitSelfNumberMode, KillerSetting.hitSelfNumberMode
                )
            
            // Shanghai
            ShanghaiSetting.orderMode =
                sharedPref_gameSettings.getInt(
                    settingKey_shanghai_orderMode, ShanghaiSetting.orderMode
                )
            
            // Bermuda
            BermudaSetting.orderMode =
                sharedPref_gameSettings.getInt(settingKey_bermuda_orderMode, BermudaSetting.orderMode)
            
            // Gotcha
            GotchaSetting.maxRound =
                sharedPref_gameSettings.getInt(settingKey_gotcha_maxRound, GotchaSetting.maxRound)
            GotchaSetting.goalScore =
                sharedPref_gameSettings.getInt(settingKey_gotcha_goalScore, GotchaSetting.goalScore)
            // Gotcha's out mode must map to an OutMode entry, or the !! throws during loading.
            GotchaSetting.outMode =
                OutMode.fromValue(
                    sharedPref_gameSettings.getInt(
                        settingKey_gotcha_outMode, GotchaSetting.outMode.value
                    )
                )!!
            GotchaSetting.isShowCheckoutGuide =
                sharedPref_gameSettings.getBoolean(
                    settingKey_gotcha_isShowCheckoutGuide, GotchaSetting.isShowCheckoutGuide
                )
            
            // BobsTwentySeven
            Bobs27Setting.orderMode = sharedPref_gameSettings.getInt(
                settingKey_bobs27_orderMode, Bobs27Setting.orderMode
            )
            
            Bobs27Setting.allowNegative = sharedPref_gameSettings.getBoolean(
                settingKey_bobs27_allowNegative, Bobs27Setting.allowNegative
            )
            
            RandomCheckoutSetting.outMode = OutMode.fromValue(
                sharedPref_gameSettings.getInt(
                    settingKey_randomCheckout_outMode,
                    RandomCheckoutSetting.outMode.value
                )
            )!!
            
            RandomCheckoutSetting.isShowCheckoutGuide =
                sharedPref_gameSettings.getBoolean(
                    settingKey_randomCheckout_isShowCheckoutGuide,
                    RandomCheckoutSetting.isShowCheckoutGuide
                )
            
            // The range is stored as a string set, and sorting brings it back to [low, high],
            // since the set keeps no order.
            RandomCheckoutSetting.range = sharedPref_gameSettings.getStringSet(
                settingKey_randomCheckout_range,
                RandomCheckoutSetting.range.map { it.toString() }.toSet()
            )?.toList()
                ?.map { it.toInt() }
                ?.sorted()
                ?: RandomCheckoutSetting.range
            
            // A new target is drawn on every load, so currentInitialScore changes each time
            // settings are reloaded, even when the range stays the same.
            generateRandomCheckoutNewGoal()
        }
        
        /**
         * Updates the checkout-guide flag for the same seven groups that getIsShowCheckoutGuide
         * reads, and saves it in the same step. Games outside those groups are ignored, and
         * nothing is saved for them.
         */
        fun setIsShowCheckoutGuide(gameName: GameName, newValue: Boolean) {
            
            when {
                GameType.x01Types.contains(
                    gameName
                ) -> {
                    X01Setting.isShowCheckoutGuide = newValue
                    
                    // save data
                    sharedPref_gameSettings.edit {
                        putBoolean(settingKey_x01_isShowCheckoutGuide, newValue)
                    }
                }
                
                gameName == GameName.Checkout41to60 -> {
                    Checkout41to60Setting.isShowCheckoutGuide = newValue
                    
                    // save data
                    sharedPref_gameSettings.edit {
                        putBoolean(settingKey_checkout41to60_isShowCheckoutGuide, newValue)
                    }
                }
                
                gameName == GameName.Catch40 -> {
                    Catch40Setting.isShowCheckoutGuide = newValue
                    
                    // save data
                    sharedPref_gameSettings.edit {
                        putBoolean(settingKey_catch40_isShowCheckoutGuide, newValue)
                    }
                }
                
                gameName == GameName.NineDartsDoubleOut -> {
                    NineDartsDoubleOutSetting.isShowCheckoutGuide = newValue
                    
                    // save data
                    sharedPref_gameSettings.edit {
                        putBoolean(settingKey_nineDartsDoubleOut_isShowCheckoutGuide, newValue)
                    }
                }
                
                gameName == GameName.RandomCheckout -> {
                    RandomCheckoutSetting.isShowCheckoutGuide = newValue
                    
                    // save data
                    sharedPref_gameSettings.edit {
                        putBoolean(settingKey_randomCheckout_isShowCheckoutGuide, newValue)
                    }
                }
                
                gameName == GameName.Practice170 -> {
                    Practice170Setting.isShowCheckoutGuide = newValue
                    
                    // save data
                    sharedPref_gameSettings.edit {
                        putBoolean(settingKey_170_isShowCheckoutGuide, newValue)
                    }
                }
                
                gameName == GameName.Gotcha -> {
                    GotchaSetting.isShowCheckoutGuide = newValue
                    
                    // save data
                    sharedPref_gameSettings.edit {
                        putBoolean(settingKey_gotcha_isShowCheckoutGuide, newValue)
                    }
                }
            }
            
            
        }
        
    }
    
    /**
     * Around the Clock options. sectionMode runs from 1 to 4, and 3 leaves bull out. orderMode 1
     * is ascending, 2 is descending, and other values are random. hitAmount multiplies the
     * 100-round limit in getMaxRound.
     */
    class ATCSetting {
        companion object {
            var isContinuePlay = false
            var sectionMode = 4  // All
            var orderMode = 1
            var hitAmount = 1
        }
    }
    
    class BermudaSetting {
        companion object {
            var orderMode = 1
        }
    }
    
    /**
     * getInitialScore and getGotchaGoalScore read these values when vsType is Bluetooth and there
     * is no info string.
     */
    class BluetoothSetting {
        companion object {
            const val maxPlayerAmount = 6
            var selectedGameName: GameName = GameName.GameX01
            var x01Value = 501
            var gotchaGoal = 301
        }
    }
    
    /**
     * orderMode 1 plays 20 rounds without bull, and any other value plays 21.
     */
    class Bobs27Setting {
        companion object {
            var allowNegative = false
            var orderMode = 1
        }
    }
    
    class Catch40Setting {
        companion object {
            var isShowCheckoutGuide = false
        }
    }
    
    class Checkout41to60Setting {
        companion object {
            var isShowCheckoutGuide = false
        }
    }
    
    /**
     * isInputEachDart decides whether getScoreInputMode gives each-dart or whole-round input for
     * Count Up.
     */
    class CountUpSetting {
        companion object {
            var maxRound = 8
            var isInputEachDart = true
        }
    }
    
    /**
     * The through-to choices give 22 - throughTo rounds in getMaxRound: 7, 9 or 10.
     */
    class CricketCountUpSetting {
        companion object {
            val throughToArray = listOf(15, 13, 12)
            var throughTo = throughToArray[0]
        }
    }
    
    /**
     * matchMode is loaded from an "a-b" string, and getMatchMode replaces it with (0, 0) for one
     * player.
     */
    class CricketSetting {
        companion object {
            var isContinuePlay = false
            var isOverKill = false
            var maxRound = 50
            var matchMode = MatchMode(0, 0)
            var botLevel = 6
        }
    }
    
    /**
     * customNumberAmountRange is checked with contains, so 7 to 12 custom zones are accepted. The
     * zones are stored as strings because preferences store string sets.
     */
    class CutThroatSetting {
        companion object {
            var isOverKill = false
            val customNumberAmountRange = (7..12).toList()
            var maxRound = 50
            var orderMode = 1 // default
            var customZoneNumbers = setOf("20", "18", "16", "12", "8", "4", "25")
        }
    }
    
    class GotchaSetting {
        companion object {
            var isShowCheckoutGuide = false
            var maxRound = 50
            var goalScore = 301
            var inMode: InMode = InMode.S
            var outMode: OutMode = OutMode.S
        }
    }
    
    /**
     * A custom set must hold 9 to 12 entries. The 10-entry default is what an out-of-range set is
     * replaced with.
     */
    class HalfItSetting {
        companion object {
            val customNumberAmountRange = (9..12).toList()
            var orderMode = 1 // default
            var customZoneNumbers = setOf("14", "15", "16", "222", "17", "18", "333", "19", "20", "25")
        }
    }
    
    /**
     * orderMode 1 draws random wild numbers, and other values use customWildNumbers. sectionMode 3
     * keeps bull out of the random wild pool.
     */
    class HammerCricketSetting {
        companion object {
            var sectionMode = 4 // All Section mode
            var orderMode = 1 // default
            var customWildNumbers = mutableListOf(20, 20)
        }
    }
    
    /**
     * lifeAmount also serves as Killer's starting score. hitSelfNumberMode 1 costs one life, and
     * other values cost killer status.
     */
    class KillerSetting {
        companion object {
            var lifeAmount = 3
            var sectionMode = 2 // double
            var isAutomatic = true
            var hitSelfNumberMode = 1 // lose 1 life
        }
    }
    
    /**
     * initialBaseNumber is the starting score that getInitialScore returns for Nine Darts Double
     * Out.
     */
    class NineDartsDoubleOutSetting {
        companion object {
            var isShowCheckoutGuide = false
            var initialBaseNumber = 121
            var isFallBackToBase = true
        }
    }
    
    /**
     * Same structure as Cut Throat's settings: orderMode 2 selects the custom set, which must hold
     * 7 to 12 entries.
     */
    class NoScoreCricketSetting {
        companion object {
            val customNumberAmountRange = (7..12).toList()
            var maxRound = 50
            var orderMode = 1 // default
            var customZoneNumbers = setOf("20", "18", "16", "12", "8", "4", "25")
        }
    }
    
    /**
     * getInitialScore and getGotchaGoalScore read these values when vsType is Internet and there
     * is no info string.
     */
    class OnlineSetting {
        companion object {
            const val maxPlayerAmount = 4
            var selectedGameName: GameName = GameName.GameX01
            var x01Value = 501
            var gotchaGoal = 301
        }
    }
    
    /**
     * inMode and outMode give the "<in>-<out>" label, and maxRound is returned by getMaxRound when
     * no string is given.
     */
    class Practice170Setting {
        companion object {
            var isShowCheckoutGuide = false
            var inMode: InMode = InMode.S
            var outMode: OutMode = OutMode.D
            var maxRound = 50
            var isInputEachDart = true
            var botLevel = 6
        }
    }
    
    /**
     * selectedNumber is the Practice 99 target. It is shown through intToDartString in titles and
     * summaries.
     */
    class Practice99Setting {
        companion object {
            var sectionMode = 4 // All Section mode
            var selectedNumber = 20
        }
    }
    
    class RTWSetting {
        companion object {
            var orderMode = 1
        }
    }
    
    /**
     * currentInitialScore stays 0 until generateRandomCheckoutNewGoal runs at the end of
     * loadSettings. range is an inclusive [low, high] pair.
     */
    class RandomCheckoutSetting {
        companion object {
            var currentInitialScore = 0
            var isShowCheckoutGuide = false
            var outMode: OutMode = OutMode.D
            var range = listOf(60, 120)
        }
    }
    
    /**
     * randomMode 1 draws from 1 to 20, 3 uses the custom set, and other values draw from 10 to 20.
     * A stored mode 3 is moved to 1 when the custom set has an invalid size.
     */
    class RandomCricketSetting {
        companion object {
            var isOverKill = false
            val customNumberAmountRange = (7..12).toList()
            var maxRound = 50
            var randomMode = 1 // default
            var customZoneNumbers = setOf("20", "18", "16", "12", "8", "4", "25")
        }
    }
    
    /**
     * orderMode 1 plays 1 to 7, 3 shuffles 1 to 20, and other values play 1 to 20 in order.
     */
    class ShanghaiSetting {
        companion object {
            var orderMode = 2 // default, one to twenty
        }
    }
    
    /**
     * throughTo should be one of throughToArray's values. disableProOnlySettings resets it to the
     * first, 15.
     */
    class TacticSetting {
        companion object {
            var isOverKill = false
            var isSlop = false
            val throughToArray = listOf(15, 13, 12)
            var maxRound = 50
            var throughTo = throughToArray[0]
        }
    }
    
    /**
     * customDefinedNumber is GameX01's local starting score. The in-memory matchMode default of
     * (2, 2) is replaced by (0, 0) when loadSettings finds no stored value.
     */
    class X01Setting {
        companion object {
            var isContinuePlay = false
            var isShowCheckoutGuide = false
            var inMode: InMode = InMode.S
            var outMode: OutMode = OutMode.D
            var maxRound = 50
            var customDefinedNumber = 901
            var isInputEachDart = true
            var matchMode = MatchMode(2, 2)
            val handicapArray = listOf(0, 50, 100, 150, 200)
            var botLevel = 6
        }
    }
    
}
