/*
 * Names the leg, set and match scope of a stats view and builds its uppercased heading.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import android.content.Context
import com.obvodor.dartsmind.R

enum class StatsType(private val text: String) {
    LegStats("Leg Stats"),
    SetStats("Set Stats"),
    MatchStats("Match Stats");
    /**
     * Prefixes a fixed English word to the localized stats string, then uppercases the whole.
     */
    fun displayText(context: Context): String {
        return when(this) {
            LegStats -> "Leg ${context.getString(R.string.stats)}"
            SetStats -> "Set ${context.getString(R.string.stats)}"
            MatchStats -> "Match ${context.getString(R.string.stats)}"
        }.uppercase()
    }
}
