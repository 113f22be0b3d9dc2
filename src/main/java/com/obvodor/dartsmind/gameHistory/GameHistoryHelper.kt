/*
 * Turns a stored game leg record (an LCObject whose class name identifies the game) into two
 * display strings: a short uppercase title and a comma-separated summary of the leg's settings.
 * Both public functions first resolve the game from the class name, then branch on it and read
 * only the fields that game stores. Each field is read with a safe cast, so a missing or
 * differently typed field is skipped or replaced by a fallback. A few branches use `!!`, or index
 * and cast without a check, and those throw on such input. The three nullable top-level variables
 * hold leg records as process-wide mutable state; this file only declares them.
 */
package com.obvodor.dartsmind.gameHistory

import android.content.Context
import cn.leancloud.LCObject
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.InMode
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode

/**
 * Process-wide holder for a list of leg records; it starts null and is not assigned anywhere in
 * this file.
 */
var tmpHistoryLegs: List<LCObject>? = null

/**
 * Process-wide holder for a single leg record; it starts null.
 */
var tmpLegDetailLeg: LCObject? = null

/**
 * Process-wide holder for a list of leg records; it starts null.
 */
var tmpMatchDetailLegs: List<LCObject>? = null

/**
 * Builds the title for a leg. Most games use the uppercased game name value, and some append a key
 * number when the record has it.
 */
fun getGameNameStringFromLegInfo(legInfo: LCObject): String {
    val gameName = GameName.getGameName(legInfo.className)
    // X01 membership is checked first, so a name in x01Types never reaches the later branches. For
    // example, an initialScore of 501 yields just "501".
    if (GameType.x01Types.contains(gameName)) {
        // `as? Int` yields null when the field is missing or stored as another numeric type, and
        // the code then falls back to the plain uppercased name.
        val initialScore = legInfo.get("initialScore") as? Int
        if (initialScore != null) return "$initialScore"
        else return gameName.value.uppercase()
    } else if (
        listOf(GameName.NineDartsDoubleOut, GameName.RandomCheckout).contains(gameName)
    ) {
        val initialScore = legInfo.get("initialScore") as? Int
        // The result is the uppercased name, then " - ", then the score, for example NAME - 81
        // when initialScore is 81.
        if (initialScore != null) return "${gameName.value.uppercase()} - $initialScore"
        else return gameName.value.uppercase()
    } else if (gameName == GameName.Practice99) {
        val practiceZone = legInfo.get("practiceZone") as? Int
        // Uppercasing is applied after interpolation, so a practiceZone of 20 gives "99 DARTS AT
        // 20".
        if (practiceZone != null) return "99 Darts At $practiceZone".uppercase()
        else return gameName.value.uppercase()
    } else if (gameName == GameName.Gotcha) {
        val targetScore = legInfo.get("targetScore") as? Int
        // A targetScore of 301 gives "GOTCHA-301".
        if (targetScore != null) return "Gotcha-$targetScore".uppercase()
        else return gameName.value.uppercase()
    } else {
        return gameName.value.uppercase()
    }
}

/**
 * Returns a prefix for a section mode. Mode 2 gives "D-", mode 3 gives "T-", and null or any other
 * value gives an empty string.
 */
fun getSectionModeAbbrString(mode: Int?): String {
    if (mode == 2) {
        return "D-"
    } else if (mode == 3) {
        return "T-"
    } else {
        return ""
    }
}

/**
 * Newlines in the resource labels are replaced with spaces so each label fits inside a one-line
 * summary. Any mode outside 1..4 gives "", which callers test for so they add nothing.
 */
private fun getSectionModeString(context: Context, mode: Int): String {
    return when (mode) {
        1 -> context.getString(R.string.singleSection).replace("\n", " ")
        2 -> context.getString(R.string.doubleSection).replace("\n", " ")
        3 -> context.getString(R.string.tripleSection).replace("\n", " ")
        4 -> context.getString(R.string.entireSection).replace("\n", " ")
        else -> ""
    }
}

/**
 * Builds the settings summary for a leg. Each game branch collects labels in order, and most
 * branches join them with stringArrayToString and ", ". Game names with no branch return "".
 */
fun getSettingStringFromLegInfo(context: Context, legInfo: LCObject): String {
    val gameName = GameName.getGameName(legInfo.className)
    if (GameType.x01Types.contains(gameName) || gameName == GameName.Practice170) {
        val inMode = legInfo.get("inMode") as? Int
        val outMode = legInfo.get("outMode") as? Int
        val settings = legInfo.get("settings") as? List<*>
        // Both modes must be present, and each must map to a known enum value. If fromValue
        // returns null, the `!!` throws.
        if (inMode != null && outMode != null) {
            return "${InMode.fromValue(inMode)!!.fullName()}, ${OutMode.fromValue(outMode)!!.fullName()}"
        } else if (settings != null) {
            // When the numeric modes are absent, this branch prints the first two entries of the
            // settings list, uppercased. The list needs at least two entries, or the indexing
            // throws.
            return "${settings[0]}, ${settings[1]}".uppercase()
        } else {
            return ""
        }
    } else if (gameName == GameName.AroundTheClock) {
        val settings = ArrayList<String>()
        val orderMode = legInfo.get("orderMode") as? Int
        val numberOrderMode = legInfo.get("numberOrderMode") as? Int
        // Random order is reported when either orderMode or numberOrderMode equals 3. Any other
        // values add no order label.
        if (orderMode == 3 || numberOrderMode == 3) {
            settings.add(context.getString(R.string.randomMode))
        }
        val sectionMode = legInfo.get("sectionMode") as? Int
        if (sectionMode != null) {
            val sectionModeString = getSectionModeString(context, sectionMode)
            if (sectionModeString.isNotEmpty()) {
                settings.add(sectionModeString)
            }
        }
        val timesShouldHit = legInfo.get("timesShouldHit") as? Int
        // Only counts from 1 to 3 are shown. For example, 2 is passed as the string "2" into the
        // hitXTimes format, and 0 or 4 adds nothing.
        if (timesShouldHit != null && timesShouldHit in 1..3) {
            settings.add(context.getString(R.string.hitXTimes, timesShouldHit.toString()))
        }
        return stringArrayToString(settings.toList(), ", ")
    } else if (GameType.cricketTypes.contains(gameName)) {
        val settings = ArrayList<String>()
        val throughToX = legInfo.get("throughToX") as? Int
        if (throughToX != null) {
            // A throughToX of 15 gives "20→15,D,T,BULL".
            settings.add("20→$throughToX,D,T,BULL")
        }
        val isSlop = legInfo.get("isSlop") as? Boolean
        if (isSlop != null) {
            // isSlop true selects the slop label and false selects the strict label; if the field
            // is missing, no label is added.
            settings.add(context.getString(if (isSlop) R.string.slopMode else R.string.strictMode))
        }
        val changeableCommonZones = legInfo.get("changeableCommonZones") as? List<Int>
        // changeableCommonZones takes priority. If it is present but empty, nothing is added and
        // validNumbers is not consulted. validNumbers is read only when changeableCommonZones is
        // absent or not a list.
        if (changeableCommonZones != null) {
            if (changeableCommonZones.isNotEmpty()) {
                settings.add(
                    stringArrayToString(changeableCommonZones.map { it.toString() })
                )
            }
        } else {
            val validNumbers = legInfo.get("validNumbers") as? List<Int>
            if (validNumbers != null) {
                if (validNumbers.isNotEmpty()) {
                    settings.add(
                        stringArrayToString(validNumbers.map { it.toString() })
                    )
                }
            }
        }
        val isOverkillModeOn = legInfo.get("isOverkillModeOn") as? Boolean
        if (isOverkillModeOn != null) {
            // The overkill label is added only when the flag is true; false and missing add
            // nothing.
            if (isOverkillModeOn) {
                settings.add(context.getString(R.string.overkillMode))
            }
        }
        return stringArrayToString(settings.toList(), ", ")
    } else if (gameName == GameName.NineDartsDoubleOut) {
        val settings = ArrayList<String>()
        val initialScore = legInfo.get("initialScore") as? Int
        if (initialScore != null) {
            settings.add(initialScore.toString())
        }
        val isFallBackToBase = legInfo.get("isFallBackToBase") as? Boolean
        if (isFallBackToBase != null) {
            // The fallback label depends on the flag: true gives the base-number text and false
            // gives the previous-number text.
            settings.add(context.getString(if (isFallBackToBase) R.string.fallBackToBaseNumber else R.string.fallBackToPreviousNumber))
        }
        return stringArrayToString(settings.toList(), ", ")
    } else if (gameName == GameName.RoundTheWorld) {
        val settings = ArrayList<String>()
        val orderMode = legInfo.get("orderMode") as? Int
        val numberOrderMode = legInfo.get("numberOrderMode") as? Int
        if (orderMode == 3 || numberOrderMode == 3) {
            settings.add(context.getString(R.string.randomMode))
        }
        return stringArrayToString(settings.toList(), ", ")
    } else if (gameName == GameName.RandomCheckout) {
        val outMode = legInfo.get("outMode") as? Int
        val settings = legInfo.get("settings") as? List<*>
        if (outMode != null) {
            // This branch returns the full out-mode name directly rather than a joined list. An
            // out mode with no enum value throws at the `!!`.
            return OutMode.fromValue(outMode)!!.fullName()
        } else if (settings != null) {
            // Records without outMode must have a settings list whose first entry is a String;
            // otherwise the cast throws.
            return (settings[0] as String).uppercase()
        } else {
            return ""
        }
    } else if (gameName == GameName.Practice99) {
        val settings = ArrayList<String>()
        val sectionMode = legInfo.get("sectionMode") as? Int
        if (sectionMode != null) {
            val sectionModeString = getSectionModeString(context, sectionMode)
            if (sectionModeString.isNotEmpty()) {
                settings.add(sectionModeString)
            }
        }
        return stringArrayToString(settings.toList(), ", ")
    } else if (gameName == GameName.CricketCountUp) {
        val throughToX = legInfo.get("throughToX") as? Int
        if (throughToX != null) {
            // A throughToX of 15 gives "20→15+BULL".
            return "20→$throughToX+BULL"
        } else {
            return ""
        }
    } else if (gameName == GameName.Bobs27) {
        val settings = ArrayList<String>()
        val orderMode = legInfo.get("orderMode") as? Int
        if (orderMode != null) {
            // orderMode 1 gives "1→20" and 2 gives "1→20+BULL". Other values add no range label.
            if (orderMode == 1) {
                settings.add("1→20")
            } else if (orderMode == 2) {
                settings.add("1→20+BULL")
            }
        }
        val allowNegative = legInfo.get("allowNegative") as? Boolean
        if (allowNegative != null) {
            if (allowNegative) {
                // The negative-score label appears only when allowNegative is true.
                settings.add(context.getString(R.string.allowNegativeScore))
            }
        }
        return stringArrayToString(settings.toList(), ", ")
    } else if (gameName == GameName.HammerCricket) {
        val settings = ArrayList<String>()
        val sectionMode = legInfo.get("sectionMode") as? Int
        if (sectionMode != null) {
            val sectionModeString = getSectionModeString(context, sectionMode)
            if (sectionModeString.isNotEmpty()) {
                settings.add(sectionModeString)
            }
        }
        val changeableCommonZones = legInfo.get("changeableCommonZones") as? List<Int>
        if (changeableCommonZones != null) {
            if (changeableCommonZones.isNotEmpty()) {
                settings.add(
                    stringArrayToString(changeableCommonZones.map { it.toString() })
                )
            }
        }
        return stringArrayToString(settings.toList(), ", ")
    } else if (gameName == GameName.Killer) {
        val settings = ArrayList<String>()
        val initialScore = legInfo.get("initialScore") as? Int
        if (initialScore != null) {
            settings.add(context.getString(R.string.xLives, initialScore))
        }
        val sectionMode = legInfo.get("sectionMode") as? Int
        if (sectionMode != null) {
            // Only section modes 2 and 3 add a label ("D" or "T"). Every other value adds nothing.
            when (sectionMode) {
                2 -> {
                    settings.add("D")
                }

                3 -> {
                    settings.add("T")
                }
            }
        }
        val isAutomatic = legInfo.get("isAutomatic") as? Boolean
        if (isAutomatic != null) {
            if (isAutomatic) {
                settings.add(context.getString(R.string.automatic))
            } else {
                settings.add(context.getString(R.string.manual))
            }
        }
        val hitSelfNumberMode = legInfo.get("hitSelfNumberMode") as? Int
        if (hitSelfNumberMode != null) {
            // A value of 1 selects the lose-one-life text. Any other non-null value selects the
            // lose-killer-status text.
            if (hitSelfNumberMode == 1) {
                settings.add(context.getString(R.string.loseOneLife))
            } else {
                settings.add(context.getString(R.string.loseKillerStatus))
            }
        }
        return stringArrayToString(settings.toList(), ", ")
    } else if (gameName == GameName.Shanghai) {
        val settings = ArrayList<String>()
        val orderMode = legInfo.get("orderMode") as? Int
        if (orderMode != null) {
            // orderMode 1 gives "1→7" and 2 gives "1→20". Every other value, not just one specific
            // code, is labelled as random.
            when (orderMode) {
                1 -> {
                    settings.add("1→7")
                }

                2 -> {
                    settings.add("1→20")
                }

                else -> {
                    settings.add(context.getString(R.string.randomMode))
                }
            }
        }
        return stringArrayToString(settings.toList(), ", ")
    } else if (gameName == GameName.HalfIt) {
        val settings = ArrayList<String>()
        val orderMode = legInfo.get("orderMode") as? Int
        if (orderMode != null) {
            when (orderMode) {
                1 -> {
                    settings.add(context.getString(R.string.defaultMode))
                }

                2 -> {
                    settings.add(context.getString(R.string.randomMode))
                }

                else -> {
                    // Any orderMode other than 1 or 2 is treated as custom. This branch requires
                    // changeableCommonZones to be a list, because the unchecked cast throws if it
                    // is absent. The label shows the list size, for example 5 numbers, and the
                    // whole string is uppercased.
                    settings.add(
                        "${context.getString(R.string.custom)}, ${
                            context.getString(
                                R.string.xNumbers,
                                (legInfo.get("changeableCommonZones") as List<Int>).size.toString()
                            )
                        }".uppercase()
                    )
                }
            }
        }
        return stringArrayToString(settings.toList(), ", ")
    } else if (gameName == GameName.Bermuda) {
        val settings = ArrayList<String>()
        val orderMode = legInfo.get("orderMode") as? Int
        if (orderMode != null) {
            // Only orderMode 1 counts as default; every other value is labelled random.
            if (orderMode == 1) {
                settings.add(context.getString(R.string.defaultMode))
            } else {
                settings.add(context.getString(R.string.randomMode))
            }
        }
        return stringArrayToString(settings.toList(), ", ")
    } else if (gameName == GameName.Gotcha) {
        val settings = ArrayList<String>()
        val outMode = legInfo.get("outMode") as? Int
        // When outMode is absent, the label for OutMode value 1 is used instead, so this branch
        // always yields exactly one label.
        if (outMode != null) {
            settings.add(OutMode.fromValue(outMode)!!.fullName())
        } else {
            settings.add(OutMode.fromValue(1)!!.fullName())
        }
        return stringArrayToString(settings.toList(), ", ")
    } else {
        // Games without a branch above get an empty settings summary.
        return ""
    }
}
