package com.talvelor.shop.core

import android.util.Base64
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Coerces the server's values: `false` stands for empty, many2one values are `[id, name]`,
 *  datetimes are UTC "yyyy-MM-dd HH:mm:ss" and dates "yyyy-MM-dd". */
object Field {
    fun str(v: Any?): String = when (v) {
        null, false -> ""
        is List<*> -> m2oName(v)
        is Double -> if (v % 1.0 == 0.0 && Math.abs(v) < 1e15) v.toLong().toString() else v.toString()
        else -> v.toString()
    }

    fun int(v: Any?): Int = when (v) {
        is Number -> v.toInt()
        is String -> v.trim().toIntOrNull() ?: v.trim().toDoubleOrNull()?.toInt() ?: 0
        is List<*> -> m2oId(v) ?: 0
        else -> 0
    }

    fun int_(v: Any?): Int = int(v)

    fun double(v: Any?): Double = when (v) {
        is Number -> v.toDouble()
        is String -> v.trim().toDoubleOrNull() ?: 0.0
        else -> 0.0
    }

    fun double_(v: Any?): Double = double(v)

    fun bool(v: Any?): Boolean = when (v) {
        is Boolean -> v
        is Number -> v.toInt() != 0
        is String -> v == "true" || v == "1"
        else -> false
    }

    private fun utc() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private fun dayFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /** A UTC datetime; a plain date is read as local midnight. */
    fun date(v: Any?): Date? {
        val s = str(v).trim().takeIf { it.isNotEmpty() } ?: return null
        return try { utc().parse(s.take(19)) } catch (e: Exception) { dateOnly(s) }
    }

    /** A "yyyy-MM-dd" date at local midnight. */
    fun dateOnly(v: Any?): Date? {
        val s = str(v).trim().takeIf { it.length >= 10 } ?: return null
        return try { dayFormat().parse(s.take(10)) } catch (e: Exception) { null }
    }

    fun m2oId(v: Any?): Int? = when (v) {
        is List<*> -> (v.firstOrNull() as? Number)?.toInt()
        is Number -> v.toInt().takeIf { it != 0 }
        else -> null
    }

    fun m2oName(v: Any?): String = if (v is List<*> && v.size > 1) str(v[1]) else ""

    /** A date field's value: "yyyy-MM-dd", or false to clear it. */
    fun day(d: Date?): Any = d?.let { dayFormat().format(it) } ?: false

    fun utcString(d: Date = Date()): String = utc().format(d)

    fun base64(v: Any?): ByteArray? {
        val s = str(v).takeIf { it.isNotEmpty() } ?: return null
        return try { Base64.decode(s, Base64.DEFAULT) } catch (e: Exception) { null }
    }
}
