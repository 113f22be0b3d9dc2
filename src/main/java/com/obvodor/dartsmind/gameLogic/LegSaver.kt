package com.obvodor.dartsmind.gameLogic

import cn.leancloud.LCObject
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.LegDate
import com.obvodor.dartsmind.gameLogic.logicHelper.LegInfoStatus
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Date

/**
 * Follows the leg in play and saves its record once it is complete: to the server (class
 * LegInfo_<game>) when this device created the game, and to the device for each local player.
 */
class LegSaver(private val isGameCreator: Boolean) {

    // When the leg in play started, and when it completed (null while it is in play).
    private var legDate: LegDate? = null
    private var legEndDate: Date? = null

    // The record of the last completed leg, and whether the server has it.
    var legInfoStatus: LegInfoStatus? = null
        private set

    // Only the creator's device uploads the record, so only its leg-completed page waits for it.
    val needSaveToServer: Boolean
        get() = isGameCreator

    fun legJustStart(legUid: String) {
        legDate = LegDate(Date(), legUid)
        legEndDate = null
    }

    fun legJustComplete(legUid: String) {
        if (legDate?.legUid == legUid) {
            legEndDate = Date()
        }
    }

    fun willSaveLegInfo(legInfo: LCObject, legUid: String, gameName: GameName, playerTypes: List<PlayerType>) {
        val endDate = legEndDate ?: Date()
        legInfo.put("legEndDate", endDate)
        legDate?.let {
            if (it.legUid == legUid) {
                legInfo.put("timeUsedForThisLeg", ((endDate.time - it.date.time) / 1000).toInt())
            }
        }

        val status = LegInfoStatus(legInfo, legUid, gameName, false)
        legInfoStatus = status

        saveLegStatsForLocalPlayers(legInfo, gameName, playerTypes, endDate)

        if (needSaveToServer) {
            legInfo.saveInBackground().subscribe(object : Observer<LCObject> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(savedLegInfo: LCObject) {
                    status.hasSentToServer = true
                    sendBroadcast(IntentActionName.LegInfoHasSentToServerBroadcast)
                }
                override fun onError(e: Throwable) {
                    zlPrint("save leg info failed: ${e.message}")
                }
                override fun onComplete() {}
            })
        }
    }

    /**
     * Each local player keeps its own history on the device: its leg stats in the record's order,
     * followed by the leg's end time in seconds after AppVars.anchorDate.
     */
    private fun saveLegStatsForLocalPlayers(legInfo: LCObject, gameName: GameName, playerTypes: List<PlayerType>, endDate: Date) {
        val playerIds = legInfo.get("playerIds") as List<*>
        val legStats = legInfo.get("legStats") as List<*>
        val winnerIds = (legInfo.get("winnerIds") as? Array<*>)?.toList() ?: listOf<Any?>()
        val finishedTime = ((endDate.time - AppVars.anchorDate.time) / 1000).toDouble()
        // Practice99 keeps a separate history for each practice zone.
        val zone = if (gameName == GameName.Practice99) legInfo.get("practiceZone") else null
        for (index in playerTypes.indices) {
            if (playerTypes[index] != PlayerType.SelfLocal) continue
            val playerId = playerIds[index] as String
            val stats = (legStats[index] as List<*>).map { (it as Number).toDouble() } + finishedTime
            LegSaverForLP(playerId, gameName, zone)
                .saveLegStatsToDevice(stats, legInfo, winnerIds.contains(playerId), playerTypes.size, index)
        }
    }
}
