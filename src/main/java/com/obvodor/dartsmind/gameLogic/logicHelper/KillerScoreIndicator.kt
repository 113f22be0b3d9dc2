/*
 * Holds a Killer zone's score effects and its killer-status change flags.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

class KillerScoreIndicator(
    val zoneNumber: Int,
    val scoreAffectedToAllPlayers: List<Int> // 命中该number的目标带来的各个选手的score
) {
    /**
     * All three flags start false; the class itself never changes them.
     */
    var isKillingOthers = false
    var isGetKillerStatus = false
    var isLoseKillerStatus = false
}
