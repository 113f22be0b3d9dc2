/*
 * Handles sub-leg bookkeeping: a game keeps per-round, per-dart, stats and shoot records for each
 * finished sub-leg and moves between sub-legs. It can also total checkout stats per start number
 * across the finished sub-legs plus the current one.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

interface HasSubLegInterface {
    var finishedSubLegScoreGetOfEachRound: MutableList<MutableList<Int>>
    var finishedSubLegScoreGetOfEachDart: MutableList<MutableList<MutableList<Int>>>
    var finishedSubLegStatsArray: MutableList<Map<StatsKey, Double>>
    val mainLegStats: Map<StatsKey, Double>
    var finishedSubLegShootRecords: MutableList<MutableList<MutableList<Shoot>>>
    val allNumbers : List<Int>
    val isAtFinalSubLeg: Boolean

    /**
     * 切换到前一子局；
     */
    fun toPreviousSubLeg(): MutableSet<UIFlagInfo>

    /**
     * 切换到下一子局；
     */
    fun toNextSubLeg(roundFlag:Int, shootAmount: Int): MutableSet<UIFlagInfo>

    /**
     * Provides the progress flag range that can be reverted to the previous sub leg.
     */
    val progressFlagIfBackToPreviousSubLeg:Pair<Int,Int>

    fun calculateEachNumberCheckoutResults(currentLegStats: Map<StatsKey, Double>): List<List<Double>> {
            // The current leg is appended so its stats count alongside the finished sub-legs.
            val inputArray = (finishedSubLegStatsArray + mutableListOf(currentLegStats))
            val numberDict = mutableMapOf<Int, Triple<Int,Int,Int>>() // the key is the checkout number;
            // Every number starts at zeros, so numbers never played still get a row.
            allNumbers.forEach {
                numberDict[it] = Triple(0,0,0)
            }
            inputArray.forEach { stats ->
                val number = stats[StatsKey.StartScore]!!.toInt()
                val value = numberDict[number]!!
                val dartsThrown = value.first + stats[StatsKey.DartsThrown]!!.toInt()
                val checkoutAmount = value.second + stats[StatsKey.CheckoutAmount]!!.toInt()
                val checkoutChances = value.third + stats[StatsKey.CheckoutChances]!!.toInt()
                numberDict[number] = Triple(dartsThrown,checkoutAmount,checkoutChances)
            }
            // Each row is number, darts, checkouts, chances as doubles, ascending by number. For
            // example, with allNumbers 2 and 3 and two legs starting at 3 with 9,1,2 and 6,0,1,
            // the rows are [2,0,0,0] and [3,15,1,3].
            val result = numberDict.map {
                doubleArrayOf(
                    it.key.toDouble(),
                    it.value.first.toDouble(),
                    it.value.second.toDouble(),
                    it.value.third.toDouble()
                ).toMutableList()
            }.sortedBy {
                it[0]
            }
            return result.toMutableList()
        }
}
