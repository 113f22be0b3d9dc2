/*
 * Carries one score input with optional details, and turns it into or from JSON through Gson.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Only scoreGet is in the constructor, so equals, hashCode and copy ignore every property declared
 * in the body.
 */
data class InputScoreInfo(var scoreGet: Int) {
    var extra: ShootExtra? = null

    var isMarkedAsBustByUser: Boolean? = null

    var specifiedShootAmount: Int? = null
    var shootSpeed: ShootSpeed? = null
    var token: String? = null

    var checkoutChance: Int? = null

    fun toJsonString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    companion object {
        /**
         * Builds a new object from JSON; properties missing from the text stay null.
         */
        fun fromJsonString(jsonString: String): InputScoreInfo {
            val gson = Gson()
            return gson.fromJson(
                jsonString,
                object : TypeToken<InputScoreInfo>() {}.getType()
            )
        }
    }
}
