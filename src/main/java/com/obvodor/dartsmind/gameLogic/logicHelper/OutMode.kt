/*
 * Lists the ways a leg may be finished, each with an integer code. Gson reads and writes them as
 * the strings "1" to "3", matching value.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import com.google.gson.annotations.SerializedName

enum class OutMode(val value: Int) {
    @SerializedName("1")
    S(1),

    @SerializedName("2")
    D(2),

    @SerializedName("3")
    M(3);

    companion object {
        /**
         * Returns null for any code other than 1, 2 or 3.
         */
        fun fromValue(value: Int): OutMode? {
            return values().find { it.value == value }
        }
    }

    fun abbrName(): String {
        return when (this) {
            D -> "DO"
            M -> "MO"
            S -> "SO"
        }
    }

    fun fullName(): String {
        return when (this) {
            D -> "double out"
            M -> "master out"
            S -> "straight out"
        }
    }
}
