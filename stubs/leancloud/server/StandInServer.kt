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
    /** Fields with a unique index, as the app's classes have on the real service. */
    private val uniqueFields = mapOf("FriendRequest" to "fromToId")
    /** Column default values, as the app's classes have on the real service (a new user has 0 friends). */
    private val defaults = mapOf("_User" to mapOf("friendsAmount" to 0))
    val baseUrl get() = "http://127.0.0.1:$port"

    // IM relay
    private var seq = 0L
    private val relayed = ArrayList<JsonObject>()
    private val clientSessions = HashMap<String, LinkedHashMap<String, String?>>()
    private val kicked = HashSet<String>()
    private val acknowledged = HashMap<String, Long>()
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
        uniqueFields[className]?.let { key ->
            if (body.has(key) && table(className).values.any { Query.same(it[key], body[key]) }) throw LCError(137, "A unique field was given a value that is already taken.")
        }
        val now = isoNow()
        val obj = JsonObject()
        obj.addProperty("objectId", newId())
        obj.addProperty("createdAt", now)
        obj.addProperty("updatedAt", now)
        applyOps(obj, body)
        defaults[className]?.forEach { (key, value) -> if (!obj.has(key)) obj.addProperty(key, value) }
        table(className)[obj["objectId"].asString] = obj
        obj
    }

    fun update(className: String, id: String, body: JsonObject): JsonObject = locked {
        val obj = table(className)[id] ?: throw LCError(101, "Object not found.", 404)
        // a user's username and email stay unique, as at sign-up
        if (className == "_User") for ((key, code) in listOf("username" to 202, "email" to 203)) {
            val value = body[key]?.takeIf { it.isJsonPrimitive }?.asString ?: continue
            if (table("_User").values.any { it !== obj && it[key]?.asString.equals(value, key == "email") }) throw LCError(code, "${key.replaceFirstChar { it.uppercase() }} has already been taken.")
        }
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
        // Each sign-up or login makes a fresh token and earlier tokens stay valid; the service
        // instead keeps one sessionToken per user and returns that same token on each login.
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = user["objectId"].asString
        return user.deepCopy().apply { addProperty("sessionToken", token) }
    }

    fun userOf(token: String?): JsonObject? = locked { sessions[token]?.let { table("_User")[it] } }

    /** Deletes a user with their password and sessions. */
    fun deleteUser(id: String) = locked {
        table("_User").remove(id)
        passwords.remove(id)
        sessions.values.removeAll { it == id }
        Unit
    }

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
                // No mail is sent: the request only checks that some user has the address. The
                // service mails the reset or verification link.
                JsonObject()
            }
            parts[0] == "fileTokens" -> {
                val id = newId()
                val url = "$baseUrl/1.1/download/$id"
                create("_File", body.deepCopy().apply { addProperty("url", url) }).also { locked { table("_File").remove(it["objectId"].asString); it.addProperty("objectId", id); table("_File")[id] = it } }
                JsonObject().apply {
                    // Here `provider` and `bucket` are fixed values, and `token` and `key` reuse
                    // the object id. The upload URL points back at this server. The service takes
                    // these values from its storage provider.
                    addProperty("objectId", id); addProperty("url", url); addProperty("provider", "s3")
                    addProperty("upload_url", "$baseUrl/1.1/upload/$id"); addProperty("token", id); addProperty("bucket", "standin"); addProperty("key", id)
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
            parts[0] == "users" && parts.getOrNull(2) == "friendship" -> friendship(method, parts[1], parts[3], body, me)
            parts[0] == "users" -> objects("_User", method, parts.drop(1), params, body, me)
            parts[0] == "installations" -> objects("_Installation", method, parts.drop(1), params, body, me)
            // The request is only stored as a `_Notification` object and nothing reaches any
            // device, whereas the service delivers the push.
            parts[0] == "push" -> created(create("_Notification", body))
            parts[0] == "classes" -> objects(parts[1], method, parts.drop(2), params, body, me)
            parts[0] == "im" && parts.getOrNull(1) == "relay" -> relay(method, parts.drop(2).joinToString("/"), params, body)
            else -> throw LCError(1, "Not served by the stand-in: $method /${parts.joinToString("/")}", 404)
        }
    }

    private fun objects(className: String, method: String, rest: List<String>, params: Map<String, String>, body: JsonObject, me: JsonObject?): JsonElement {
        val id = rest.firstOrNull()
        return when {
            id == null && method == "GET" -> find(className, params)
            id == null && method == "POST" -> create(className, body).let { if (params["fetchWhenSave"] == "true") it else created(it) }
            method == "GET" -> project(include(get(className, id!!) ?: throw LCError(101, "Object not found.", 404), params["include"]), params["keys"])
            method == "PUT" -> {
                // Apart from this check on `_User` and the one in `friendship`, no ACL is kept or
                // enforced here. The service applies each object's ACL on every read and write.
                if (className == "_User" && me?.get("objectId")?.asString != id) throw LCError(206, "The user cannot be altered by a client without the session.")
                val where = params["where"]?.let { JsonParser.parseString(it).asJsonObject }
                if (where != null && locked { get(className, id!!)?.let { !Query.matches(it, where, this) } == true }) throw LCError(305, "No effect on updating/deleting a document.")
                update(className, id!!, body).let { if (params["fetchWhenSave"] == "true") it else JsonObject().apply { add("updatedAt", it["updatedAt"]); add("objectId", it["objectId"]) } }
            }
            method == "DELETE" -> {
                // LCObject.deleteAll sends the ids comma-separated
                for (one in id!!.split(',')) { delete(className, one); if (className == "_File") locked { files.remove(one) } }
                JsonObject()
            }
            else -> throw LCError(1, "Unsupported $method", 405)
        }
    }

    /** Follow (POST) or unfollow (DELETE): `_Followee` {user, followee} and `_Follower` {user, follower}. */
    private fun friendship(method: String, userId: String, targetId: String, body: JsonObject, me: JsonObject?): JsonElement {
        if (me?.get("objectId")?.asString != userId) throw LCError(206, "The user cannot be altered by a client without the session.")
        if (get("_User", targetId) == null) throw LCError(211, "Could not find user.")
        val followee = JsonObject().apply { add("user", pointer("_User", userId)); add("followee", pointer("_User", targetId)) }
        val follower = JsonObject().apply { add("user", pointer("_User", targetId)); add("follower", pointer("_User", userId)) }
        locked {
            query("_Followee", followee).forEach { delete("_Followee", it["objectId"].asString) }
            query("_Follower", follower).forEach { delete("_Follower", it["objectId"].asString) }
            if (method == "POST") {
                val attrs = body["attributes"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
                create("_Followee", followee.deepCopy().apply { attrs.entrySet().forEach { add(it.key, it.value) } })
                create("_Follower", follower.deepCopy().apply { attrs.entrySet().forEach { add(it.key, it.value) } })
            }
        }
        return JsonObject()
    }

    /** Replaces the pointers named in `include` (comma-separated, dotted for nested) by their objects. */
    private fun include(obj: JsonObject, include: String?): JsonObject {
        if (include.isNullOrBlank()) return obj
        val copy = locked { obj.deepCopy() }
        for (path in include.split(',').map { it.trim() }.filter { it.isNotEmpty() }) includePath(copy, path.split('.'))
        return copy
    }

    private fun includePath(obj: JsonObject, path: List<String>) {
        val ref = obj[path[0]] as? JsonObject ?: return
        val target = if (ref["__type"]?.asString == "Pointer") get(ref["className"].asString, ref["objectId"].asString) else null
        val full = target?.let { locked { it.deepCopy() } }?.apply { addProperty("__type", "Pointer"); addProperty("className", ref["className"].asString) } ?: ref
        if (path.size > 1) includePath(full, path.drop(1))
        obj.add(path[0], full)
    }

    fun find(className: String, params: Map<String, String>): JsonObject {
        val where = params["where"]?.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        var rows = query(className, where)
        params["order"]?.takeIf { it.isNotBlank() }?.let { order -> rows = Query.sort(rows, order) }
        val count = rows.size
        val skip = params["skip"]?.toIntOrNull() ?: 0
        val limit = params["limit"]?.toIntOrNull() ?: 100
        // A negative limit returns every row and a limit above 1000 is not cut down here, while
        // the service caps limit at 1000.
        val page = rows.drop(skip).take(if (limit < 0) Int.MAX_VALUE else limit).map { project(include(it, params["include"]), params["keys"]) }
        return JsonObject().apply {
            add("results", JsonArray().apply { page.forEach { add(it) } })
            if (params["count"] == "1") addProperty("count", count)
        }
    }

    private fun project(obj: JsonObject, keys: String?): JsonObject {
        val copy = locked { obj.deepCopy() }
        if (keys.isNullOrBlank()) return copy
        // A key with a leading minus is kept like any other key here. The service instead returns
        // every field except those marked with the minus.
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
    // The protocol of the stand-in IM classes (stubs/cn/leancloud/im/v2/LCIMRelay.java): a client
    // opens a session (a newer session with the same tag takes the client over: the older one is
    // told {"offline": 4111}); messages are kept with a sequence number and delivered by long
    // polls; "after" acknowledges what the client has seen, so a client that reopens gets what
    // it missed.

    /** The clients whose IM is open on the relay. */
    fun openClients(): Set<String> = locked { clientSessions.filterValues { it.isNotEmpty() }.keys.toSet() }

    private fun relay(method: String, action: String, params: Map<String, String>, body: JsonObject): JsonElement {
        return when {
            action == "open" -> locked { relayOpen(body["client"].asString, body["session"]?.asString ?: "", body["tag"]?.takeIf { !it.isJsonNull }?.asString) }
            action == "close" -> locked {
                clientSessions[body["client"].asString]?.remove(body["session"]?.asString ?: "")
                lock.notifyAll()
                JsonObject()
            }
            action == "online" -> locked { JsonObject().apply { add("online", JsonArray().apply { params["clients"].orEmpty().split(',').filter { it in openClients() }.forEach { add(it) } }) } }
            action == "conversation" && method == "GET" -> locked { conversationJson(conversations[params["id"]] ?: throw LCError(4401, "No such conversation.", 404)) }
            action == "conversation" -> locked { conversationJson(createConversation(body)) }
            action == "conversation/join" || action == "conversation/quit" -> locked {
                val conv = conversations[body["id"].asString] ?: throw LCError(4401, "No such conversation.", 404)
                val members = conv["members"].asJsonArray
                val client = body["client"].asString
                members.remove(JsonPrimitive(client))
                if (action == "conversation/join") members.add(client)
                conversationJson(conv)
            }
            action == "conversations" -> locked {
                val where = params["where"]?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
                JsonObject().apply { add("results", JsonArray().apply { conversations.values.filter { conversationMatches(it, where) }.forEach { add(conversationJson(it)) } }) }
            }
            action == "send" -> locked { relaySend(body) }
            action == "receive" -> relayReceive(params["client"] ?: "", params["session"] ?: "", params["after"]?.toLongOrNull() ?: 0L, params["wait"]?.toLongOrNull() ?: 0L)
            else -> throw LCError(1, "Unknown relay action $action", 404)
        }
    }

    private fun relayOpen(client: String, session: String, tag: String?): JsonObject {
        val open = clientSessions.getOrPut(client) { LinkedHashMap() }
        if (tag != null) open.entries.filter { it.key != session && it.value == tag }.forEach { kicked.add(it.key); open.remove(it.key) }
        open[session] = tag
        kicked.remove(session)
        lock.notifyAll()
        return JsonObject().apply { addProperty("seq", acknowledged[client] ?: 0L) }
    }

    private fun createConversation(body: JsonObject): JsonObject {
        val members = body["members"]?.asJsonArray?.map { it.asString }?.distinct() ?: listOf(body["client"].asString)
        val transient = body["transient"]?.asBoolean == true
        val key = members.sorted().joinToString(",")
        if (!transient && body["unique"]?.asBoolean == true) {
            conversations.values.firstOrNull { it["key"]?.asString == key && it["transient"].asBoolean == false }?.let { return it }
        }
        return JsonObject().apply {
            addProperty("id", newId()); addProperty("key", key)
            add("name", body["name"] ?: JsonNull.INSTANCE)
            add("members", JsonArray().apply { members.forEach { add(it) } })
            addProperty("transient", transient)
            add("attrs", body["attrs"]?.takeIf { it.isJsonObject } ?: JsonObject())
            conversations[this["id"].asString] = this
        }
    }

    private fun conversationJson(conv: JsonObject) = conv.deepCopy().apply { remove("key") }

    /** Conditions on objectId, name, tr (transient) or an attribute, by equality. */
    private fun conversationMatches(conv: JsonObject, where: JsonObject) = where.entrySet().all { (key, value) ->
        when (key) {
            "objectId" -> Query.same(conv["id"], value)
            "tr" -> Query.same(conv["transient"], value)
            "name" -> Query.same(conv["name"], value)
            else -> Query.same(conv["attrs"].asJsonObject[key.removePrefix("attr.")], value)
        }
    }

    /** Keeps the message for the conversation's members (for a chat room: those joined) and the members the sender names. */
    private fun relaySend(body: JsonObject): JsonObject {
        seq++
        val conv = conversations[body["conversation"]?.asString]
        val members = (conv?.get("members")?.asJsonArray?.map { it.asString }.orEmpty() + (body["members"] as? JsonArray)?.map { it.asString }.orEmpty()).distinct()
        val entry = body.deepCopy().apply {
            addProperty("seq", seq)
            add("members", JsonArray().apply { members.forEach { add(it) } })
            conv?.let { addProperty("name", it["name"]?.takeIf { n -> !n.isJsonNull }?.asString); addProperty("transient", it["transient"].asBoolean) }
        }
        relayed.add(entry)
        lock.notifyAll()
        return JsonObject().apply { addProperty("seq", seq) }
    }

    /** A long poll: waits up to `wait` ms for messages after `after` (which it acknowledges). */
    private fun relayReceive(client: String, session: String, after: Long, wait: Long): JsonObject {
        val until = System.currentTimeMillis() + wait
        return locked {
            acknowledged[client] = maxOf(acknowledged[client] ?: 0L, after)
            var found = pending(client, after)
            while (found.isEmpty() && session !in kicked && System.currentTimeMillis() < until) {
                lock.wait(maxOf(1L, until - System.currentTimeMillis()))
                found = pending(client, after)
            }
            if (session in kicked) JsonObject().apply { addProperty("offline", 4111) }
            else JsonObject().apply { add("messages", JsonArray().apply { found.forEach { add(it.deepCopy()) } }) }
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
        fun pointer(className: String, id: String) = JsonObject().apply { addProperty("__type", "Pointer"); addProperty("className", className); addProperty("objectId", id) }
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
