/*
 * Maps social link kind codes to a profile URL, an English or Arabic display name and a brand
 * colour. It also maps link-icon keys to symbol names. SocialBadge reads color for its fill. url
 * turns user-typed text into a link and hands unknown kinds to Links.web.
 */
package com.talvelor.shop.ui

import androidx.compose.ui.graphics.Color
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Links

object SocialLinks {
    /**
     * Each kind except "web" has its own branch in url, name and color; "web" always reaches the
     * else branches.
     */
    val kinds = listOf("ig", "tt", "sc", "x", "wa", "web")
    val linkIcons = listOf(
        "link" to "link", "menu" to "fork.knife", "gift" to "gift.fill", "offer" to "tag.fill",
        "calendar" to "calendar", "bag" to "bag.fill", "star" to "star.fill",
        "map" to "map.fill", "phone" to "phone.fill", "ticket" to "ticket.fill"
    )

    fun url(kind: String, raw: String): String? {
        val v = raw.trim()
        if (v.isEmpty()) return null
        // Text starting with "http" in any letter case is returned as typed, whatever the kind.
        if (v.lowercase().startsWith("http")) return v
        val handle = v.replace("@", "").replace(" ", "")
        return when (kind) {
            "ig" -> "https://instagram.com/$handle"
            "tt" -> "https://www.tiktok.com/@$handle"
            "sc" -> "https://www.snapchat.com/add/$handle"
            "x" -> "https://x.com/$handle"
            "wa" -> {
                // WhatsApp reads only the digits, not the handle. "055 123 4567" gives 0551234567,
                // which has 10 digits and starts with 05, so it becomes 966551234567.
                var n = v.filter { it.isDigit() }
                if (n.startsWith("00")) n = n.drop(2)
                if (n.startsWith("05") && n.length == 10) n = "966" + n.drop(1)
                // Input with no digits yields null, the same as empty input.
                if (n.isEmpty()) null else "https://wa.me/$n"
            }
            else -> Links.web(v)
        }
    }

    fun name(kind: String, arabic: Boolean = Lang.isArabic): String = when (kind) {
        "ig" -> if (arabic) "إنستقرام" else "Instagram"
        "tt" -> if (arabic) "تيك توك" else "TikTok"
        "sc" -> if (arabic) "سناب" else "Snapchat"
        "x" -> "X"
        "wa" -> if (arabic) "واتساب" else "WhatsApp"
        else -> if (arabic) "الموقع" else "Website"
    }

    fun color(kind: String): Color = when (kind) {
        "ig" -> Color(0.83f, 0.18f, 0.47f)
        "tt" -> Color(0.07f, 0.07f, 0.09f)
        "sc" -> Color(0.98f, 0.84f, 0.0f)
        "x" -> Color(0.07f, 0.07f, 0.09f)
        "wa" -> Color(0.15f, 0.68f, 0.38f)
        else -> Brand.navy
    }

    /**
     * When a key appears more than once, the first pair wins; unknown keys fall back to "link".
     */
    fun linkSymbol(key: String): String = linkIcons.firstOrNull { it.first == key }?.second ?: "link"
}
