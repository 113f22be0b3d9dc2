/*
 * Input modes whose Gson names match their value strings, eachDart and wholeRound.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import com.google.gson.annotations.SerializedName

enum class ScoreInputMode(val value: String) {
    @SerializedName("eachDart")
    EachDart("eachDart"),
    @SerializedName("wholeRound")
    WholeRound("wholeRound");
}
