/*
 * Defines the fixed set of statistic names used as keys for game stats. Each constant is tied to
 * one text value that serves three roles: the JSON name Gson reads and writes through
 * @SerializedName, the string fromValue matches to turn stored text back into a constant, and the
 * fallback label displayText shows. displayText swaps in localized resource strings for some keys
 * and reads the shared GameSettings.usePPD flag for the two PPD keys, so a key's label can change
 * between calls when that setting changes. Any text that matches no constant maps to NotSupported
 * rather than failing.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.obvodor.dartsmind.R

enum class StatsKey(val value: String) {
    @SerializedName("PPD") PPD("PPD"),
    @SerializedName("Score Get") ScoreGet("Score Get"),
    @SerializedName("Darts Thrown") DartsThrown("Darts Thrown"),
    @SerializedName("First 9 PPD") F9PPD("First 9 PPD"),
    @SerializedName("First 9 Score Get") F9ScoreGet("First 9 Score Get"),
    @SerializedName("First 9 Darts Thrown") F9DartsThrown("First 9 Darts Thrown"),
    @SerializedName("Checkout%") CheckoutPct("Checkout%"),
    @SerializedName("Checkout Legs Amount") CheckoutAmount("Checkout Legs Amount"),
    @SerializedName("Checkout Chances") CheckoutChances("Checkout Chances"),
    @SerializedName("Checkout Points") CheckoutPoints("Checkout Points"),
    @SerializedName("Best Checkout Points") BestCheckoutPoints("Best Checkout Points"),
    /**
     * Its text is only "501" and displayText has no branch for it, so its label is "501".
     */
    @SerializedName("501") DartsThrownInCheckout501("501"),
    @SerializedName("Min Darts In Checkout 501") MinDartsInCheckout501("Min Darts In Checkout 501"),
    @SerializedName("Start Score") StartScore("Start Score"),
    @SerializedName("Points Left") PointsLeft("Points Left"),
    @SerializedName("40+") Over40("40+"),
    @SerializedName("60+") Over60("60+"),
    @SerializedName("100+") Over100("100+"),
    @SerializedName("140+") Over140("140+"),
    @SerializedName("180") Ton80("180"),
    @SerializedName("Score Get Of Latest Active Round") ScoreGetOfLatestActiveRound("Score Get Of Latest Active Round"),
    @SerializedName("Player Amount") PlayerAmount("Player Amount"),
    @SerializedName("Is Leg Winner") IsLegWinner("Is Leg Winner"),
    @SerializedName("Is Set Winner") IsSetWinner("Is Set Winner"),
    @SerializedName("Is Match Winner") IsMatchWinner("Is Match Winner"),
    @SerializedName("Best Score") BestScore("Best Score"),
    @SerializedName("Legs Win (This Set)") LegsWinInThisSet("Legs Win (This Set)"),
    @SerializedName("Legs Win") LegsWinInThisMatch("Legs Win"),
    @SerializedName("Sets Win") SetsWinInThisMatch("Sets Win"),
    @SerializedName("Score")Score("Score"),
    @SerializedName("MPR") MPR("MPR"),
    @SerializedName("Marks Get")  MarksGet("Marks Get"),
    @SerializedName("Rounds Used") RoundsUsed("Rounds Used"),
    @SerializedName("First 9 MPR") F9MPR("First 9 MPR"),
    @SerializedName("First 9 Marks Get") F9MarksGet("First 9 Marks Get"),
    @SerializedName("First 9 Rounds Used") F9RoundsUsed("First 9 Rounds Used"),
    @SerializedName("5 Marks") Marks5("5 Marks"),
    @SerializedName("6 Marks") Marks6("6 Marks"),
    @SerializedName("7 Marks")Marks7("7 Marks"),
    @SerializedName("8 Marks") Marks8("8 Marks"),
    @SerializedName("9 Marks") Marks9("9 Marks"),
    @SerializedName("White Horse")  WhiteHorse("White Horse"),
    @SerializedName("Single Hits") SingleHits("Single Hits"),
    @SerializedName("Single Hit Rate") SingleHitRate("Single Hit Rate"),
    @SerializedName("Double Hits")  DoubleHits("Double Hits"),
    @SerializedName("Double Hit Rate") DoubleHitRate("Double Hit Rate"),
    @SerializedName("Triple Hits")  TripleHits("Triple Hits"),
    @SerializedName("Triple Hit Rate")   TripleHitRate("Triple Hit Rate"),
    @SerializedName("Target Number Reached") TargetNumberReached("Target Number Reached"),
    @SerializedName("Hits") Hits("Hits"),
    @SerializedName("Hit Rate") HitRate("Hit Rate"),
    @SerializedName("Overall Hit Rate")    OverallHitRate("Overall Hit Rate"),
    @SerializedName("Killings") KillingAmount("Killings"),
    @SerializedName("Target Score") TargetScore("Target Score"),
    @SerializedName("High Score Reached") HighScoreReached("High Score Reached"),
    @SerializedName("Current Zone Hits") CurrentZoneHits("Current Zone Hits"),
    @SerializedName("MinPossibleDarts") MinPossibleDarts("MinPossibleDarts"),
    @SerializedName("Overall") Overall("Overall"),
    @SerializedName("2~40") Range2to40("2~40"),
    @SerializedName("41~60") Range41to60("41~60"),
    @SerializedName("61~80") Range61to80("61~80"),
    @SerializedName("81~100") Range81to100("81~100"),
    @SerializedName("101~120") Range101to120("101~120"),
    @SerializedName("121~140") Range121to140("121~140"),
    @SerializedName("141~160") Range141to160("141~160"),
    @SerializedName("161~180") Range161to180("161~180"),
    @SerializedName("High Number Reached") HighNumberReached("High Number Reached"),
    @SerializedName("Final Number") FinalNumber("Final Number"),
    @SerializedName("Start Number") StartNumber("Start Number"),
    @SerializedName("Base Number") BaseNumber("Base Number"),
    @SerializedName("Main Score") MainScore("Main Score"),
    @SerializedName("Main Score Get") MainScoreGet("Main Score Get"),
    @SerializedName("Life Amount") LifeAmount("Life Amount"),
    @SerializedName("Lives Left") LivesLeft("Lives Left"),
    @SerializedName("Selected Number") SelectedNumber("Selected Number"),
    @SerializedName("Killing%") KillingPct("Killing%"),
    /**
     * ShanghaiDetail and ShanghaiAmount share the text "Shanghai". fromValue("Shanghai") returns
     * ShanghaiDetail because it is declared first, so this declaration order decides which of the
     * two a stored string becomes.
     */
    @SerializedName("Shanghai") ShanghaiDetail("Shanghai"),
    @SerializedName("Shanghai") ShanghaiAmount("Shanghai"),
    @SerializedName("Part 1 Shanghai")    Part1ShanghaiAmount("Part 1 Shanghai"),
    @SerializedName("Part 3 Shanghai") Part3ShanghaiAmount("Part 3 Shanghai"),
    @SerializedName("Part 1 Score") Part1Score("Part 1 Score"),
    @SerializedName("Part 2 Score") Part2Score("Part 2 Score"),
    @SerializedName("Part 3 Score") Part3Score("Part 3 Score"),
    @SerializedName("Part 1 Hits") Part1Hits("Part 1 Hits"),
    @SerializedName("Part 2 Hits") Part2Hits("Part 2 Hits"),
    @SerializedName("Part 3 Hits") Part3Hits("Part 3 Hits"),
    @SerializedName("Part 1 Hit Rate") Part1HitRate("Part 1 Hit Rate"),
    @SerializedName("Part 2 Hit Rate") Part2HitRate("Part 2 Hit Rate"),
    @SerializedName("Part 3 Hit Rate") Part3HitRate("Part 3 Hit Rate"),
    @SerializedName("Legs Played") LegsPlayed("Legs Played"),
    @SerializedName("Win%") WinPct("Win%"),
    /**
     * Fallback returned by fromValue for any unmatched text; its own text "Not Supported" also
     * maps here, so the two cases cannot be told apart after lookup.
     */
    @SerializedName("Not Supported") NotSupported("Not Supported");

    companion object {
        /**
         * Scans entries in declaration order and returns the first constant whose value equals the
         * string exactly, so matching is case- and space-sensitive: "PPD" gives PPD, but "ppd" or
         * "PPD " gives NotSupported. It never returns null and never throws, unlike valueOf. It
         * matches on the text value, not the constant name, so "LegsWinInThisMatch" also gives
         * NotSupported.
         */
        fun fromValue(string: String): StatsKey {
            // 遍历所有枚举常量
            return entries.firstOrNull { it.value == string }
                ?: NotSupported
        }
    }

    /**
     * Builds the label for a stat in three ways: listed keys read a string resource from the given
     * context, PPD uses the setting-dependent literal, and every other key falls back to its raw
     * value. The result is then uppercased with Kotlin's locale-independent uppercase(), e.g.
     * CheckoutPct gives "CHECKOUT%" and Range2to40 gives "2~40".
     */
    fun displayText(context: Context): String {
        return when(this) {
            PointsLeft -> context.getString(R.string.pointsLeft)
            LivesLeft -> context.getString(R.string.livesLeft)
            LifeAmount -> context.getString(R.string.lifeAmount)
            // Reads GameSettings.usePPD on each call: true yields the value "PPD", false the
            // literal "PPR". Neither goes through a string resource, unlike F9PPD below, which
            // picks between two resources.
            PPD -> if (GameSettings.usePPD) PPD.value else "PPR"
            DartsThrown -> context.getString(R.string.dartsThrown)
            F9PPD -> context.getString(if (GameSettings.usePPD) R.string.f9ppd else R.string.f9ppr)
            CheckoutPoints -> context.getString(R.string.checkoutPoints)
            BestCheckoutPoints -> context.getString(R.string.bestCheckoutPoints)
            BestScore -> context.getString(R.string.bestScore)
            LegsWinInThisSet -> context.getString(R.string.legsWinInThisSet)
            LegsWinInThisMatch -> context.getString(R.string.legsWinInThisMatch)
            SetsWinInThisMatch -> context.getString(R.string.setsWinInThisMatch)
            Score -> context.getString(R.string.score)
            // MainScore reuses the Score resource, so both keys show the same label.
            MainScore -> context.getString(R.string.score)
            F9MPR -> context.getString(R.string.f9mpr)
            Hits -> context.getString(R.string.hits)
            HitRate -> context.getString(R.string.hitRate)
            OverallHitRate -> context.getString(R.string.overallHitRate)
            SingleHitRate -> context.getString(R.string.singleHitRate)
            DoubleHitRate -> context.getString(R.string.doubleHitRate)
            TripleHitRate -> context.getString(R.string.tripleHitRate)
            HighScoreReached -> context.getString(R.string.highScoreReached)
            HighNumberReached -> context.getString(R.string.highNumberReached)
            SelectedNumber -> context.getString(R.string.selectedNumber)
            LegsPlayed -> context.getString(R.string.legsPlayed)
            Overall -> context.getString(R.string.overall)
            Part1Score -> context.getString(R.string.part1Score)
            Part2Score -> context.getString(R.string.part2Score)
            Part3Score -> context.getString(R.string.part3Score)
            Part1HitRate -> context.getString(R.string.part1HitRate)
            Part2HitRate -> context.getString(R.string.part2HitRate)
            Part3HitRate -> context.getString(R.string.part3HitRate)
            Part1ShanghaiAmount -> context.getString(R.string.part1Shanghai)
            Part3ShanghaiAmount -> context.getString(R.string.part3Shanghai)
            else -> value
        }.uppercase()
    }
}
