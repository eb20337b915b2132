/*
 * Wraps one private SharedPreferences file, opened by init, behind typed getters and a setter.
 */
package com.talvelor.shop.core

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    lateinit var p: SharedPreferences
    fun init(ctx: Context) {
        p = ctx.getSharedPreferences("talvelor", Context.MODE_PRIVATE)
    }

    /**
     * Before init, reads return null or the default and writes are dropped, avoiding the
     * uninitialized lateinit.
     */
    fun str(k: String): String? = if (::p.isInitialized) p.getString(k, null) else null
    fun bool(k: String, def: Boolean = false) =
        if (::p.isInitialized) p.getBoolean(k, def) else def

    fun int(k: String, def: Int = 0) = if (::p.isInitialized) p.getInt(k, def) else def

    fun set(k: String, v: Any?) {
        if (!::p.isInitialized) return
        p.edit().apply {
            // Null removes the key, Double is narrowed to Float, other types are stored as
            // toString text.
            when (v) {
                null -> remove(k)
                is String -> putString(k, v)
                is Boolean -> putBoolean(k, v)
                is Int -> putInt(k, v)
                is Long -> putLong(k, v)
                is Float -> putFloat(k, v)
                is Double -> putFloat(k, v.toFloat())
                else -> putString(k, v.toString())
            }
        }.apply()
    }
}
