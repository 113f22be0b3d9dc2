/*
 * Parses only a lobby redis key split on "|", using the same positions as LobbyCellData and also
 * reading the player count and app version.
 */
package com.obvodor.dartsmind.lobby

data class LobbyRedisKeyInfo(val redisKey: String) {
    // 分割 redisKey 成多个部分
    private val redisKeyComponents = redisKey.split("|")

    // 解析 redisKey 的每个部分
    val coinsAmount: Double? = redisKeyComponents[0].removePrefix("lobby").toDoubleOrNull()
    /**
     * toInt throws NumberFormatException on non-numeric text, whereas coinsAmount falls back to
     * null.
     */
    val playerAmount: Int = redisKeyComponents[1].toInt()
    val roomId: String = redisKeyComponents[2]
    val zlUID: String = redisKeyComponents[3]
    val appVersion: Int = redisKeyComponents[4].toInt()
    val creatorId: String = redisKeyComponents[5]


}
