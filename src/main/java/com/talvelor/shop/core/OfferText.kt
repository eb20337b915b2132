/*
 * Turns an offer's numeric terms into one line of text, maps reason codes such as "expired" to
 * messages, and picks one language from a two-language note. summary collects fragments in a fixed
 * order, formats numbers through num, and joins them with " · ".
 */
package com.talvelor.shop.core

import java.util.Locale

object OfferText {

    fun num(v: Double): String {
        // Whole values print without decimals: 12.0 gives "12", 12.5 gives "12.50"; Locale.US
        // keeps a period as separator.
        if (v % 1.0 == 0.0) return v.toLong().toString()
        return String.format(Locale.US, "%.2f", v)
    }

    fun summary(
        freeMonths: Int,
        discPct: Double,
        discAmount: Double,
        discMonths: Int,
        tablets: Int,
        tabletDiscPct: Double,
        newPrice: Double = 0.0,
    ): String {
        val parts = mutableListOf<String>()
        if (freeMonths > 0) {
            // Multiples of 12 read as years: 24 gives 2 years, 18 stays 18 months.
            val s = if (freeMonths % 12 == 0) {
                Lang.t("${freeMonths / 12} سنة مجاناً", "${freeMonths / 12} free year(s)")
            } else {
                Lang.t("$freeMonths شهر مجاناً", "$freeMonths free month(s)")
            }
            parts.add(s)
        }
        // One duration suffix serves the price and both discount fragments; zero discMonths means
        // every bill.
        val dur = if (discMonths > 0) {
            Lang.t(" لمدة $discMonths شهر", " for $discMonths month(s)")
        } else {
            Lang.t(" على كل فاتورة", " on every bill")
        }
        // A positive newPrice hides the percent discount, and below also the flat amount.
        if (newPrice > 0) {
            parts.add(
                Lang.t(
                    "السعر ${num(newPrice)} ريال بالشهر",
                    "${num(newPrice)} SAR a month",
                ) + dur
            )
        } else if (discPct > 0) {
            parts.add(Lang.t("خصم ${num(discPct)}%", "${num(discPct)}% off") + dur)
        }
        if (discAmount > 0 && newPrice <= 0) {
            parts.add(
                Lang.t("خصم ${num(discAmount)} ريال", "${num(discAmount)} SAR off") + dur
            )
        }
        if (tablets > 0) {
            parts.add(
                Lang.t("$tablets تابلت لكل فرع", "$tablets tablet(s) per branch") +
                    if (tabletDiscPct >= 100) Lang.t(" مجاناً", " free") else ""
            )
        }
        // A full discount already reads as "free" on the tablet fragment, so tablets 2 at 100
        // gives one fragment, but tablets 0 at 100 gives "100% off tablets".
        if (tabletDiscPct > 0 && (tabletDiscPct < 100 || tablets <= 0)) {
            parts.add(
                Lang.t(
                    "خصم ${num(tabletDiscPct)}% على التابلت",
                    "${num(tabletDiscPct)}% off tablets",
                )
            )
        }
        // No positive terms yields an empty string.
        return parts.joinToString(" · ")
    }

    /**
     * Unknown codes fall to a generic message.
     */
    fun why(r: String): String = when (r) {
        "expired" -> Lang.t("الكود انتهى", "This code has expired")
        "already" -> Lang.t(
            "استخدمت هذا العرض من قبل",
            "This account already used this offer",
        )
        "not-started" -> Lang.t("العرض ما بدأ بعد", "This offer hasn’t started yet")
        "used-up" -> Lang.t("الكود اكتمل عدده", "This code is fully used")
        "billing" -> Lang.t(
            "العرض لطريقة دفع ثانية",
            "This offer is for a different billing",
        )
        "plan" -> Lang.t("العرض لباقة ثانية", "This offer is for a different plan")
        "inactive" -> Lang.t("الكود موقوف", "This code is off")
        "not-found" -> Lang.t("ما لقينا هذا الكود", "We couldn’t find this code")
        "not-allowed" -> Lang.t(
            "صاحب الحساب أو المدير فقط",
            "Only the account owner or a manager can do this",
        )
        else -> Lang.t("ما قدرنا نطبق الكود", "We couldn’t apply the code")
    }

    /** Notes may be stored as "<ar>||<en>" so they render with the app language. */
    fun note(s: String): String {
        val p = s.split("||")
        // Without "||" the whole note serves both languages; parts after the second are ignored.
        return if (Lang.isArabic) p.first() else p.getOrNull(1) ?: p.first()
    }
}
