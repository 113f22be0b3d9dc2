// Part of the LeanCloud stand-in server (see StandInServer.kt): the cloud functions the app
// calls, each working on the stand-in's stored data.
package leancloud.server

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object CloudFunctions {
    fun register(server: StandInServer) {
        val f = server.functions
        // online users: one row a user in class OnlineUser, refreshed by addOnlineUser
        f["addOnlineUser"] = { _, me ->
            val id = me?.get("objectId")?.asString ?: throw LCError(206, "Login required.")
            val row = server.query("OnlineUser", JsonObject().apply { addProperty("userId", id) }).firstOrNull()
            val body = JsonObject().apply { addProperty("userId", id); add("lastSeen", StandInServer.date(java.util.Date())) }
            if (row == null) server.create("OnlineUser", body) else server.update("OnlineUser", row["objectId"].asString, body)
            JsonPrimitive(true)
        }
        f["countOnlineUsers"] = { _, _ -> JsonPrimitive(server.query("OnlineUser", JsonObject()).size) }
    }
}
