/*
 * Stores a dart's own panel score and the score change it caused for each player.
 */
package com.obvodor.dartsmind.gameLogic

/**
 * 哥们，这一镖你得请客了
 * @param selfScore：自己这面板的分数
 * @param scoreAffectedToAllPlayers：这一镖横了所有玩家的分数改变记录；
 * */
data class GotchaScoreIndicator(
    var selfScore: Int,
    val scoreAffectedToAllPlayers: List<Int>
                               ){
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var isKilling: Boolean = false
}
