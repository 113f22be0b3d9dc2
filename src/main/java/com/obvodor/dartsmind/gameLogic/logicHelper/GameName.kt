/*
 * Lists every supported game with its display string, which Gson's SerializedName also uses as the
 * JSON form, and maps each entry to the names the server uses. codeName gives a short code, which
 * serverLegInfoClassName prefixes with "LegInfo_", while serverLegInfoGameNameField gives a
 * lowercase name. The companion reverses these lookups, by display string or by leg info class
 * name, and returns NotSupported when nothing matches. Because every X01 entry shares one code,
 * the class name lookup cannot tell them apart and returns GameX01 for any of them.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import com.google.gson.annotations.SerializedName

import java.util.Locale

enum class GameName(val value: String) {
    /**
     * Each SerializedName matches the constructor value, so JSON written by Gson holds the same
     * string that fromValue searches for.
     */
    @SerializedName(value = "301")
    Game301("301"),

    @SerializedName(value = "501")
    Game501("501"),

    @SerializedName(value = "701")
    Game701("701"),

    @SerializedName(value = "X01")
    GameX01("X01"),

    @SerializedName(value = "Standard Cricket")
    StandardCricket("Standard Cricket"),

    @SerializedName(value = "No Score Cricket")
    NoScoreCricket("No Score Cricket"),

    @SerializedName(value = "Tactics")
    Tactic("Tactics"),

    @SerializedName(value = "Random Cricket")
    RandomCricket("Random Cricket"),

    @SerializedName(value = "Cut Throat")
    CutThroat("Cut Throat"),

    @SerializedName(value = "Around the clock")
    AroundTheClock("Around the clock"),

    @SerializedName(value = "JDC Challenge")
    JDC("JDC Challenge"),

    @SerializedName(value = "41-60")
    Checkout41to60("41-60"),

    @SerializedName(value = "Catch 40")
    Catch40("Catch 40"),

    @SerializedName(value = "9 Darts Double Out")
    NineDartsDoubleOut("9 Darts Double Out"),

    @SerializedName(value = "99 Darts at XX")
    Practice99("99 Darts at XX"),

    @SerializedName(value = "Round the World")
    RoundTheWorld("Round the World"),

    @SerializedName(value = "Bob's 27")
    Bobs27("Bob's 27"),

    @SerializedName(value = "Random Checkout")
    RandomCheckout("Random Checkout"),

    @SerializedName(value = "170")
    Practice170("170"),

    @SerializedName(value = "Cricket Count Up")
    CricketCountUp("Cricket Count Up"),

    @SerializedName(value = "Count Up")
    CountUp("Count Up"),

    @SerializedName(value = "Hammer Cricket")
    HammerCricket("Hammer Cricket"),

    @SerializedName(value = "Half It")
    HalfIt("Half It"),

    @SerializedName(value = "Killer")
    Killer("Killer"),

    @SerializedName(value = "Shanghai")
    Shanghai("Shanghai"),

    @SerializedName(value = "Bermuda")
    Bermuda("Bermuda"),

    @SerializedName(value = "Gotcha")
    Gotcha("Gotcha"),

    /**
     * Fallback returned by fromValue and getGameName when no entry matches.
     */
    @SerializedName(value = "Not Supported")
    NotSupported("Not Supported");

    fun codeName(): String {
        // Branches are tested in order, so membership in GameType.x01Types is checked first and
        // every X01 entry yields "X01"; an entry that no branch matches gets an empty string.
        return when {
            GameType.x01Types.contains(this) -> {
                "X01"
            }
            this == StandardCricket -> {
                "Cricket"
            }
            this == NoScoreCricket -> {
                "NoScoreCricket"
            }
            this == Tactic -> {
                "Tactic"
            }
            this == RandomCricket -> {
                "RandomCricket"
            }
            this == CutThroat -> {
                "CutThroat"
            }
            this == AroundTheClock -> {
                "AroundTheClock"
            }
            this == JDC -> {
                "JDCChallenge"
            }
            this == Checkout41to60 -> {
                "41to60"
            }
            this == Catch40 -> {
                "Catch40"
            }
            this == NineDartsDoubleOut -> {
                "DoubleOut"
            }
            this == Practice99 -> {
                "Practice99"
            }
            this == RoundTheWorld -> {
                "RoundTheWorld"
            }
            this == Bobs27 -> {
                "Bobs27"
            }
            this == RandomCheckout -> {
                "RandomCheckout"
            }
            this == Practice170 -> {
                "Practice170"
            }
            this == CricketCountUp -> {
                "CricketCountUp"
            }
            this == CountUp -> {
                "CountUp"
            }
            this == HammerCricket -> {
                "HammerCricket"
            }
            this == HalfIt -> {
                "HalfIt"
            }
            this == Killer -> {
                "Killer"
            }
            this == Shanghai -> {
                "Shanghai"
            }
            this == Bermuda -> {
                "Bermuda"
            }
            this == Gotcha -> {
                "Gotcha"
            }
            else -> ""
        }
    }

    /**
     * Practice170 is the one exception to the prefix rule: its code is "Practice170", but its
     * class name is "LegInfo_170". Otherwise Bobs27 gives "LegInfo_Bobs27" and each X01 entry
     * gives "LegInfo_X01".
     */
    fun serverLegInfoClassName(): String =
        if (this == Practice170) {
            "LegInfo_170"
        } else {
            "LegInfo_" + this.codeName()
        }

    /**
     * The name the server uses for this game in its leg info.
     */
    fun serverLegInfoGameNameField(): String {
        // Three special cases come first; any other entry gets its value lowercased with a fixed
        // locale, so the result does not vary by device. For example, "Round the World" becomes
        // "round the world".
        return if (GameType.x01Types.contains(this)) {
            "x01"
        } else if (this == StandardCricket) {
            "cricket"
        } else if (this == Practice99) {
            "practice 99"
        } else this.value.lowercase(Locale.ENGLISH)
    }

    companion object {
        fun fromValue(string: String): GameName {
            // Exact, case-sensitive match on value: "Tactics" gives Tactic, but "tactics" gives
            // NotSupported.
            return GameName.entries.find { it.value == string } ?: NotSupported
        }

        /**
         * Find out the game name based on server leg class name
         * @param legInfoClassName The server leg info class name
         * @return the matching game name, [GameX01] for any X01 type, [NotSupported] if none matches
         */
        fun getGameName(legInfoClassName: String): GameName {
            // find returns the first entry in declaration order whose class name matches, so
            // "LegInfo_X01" lands on whichever X01 entry is declared first; the check below
            // replaces it with GameX01.
            val gameName =
                GameName.entries.find { it.serverLegInfoClassName() == legInfoClassName } ?: NotSupported
            return if (GameType.x01Types.contains(gameName)) {
                GameX01
            } else {
                gameName
            }
        }
    }
}
