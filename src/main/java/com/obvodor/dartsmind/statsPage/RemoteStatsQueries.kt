package com.obvodor.dartsmind.statsPage

import android.graphics.PointF
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.legInfoQueryStartDate
import com.obvodor.dartsmind.appSupport.removeDuplicatedLegs
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Date

/*
 * Server queries shared by the x01 and cricket stats pages of account players (self and friends).
 * They read the LegInfo_<game> legs the game saves through LegSaver: playerIds, legStats (one row a
 * player, in playerIds order), winnerIds, legEndDate and dartLocationsForEachRound.
 */

/**
 * The player's legs of this game that count for stats: not deleted by the player and not older
 * than the player's stats reset. playerIds equal to a single id matches the legs the player is in;
 * equal to a list it matches that exact list.
 */
private fun statsLegQuery(playerId: String, gameName: GameName, playerIds: Any = playerId): LCQuery<LCObject> {
    val query = LCQuery<LCObject>(gameName.serverLegInfoClassName())
    query.whereEqualTo("playerIds", playerIds)
    query.whereNotEqualTo("deleteLegPlayerIds", playerId)
    query.whereGreaterThan("legEndDate", legInfoQueryStartDate(playerId, gameName, null))
    return query
}

/**
 * Counts the legs played, the legs won and the solo legs (one player) with three count queries,
 * then calls onDone once with all three; a failed count gives null.
 */
fun downloadLegCounts(playerId: String, gameName: GameName, onDone: (Int?, Int?, Int?) -> Unit) {
    val queries = listOf(
        statsLegQuery(playerId, gameName),
        statsLegQuery(playerId, gameName).whereEqualTo("winnerIds", playerId),
        statsLegQuery(playerId, gameName, listOf(playerId)),
    )
    val results = arrayOfNulls<Int>(3)
    var answered = 0
    queries.forEachIndexed { index, query ->
        query.countInBackground().subscribe(object : Observer<Int> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(count: Int) {
                results[index] = count
            }
            override fun onError(e: Throwable) {
                answered += 1
                if (answered == queries.size) onDone(results[0], results[1], results[2])
            }
            override fun onComplete() {
                answered += 1
                if (answered == queries.size) onDone(results[0], results[1], results[2])
            }
        })
    }
}

/**
 * Loads the newest `amount` legs (newest first), in pages of at most 1,000, with the given keys.
 * onDone gets the legs, or null when the first page fails; a later failing page ends the list
 * there. The cache key is stamped when the server answered.
 */
fun downloadRecentLegs(
    playerId: String,
    gameName: GameName,
    amount: Int,
    keys: List<String>,
    cachePolicyKey: String,
    onDone: (List<LCObject>?) -> Unit,
) {
    val cachePolicy = CachePolicyManager.getPolicy(cachePolicyKey)
    val loaded = mutableListOf<LCObject>()

    fun loadPage(maxEndDate: Date?) {
        if (LCUser.currentUser() == null) {
            AppVars.popToHomePageFlag.value = true
            return
        }
        val pageSize = minOf(amount - loaded.size, 1_000)
        val query = statsLegQuery(playerId, gameName)
        query.limit = pageSize
        query.orderByDescending("legEndDate")
        maxEndDate?.let { query.whereLessThan("legEndDate", it) }
        query.selectKeys(keys)
        query.cachePolicy = cachePolicy
        query.findInBackground().subscribe(object : Observer<List<LCObject>> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(legs: List<LCObject>) {
                if (LCUser.currentUser() == null) {
                    AppVars.popToHomePageFlag.value = true
                    return
                }
                loaded.addAll(removeDuplicatedLegs(legs, gameName))
                if (legs.size == pageSize && loaded.size < amount) {
                    loadPage(legs.last().getDate("legEndDate"))
                    return
                }
                if (cachePolicy == LCQuery.CachePolicy.NETWORK_ELSE_CACHE) {
                    CachePolicyManager.queryFromServerDateDict[cachePolicyKey] = Date()
                }
                onDone(loaded.take(amount))
            }

            override fun onError(e: Throwable) {
                if (LCUser.currentUser() == null) {
                    AppVars.popToHomePageFlag.value = true
                    return
                }
                onDone(if (loaded.isEmpty()) null else loaded.toList())
            }

            override fun onComplete() {}
        })
    }

    loadPage(null)
}

/**
 * Twice the window of recentXLegs, newest first: the newest half is the current period, the older
 * half the previous one (null until a whole previous window exists). Both are null when the first
 * page fails.
 */
fun downloadTwoPeriodsOfLegs(
    playerId: String,
    gameName: GameName,
    recentXLegs: Int,
    keys: List<String>,
    cachePolicyKey: String,
    onDone: (List<LCObject>?, List<LCObject>?) -> Unit,
) {
    downloadRecentLegs(playerId, gameName, recentXLegs * 2, keys, cachePolicyKey) { legs ->
        onDone(legs?.take(recentXLegs), legs?.takeIf { it.size >= recentXLegs * 2 }?.subList(recentXLegs, recentXLegs * 2))
    }
}

/**
 * The player's legStats row of each leg, with the leg ids in the same order.
 */
fun legStatsOfPlayer(legs: List<LCObject>?, playerId: String): Pair<List<List<Double>>, List<String>> {
    val statsArray = mutableListOf<List<Double>>()
    val legIds = mutableListOf<String>()
    legs?.forEach { legInfo ->
        val index = (legInfo["playerIds"] as? List<*>)?.indexOf(playerId) ?: -1
        val row = (legInfo["legStats"] as? List<*>)?.getOrNull(index) as? List<*> ?: return@forEach
        statsArray.add(row.map { (it as Number).toDouble() })
        legIds.add(legInfo.objectId)
    }
    return statsArray to legIds
}

/**
 * The player's dart locations of each leg (rounds flattened, darts without a location left out),
 * in the form HeatmapView takes: one list of points a leg.
 */
fun dvPointsOfPlayer(legs: List<LCObject>?, playerId: String): List<List<PointF>> {
    val result = mutableListOf<List<PointF>>()
    legs?.forEach { legInfo ->
        val index = (legInfo["playerIds"] as? List<*>)?.indexOf(playerId) ?: -1
        val rounds = (legInfo["dartLocationsForEachRound"] as? List<*>)?.getOrNull(index) as? List<*> ?: return@forEach
        val points = mutableListOf<PointF>()
        rounds.forEach { round ->
            (round as? List<*>)?.forEach { dart ->
                val xy = (dart as? List<*>)?.map { (it as Number).toDouble() } ?: return@forEach
                if (xy.size != 2 || (xy[0] == -1.0 && xy[1] == -1.0)) return@forEach
                points.add(PointF(xy[0].toFloat(), xy[1].toFloat()))
            }
        }
        if (points.isNotEmpty()) result.add(points)
    }
    return result
}

/**
 * The end dates of the legs, for the trend chart's time axis.
 */
fun legEndDatesOf(legs: List<LCObject>): List<Date> = legs.map { it.getDate("legEndDate") ?: Date(0) }
