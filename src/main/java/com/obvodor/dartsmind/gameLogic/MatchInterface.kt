package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

/**
 * Match and set stats each pair a map with key lists that choose which entries are shown and which
 * are uploaded. Every uploaded key needs a non-null value, stored as 0.0 when empty.
 */
interface MatchInterface {

    // 用来保存比赛时每一个 set 数据统计的数组
    var eachSetStatsFromFinishedLegs: MutableList<Map<StatsKey, Double>>
    // 用来保存比 赛时每一个 leg 的数据统计
    var matchStatsFromFinishedLegs: Map<StatsKey, Double>
    // key array of matchStatsFromFinishedLegs
    val matchStatsKeyArray: List<StatsKey>
    // key array of matchStatsFromFinishedLegs，只存与展示数据有关的 key
    val matchStatsToDisplayKeyArray: List<StatsKey>
    // key array of matchStatsFromFinishedLegs，只存与保存到服务器的数据有关的 key（注意不要出现 key 为 null 的情况，得转化到 0.0）
    val matchStatsToSaveToServerKeyArray: List<StatsKey>
    // stats of current set
    val setStatsOfCurrentSet: Map<StatsKey, Double>
    // key array of setStatsOfCurrentSet
    val setStatsKeyArray: List<StatsKey>
    // key array of setStatsOfCurrentSet，只存与展示数据有关的 key
    val setStatsToDisplayKeyArray: List<StatsKey>
    // key array of setStatsOfCurrentSet，只存与保存到服务器的数据有关的 key（注意不要出现 key 为 null 的情况，得转化到 0.0）
    val setStatsToSaveToServerKeyArray: List<StatsKey>
    // stats array for uploader
    val setStatsForUploader: List<Double>
    // 本场比赛的统计（本方法由子类实现）
    val matchStats: Map<StatsKey, Double>
    // match stats array for uploader（本方法由子类实现）
    val matchStatsForUploader: List<Double>

}
