package com.obvodor.dartsmind.statsPage

import cn.leancloud.LCQuery.CachePolicy
import java.util.Date

/**
 * Decides whether a stats or history query may be answered from the LeanCloud query cache. A key
 * is stamped (queryFromServerDateDict) when its query was answered by the server; within
 * maxCacheAge of that stamp the cache is used first, otherwise the server is asked first.
 */
object CachePolicyManager {

    private const val maxCacheAge = 5 * 60 * 1000L

    val queryFromServerDateDict: MutableMap<String, Date> = mutableMapOf()

    fun getPolicy(key: String): CachePolicy {
        val date = queryFromServerDateDict[key] ?: return CachePolicy.NETWORK_ELSE_CACHE
        return if (Date().time - date.time > maxCacheAge) CachePolicy.NETWORK_ELSE_CACHE else CachePolicy.CACHE_ELSE_NETWORK
    }

    fun resetAllQueryTimeStamps() {
        queryFromServerDateDict.clear()
    }

    /**
     * The keys name the game and the page, not the player, so the stamps of the given user's
     * queries cannot be told apart: every stamp goes.
     */
    fun resetAllQueryTimeStamps(userId: String) {
        queryFromServerDateDict.clear()
    }
}
