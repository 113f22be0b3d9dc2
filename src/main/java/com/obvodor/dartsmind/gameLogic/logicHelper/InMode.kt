/*
 * Lists the three ways a player may start scoring, each tied to an integer code.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import com.google.gson.annotations.SerializedName

enum class InMode(val value: Int) {
    /**
     * Gson writes and reads this constant as the string "1", while value keeps the integer form.
     */
    @SerializedName("1") S(1),
    @SerializedName("2") D(2),
    @SerializedName("3") M(3);

    companion object {
        /**
         * Convert an Int value into an InMode enum
         */
        fun fromValue(value: Int): InMode? = entries.find { it.value == value }
    }

    fun abbrName(): String = when (this) {
        InMode.S -> "SI"
        InMode.D -> "DI"
        InMode.M -> "MI"
    }

    fun fullName(): String = when (this) {
        InMode.S -> "straight in"
        InMode.D -> "double in"
        InMode.M -> "master in"
    }
}
