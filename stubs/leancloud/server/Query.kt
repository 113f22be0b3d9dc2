// Part of the LeanCloud stand-in server (see StandInServer.kt): the matching of LeanCloud's
// `where` conditions and `order` against stored objects.
package leancloud.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

object Query {
    /** A comparable form of a stored or queried value: dates by their ISO text, pointers and files by id. */
    fun plain(v: JsonElement?): Any? {
        if (v == null || v is JsonNull) return null
        if (v is JsonObject) {
            return when (v["__type"]?.asString) {
                "Date" -> v["iso"].asString
                "Pointer", "File" -> (v["objectId"] ?: v["id"])?.asString
                else -> v.toString()
            }
        }
        if (v is JsonArray) return v.map { plain(it) }
        val p = v.asJsonPrimitive
        return when {
            p.isNumber -> p.asDouble
            p.isBoolean -> p.asBoolean
            else -> p.asString
        }
    }

    fun same(a: JsonElement?, b: JsonElement?) = plain(a) == plain(b)

    private fun compare(a: Any?, b: Any?): Int? = when {
        a is Double && b is Double -> a.compareTo(b)
        a is String && b is String -> a.compareTo(b)
        a is Boolean && b is Boolean -> a.compareTo(b)
        else -> null
    }

    private fun field(obj: JsonObject, key: String): JsonElement? {
        var cur: JsonElement? = obj
        for (part in key.split('.')) cur = (cur as? JsonObject)?.get(part) ?: return null
        return cur
    }

    /**
     * A top-level `$relatedTo` key, which the service uses to select an object's relation members,
     * is treated here as an ordinary field condition and so matches no object instead of returning
     * those members.
     */
    fun matches(obj: JsonObject, where: JsonObject, server: StandInServer): Boolean = where.entrySet().all { (key, cond) ->
        when (key) {
            "\$or" -> cond.asJsonArray.any { matches(obj, it.asJsonObject, server) }
            "\$and" -> cond.asJsonArray.all { matches(obj, it.asJsonObject, server) }
            else -> fieldMatches(field(obj, key), cond, server)
        }
    }

    private fun equalsOrContains(value: JsonElement?, target: JsonElement): Boolean {
        val v = plain(value)
        val t = plain(target)
        return v == t || (v is List<*> && t !is List<*> && t in v)
    }

    private fun fieldMatches(value: JsonElement?, cond: JsonElement, server: StandInServer): Boolean {
        val ops = (cond as? JsonObject)?.takeIf { o -> o.keySet().isNotEmpty() && o.keySet().all { it.startsWith("$") } }
            ?: return equalsOrContains(value, cond)
        val v = plain(value)
        // Operators not handled below, such as the service's geo operators `$nearSphere` and
        // `$within`, end in error 102 here, while the service answers them.
        return ops.entrySet().all { (op, arg) ->
            when (op) {
                "\$ne" -> !equalsOrContains(value, arg)
                "\$in" -> arg.asJsonArray.any { equalsOrContains(value, it) }
                "\$nin" -> arg.asJsonArray.none { equalsOrContains(value, it) }
                "\$all" -> arg.asJsonArray.all { equalsOrContains(value, it) }
                "\$exists" -> (value != null && value !is JsonNull) == arg.asBoolean
                "\$size" -> (v as? List<*>)?.size == arg.asInt
                "\$gt" -> compare(v, plain(arg))?.let { it > 0 } ?: false
                "\$gte" -> compare(v, plain(arg))?.let { it >= 0 } ?: false
                "\$lt" -> compare(v, plain(arg))?.let { it < 0 } ?: false
                "\$lte" -> compare(v, plain(arg))?.let { it <= 0 } ?: false
                "\$regex" -> {
                    val options = if (ops["\$options"]?.asString?.contains('i') == true) setOf(RegexOption.IGNORE_CASE) else emptySet()
                    (v as? String)?.let { Regex(arg.asString, options).containsMatchIn(it) } ?: false
                }
                "\$options" -> true
                "\$inQuery", "\$notInQuery" -> {
                    val sub = arg.asJsonObject
                    val ids = server.query(sub["className"].asString, sub["where"]?.asJsonObject ?: JsonObject()).map { it["objectId"].asString }
                    (v in ids) == (op == "\$inQuery")
                }
                "\$select", "\$dontSelect" -> {
                    val sub = arg.asJsonObject
                    val q = sub["query"].asJsonObject
                    val values = server.query(q["className"].asString, q["where"]?.asJsonObject ?: JsonObject()).map { plain(it[sub["key"].asString]) }
                    (v in values) == (op == "\$select")
                }
                else -> throw LCError(102, "Unsupported query operator $op")
            }
        }
    }

    fun sort(rows: List<JsonObject>, order: String): List<JsonObject> {
        var comparator: Comparator<JsonObject>? = null
        for (key in order.split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            val desc = key.startsWith("-")
            val name = key.removePrefix("-")
            val c = Comparator<JsonObject> { a, b ->
                val x = plain(a[name]); val y = plain(b[name])
                when {
                    x == null && y == null -> 0
                    x == null -> -1
                    y == null -> 1
                    else -> compare(x, y) ?: 0
                }
            }.let { if (desc) it.reversed() else it }
            comparator = comparator?.thenComparing(c) ?: c
        }
        return comparator?.let { rows.sortedWith(it) } ?: rows
    }
}
