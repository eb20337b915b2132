package com.talvelor.shop.screens

import androidx.compose.ui.graphics.Color
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.hexColor

// ── Activity-style realization ─────────────────────────────────────────────
// How a shop looks depends on its activity: a café, a burger shop or a bakery
// each get their own glyph, name and status wording.

/** Per-activity look of a shop. */
object ActivityTheme {

    /** The default green brand colour. */
    val green = Color(30, 170, 110)

    /**
     * The activity keys. They are stored as stable keys rather than translated
     * text; anything not listed falls back to the default look.
     */
    val styles = listOf("talvelor", "cafe", "restaurant", "burger", "truck", "bakery", "juice", "drive")

    /** Whether a hex colour is light, by its perceived brightness. */
    fun isLight(hex: String): Boolean {
        // An unparseable colour counts as dark, so callers get false rather than an error.
        val c = hexColor(hex) ?: return false
        // Weights the channels by perceived brightness on a 0..1 scale. White scores 1.0 and is
        // light, while pure red scores 0.299 and is dark.
        return (0.299f * c.red + 0.587f * c.green + 0.114f * c.blue) > 0.62f
    }

    /** The symbol name for an activity, or null for the default look. */
    fun symbol(style: String?): String? = when (style ?: "") {
        "cafe" -> "cup.and.saucer.fill"
        "restaurant" -> "fork.knife"
        "burger" -> "takeoutbag.and.cup.and.straw.fill"
        "truck" -> "box.truck.fill"
        "bakery" -> "birthday.cake.fill"
        "juice" -> "leaf.fill"
        "drive" -> "car.fill"
        else -> null
    }

    /** The display name of an activity in the given language. */
    fun styleName(s: String, arabic: Boolean = Lang.isArabic): String = when (s) {
        "cafe" -> if (arabic) "مقهى" else "Café"
        "restaurant" -> if (arabic) "مطعم" else "Restaurant"
        "burger" -> if (arabic) "وجبات سريعة" else "Fast food"
        "truck" -> if (arabic) "فود ترك" else "Food truck"
        "bakery" -> if (arabic) "مخبز وحلا" else "Bakery & sweets"
        "juice" -> if (arabic) "عصاير" else "Juice bar"
        "drive" -> if (arabic) "طلبات السيارة" else "Drive-through"
        else -> if (arabic) "جَرس" else "Jaras"
    }

    /** The customer-facing line for each status, worded for this activity. */
    fun status(s: String, arabic: Boolean, style: String?): String {
        // Only "ready" has wording that varies by activity. Other styles, and every other status,
        // use the shared lines below.
        if (s == "ready") {
            // A null style becomes "", which matches no case here.
            when (style ?: "") {
                "drive" -> return if (arabic) "طلبك جاهز! نجيبه لسيارتك" else "Ready! We’re bringing it to your car"
                "truck" -> return if (arabic) "طلبك جاهز! تفضّل للشباك" else "Ready! Come to the window"
                "restaurant" -> return if (arabic) "طلبك جاهز! تفضّل للاستلام" else "Ready! Come and collect it"
            }
        }
        // Any status other than "ready" or "done", including an unknown one, reads as being
        // prepared.
        return when (s) {
            "ready" -> if (arabic) "طلبك جاهز! تفضّل للكاونتر" else "Ready! Come to the counter"
            "done" -> if (arabic) "شكراً لزيارتك، بالعافية!" else "Thanks for visiting. Enjoy!"
            else -> if (arabic) "قيد التحضير" else "Being prepared"
        }
    }

}
