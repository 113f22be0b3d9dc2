/*
 * Keeps, per user, up to four nullable doubles (a pro flag, coins and two further values) plus a
 * seconds timestamp in a concurrent in-memory map, mirrored to a JSON file in the app cache
 * directory. init must run first: it sets the file, loads the stored entries and drops any that
 * are not exactly five long or are older than two hours, then seeds the current user's own record.
 * Every write goes through updateData, which stamps the time and sets the dirty flag. saveToFile
 * writes the whole map only while that flag is set, first trimming the oldest entries once the map
 * passes 5000.
 */
package com.obvodor.dartsmind.appSupport

import cn.leancloud.LCUser
import com.obvodor.dartsmind.zlSupport.parseLocalizedDouble
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * TrustInfoManager
 *
 * 负责管理本地缓存、玩家信息字典的存储、加载与更新。
 *
 */
object TrustInfoManager {

    // ============================================================
    // 唯一数据源字典
    // ============================================================

    // 内存 Key-Value 字典，用于支持高频读取
    private var trustInfoDict: MutableMap<String, List<Double?>> = ConcurrentHashMap()
    // 记录数据是否发生修改。只有修改过才触发文件写入，以节省 IO 资源
    private var isDirty = false

    // ============================================================
    // 私有属性
    // ============================================================
    private lateinit var file: File

    // ============================================================
    // 公开方法
    // ============================================================

    /**  📥 初始化 */
    fun init() {
        // 延迟初始化文件对象，并在加载时自动清理过期缓存
        if (!::file.isInitialized) {
            file = File(MyApp.appContext.cacheDir, "TrustInfoCache.json")
            // Loading must come before adding the self record, because loading replaces the whole
            // dictionary and would discard an entry added earlier.
            loadAndCleanupData() // 执行一次清理
            addSelfTrustInfoIfNeed() // 添加自身用户信息
        }
    }

    // ----------------- 内存操作 -----------------

    fun getData(userId: String): List<Double?>? {
        // 缓存命中与运行时间无关
        val trustInfo = trustInfoDict[userId]
        // Stored entries carry the timestamp at index 4, and the subList hides it, so [1.0, 120.0,
        // 0.5, 3.2, t] reads back as [1.0, 120.0, 0.5, 3.2]; entries shorter than four give null.
        return if (trustInfo != null && trustInfo.size >= 4) {
            trustInfo.subList(0, 4)
        } else {
            null
        }
    }

    fun updateData(userId: String, trustInfo: List<Double?>) {
        // 标记数据模型为“脏”，等待下次保存
        val oldData = getData(userId)
        // Ignores an update that would replace known coins (index 1) with null, so a partial
        // record cannot wipe coins; an identical update still passes and only refreshes the
        // timestamp.
        if (oldData != null && oldData != trustInfo && oldData[1] != null && trustInfo[1] == null) {
            // trustInfo 数组的 index1 位置是 coins
            return
        }
        // Input longer than four is cut to four, but shorter input is kept as is, so with three
        // values the timestamp lands at index 3; a later load then drops that entry because it is
        // not five long.
        var info = trustInfo.toMutableList()
        // 只保留4个元素，第5个元素是现在的时间戳
        if (info.size > 4) {
            info = info.subList(0, 4)
        }
        val now = System.currentTimeMillis() / 1000.0
        info.add(now)
        // toList stores a copy, so later changes to the caller's list do not reach the map.
        trustInfoDict[userId] = info.toList()
        isDirty = true
    }

    fun updateCoins(userId: String, coinsAmount: Double) {
        // 标记数据模型为“脏”，等待下次保存
        val trustInfo = getData(userId)?.toMutableList() ?: return
        // Acts only on users who already have four values; the new coins are non-null, so the
        // guard in updateData never rejects this call, and the timestamp is refreshed.
        trustInfo[1] = coinsAmount
        updateData(userId, trustInfo)
    }

    // ----------------- 文件持久化 -----------------

    /**
     * 📤 将修改后的字典持久化到磁盘
     */
    fun saveToFile() { // 只有在数据有修改时才写入磁盘
        if (!isDirty) return

        // 🔥 容量控制：当字典大小超过 5000 条时，移除最旧的 2000 条数据
        if (trustInfoDict.size > 5000) {

            // 1. 获取当前玩家列表和自身 ID 作为保护名单 (不清理)
            val playerInfoArray = AppVars.playerInfoArray.value ?: emptyList()
            // The players in the current list and the signed-in user are never purged, so with
            // 5001 entries and 10 protected, 2000 are removed and 3001 remain.
            val playersToKeep = playerInfoArray.map { it.id }.toMutableList()
            LCUser.currentUser()?.objectId?.let { playersToKeep.add(it) }

            // 2. 过滤字典，排除要保留的玩家
            val filteredDict = trustInfoDict.filterKeys { it !in playersToKeep }

            // 3. 按最后访问时间(索引4)排序，并取出需要移除的最旧的 2000 个 Key
            val keysToPurge = filteredDict.entries.asSequence()
                .sortedBy { it.value[4] } // 按时间排序，空值视为最旧
                .take(2000) // 取最旧的 2000 条
                .map { it.key }
                .toList()

            // 4. 从主字典中移除这些旧数据
            keysToPurge.forEach { trustInfoDict.remove(it) }

            zlPrint("已移除最旧的 ${keysToPurge.size} 条数据，确保控制容量")
        }

        try {
            val json = JSONObject().apply {
                for ((key, value) in trustInfoDict) {
                    // 写入每个用户的数据列表
                    put(key, value)
                }
            }
            // 将 JSON 字符串写入文件
            file.writeText(json.toString())
            // 写入成功，重置脏标志
            isDirty = false
            zlPrint("trustInfo 数据已保存到文件: ${trustInfoDict.size}条")
        } catch (e: Exception) {
            // On failure isDirty stays true, so the next saveToFile call tries again.
            zlPrint("保存数据失败: ${e.message}")
        }
    }

    // ============================================================
    // 内部私有方法
    // ============================================================

    // ----------------- 加载与清理 -----------------

    private fun loadAndCleanupData() { // 从磁盘加载数据
        if (!file.exists()) {
            // With no file, the dictionary stays as it was and nothing is marked dirty.
            zlPrint("无此文件: ${file.name}")
            return
        }
        // 🔥 每次加载数据后，立即执行清理逻辑
        val originalData = parseJsonToMap(file.readText())
        // 2小时 = 7200 秒
        val expirationSeconds = 2 * 3600.0
        // For example, with now = 10000 s the limit is 2800, so an entry stamped 2799 is dropped
        // and one stamped 2800 is kept.
        val expirationLimit = (System.currentTimeMillis() / 1000.0) - expirationSeconds
        val filteredDict = originalData.filter { (_, value) ->
            // 直接访问索引 4（为空时将抛出异常）
            // 需要首先检查数组长度，避免 ArrayIndexOutOfBoundsException
            if (value.size == 5) {
                val lastAccessDate = value[4]!!
                // 只有时间戳不小于超时阈值的数据才保留
                lastAccessDate >= expirationLimit
            } else {
                // 如果数组长度不是 5，则视为损坏数据或无法检查时间戳，将其排除
                false
            }
        }

        trustInfoDict = ConcurrentHashMap<String, List<Double?>>(filteredDict) // 对加载的数据进行一次实例化
        zlPrint("已加载trustInfo数据: ${trustInfoDict.size} 条")
        // Only a change in count triggers the rewrite; isDirty is forced true so saveToFile gets
        // past its early return.
        if (trustInfoDict.size != originalData.size) {
            isDirty = true // 清理后数据发生变化，立即保存
            saveToFile() // 立即保存清理后的数据
        }
    }

    /**
     * 🔑 JSON 字符串解析为 Map<String, List<Double?>>
     */
    private fun parseJsonToMap(jsonString: String): MutableMap<String, MutableList<Double?>> {
        val resultMap = mutableMapOf<String, MutableList<Double?>>()

        // On any parse error the entries read so far are returned, so a corrupt file yields a
        // partial or empty map; an empty result matches an empty original, and no rewrite follows.
        try {
            val jsonObject = JSONObject(jsonString)
            // 获取所有 Keys
            val keys = jsonObject.keys()

            while (keys.hasNext()) {
                val key = keys.next()
                // getString returns the value as text whether it was saved as a JSON array or as
                // the list's string form, and JSONArray parses that text back into numbers and
                // nulls.
                val jsonArrayString = jsonObject.getString(key)
                val jsonArray = JSONArray(jsonArrayString)

                val valueList = mutableListOf<Double?>()

                // 遍历 JSONArray 并填充 valueList，处理 JSON null 转换为 Kotlin null
                for (i in 0 until jsonArray.length()) {
                    // 检查是否为 JSON null
                    val value = if (jsonArray.isNull(i)) {
                        null
                    } else {
                        // 使用 getDouble 获取 Double
                        jsonArray.getDouble(i)
                    }
                    valueList.add(value)
                }

                resultMap[key] = valueList
            }

        } catch (e: Exception) {
            // 捕获解析中断或类型错误
            println("解析失败: ${e.message}")
        }

        return resultMap
    }

    // ----------------- 自身信息添加 -----------------

    fun addSelfTrustInfoIfNeed() { // 用于初始化自身信息
        // 当自己在玩：是否Pro、Coins、goodPct、平均每飞镖时间
        val id = LCUser.currentUser()?.objectId ?: return
        // The order matters: index 1 must be coins, because the null-coins guard in updateData and
        // updateCoins both read that slot.
        val trustInfo: List<Double?> = listOf(
            if (AppVars.isProAccount) 1.0 else 0.0, // isPro
            AppVars.coinsAmount.toDouble(), // coins
            AppVars.goodPct,
            AppVars.avgDartsTime
        )
        updateData(id, trustInfo)
    }

    // redisStr 按 | 分割格式：  userId|isPro|order|..|coinsAmount|720Average|..audPct|avgDats
    fun addTrustInfo(userId: String, redisValue: String) { // 用于后续更新信息
        // 转数组
        val trustInfo: List<String> = redisValue.split("|")
        // isPro 在第二位；为了避免数字本地化错误，使用辅助方法解析
        val isPro: Double = if (trustInfo[1] == "1") 1.0 else 0.0
        // The split fields map as index 1 pro flag, 4 coins, 6 and 7 the two percentages; e.g.
        // "u|1|3|x|250|60|0.4|2.1" gives [1.0, 250.0, 0.4, 2.1]. With fewer than six fields coins
        // is null, and if coins are already stored the whole update is discarded.
        val coins: Double? = if (trustInfo.size >= 6) parseLocalizedDouble(trustInfo[4]) else null
        val goodPct: Double? = if (trustInfo.size >= 8) parseLocalizedDouble(trustInfo[6]) else null
        val mittlePct: Double? = if (trustInfo.size >= 8) parseLocalizedDouble(trustInfo[7]) else null
        // 记录
        val value = listOf(
            isPro, coins, goodPct, mittlePct
        )
        updateData(userId, value)
    }
}
