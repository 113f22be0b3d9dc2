/*
 * Holds one player's cricket marks per zone, where 3 means opened and 4 marks a sealed zone. Seal
 * checks read every other player's marks from the game context.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.CricketScoreIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext

interface CricketInterface {
    var cricketMarksDict: MutableMap<Int, Int>
    var scoreIndicatorRecords : MutableList<MutableList<CricketScoreIndicator>>
    val isOverkillModeOn: Boolean
    val validZones : List<Int>

    /**
     * True when every valid zone has at least 3 marks, so sealed zones count too. It throws if a
     * valid zone is missing from the dict, and an empty zone list gives true.
     */
    fun isAllZoneOpened(): Boolean {
        return validZones.all {
            cricketMarksDict.getValue(it) >= 3
        }
    }

    /**
     * 如果当前的 zoneCode 在场上其他所有玩家中都已打开（>= 3），返回 true，表示应该封住这个 zone.
     * */
    fun isZoneShouldBeSealed(zoneCode: Int, gameContext: GameContext): Boolean {
        // The player's own dict sits at index playerFlag - 1 and is skipped, and the array must be
        // set. With no other players the zone counts as sealable.
        gameContext.cricketMarkDictArray!!.forEachIndexed { fIndex, markDict ->
            if (fIndex != gameContext.playerFlag - 1 &&
                markDict.getValue(zoneCode) < 3
            ) return false
        }
        return true
    }
    /**
     * 在 cricketMarksDict 中这个 code 置成 4；
     * */
    fun sealTheZone(zoneCode: Int) {
        cricketMarksDict[zoneCode] = 4
    }

    /**
     * 把 cricketMarksDict 对应 code 的值置成 3
     * */
    fun unSealTheZone(zoneCode: Int) {
        // Only a sealed 4 goes back to 3; lower counts and missing zones are left as they are.
        if (cricketMarksDict[zoneCode] != null && cricketMarksDict[zoneCode] == 4) {
            cricketMarksDict[zoneCode] = 3
        }
    }

}
