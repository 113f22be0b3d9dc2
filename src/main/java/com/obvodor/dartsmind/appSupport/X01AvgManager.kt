/*
 * Caches, per user, a list of doubles with a seconds timestamp appended, in a public map that
 * other code can read directly, and mirrors the map to a JSON file in the cache directory. init
 * sets the file and loads the stored entries, keeping only three-element records stamped within
 * the last six hours, and rewrites the file when any are dropped. updateData and deleteData change
 * the map and set the dirty flag. saveToFile writes only while that flag is set, first trimming up
 * to 2000 of the oldest unprotected entries once the map exceeds 5000. deleteOldUserDefaultKeys
 * separately clears shared-preference keys starting with "userX01ppd".
 */
package com.obvodor.dartsmind.appSupport

import cn.leancloud.LCUser
import java.io.File
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * X01AvgManager
 *
 * 负责管理本地缓存、玩家信息字典的存储、加载与更新。
 *
 */
object X01AvgManager {

    // ============================================================
    // 对外唯一数据源字典
    // ============================================================
    // 内存 Key-Value 字典，用于支持高频读取
    var x01ppdDict: MutableMap<String, List<Double>> = ConcurrentHashMap()
    // 记录数据是否发生修改。只有修改过才触发文件写入，以节省 IO 资源
    private var isDirty = false

    // ============================================================
    // 私有属性
    // ============================================================
    private lateinit var file: File

    // ============================================================
    // 公开方法
    // ============================================================

    /** 📥 初始化 */
    fun init() {
            // 延迟初始化文件对象，并在加载时自动清理过期缓存
            if (!::file.isInitialized) {
                file = File(MyApp.appContext.cacheDir, "X01ppdCache.json")
                loadAndCleanupData() // 执行一次清理
            }
    }

    // ----------------- 内存操作 -----------------

    fun getData(userId: String): List<Double>? {
        // 缓存命中与运行时间无关
        val x01ppd = x01ppdDict[userId]
        // Hides the trailing timestamp, so [45.2, 60.1, t] reads back as [45.2, 60.1]; entries
        // with fewer than two values give null.
        return if (x01ppd != null && x01ppd.size >= 2) {
            x01ppd.subList(0, 2)
        } else {
            null
        }
    }

    fun updateData(userId: String, ppdInfo: List<Double>) {
        // 标记数据模型为“脏”，等待下次保存
        val now = Date().time / 1000.0
        // The timestamp is appended whatever the input length, so only a two-value input yields
        // the three-element record that a later load keeps.
        x01ppdDict[userId] = ppdInfo + now
        isDirty = true
    }

    fun deleteData(userId: String) { // 标记数据模型为“脏”，等待下次保存
        // The flag is set even when the key was absent, so the next save rewrites an unchanged
        // file.
        x01ppdDict.remove(userId)
        isDirty = true
    }

    // ----------------- 文件持久化 -----------------

    /**
     * 📤 将修改后的字典持久化到磁盘
     */
    fun saveToFile() { // 只有在数据有修改时才写入磁盘
        if (!isDirty) return

        // 🔥 容量控制：当字典大小超过 5000 条时，移除最旧的 2000 条数据
        if (x01ppdDict.size > 5000) {

            // 1. 获取当前玩家列表和自身 ID 作为保护名单 (不清理)
            val playerInfoArray = AppVars.playerInfoArray.value ?: emptyList()
            // Current players and the signed-in user are excluded from trimming, even when they
            // hold the oldest timestamps.
            val playersToKeep = playerInfoArray.map { it.id }.toMutableList()
            LCUser.currentUser()?.objectId?.let { playersToKeep.add(it) }

            // 2. 过滤字典，排除要保留的玩家
            val filteredDict = x01ppdDict.filterKeys { it !in playersToKeep }

            // 3. 按最后访问时间(索引2)排序，并取出需要移除的最旧的 2000 个 Key
            val keysToPurge = filteredDict.entries.asSequence()
                    .sortedBy { it.value[2] }
                    .take(2000) // 取最旧的 2000 条
                    .map { it.key }
                    .toList()

            // 4. 从主字典中移除这些旧数据
            keysToPurge.forEach { x01ppdDict.remove(it) }

            zlPrint("已移除最旧的 ${keysToPurge.size} 条数据，确保控制容量")
        }

        try {
            val json = JSONObject().apply {
                for ((key, value) in x01ppdDict) {
                    // 写入每个用户的数据列表
                    put(key, value)
                }
            }
            // 将 JSON 字符串写入文件
            file.writeText(json.toString())
            // 写入成功，重置脏标志
            isDirty = false
            zlPrint("x01ppd数据已保存到文件: ${x01ppdDict.size}条")
        } catch (e: Exception) {
            // isDirty stays true after a failed write, so a later call retries.
            zlPrint("保存数据失败: ${e.message}")
        }
    }

    // ----------------- 加载与清理 -----------------

    private fun loadAndCleanupData() { // 从磁盘加载数据
        if (!file.exists()) {
            zlPrint("无此文件: ${file.name}")
            return
        }

        // 🔥 每次加载数据后，立即执行清理逻辑
        val originalData = parseJsonToMap(file.readText())
        // 6小时 = 21600 秒
        val expirationSeconds = 6 * 3600.0
        // For example, with now = 30000 s the limit is 8400; a record stamped 8399 is dropped.
        val expirationLimit = (System.currentTimeMillis() / 1000.0) - expirationSeconds

        val filteredDict = originalData.filter { (_, list) ->
            // 记录长度必须为 3，索引 2 的元素是最后修改时间戳
            // 只有时间戳不小于超时阈值的数据才保留
            list.size == 3 && list[2] >= expirationLimit
        }

        // Replaces the map object itself, so any reference taken before init still points at the
        // old map.
        x01ppdDict = filteredDict.toMutableMap()

        zlPrint("已加载x01ppd数据: ${x01ppdDict.size} 条")

        // A rewrite happens only when entries were dropped; forcing isDirty lets saveToFile get
        // past its early return.
        if (x01ppdDict.size != originalData.size) {
            isDirty = true // 清理后数据发生变化，立即保存
            saveToFile() // 立即保存清理后的数据
        }
    }

    /**
     * 🔑 JSON 字符串解析为 Map<String, List<Double>>
     */
    private fun parseJsonToMap(jsonString: String): MutableMap<String, MutableList<Double>> {
        val resultMap = mutableMapOf<String, MutableList<Double>>()

        try {
            val jsonObject = JSONObject(jsonString)
            // 获取所有 Keys
            val keys = jsonObject.keys()

            while (keys.hasNext()) {
                val key = keys.next()
                // getString yields the value as text whether it was saved as an array or as the
                // list's string form, and JSONArray parses it back.
                val jsonArrayString = jsonObject.getString(key)
                val jsonArray = JSONArray(jsonArrayString)

                val valueList = mutableListOf<Double>()

                // 遍历 JSONArray 并填充 valueList
                for (i in 0 until jsonArray.length()) {
                    // A null or non-numeric element makes getDouble throw, which ends parsing;
                    // keys already added are still returned.
                    valueList.add(jsonArray.getDouble(i))
                }

                resultMap[key] = valueList
            }

        } catch (e: Exception) {
            // 捕获解析中断或类型错误
            println("解析失败: ${e.message}")
        }

        return resultMap
    }

    // 用于清空之前使用 UserDefaults 储存的数据
    fun deleteOldUserDefaultKeys() {
        val keys = MyApp.sharedPref.all.keys.filter { key -> key.startsWith("userX01ppd") }

        if (keys.isNotEmpty()) {
            val editor = MyApp.sharedPref.edit()
            for (key in keys) {
                editor.remove(key)
            }
            // apply commits the removals in the background without blocking the caller.
            editor.apply()
            zlPrint("已删除以 userX01ppd 开头的 UserDefaults 数据，共计 ${keys.size} 条")
        }
    }

}
