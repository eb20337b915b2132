package com.talvelor.shop.core

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.util.Calendar
import java.util.Date

/** Local midnight of `date`, moved by `daysFromNow` days. */
fun startOfDay(date: Date = Date(), daysFromNow: Int = 0): Date = Calendar.getInstance().run {
    time = date
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    add(Calendar.DAY_OF_MONTH, daysFromNow)
    time
}

/** Decodes image bytes; null when there are none or they aren't an image. */
fun bitmapOf(bytes: ByteArray?): Bitmap? =
    bytes?.takeIf { it.isNotEmpty() }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

object Links {
    /** A web address as typed: empty → null, a bare host gets https://. */
    fun web(s: String): String? {
        val t = s.trim()
        if (t.isEmpty()) return null
        return if (t.contains("://") || t.startsWith("mailto:") || t.startsWith("tel:")) t else "https://$t"
    }
}

object Contact {
    fun call(ctx: Context, number: String) = open(ctx, "tel:" + number.filter { it.isDigit() || it == '+' })

    fun open(ctx: Context, url: String) {
        try {
            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
        }
    }
}

object Config {
    val siteURL: String get() = Brand.SITE
}
