/*
 * Describes a match target as sets and legs to win. The format type and the upper-case display
 * text are derived on every read, so changes to the mutable fields show immediately.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

data class MatchMode(var firstToXSets: Int, var firstToXLegs: Int) {

    private fun getDisplayText(shorter: Boolean = false): String {
        val upperLegsText =
            "First to $firstToXLegs ${if (firstToXLegs == 1) "Leg" else "Legs"}".uppercase()

        val upperSetText =
            "First to $firstToXSets ${if (firstToXSets == 1) "Set" else "Sets"}".uppercase()

        return when (type) {
            MatchModeType.NoMatch -> "No Match"
            MatchModeType.LegsFormat -> upperLegsText
            // For example, sets 3 and legs 2 give "FIRST TO 3 SETS\nFIRST TO 2 LEGS/SET", or
            // ".../S" when shorter.
            MatchModeType.SetsFormat -> if (shorter) "$upperSetText" + "\n" + "$upperLegsText/S" else "$upperSetText" + "\n" + "$upperLegsText/SET"
        }

    }


    /**
     * Zero sets with legs ≥ 2 is a legs match, and zero sets with fewer legs is no match. One set
     * counts as legs only. Every other value, negatives included, counts as sets.
     */
    val type: MatchModeType
        get() = when (firstToXSets) {
            0 -> if (firstToXLegs >= 2) MatchModeType.LegsFormat else MatchModeType.NoMatch
            1 -> MatchModeType.LegsFormat
            else -> MatchModeType.SetsFormat
        }

    val shorterText: String
        get() = getDisplayText(true)

    val text: String
        get() = getDisplayText()


}
