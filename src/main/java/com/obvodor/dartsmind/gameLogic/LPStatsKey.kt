/*
 * String keys that name stored statistics entries: per-number results and stats, per-number
 * checkout results, solo game count, and legs played and won.
 */
package com.obvodor.dartsmind.gameLogic

class LPStatsKey {
    companion object {
        // each number stats key
        const val eachNumberResults: String = "eachNumberResults"
        const val eachNumberStats: String = "eachNumberStats"

        // each number checkout results
        const val eachNumberCheckoutResults: String = "eachNumberCheckoutResults"

        const val soloGameAmount="soloGameAmount"

        const val legsPlayedAmount="legsPlayedAmount"

        const val legsWinAmount="legsWinAmount"
    }
}
