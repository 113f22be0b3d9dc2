// Part of the LeanCloud stand-in server (see StandInServer.kt): the cloud functions the app
// calls, each working on the stand-in's stored data. A function answers its result (the "result"
// of the reply) or fails with an LCError whose message is the code the app compares
// (Throwable.message == "100" and the like).
//
// Besides the stored classes, three things live in memory, as the real service keeps them in
// Redis: the lobby rooms (key -> value, with a time to live), the users seen online, and the
// cached recent X01 averages.
package leancloud.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class CloudFunctions(private val server: StandInServer) {

    /** A lobby room: its Redis-style value and when it expires. */
    private class Room(var value: String, var expiresAt: Long)

    /** A user seen online, with what addOnlineUser told about them. */
    private class Presence(val username: String, val isPro: String, val isAvailable: String, val deviceTag: String, val lastSeen: Long)

    private val rooms = LinkedHashMap<String, Room>()
    private val presence = HashMap<String, Presence>()
    private val ppdCache = HashMap<String, Pair<JsonArray, Long>>()
    private val agoraSecret = UUID.randomUUID().toString().toByteArray()

    fun register() {
        val f = server.functions
        // online users
        f["addOnlineUser"] = ::addOnlineUser
        f["countOnlineUsers"] = ::countOnlineUsers
        f["getOnlineUsers"] = ::getOnlineUsers
        f["getOnlineUsersFromIds"] = ::getOnlineUsersFromIds
        f["getOnlineUserTrustInfo"] = ::getOnlineUserTrustInfo
        f["saveTrustInfo"] = ::saveTrustInfo
        // lobby rooms
        f["createLobbyGame"] = ::createLobbyGame
        f["getLobbyGames"] = ::getLobbyGames
        f["getLobbyGame"] = ::getLobbyGame
        f["getLobbyRoomTTL"] = ::getLobbyRoomTTL
        f["checkIfExistMyLobbyGame"] = ::checkIfExistMyLobbyGame
        f["JoinLobbyGame"] = ::joinLobbyGame
        f["leaveLobbyGame"] = ::leaveLobbyGame
        f["deleteLobbyGames"] = ::deleteLobbyGames
        f["checkIsLobbyGameFull"] = ::checkIsLobbyGameFull
        f["lobbyGameStarted"] = ::lobbyGameStarted
        f["deleteRedisKey"] = ::deleteRedisKey
        // legs and stats
        f["getRecentX01PPD"] = ::getRecentX01PPD
        f["deleteRedisPPD"] = ::deleteRedisPPD
        f["deleteObjectWithArray"] = ::deleteObjectWithArray
        f["markDeleteLegsByUser"] = ::markDeleteLegsByUser
        f["deleteLegByUser"] = ::deleteLegByUser
        f["deleteMatchByUser"] = ::deleteMatchByUser
        // users, friends, coins
        f["incrementKeyByUserId"] = ::incrementKeyByUserId
        f["letUserAUnfollowUserB"] = ::letUserAUnfollowUserB
        f["deductCoinFromUser"] = ::deductCoinFromUser
        f["generateAgoraToken"] = ::generateAgoraToken
        // purchases: nothing can be bought on this machine, so no receipt is ever verified
        f["freeCoinsForNewPro"] = ::freeCoinsForNewPro
        f["verifySubscription"] = ::verifySubscription
        f["verifyConsumableTransaction"] = ::verifyConsumableTransaction
        f["addFreeCoinsWhenBuySubscription_new"] = ::addFreeCoinsWhenBuySubscription
        f["findEncodedReceiptByData"] = ::findEncodedReceiptByData
        f["markEncodedReceiptAsDeleted"] = ::markEncodedReceiptAsDeleted
    }

    // ---- helpers ----

    private fun fail(code: String): Nothing = throw LCError(code.toIntOrNull() ?: 1, code)

    private fun str(p: JsonObject, key: String): String =
        p[key]?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: throw LCError(1, "Missing parameter $key.")

    private fun strings(p: JsonObject, key: String): List<String> =
        (p[key] as? JsonArray)?.map { it.asString } ?: throw LCError(1, "Missing parameter $key.")

    private fun num(v: JsonElement?): Double? = v?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let {
        if (it.isNumber) it.asDouble else it.asString.toDoubleOrNull()
    }

    private fun whereOf(vararg pairs: Pair<String, Any>) = JsonObject().apply {
        for ((k, v) in pairs) add(k, if (v is JsonElement) v else JsonPrimitive(v.toString()))
    }

    private fun user(userId: String): JsonObject = server.get("_User", userId) ?: fail("211")

    private fun now() = System.currentTimeMillis()

    // ---- online users ----

    /** Online: the user's IM client is open on the relay, or addOnlineUser saw them lately. */
    private fun onlineIds(): Set<String> = server.locked {
        presence.filterValues { now() - it.lastSeen < ONLINE_WINDOW_MS }.keys + server.openClients()
    }

    /** `name|isPro|available|deviceTag|coins|onlineGameACL|goodPct|avgDartsTime`, as the app parses it. */
    private fun trustString(userId: String): String? {
        val u = server.get("_User", userId) ?: return null
        val seen = server.locked { presence[userId] }
        fun field(key: String) = num(u[key])?.let { if (it == Math.floor(it)) it.toLong().toString() else it.toString() } ?: ""
        val isPro = seen?.isPro ?: if (u["isPro"]?.takeIf { it.isJsonPrimitive }?.asBoolean == true) "1" else "0"
        return listOf(
            seen?.username ?: u["username"]?.asString.orEmpty(), isPro, seen?.isAvailable ?: "", seen?.deviceTag ?: "",
            field("coins").ifEmpty { "0" }, field("onlineGameACL").ifEmpty { "1" }, field("goodPct"), field("avgDartsTime")
        ).joinToString("|")
    }

    private fun addOnlineUser(p: JsonObject, me: JsonObject?): JsonElement {
        val userId = p["userId"]?.asString ?: me?.get("objectId")?.asString ?: throw LCError(1, "Missing parameter userId.")
        val entry = Presence(str(p, "username"), p["isPro"]?.asString ?: "0", p["isAvailable"]?.asString ?: "", p["deviceTag"]?.asString ?: "", now())
        server.locked { presence[userId] = entry }
        return JsonPrimitive(true)
    }

    private fun countOnlineUsers(p: JsonObject, me: JsonObject?): JsonElement = JsonPrimitive(onlineIds().size)

    /** [[keys "online|userId"], [trust strings]] of the users online now. */
    private fun getOnlineUsers(p: JsonObject, me: JsonObject?): JsonElement {
        val keys = JsonArray()
        val values = JsonArray()
        for (id in onlineIds().sorted()) {
            val trust = trustString(id) ?: continue
            keys.add("online|$id"); values.add(trust)
        }
        return JsonArray().apply { add(keys); add(values) }
    }

    /** One item per asked id: its trust string when online, else null. */
    private fun getOnlineUsersFromIds(p: JsonObject, me: JsonObject?): JsonElement {
        val online = onlineIds()
        return JsonArray().apply {
            strings(p, "userIds").forEach { id -> add((if (id in online) trustString(id) else null)?.let { JsonPrimitive(it) } ?: JsonNull.INSTANCE) }
        }
    }

    /** [userId, trust string]. */
    private fun getOnlineUserTrustInfo(p: JsonObject, me: JsonObject?): JsonElement {
        val userId = str(p, "userId")
        val trust = trustString(userId) ?: fail("100")
        return JsonArray().apply { add(userId); add(trust) }
    }

    /**
     * Records how one online leg ended for the user (class TrustInfo, one row per game code) and
     * recomputes the user's goodPct (share of games left without a penalty code) and avgDartsTime
     * (seconds per round), stored on _User; answers [goodPct, avgDartsTime].
     */
    private fun saveTrustInfo(p: JsonObject, me: JsonObject?): JsonElement {
        val userId = str(p, "userId")
        user(userId)
        val row = JsonObject().apply {
            addProperty("userId", userId)
            for (key in listOf("msgCode", "badCode", "isLegComplete", "appVersion")) addProperty(key, str(p, key))
            for (key in listOf("legRoughTime", "dartsTime", "roundAmount")) addProperty(key, num(p[key]) ?: 0.0)
        }
        val old = server.query("TrustInfo", whereOf("userId" to userId, "msgCode" to str(p, "msgCode"))).firstOrNull()
        if (old == null) server.create("TrustInfo", row) else server.update("TrustInfo", old["objectId"].asString, row)
        val rows = server.query("TrustInfo", whereOf("userId" to userId))
        val goodPct = rows.count { it["badCode"].asString == "0" }.toDouble() / rows.size
        val rounds = rows.sumOf { num(it["roundAmount"]) ?: 0.0 }
        val avgDartsTime = if (rounds > 0) rows.sumOf { num(it["dartsTime"]) ?: 0.0 } / rounds else 0.0
        server.update("_User", userId, JsonObject().apply { addProperty("goodPct", goodPct); addProperty("avgDartsTime", avgDartsTime) })
        return JsonArray().apply { add(goodPct); add(avgDartsTime) }
    }

    // ---- lobby rooms ----
    // key:   lobby<coins>|<playerAmount>|<roomId>|<zlUID>|<appVersion>|<creatorId>
    // value: <gameInfo>##<video flag of each seat, comma-separated>|<started 0/1>
    // gameInfo is "|"-separated: player ids (an empty seat is emptyPlayerId), player names, ...

    /** The live rooms, the expired ones dropped. */
    private fun liveRooms(): MutableMap<String, Room> {
        rooms.values.removeAll { it.expiresAt <= now() }
        return rooms
    }

    private fun room(key: String): Room = liveRooms()[key] ?: fail("100")

    private fun creatorOf(key: String) = key.split("|").getOrNull(5)

    private fun ttlOf(room: Room) = ((room.expiresAt - now() + 999) / 1000).toString()

    /** The value with one seat changed: the seat's id, name and video flag. */
    private fun withSeat(value: String, seat: Int, id: String, name: String, video: String): String {
        val info = value.substringBefore("##").split("|").toMutableList()
        val (flags, started) = value.substringAfter("##").split("|").let { it[0].split(",").toMutableList() to it.getOrElse(1) { "0" } }
        info[0] = info[0].split(",").toMutableList().also { it[seat] = id }.joinToString(",")
        info[1] = info[1].split(",").toMutableList().also { if (seat < it.size) it[seat] = name }.joinToString(",")
        while (flags.size <= seat) flags.add("0")
        flags[seat] = video
        return info.joinToString("|") + "##" + flags.joinToString(",") + "|" + started
    }

    private fun seats(value: String) = value.substringBefore("##").substringBefore("|").split(",")

    private fun createLobbyGame(p: JsonObject, me: JsonObject?): JsonElement {
        val userId = str(p, "userId")
        val value = str(p, "redisValue")
        val coins = num(user(userId)["coins"])?.toLong() ?: 0L
        val key = "lobby$coins|${seats(value).size}|${str(p, "roomId")}|${str(p, "zlUID")}|${str(p, "appVersion")}|$userId"
        val started = p["alreadyStarted"]?.asString == "1"
        server.locked {
            // one room a creator: a new one replaces the old
            liveRooms().keys.removeAll { creatorOf(it) == userId }
            rooms[key] = Room(value, now() + 1000L * if (started) GAME_TTL_S else LOBBY_TTL_S)
        }
        return JsonPrimitive(key)
    }

    /** [[keys], [values]] of the live rooms. */
    private fun getLobbyGames(p: JsonObject, me: JsonObject?): JsonElement = server.locked {
        val keys = JsonArray()
        val values = JsonArray()
        liveRooms().forEach { (k, r) -> keys.add(k); values.add(r.value) }
        JsonArray().apply { add(keys); add(values) }
    }

    /** [value, seconds left as text]; "100" when the room is gone. */
    private fun getLobbyGame(p: JsonObject, me: JsonObject?): JsonElement = server.locked {
        val r = room(str(p, "redisKey"))
        JsonArray().apply { add(r.value); add(ttlOf(r)) }
    }

    private fun getLobbyRoomTTL(p: JsonObject, me: JsonObject?): JsonElement = JsonPrimitive(LOBBY_TTL_S)

    /** The key of the room the user created; "100" when there is none. */
    private fun checkIfExistMyLobbyGame(p: JsonObject, me: JsonObject?): JsonElement = server.locked {
        val userId = str(p, "userId")
        JsonPrimitive(liveRooms().keys.firstOrNull { creatorOf(it) == userId } ?: fail("100"))
    }

    /**
     * Seats the user in the first empty seat and answers the new value. "100": the room is gone,
     * "102": no seat is empty, "103": the user already sits in it (joined on another device).
     * The user's own room, if any, is deleted: one cannot wait in two rooms.
     */
    private fun joinLobbyGame(p: JsonObject, me: JsonObject?): JsonElement = server.locked {
        val key = str(p, "redisKey")
        val userId = str(p, "userId")
        val r = room(key)
        val ids = seats(r.value)
        if (userId in ids) fail("103")
        val seat = ids.indexOf(EMPTY_SEAT).takeIf { it >= 0 } ?: fail("102")
        liveRooms().keys.removeAll { it != key && creatorOf(it) == userId }
        r.value = withSeat(r.value, seat, userId, str(p, "username"), p["isSupportVideo"]?.asString ?: "0")
        JsonPrimitive(r.value)
    }

    /** Frees the user's seat (a leave, or the creator's kick) and answers the new value; the creator leaving deletes the room. */
    private fun leaveLobbyGame(p: JsonObject, me: JsonObject?): JsonElement = server.locked {
        val key = str(p, "redisKey")
        val userId = str(p, "userId")
        val r = room(key)
        val seat = seats(r.value).indexOf(userId)
        if (creatorOf(key) == userId) rooms.remove(key)
        else if (seat >= 0) r.value = withSeat(r.value, seat, EMPTY_SEAT, "-", "0")
        JsonPrimitive(r.value)
    }

    /** Deletes the rooms the user created; answers how many. */
    private fun deleteLobbyGames(p: JsonObject, me: JsonObject?): JsonElement = server.locked {
        val userId = str(p, "userId")
        val mine = liveRooms().keys.filter { creatorOf(it) == userId }
        mine.forEach { rooms.remove(it) }
        JsonPrimitive(mine.size)
    }

    /** The value when every seat is taken; "100": gone, "105": not full. */
    private fun checkIsLobbyGameFull(p: JsonObject, me: JsonObject?): JsonElement = server.locked {
        val r = room(str(p, "redisKey"))
        if (EMPTY_SEAT in seats(r.value)) fail("105")
        JsonPrimitive(r.value)
    }

    /** Marks the room's game as started (watchable) and keeps it for the game's length. */
    private fun lobbyGameStarted(p: JsonObject, me: JsonObject?): JsonElement = server.locked {
        val r = room(str(p, "redisKey"))
        r.value = r.value.substringBeforeLast("|") + "|1"
        r.expiresAt = now() + 1000L * GAME_TTL_S
        JsonPrimitive(r.value)
    }

    private fun deleteRedisKey(p: JsonObject, me: JsonObject?): JsonElement = server.locked {
        JsonPrimitive(if (rooms.remove(str(p, "redisKey")) != null) 1 else 0)
    }

    // ---- legs and stats ----

    /**
     * [points per dart, legs] over the user's latest `limit` X01 legs (class LegInfo_X01, the
     * user's legStats row: index 1 points scored, index 2 darts thrown), leaving out legs the user
     * deleted and legs before the user's x01ResetDate. Cached until deleteRedisPPD clears it.
     */
    private fun getRecentX01PPD(p: JsonObject, me: JsonObject?): JsonElement {
        val userId = str(p, "userId")
        server.locked { ppdCache[userId]?.takeIf { now() - it.second < PPD_CACHE_MS }?.first }?.let { return it.deepCopy() }
        val limit = num(p["limit"])?.toInt() ?: 100
        val where = whereOf("playerIds" to userId, "deleteLegPlayerIds" to JsonObject().apply { addProperty("\$ne", userId) })
        server.get("_User", userId)?.get("x01ResetDate")?.takeIf { it.isJsonObject }?.let { reset ->
            where.add("legEndDate", JsonObject().apply { add("\$gt", reset) })
        }
        var points = 0.0
        var darts = 0.0
        var legs = 0
        for (leg in Query.sort(server.query("LegInfo_X01", where), "-legEndDate").take(limit)) {
            val index = (leg["playerIds"] as? JsonArray)?.indexOfFirst { !it.isJsonNull && it.asString == userId } ?: -1
            val row = (leg["legStats"] as? JsonArray)?.getOrNull(index) as? JsonArray ?: continue
            val thrown = num(row.getOrNull(2)) ?: 0.0
            if (thrown <= 0) continue
            points += num(row.getOrNull(1)) ?: 0.0
            darts += thrown
            legs++
        }
        val result = JsonArray().apply { add(if (darts > 0) points / darts else 0.0); add(legs.toDouble()) }
        server.locked { ppdCache[userId] = result to now() }
        return result.deepCopy()
    }

    private fun deleteRedisPPD(p: JsonObject, me: JsonObject?): JsonElement = server.locked {
        JsonPrimitive(strings(p, "userIds").count { ppdCache.remove(it) != null })
    }

    private fun JsonArray.getOrNull(i: Int): JsonElement? = if (i in 0 until size()) get(i) else null

    /** Deletes the objects with these ids from the class (a user: only oneself); answers how many. */
    private fun deleteObjectWithArray(p: JsonObject, me: JsonObject?): JsonElement {
        val className = str(p, "className")
        var count = 0
        for (id in strings(p, "objectIdsToBeRemove")) {
            if (server.get(className, id) == null) continue
            if (className == "_User") {
                if (me?.get("objectId")?.asString != id) throw LCError(206, "The user cannot be deleted by another user.")
                server.deleteUser(id)
            } else {
                server.delete(className, id)
            }
            count++
        }
        return JsonPrimitive(count)
    }

    /** Adds the user to each leg's deleteLegPlayerIds (the leg stays for its other players). */
    private fun markDeleteLegsByUser(p: JsonObject, me: JsonObject?): JsonElement {
        val className = str(p, "className")
        val userId = str(p, "userId")
        val count = strings(p, "legIds").count { markDeleted(className, it, userId) }
        return JsonPrimitive(count)
    }

    private fun markDeleted(className: String, legId: String, userId: String): Boolean {
        val leg = server.get(className, legId) ?: return false
        if ((leg["deleteLegPlayerIds"] as? JsonArray)?.any { it.asString == userId } == true) return false
        server.update(className, legId, JsonObject().apply {
            add("deleteLegPlayerIds", JsonObject().apply { addProperty("__op", "AddUnique"); add("objects", JsonArray().apply { add(userId) }) })
        })
        return true
    }

    /** A local leg is deleted, a leg played with others is only marked deleted by this user. False: already gone for the user; a leg of other players is refused. */
    private fun deleteLegFor(className: String, leg: JsonObject, userId: String): Boolean {
        val id = leg["objectId"].asString
        if ((leg["playerIds"] as? JsonArray)?.any { !it.isJsonNull && it.asString == userId } != true) throw LCError(1, "The user is not a player of the leg.")
        if (leg["vsType"]?.asString == VS_LOCAL) {
            server.delete(className, id)
            return true
        }
        return markDeleted(className, id, userId)
    }

    /** "104": the leg is already gone (for this user); a leg the user did not play is refused. */
    private fun deleteLegByUser(p: JsonObject, me: JsonObject?): JsonElement {
        val className = str(p, "className")
        val leg = server.get(className, str(p, "legId")) ?: fail("104")
        if (!deleteLegFor(className, leg, str(p, "userId"))) fail("104")
        return JsonPrimitive(true)
    }

    /** Deletes every leg of the match for the user; "104" when none is left; a match the user did not play is refused. */
    private fun deleteMatchByUser(p: JsonObject, me: JsonObject?): JsonElement {
        val className = str(p, "className")
        val userId = str(p, "userId")
        val legs = server.query(className, whereOf("matchUUID" to str(p, "matchUUID")))
        val count = legs.count { deleteLegFor(className, it, userId) }
        if (count == 0) fail("104")
        return JsonPrimitive(count)
    }

    // ---- users, friends, coins ----

    /** Adds incrementAmount to a counter of the user (only counters the app keeps: friendsAmount, coins for an invite). */
    private fun incrementKeyByUserId(p: JsonObject, me: JsonObject?): JsonElement {
        val userId = str(p, "userId")
        val key = str(p, "incrementKey")
        if (key !in INCREMENTABLE_KEYS) throw LCError(1, "$key cannot be incremented.")
        user(userId)
        val amount = num(p["incrementAmount"]) ?: 1.0
        val updated = server.update("_User", userId, JsonObject().apply {
            add(key, JsonObject().apply { addProperty("__op", "Increment"); addProperty("amount", amount) })
        })
        return updated[key]
    }

    /** Removes A's follow of B (A's _Followee row and B's _Follower row). */
    private fun letUserAUnfollowUserB(p: JsonObject, me: JsonObject?): JsonElement {
        val a = str(p, "userAId")
        val b = str(p, "userBId")
        val rows = server.query("_Followee", JsonObject().apply { add("user", StandInServer.pointer("_User", a)); add("followee", StandInServer.pointer("_User", b)) })
        rows.forEach { server.delete("_Followee", it["objectId"].asString) }
        server.query("_Follower", JsonObject().apply { add("user", StandInServer.pointer("_User", b)); add("follower", StandInServer.pointer("_User", a)) })
            .forEach { server.delete("_Follower", it["objectId"].asString) }
        return JsonPrimitive(rows.size)
    }

    /** Takes one coin from the user (never below 0); answers the coins left. */
    private fun deductCoinFromUser(p: JsonObject, me: JsonObject?): JsonElement {
        val userId = str(p, "userId")
        return server.locked {
            val coins = num(user(userId)["coins"])?.toLong() ?: 0L
            val left = maxOf(0L, coins - 1)
            server.update("_User", userId, JsonObject().apply { addProperty("coins", left) })
            JsonPrimitive(left)
        }
    }

    /** A signed token for joining the channel as uid for a day (the Agora stand-in takes any non-empty token). */
    private fun generateAgoraToken(p: JsonObject, me: JsonObject?): JsonElement {
        val expires = now() / 1000 + 24 * 3600
        val content = "${str(p, "channelName")}|${str(p, "uid")}|$expires"
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(agoraSecret, "HmacSHA256")) }
        val sig = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(content.toByteArray()))
        return JsonPrimitive("006" + Base64.getUrlEncoder().withoutPadding().encodeToString(content.toByteArray()) + "." + sig)
    }

    // ---- purchases ----

    /** The coins a new Pro gets, as the service's stored settings hold them (AppSettings.freeCoinsForNewPro; none: 0). */
    private fun freeCoinsForNewPro(p: JsonObject, me: JsonObject?): JsonElement =
        JsonPrimitive(server.query("AppSettings", JsonObject()).lastOrNull()?.get("freeCoinsForNewPro")?.asInt ?: 0)

    /** No store can confirm a receipt here: never verified ("102": no valid subscription). */
    private fun verifySubscription(p: JsonObject, me: JsonObject?): JsonElement = fail("102")

    /** No store can confirm a purchase here: the receipt fails validation. */
    private fun verifyConsumableTransaction(p: JsonObject, me: JsonObject?): JsonElement = fail("101")

    /** "100": no valid subscription, so no coins (the app stops asking). */
    private fun addFreeCoinsWhenBuySubscription(p: JsonObject, me: JsonObject?): JsonElement = fail("100")

    /** The user a stored receipt (class EncodedReceipt) belongs to; "10": no such receipt. */
    private fun findEncodedReceiptByData(p: JsonObject, me: JsonObject?): JsonElement {
        val where = whereOf("receiptData" to str(p, "receiptData"), "isDeleted" to JsonObject().apply { addProperty("\$ne", true) })
        val receipt = server.query("EncodedReceipt", where).firstOrNull { it.has("userID") } ?: fail("10")
        return receipt["userID"]
    }

    /** Marks the user's stored receipts deleted (the account is going away); answers how many. */
    private fun markEncodedReceiptAsDeleted(p: JsonObject, me: JsonObject?): JsonElement {
        val rows = server.query("EncodedReceipt", whereOf("userID" to str(p, "userId")))
        rows.forEach { server.update("EncodedReceipt", it["objectId"].asString, JsonObject().apply { addProperty("isDeleted", true) }) }
        return JsonPrimitive(rows.size)
    }

    companion object {
        const val LOBBY_TTL_S = 360
        const val GAME_TTL_S = 3 * 3600
        const val ONLINE_WINDOW_MS = 5 * 60 * 1000L
        const val PPD_CACHE_MS = 6 * 3600 * 1000L
        const val EMPTY_SEAT = "emptyPlayerId"
        const val VS_LOCAL = "local"
        val INCREMENTABLE_KEYS = setOf("friendsAmount", "coins")

        fun register(server: StandInServer) = CloudFunctions(server).register()
    }
}
