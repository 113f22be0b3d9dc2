/*
 * Holds mutable lists of player names, player ids, winner ids, end dates, nullable main stats,
 * stats keys and optional match strings, with no logic, so callers fill and read them.
 */
package com.obvodor.dartsmind.gameHistory

import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

import java.util.Date

class GameHistoryListDataSource {
    var playerNamesArray = mutableListOf<MutableList<String>>()
    var playerIdsArray = mutableListOf<MutableList<String>>()
    var winnerIdsArray = mutableListOf<MutableList<String>>()
    var legEndDateArray = mutableListOf<Date>()
    var mainStatsArray = mutableListOf<MutableList<Double?>>()
    var mainStatsKeyArray = mutableListOf<StatsKey>()
    var matchStringArray = mutableListOf<String?>()
}
