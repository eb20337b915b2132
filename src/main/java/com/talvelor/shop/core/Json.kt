package com.talvelor.shop.core

import org.json.JSONArray
import org.json.JSONObject

/** Bridges Kotlin maps and lists to org.json and back. */
object Json {
    fun wrap(map: Map<*, *>): Any = JSONObject().apply {
        map.forEach { (k, v) -> put(k.toString(), value(v)) }
    }

    private fun value(v: Any?): Any = when (v) {
        null -> JSONObject.NULL
        is Map<*, *> -> wrap(v)
        is Iterable<*> -> JSONArray().apply { v.forEach { put(value(it)) } }
        is Array<*> -> JSONArray().apply { v.forEach { put(value(it)) } }
        else -> v
    }

    /** JSONObject → Map, JSONArray → List, JSONObject.NULL → null; `false` stays a Boolean. */
    fun unwrap(v: Any?): Any? = when (v) {
        null, JSONObject.NULL -> null
        is JSONObject -> v.keys().asSequence().associateWith { unwrap(v.opt(it)) }
        is JSONArray -> (0 until v.length()).map { unwrap(v.opt(it)) }
        else -> v
    }

    fun string(v: Any): String = value(v).toString()
}
