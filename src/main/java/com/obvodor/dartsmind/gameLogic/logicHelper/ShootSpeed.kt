/*
 * Speed settings that Gson serializes under their value strings; fromValue parses those strings,
 * and longValue maps each speed to a Long.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import com.google.gson.annotations.SerializedName

enum class ShootSpeed(val value: String) {
    @SerializedName("normal")
    Normal("normal"),
    @SerializedName("faster")
    Faster("faster"),
    @SerializedName("instant")
    Instant("instant"),
    @SerializedName("testingBot")
    TestingBot("testingBot"),
    ;

    companion object {
        // Unknown values fall back to Normal
        fun fromValue(string: String): ShootSpeed {
            return values().firstOrNull { it.value == string } ?: Normal
        }
    }

    /**
     * The when is exhaustive, so a new constant needs a value here; values fall from 1000 to 700,
     * 20 and 1.
     */
    fun longValue(): Long {
        return when (this) {
            Normal -> 1000
            Faster -> 700
            Instant -> 20
            TestingBot -> 1
        }
    }
}
