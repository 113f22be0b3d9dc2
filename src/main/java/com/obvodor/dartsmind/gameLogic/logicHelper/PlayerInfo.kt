/*
 * Player record holding id, name, pro flag and optional creation date; only id is mutable.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import java.util.Date

data class PlayerInfo (
    var id: String,
    val name: String,
    val isPro: Boolean,
    val createDate: Date? = null,
)
