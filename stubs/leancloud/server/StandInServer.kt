// Stand-in for the LeanCloud service (REST storage, users, files, cloud functions, the IM relay),
// not the real service: a small HTTP server on this machine that answers only the calls the app
// makes, with real in-memory storage and real query matching. Start it with `main` (port 8765 by
// default) or `StandInServer.start(port)`; the app reaches it through the string resource
// leancloud_server_url.
package leancloud.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors

class LCError(val code: Int, message: String, val status: Int = 400) : Exception(message)

class StandInServer private constructor(val port: Int) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 64)
    private val lock = Object()
    private val classes = HashMap<String, LinkedHashMap<String, JsonObject>>()
    private val passwords = HashMap<String, String>()
    private val sessions = HashMap<String, String>()
    private val files = HashMap<String, ByteArray>()
    val functions = HashMap<String, (JsonObject, JsonObject?) -> JsonElement>()
    val baseUrl get() = "http://127.0.0.1:$port"

    // IM relay
    private var seq = 0L
    private val relayed = ArrayList<JsonObject>()
    private val online = HashSet<String>()
    private val conversations = HashMap<String, JsonObject>()

    init {
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "lc-standin").apply { isDaemon = true } }
        http.createContext("/") { ex -> handle(ex) }
        CloudFunctions.register(this)
    }

    fun stop() = http.stop(0)

    // ---- storage ----
    fun table(className: String) = classes.getOrPut(className) { LinkedHashMap() }

    fun <T> locked(block: () -> T): T = synchronized(lock) { block() }

    fun create(className: String, body: JsonObject): JsonObject = locked {
        val now = isoNow()
        val obj = JsonObject()
        obj.addProperty("objectId", newId())
        obj.addProperty("createdAt", now)
        obj.addProperty("updatedAt", now)
        applyOps(obj, body)
        table(className)[obj["objectId"].asString] = obj
        obj
    }

    fun update(className: String, id: String, body: JsonObject): JsonObject = locked {
        val obj = table(className)[id] ?: throw LCError(101, "Object not found.", 404)
        applyOps(obj, body)
        obj.addProperty("updatedAt", isoNow())
        obj
    }

    fun delete(className: String, id: String) = locked { table(className).remove(id); Unit }

    fun get(className: String, id: String): JsonObject? = locked { table(className)[id] }

    fun query(className: String, where: JsonObject): List<JsonObject> = locked {
        table(className).values.filter { Query.matches(it, where, this) }
    }

    private fun applyOps(obj: JsonObject, body: JsonObject) {
        for ((key, value) in body.entrySet()) {
            if (key == "objectId" || key == "createdAt" || key == "updatedAt") continue
            applyOp(obj, key, value)
        }
    }

    private fun applyOp(obj: JsonObject, key: String, value: JsonElement) {
        val op = (value as? JsonObject)?.get("__op")?.asString
        when (op) {
            null -> obj.add(key, value)
            "Delete" -> obj.remove(key)
            "Increment", "Decrement" -> {
                val sign = if (op == "Increment") 1 else -1
                val old = obj[key]?.takeIf { it.isJsonPrimitive }?.asDouble ?: 0.0
                val sum = old + sign * value.asJsonObject["amount"].asDouble
                obj.add(key, if (sum == Math.floor(sum)) JsonPrimitive(sum.toLong()) else JsonPrimitive(sum))
            }
            "Add", "AddUnique", "Remove", "AddRelation", "RemoveRelation" -> {
                val list = (obj[key] as? JsonArray) ?: JsonArray()
                for (o in value.asJsonObject["objects"].asJsonArray) {
                    val present = list.any { Query.same(it, o) }
                    when (op) {
                        "Add" -> list.add(o)
                        "AddUnique", "AddRelation" -> if (!present) list.add(o)
                        else -> list.removeAll { Query.same(it, o) }
                    }
                }
                obj.add(key, list)
            }
            "Batch" -> value.asJsonObject["ops"].asJsonArray.forEach { applyOp(obj, key, it) }
            else -> obj.add(key, value)
        }
    }

    // ---- users ----
    fun signUp(body: JsonObject): JsonObject = locked {
        val username = body["username"]?.asString ?: throw LCError(200, "Username is missing or empty.")
        val password = body["password"]?.asString ?: throw LCError(201, "Password is missing or empty.")
        if (table("_User").values.any { it["username"]?.asString == username }) throw LCError(202, "Username has already been taken.")
        val email = body["email"]?.takeIf { !it.isJsonNull }?.asString
        if (email != null && table("_User").values.any { it["email"]?.asString.equals(email, true) }) throw LCError(203, "Email has already been taken.")
        val copy = body.deepCopy().apply { remove("password") }
        val user = create("_User", copy)
        passwords[user["objectId"].asString] = password
        withSession(user)
    }

    fun logIn(body: JsonObject): JsonObject = locked {
        val password = body["password"]?.asString ?: throw LCError(201, "Password is missing or empty.")
        val user = table("_User").values.firstOrNull {
            (body.has("username") && it["username"]?.asString == body["username"].asString) ||
                (body.has("email") && it["email"]?.asString.equals(body["email"].asString, true))
        } ?: throw LCError(211, "Could not find user.")
        if (passwords[user["objectId"].asString] != password) throw LCError(210, "The username and password mismatch.")
        withSession(user)
    }

    private fun withSession(user: JsonObject): JsonObject {
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = user["objectId"].asString
        return user.deepCopy().apply { addProperty("sessionToken", token) }
    }

    fun userOf(token: String?): JsonObject? = locked { sessions[token]?.let { table("_User")[it] } }

    // ---- http ----
    private fun handle(ex: HttpExchange) {
        var status = 200
        val out: Any = try {
            route(ex)
        } catch (e: LCError) {
            status = e.status
            JsonObject().apply { addProperty("code", e.code); addProperty("error", e.message) }
        } catch (e: Exception) {
            status = 500
            JsonObject().apply { addProperty("code", 1); addProperty("error", e.toString()) }
        }
        if (out is ByteArray) {
            ex.sendResponseHeaders(status, out.size.toLong())
            ex.responseBody.use { it.write(out) }
            return
        }
        val bytes = Gson().toJson(out).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Any {
        val method = ex.requestMethod
        val path = ex.requestURI.rawPath.removePrefix("/1.1").removePrefix("/storage/1.1").trimEnd('/')
        val params = parseQuery(ex.requestURI.rawQuery)
        val raw = ex.requestBody.readBytes()
        val parts = path.trim('/').split('/')
        if (parts[0] == "upload" && method == "PUT") { locked { files[parts[1]] = raw }; return JsonObject() }
        if (parts[0] == "download" && method == "GET") return locked { files[parts[1]] } ?: throw LCError(404, "No file.", 404)
        val body = if (raw.isEmpty()) JsonObject() else JsonParser.parseString(String(raw, Charsets.UTF_8)).let { it as? JsonObject ?: JsonObject().apply { add("list", it) } }
        val session = ex.requestHeaders.getFirst("X-LC-Session")
        return dispatch(method, parts, params, body, session)
    }

    fun dispatch(method: String, parts: List<String>, params: Map<String, String>, body: JsonObject, session: String?): JsonElement {
        val me = userOf(session)
        return when {
            parts[0] == "date" -> date(Date())
            parts[0] == "functions" || parts[0] == "call" -> {
                val f = functions[parts[1]] ?: throw LCError(1, "Cloud function not found: ${parts[1]}", 404)
                JsonObject().apply { add("result", f(body, me)) }
            }
            parts[0] == "batch" -> batch(body, session)
            parts[0] == "login" -> logIn(body)
            parts[0] == "requestPasswordReset" || parts[0] == "requestEmailVerify" -> {
                val email = body["email"]?.asString
                locked { table("_User").values.firstOrNull { it["email"]?.asString.equals(email, true) } }
                    ?: throw LCError(205, "No user found with email $email.")
                JsonObject()
            }
            parts[0] == "fileTokens" -> {
                val id = newId()
                val url = "$baseUrl/1.1/download/$id"
                create("_File", body.deepCopy().apply { addProperty("url", url) }).also { locked { table("_File").remove(it["objectId"].asString); it.addProperty("objectId", id); table("_File")[id] = it } }
                JsonObject().apply {
                    addProperty("objectId", id); addProperty("url", url); addProperty("provider", "s3")
                    addProperty("upload_url", "$baseUrl/1.1/upload/$id"); addProperty("token", id); addProperty("bucket", "standin")
                }
            }
            parts[0] == "fileCallback" -> JsonObject()
            parts[0] == "files" && method == "DELETE" -> { delete("_File", parts[1]); locked { files.remove(parts[1]) }; JsonObject() }
            parts[0] == "files" -> get("_File", parts[1]) ?: throw LCError(101, "File not found.", 404)
            parts[0] == "users" && parts.size == 1 && method == "POST" -> signUp(body)
            parts[0] == "users" && parts.getOrNull(1) == "me" -> me?.deepCopy()?.apply { addProperty("sessionToken", session) } ?: throw LCError(211, "Could not find user.")
            parts[0] == "users" && parts.getOrNull(2) == "updatePassword" -> locked {
                if (me == null || me["objectId"].asString != parts[1]) throw LCError(206, "The user cannot be altered by a client without the session.")
                if (passwords[parts[1]] != body["old_password"]?.asString) throw LCError(210, "The username and password mismatch.")
                passwords[parts[1]] = body["new_password"].asString
                me.deepCopy().apply { addProperty("sessionToken", session) }
            }
            parts[0] == "users" -> objects("_User", method, parts.drop(1), params, body, me)
            parts[0] == "classes" -> objects(parts[1], method, parts.drop(2), params, body, me)
            parts[0] == "im" && parts.getOrNull(1) == "relay" -> relay(parts[2], params, body)
            else -> throw LCError(1, "Not served by the stand-in: $method /${parts.joinToString("/")}", 404)
        }
    }

    private fun objects(className: String, method: String, rest: List<String>, params: Map<String, String>, body: JsonObject, me: JsonObject?): JsonElement {
        val id = rest.firstOrNull()
        return when {
            id == null && method == "GET" -> find(className, params)
            id == null && method == "POST" -> create(className, body).let { if (params["fetchWhenSave"] == "true") it else created(it) }
            method == "GET" -> project(get(className, id!!) ?: throw LCError(101, "Object not found.", 404), params["keys"])
            method == "PUT" -> {
                if (className == "_User" && me?.get("objectId")?.asString != id) throw LCError(206, "The user cannot be altered by a client without the session.")
                val where = params["where"]?.let { JsonParser.parseString(it).asJsonObject }
                if (where != null && locked { get(className, id!!)?.let { !Query.matches(it, where, this) } == true }) throw LCError(305, "No effect on updating/deleting a document.")
                update(className, id!!, body).let { if (params["fetchWhenSave"] == "true") it else JsonObject().apply { add("updatedAt", it["updatedAt"]); add("objectId", it["objectId"]) } }
            }
            method == "DELETE" -> { delete(className, id!!); JsonObject() }
            else -> throw LCError(1, "Unsupported $method", 405)
        }
    }

    fun find(className: String, params: Map<String, String>): JsonObject {
        val where = params["where"]?.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        var rows = query(className, where)
        params["order"]?.takeIf { it.isNotBlank() }?.let { order -> rows = Query.sort(rows, order) }
        val count = rows.size
        val skip = params["skip"]?.toIntOrNull() ?: 0
        val limit = params["limit"]?.toIntOrNull() ?: 100
        val page = rows.drop(skip).take(if (limit < 0) Int.MAX_VALUE else limit).map { project(it, params["keys"]) }
        return JsonObject().apply {
            add("results", JsonArray().apply { page.forEach { add(it) } })
            if (params["count"] == "1") addProperty("count", count)
        }
    }

    private fun project(obj: JsonObject, keys: String?): JsonObject {
        val copy = locked { obj.deepCopy() }
        if (keys.isNullOrBlank()) return copy
        val wanted = keys.split(',').map { it.trim().removePrefix("-") }.toSet() + setOf("objectId", "createdAt", "updatedAt")
        return JsonObject().apply { copy.entrySet().filter { it.key in wanted }.forEach { add(it.key, it.value) } }
    }

    private fun created(obj: JsonObject) = JsonObject().apply { add("objectId", obj["objectId"]); add("createdAt", obj["createdAt"]) }

    private fun batch(body: JsonObject, session: String?): JsonElement {
        val requests = body["requests"]?.asJsonArray ?: JsonArray()
        val results = JsonArray()
        for (r in requests) {
            val req = r.asJsonObject
            val path = req["path"].asString.removePrefix("/1.1").substringBefore('?')
            val b = req["body"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            val params = req["params"]?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.associate { it.key to it.value.asString } ?: emptyMap()
            results.add(JsonObject().apply {
                try {
                    add("success", dispatch(req["method"].asString, path.trim('/').split('/'), params, b, session))
                } catch (e: LCError) {
                    add("error", JsonObject().apply { addProperty("code", e.code); addProperty("error", e.message) })
                }
            })
        }
        return results
    }

    // ---- IM relay ----
    private fun relay(action: String, params: Map<String, String>, body: JsonObject): JsonElement {
        return when (action) {
            "open" -> locked { online.add(body["client"].asString); lock.notifyAll(); JsonObject() }
            "close" -> locked { online.remove(body["client"].asString); JsonObject() }
            "online" -> locked { JsonObject().apply { add("online", JsonArray().apply { params["clients"].orEmpty().split(',').filter { it in online }.forEach { add(it) } }) } }
            "conversation" -> locked {
                val members = body["members"].asJsonArray.map { it.asString }.sorted()
                val key = members.joinToString(",")
                val conv = conversations.values.firstOrNull { body["unique"]?.asBoolean != false && it["key"].asString == key }
                    ?: JsonObject().apply {
                        addProperty("id", newId()); addProperty("key", key); add("name", body["name"] ?: JsonNull.INSTANCE)
                        add("members", JsonArray().apply { members.forEach { add(it) } })
                        conversations[this["id"].asString] = this
                    }
                JsonObject().apply { add("id", conv["id"]); add("members", conv["members"]) }
            }
            "send" -> locked {
                seq++
                val entry = body.deepCopy().apply { addProperty("seq", seq) }
                if (!entry.has("members")) entry.add("members", conversations[body["conversation"]?.asString]?.get("members") ?: JsonArray())
                relayed.add(entry)
                lock.notifyAll()
                JsonObject().apply { addProperty("seq", seq) }
            }
            "receive" -> {
                val client = params["client"] ?: ""
                val after = params["after"]?.toLongOrNull() ?: 0L
                val until = System.currentTimeMillis() + (params["wait"]?.toLongOrNull() ?: 0L)
                locked {
                    var found = pending(client, after)
                    while (found.isEmpty() && System.currentTimeMillis() < until) {
                        lock.wait(maxOf(1L, until - System.currentTimeMillis()))
                        found = pending(client, after)
                    }
                    JsonObject().apply { add("messages", JsonArray().apply { found.forEach { add(it.deepCopy()) } }) }
                }
            }
            else -> throw LCError(1, "Unknown relay action $action", 404)
        }
    }

    private fun pending(client: String, after: Long) = relayed.filter {
        it["seq"].asLong > after && it["from"]?.asString != client && it["members"].asJsonArray.any { m -> m.asString == client }
    }

    companion object {
        private val isoFormat = ThreadLocal.withInitial {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
        }

        fun iso(date: Date): String = isoFormat.get().format(date)
        fun isoNow() = iso(Date())
        fun parseIso(s: String): Date = isoFormat.get().parse(s)
        fun date(d: Date) = JsonObject().apply { addProperty("__type", "Date"); addProperty("iso", iso(d)) }
        fun newId() = UUID.randomUUID().toString().replace("-", "").substring(0, 24)

        fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            if (i < 0) URLDecoder.decode(it, "UTF-8") to "" else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
        }

        @JvmStatic
        fun start(port: Int = 8765): StandInServer = StandInServer(port).also { it.http.start() }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8765)
            println("LeanCloud stand-in server on ${server.baseUrl}")
            Thread.currentThread().join()
        }
    }
}
