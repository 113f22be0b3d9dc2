/*
 * Keeps the leg, set and match identifiers together as mutable strings.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

data class GameUidBook(
    var legUid: String,
    var setUid: String,
    var matchUid: String,
)
