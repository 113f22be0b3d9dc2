/*
 * Pairs a leg's server object with its identity, game and upload flag.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import cn.leancloud.LCObject

data class LegInfoStatus(
    val legInfo: LCObject,
    val legUid: String,
    val gameName: GameName,
    var hasSentToServer: Boolean,
)
