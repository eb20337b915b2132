package com.talvelor.shop.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import java.net.URLEncoder

/** Brand tokens: host settings and colours. */
object Brand {
    /** The server; the system property `talvelor.server` points a run or a test elsewhere. */
    val HOST: String get() = System.getProperty("talvelor.server") ?: "https://shop.example"
    const val DATABASE = "shop"

    /** The public site: the stored public host when it is a plain domain name,
     *  otherwise the server host. */
    val SITE: String
        get() {
            // A missing pref becomes an empty string, which fails the pattern and yields the
            // server host. Lowercasing first lets "Shop.Example" pass. The pattern needs at least
            // one dot, so a bare name like "localhost" falls back.
            val host = (Prefs.str("jaras-public-host") ?: "").trim().lowercase()
            return if (host.matches(Regex("^[a-z0-9-]+(\\.[a-z0-9-]+)+$")))
                "https://$host" else HOST
        }

    /** The shareable link for a public token. */
    fun orderURL(token: String): String =
        "$SITE/r?t=" + URLEncoder.encode(token, "UTF-8")

    // Fixed brand accents — same in light and dark.
    val navy = Color(0x14, 0x21, 0x2E)
    val amber = Color(0xF2, 0xA4, 0x0F)
    val amberInk = Color(0x2A, 0x1A, 0x00)
    val green = Color(0x17, 0x8A, 0x5C)
    val red = Color(0xB4, 0x23, 0x18)

    // Theme-aware surfaces + text — adapt to LocalDark. Read these from
    // @Composable screens.
    val page @Composable get() = if (LocalDark.current) Color(0x0B, 0x14, 0x1D) else Color(0xF3, 0xF5, 0xF7)
    val card @Composable get() = if (LocalDark.current) Color(0x13, 0x20, 0x2C) else Color.White
    val line @Composable get() = if (LocalDark.current) Color(0x26, 0x38, 0x4A) else Color(0xDD, 0xE3, 0xEA)
    val sub @Composable get() = if (LocalDark.current) Color(0xA3, 0xB3, 0xC2) else Color(0x4A, 0x59, 0x68)
    val tint @Composable get() = if (LocalDark.current) Color(0xF2, 0xA4, 0x0F, 0x24) else Color(0xFD, 0xF1, 0xD8)
    // Primary ink: dark navy in light mode, white in dark mode.
    val ink @Composable get() = if (LocalDark.current) Color.White else Color(0x11, 0x18, 0x20)

    // Translucent neutral fill: white-based in dark mode, grey-based in light mode.
    val fill @Composable get() = if (LocalDark.current) Color(0xFF, 0xFF, 0xFF, 0x1E) else Color(0x78, 0x78, 0x80, 0x1E)
}

/** Resolved light/dark for the current composition — what Brand's
 *  theme-aware surface properties read. */
val LocalDark = compositionLocalOf { false }

/** Parses a "#RRGGBB" hex string to a Compose Color, or null if it's not a
 *  valid 6-digit hex. */
fun hexColor(hex: String?): Color? {
    // The leading "#" is optional; null input returns null.
    val clean = (hex ?: return null).trim().removePrefix("#")
    if (clean.length != 6) return null
    // For example, "#F2A40F" gives v = 0xF2A40F, so red 242, green 164 and blue 15.
    val v = clean.toLongOrNull(16) ?: return null
    return Color(
        red = ((v shr 16) and 0xFF).toInt(),
        green = ((v shr 8) and 0xFF).toInt(),
        blue = (v and 0xFF).toInt(),
    )
}

/** A Compose Color → "#RRGGBB" (no alpha). */
fun Color.hex(): String {
    // Channels are floats in 0..1. toInt() truncates, and coerceIn keeps the result inside a byte.
    val r = (red * 255).toInt().coerceIn(0, 255)
    val g = (green * 255).toInt().coerceIn(0, 255)
    val b = (blue * 255).toInt().coerceIn(0, 255)
    // Always six uppercase digits, two per channel; alpha is dropped.
    return "#" + "%02X".format(r) + "%02X".format(g) + "%02X".format(b)
}
