/*
 * Builds one online user's record by splitting a pipe-separated Redis key and value, then, still
 * during construction, passes the pro flag and the optional numeric stats to
 * TrustInfoManager.updateData.
 */
package com.obvodor.dartsmind.lobby

import com.obvodor.dartsmind.appSupport.TrustInfoManager
import com.obvodor.dartsmind.zlSupport.parseLocalizedDouble
import com.obvodor.dartsmind.zlSupport.parseLocalizedInt

data class OnlineUserData(val redisKey: String, val redisValue: String) {

    val userId: String
    var onlineGameACL: Int
    val username: String
    val isPro: Boolean
    val availableCode: String
    var coinsAmount: Double? = null
    var goodPct: Double? = null
    var avgDartsTime: Double? = null


    init {
        // Only the second key field is read, so a key without "|" throws; for example "u|42" gives
        // userId "42".
        redisKey.split("|").let {
            userId = it[1]
            onlineGameACL = 1
        }

        // At least three value fields are required, and index 3 is never read. Stats are set only
        // when six or eight fields are present; otherwise they stay null and onlineGameACL stays
        // 1.
        redisValue.split("|").let {
            username = it[0]
            isPro = (it[1] == "1")
            availableCode = it[2]
            if (it.size >= 6) {
                coinsAmount = it[4].parseLocalizedDouble()
                onlineGameACL = it[5].parseLocalizedInt() ?: 1
            }
            if (it.size >= 8) {
                goodPct = it[6].parseLocalizedDouble()
                avgDartsTime = it[7].parseLocalizedDouble()
            }
        }


        // isPro goes in as 1.0 or 0.0, and the other three entries may be null.
        TrustInfoManager.updateData(userId, listOf(
            if (isPro) 1.0 else 0.0,
            coinsAmount,
            goodPct,
            avgDartsTime
        ))

    }


}
