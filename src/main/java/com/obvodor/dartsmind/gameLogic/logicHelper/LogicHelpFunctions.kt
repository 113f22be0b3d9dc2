/*
 * Builds per-player heatmap input from recorded dart points. The type of the first player book
 * picks the source: books with sub-legs use every finished sub-leg round plus the current rounds,
 * and others use only the first roundFlag rounds. Each point becomes a two-number list rounded by
 * xDecimal, or an empty list if absent. Rounds and players with no points are then emptied. Only
 * the remaining pairs become PointF values.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

import android.graphics.PointF
import com.obvodor.dartsmind.appSupport.xDecimal
import com.obvodor.dartsmind.gameLogic.HasSubLegInterface
import com.obvodor.dartsmind.gameLogic.PlayerBook

/**
 * Collects the recorded dart points of every player as [PointF]s,
 * each player's points wrapped in a single-element list.
 * Shoots without a point and (-1, -1) points are skipped.
 */
fun dvPointsForHeatmap(
    playerBooks: List<PlayerBook>,
    roundFlag: Int,
): List<List<List<PointF>>> {
    // Needs at least one book, since playerBooks[0] throws on an empty list. All books are cast
    // when the first one has sub-legs. roundFlag is ignored in that branch.
    val points: MutableList<List<List<List<Double>>>> =
        if (playerBooks[0] is HasSubLegInterface) {
            val shootsRounds =
                playerBooks.map {
                    val subLegShoots = (it as HasSubLegInterface).finishedSubLegShootRecords
                    val shootRounds = arrayListOf<List<Shoot>>()
                    // Flattens the sub-leg rounds in order, so current rounds always come after
                    // every finished sub-leg round.
                    subLegShoots.forEach { shootRounds.addAll(it) }
                    (shootRounds + it.shootRecords).toMutableList()
                }
            val realPoints =
                shootsRounds.map {
                    it.map {
                        it.map {
                            it.actualPoint?.run { listOf(xDecimal(this[0], 5), xDecimal(this[1], 5)) }
                                ?: emptyList()
                        }
                    }
                }
            realPoints.toMutableList()
        } else {
            val realPoints =
                playerBooks.map {
                    // For example, roundFlag 3 with five recorded rounds keeps only rounds 1 to 3.
                    // A roundFlag above the count keeps them all.
                    it.shootRecords.take(roundFlag).map {
                        it.map {
                            it.actualPoint?.run { listOf(xDecimal(this[0], 5), xDecimal(this[1], 5)) }
                                ?: emptyList()
                        }
                    }
                }
            realPoints.toMutableList()
        }

    val newPoints =
        points.indices.map { outerIndex ->
            points[outerIndex].indices.forEach { innerIndex ->
                val singleShootPoint = points[outerIndex][innerIndex]
                // The cast writes back into the list produced by map. This works because that list
                // is mutable at runtime.
                if (!singleShootPoint.any { it.isNotEmpty() }) {
                    (points[outerIndex] as MutableList<List<List<Double>>>)[innerIndex] = arrayListOf()
                }
            }
            // a player without any recorded point gets an empty list
            if (!points[outerIndex].any { it.isNotEmpty() }) {
                points[outerIndex] = arrayListOf()
            }
            points[outerIndex]
        }

    // Holds one slot per book, so players with no points still keep their index in the result.
    val playerPoints: ArrayList<ArrayList<PointF>> = ArrayList(playerBooks.size)
    repeat(playerBooks.size) {
        playerPoints.add(arrayListOf())
    }

    newPoints.indices.forEach { outerIndex ->
        val shootRoundPoints = newPoints[outerIndex]
        shootRoundPoints.forEach { singleShootPoints ->
            singleShootPoints.forEach { dvPoint ->
                if (dvPoint.size != 2 || (dvPoint[0] == -1.0 && dvPoint[1] == -1.0)) {
                    // The label continues with the next point of the same shoot. It skips empty
                    // lists and the (-1, -1) marker.
                    return@forEach
                }
                playerPoints[outerIndex].add(PointF(dvPoint[0].toFloat(), dvPoint[1].toFloat()))
            }
        }
    }
    // wrap each player's points in a single-element list
    val rePlayerPoints = arrayListOf<MutableList<List<PointF>>>()
    playerPoints.forEach { rePlayerPoints.add(mutableListOf<List<PointF>>(it)) }
    return rePlayerPoints
}
