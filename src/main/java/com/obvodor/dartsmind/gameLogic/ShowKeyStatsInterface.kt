/*
 * Requires implementers to expose one read-only StatsKey naming their key statistic.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

interface ShowKeyStatsInterface {
    val keyStatsKey: StatsKey
}
