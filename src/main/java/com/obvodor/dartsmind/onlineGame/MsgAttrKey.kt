/*
 * Collects the string keys used for message attributes. Each constant's value is the same as its
 * own name, so a key reads the same wherever it is written or looked up.
 */
package com.obvodor.dartsmind.onlineGame

class MsgAttrKey {

    /**
     * Declared const in a companion object, so each key is a compile-time string reachable as
     * MsgAttrKey.name.
     */
    companion object {
        const val bimId = "bimId"
        const val bimSenderId = "bimSenderId"
        const val bimTimeStamp = "bimTimeStamp"

        //msg category
        const val msgCat = "msgCat"
        const val msgCode = "msgCode"
        const val payerId = "payerId"
        const val msgTextKey = "msgTextKey"
        const val newGameInfoString = "newGameInfoString"
        const val isForWatchRoom = "isForWatchRoom"

        const val watchRoomId = "watchRoomId"
        const val appVersion = "appVersion"
        const val gameContextString = "gameContextString"
        const val isSupportVideoGame = "isSupportVideoGame"

        const val coinsAmount = "coinsAmount"
        const val lobbyGameKey = "lobbyGameKey"

        const val actualPoints = "actualPoints"
    }

}
