/*
 * Keeps a local player's finished-leg history on the device in a per-player SharedPreferences file
 * instead of on a server. The constructor derives the player number from the id and a key prefix
 * from the game. Every read and write builds its key from that prefix, an optional "section<n>"
 * part and a suffix. saveLegStatsToDevice is the only writer: it reads each stored list, puts the
 * new leg first, trims it to 200 entries and writes it back. The read methods parse the JSON with
 * Gson and return an empty list when nothing is stored, and resetStats deletes all those keys
 * again.
 */
package com.obvodor.dartsmind.gameLogic

import android.content.Context
import android.content.SharedPreferences
import cn.leancloud.LCObject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings

// 在客户端使用SharedPreferences来保存本地玩家的比赛数据，而不是上传到服务器。

class LegSaverForLP(localPlayerId: String, private val gameName: GameName, sectionMode: Any?){

    /**
     * The id must be "localPlayer_" followed by an integer, e.g. "localPlayer_2" gives 2; any
     * other suffix makes toInt throw, so the object cannot be built.
     */
    private val playerMark: Int = localPlayerId.removePrefix("localPlayer_").toInt()
    val sharedPref: SharedPreferences = MyApp.appContext.getSharedPreferences("lp$playerMark}", Context.MODE_PRIVATE)!!

    /**
     * Practice99 adds "zone" and the section mode to the game's code name, so each zone keeps
     * separate history; for that game sectionMode must be an Int or the cast throws. Every other
     * game uses the code name alone and ignores sectionMode.
     */
    private val keyPrefix = if (gameName == GameName.Practice99) { "${gameName.codeName()}zone${sectionMode as Int}" } else { gameName.codeName() }

    /**
     * Returns the per-number Double stats, one entry per leg, newest first. With sectionMode 2 the
     * key is the prefix plus "section2eachNumberStats"; with null it is the prefix plus
     * "eachNumberStats". When the key is absent it returns a new empty mutable list, so callers
     * can prepend straight away.
     */
    private fun readEachNumberStatsFromDevice(sectionMode: Int?): MutableList<List<List<Double>>> {

        val json =
            if (sectionMode != null) sharedPref.getString("${keyPrefix}section${sectionMode}eachNumberStats", null)
            else sharedPref.getString("${keyPrefix}eachNumberStats", null)

        if (json == null) {
            return mutableListOf()
        }

        // 使用 Gson 和 TypeToken 解析 List<List<List<Double>>> 类型
        val type = object : TypeToken<List<List<List<Double>>>>() {}.type
        val eachNumberStats = Gson().fromJson<MutableList<List<List<Double>>>>(json, type)!!

        return eachNumberStats

    }

    /**
     * Uses the same key scheme and empty-list fallback as the stats reader, but for Int checkout
     * results; the caller gets a mutable list it may prepend to before writing it back.
     */
    fun readEachNumberCheckoutResultsFromDevice(sectionMode: Int?): MutableList<List<List<Int>>> {

        val json =
            if (sectionMode != null) sharedPref.getString("${keyPrefix}section${sectionMode}eachNumberCheckoutResults", null)
            else sharedPref.getString("${keyPrefix}eachNumberCheckoutResults", null)

        if (json == null) {
            return mutableListOf()
        }

        // 使用 Gson 和 TypeToken 解析 List<List<List<Int>>> 类型
        val type = object : TypeToken<List<List<List<Int>>>>() {}.type
        val eachNumberCheckoutResults =
            Gson().fromJson<MutableList<List<List<Int>>>>(json, type)!!

        return eachNumberCheckoutResults

    }

    fun readEachNumberResultsFromDevice(sectionMode: Int?): MutableList<List<List<Int>>> {

        val json =
            if (sectionMode != null) sharedPref.getString("${keyPrefix}section${sectionMode}eachNumberResults", null)
            else sharedPref.getString("${keyPrefix}eachNumberResults", null)

        if (json == null) {
            return mutableListOf()
        }

        // 使用 Gson 和 TypeToken 解析 List<List<List<Int>>> 类型
        val type = object : TypeToken<List<List<List<Int>>>>() {}.type
        val eachNumberResults = Gson().fromJson<MutableList<List<List<Int>>>>(json, type)!!

        return eachNumberResults

    }

    /**
     * Reads the leg-level stats, one List<Double> per leg, newest first. Its key is the bare
     * prefix or the prefix plus "section<n>" with no suffix, which is why resetStats removes
     * keyPrefix itself.
     */
    fun readLegStatsFromDevice(sectionMode: Int?): MutableList<List<Double>> {

        val json =
            if (sectionMode != null) sharedPref.getString("${keyPrefix}section${sectionMode}", null)
            else sharedPref.getString(keyPrefix, null)

        if (json == null) {
            return mutableListOf()
        }

        // 使用 Gson 和 TypeToken 解析 List<List<Double>> 类型
        val type = object : TypeToken<List<List<Double>>>() {}.type
        val legStats = Gson().fromJson<MutableList<List<Double>>>(json, type)!!

        return legStats

    }

    /**
     * These counters are kept only under the prefix, not per section, so all sections of a game
     * add to the same totals; each reads 0 until the first saved leg.
     */
    fun readLegsPlayedAmount(): Int { return sharedPref.getInt("${keyPrefix}legsPlayedAmount", 0)  }

    fun readLegsWinAmount(): Int { return sharedPref.getInt("${keyPrefix}legsWinAmount", 0)  }

    fun readSoloGameAmount(): Int { return  sharedPref.getInt("${keyPrefix}soloGameAmount", 0) }

    /**
     * Clears every key this class writes for the current prefix, all through one editor, so the
     * removals are applied together.
     */
    fun resetStats() {

        val editor = sharedPref.edit()

        // Section-keyed entries exist only for games with a section mode, so sections 1 to 4 are
        // cleared just then; the unsectioned keys below are cleared in every case.
        if (GameSettings.getSectionMode(gameName,null) != null) {
            for (i in 1..4) {
                editor.remove("${keyPrefix}section${i}")
                editor.remove("${keyPrefix}section${i}eachNumberResults")
                editor.remove("${keyPrefix}section${i}eachNumberCheckoutResults")
                editor.remove("${keyPrefix}section${i}eachNumberStats")
            }
        }

        editor.remove(keyPrefix)
        editor.remove("${keyPrefix}eachNumberResults")
        editor.remove("${keyPrefix}eachNumberCheckoutResults")
        editor.remove("${keyPrefix}eachNumberStats")
        editor.remove("${keyPrefix}legsPlayedAmount")
        editor.remove("${keyPrefix}legsWinAmount")
        editor.remove("${keyPrefix}soloGameAmount")

        editor.apply()

    }

    /**
     * Records one finished leg. legStats goes into the leg list and the counters. For each of
     * eachNumberResults, eachNumberCheckoutResults and eachNumberStats that is present in legInfo,
     * only the entry at playerIndex is stored, and a missing list just skips that part.
     */
    fun saveLegStatsToDevice(legStats: List<Double>, legInfo: LCObject, isWinner: Boolean, playerAmount: Int, playerIndex: Int) {

        // The section comes from legInfo, not from the constructor, so it picks the section part
        // of the key while keyPrefix stays fixed.
        val sectionMode = legInfo.get("sectionMode") as Int?

        val existingStats = readLegStatsFromDevice(sectionMode)

        // Add the new stats to the beginning of the list (most recent first)
        existingStats.add(0, legStats.toMutableList())

        // remove the oldest item if exceed the limit
        while (existingStats.size > 200) {
            // Drops entries from the end, which holds the oldest leg: with 200 stored, adding one
            // gives 201 and a single removal brings it back to 200.
            existingStats.removeAt(existingStats.size - 1)
        }

        val json = Gson().toJson(existingStats.toList()) // Convert back to immutable list before serializing

        val editor = sharedPref.edit()
        if (sectionMode != null) editor.putString("${keyPrefix}section${sectionMode}", json) else editor.putString(keyPrefix, json)
        // apply updates the in-memory preferences at once, so the counter reads here and the list
        // reads in the blocks below see the latest values.
        editor.putInt("${keyPrefix}legsPlayedAmount", readLegsPlayedAmount() + 1)
        if (isWinner) { editor.putInt("${keyPrefix}legsWinAmount", readLegsWinAmount() + 1) }
        if (playerAmount == 1) { editor.putInt("${keyPrefix}soloGameAmount", readSoloGameAmount() + 1) }
        editor.apply()

        // legInfo holds these lists for all players of the leg, in the order that playerIndex
        // indexes.
        val eachNumberResults0 = legInfo.get("eachNumberResults") as MutableList<List<List<Int>>>?

        if (eachNumberResults0 != null) {
            // 获取已有的数据（如果有的话）
            val existingEachNumberResults = readEachNumberResultsFromDevice(sectionMode)

            // 将新的 eachNumberResults 数据添加到列表的开头（最新的现靠前）
            existingEachNumberResults.add(0, eachNumberResults0[playerIndex])

            // 如果保存的 eachNumberResults 超过200个元素，移除最后一个（最旧的）
            while (existingEachNumberResults.size > 200) {
                existingEachNumberResults.removeAt(existingEachNumberResults.size - 1)
            }

            // 将列表转换为 JSON 字符串
            val eachNumberResultsJson = Gson().toJson(existingEachNumberResults.toList()) // 转回不可修改的列表再序列化

            // 使用 SharedPreferences 存储新的 eachNumberResults 数据
            val editor2 = sharedPref.edit()
            if (sectionMode != null) editor2.putString("${keyPrefix}section${sectionMode}eachNumberResults", eachNumberResultsJson) else editor2.putString("${keyPrefix}eachNumberResults", eachNumberResultsJson)
            editor2.apply()

        }


        val eachNumberCheckoutResults0 = legInfo.get("eachNumberCheckoutResults") as MutableList<List<List<Int>>>?

        if (eachNumberCheckoutResults0 != null) {
            // 获取已有的数据（如果有的话）
            val existingEachNumberCheckoutResults = readEachNumberCheckoutResultsFromDevice(sectionMode)

            // 将新的 eachNumberCheckoutResults 数据添加到列表的开头（最新的现靠前）
            existingEachNumberCheckoutResults.add(0, eachNumberCheckoutResults0[playerIndex])

            // 如果保存的 eachNumberCheckoutResults 超过200个元素，移除最后一个（最旧的）
            while (existingEachNumberCheckoutResults.size > 200) {
                existingEachNumberCheckoutResults.removeAt(existingEachNumberCheckoutResults.size - 1)
            }

            // 将列表转换为 JSON 字符串
            val eachNumberCheckoutResultsJson = Gson().toJson(existingEachNumberCheckoutResults.toList()) // 转回不可修改的列表再序列化

            // 使用 SharedPreferences 存储新的 eachNumberCheckoutResults 数据
            val editor3 = sharedPref.edit()
            if (sectionMode != null) editor3.putString("${keyPrefix}section${sectionMode}eachNumberCheckoutResults", eachNumberCheckoutResultsJson) else editor3.putString("${keyPrefix}eachNumberCheckoutResults", eachNumberCheckoutResultsJson)
            editor3.apply()

        }


        val eachNumberStats0 = legInfo.get("eachNumberStats") as MutableList<List<List<Double>>>?

        if (eachNumberStats0 != null) {
            // 获取已有的数据（如果有的话）
            val existingEachNumberStats = readEachNumberStatsFromDevice(sectionMode)

            // 将新的 eachNumberStats 数据添加到列表的开头（最新的现靠前）
            existingEachNumberStats.add(0, eachNumberStats0[playerIndex])

            // 如果保存的 eachNumberStats 超过200个元素，移除最后一个（最旧的）
            while (existingEachNumberStats.size > 200) {
                existingEachNumberStats.removeAt(existingEachNumberStats.size - 1)
            }

            // 将列表转换为 JSON 字符串
            val eachNumberStatsJson = Gson().toJson(existingEachNumberStats.toList()) // 转回不可修改的列表再序列化

            // 使用 SharedPreferences 存储新的 eachNumberStats 数据
            val editor4 = sharedPref.edit()
            if (sectionMode != null) editor4.putString("${keyPrefix}section${sectionMode}eachNumberStats", eachNumberStatsJson) else editor4.putString("${keyPrefix}eachNumberStats", eachNumberStatsJson)
            editor4.apply()
        }


    }

}
