/*
 * Holds fixed lists of cities and POS systems, where each entry keeps a stored value and display
 * names in both languages. cityName maps a stored English city value to its name in the current
 * language and falls back to the input when no entry matches.
 */
package com.talvelor.shop.ui

import com.talvelor.shop.core.Lang

/**
 * City and POS-system choices.
 */
object Lists {

    /** en = stored value, ar = display when Arabic. */
    data class City(val en: String, val ar: String)
    /**
     * v is the value to store. en equals v in every entry except None, whose English label is a
     * phrase.
     */
    data class Pos(val v: String, val en: String, val ar: String)

    /**
     * cityName matches the en field exactly, so changing a spelling here stops values stored under
     * the old spelling from resolving to an Arabic name.
     */
    val cities: List<City> = listOf(
        City("Qatif", "القطيف"),
        City("Riyadh", "الرياض"),
        City("Jeddah", "جدة"),
        City("Dammam", "الدمام"),
        City("Al Khobar", "الخبر"),
        City("Dhahran", "الظهران"),
        City("Saihat", "سيهات"),
        City("Safwa", "صفوى"),
        City("Tarut", "تاروت"),
        City("Al Awamiyah", "العوامية"),
        City("Ras Tanura", "رأس تنورة"),
        City("Jubail", "الجبيل"),
        City("Al Ahsa", "الأحساء"),
        City("Hofuf", "الهفوف"),
        City("Al Mubarraz", "المبرز"),
        City("Abqaiq", "بقيق"),
        City("Khafji", "الخفجي"),
        City("Hafar Al Batin", "حفر الباطن"),
        City("Makkah", "مكة المكرمة"),
        City("Madinah", "المدينة المنورة"),
        City("Taif", "الطائف"),
        City("Yanbu", "ينبع"),
        City("Rabigh", "رابغ"),
        City("Tabuk", "تبوك"),
        City("AlUla", "العلا"),
        City("Buraidah", "بريدة"),
        City("Unaizah", "عنيزة"),
        City("Hail", "حائل"),
        City("Abha", "أبها"),
        City("Khamis Mushait", "خميس مشيط"),
        City("Najran", "نجران"),
        City("Jazan", "جازان"),
        City("Al Baha", "الباحة"),
        City("Bisha", "بيشة"),
        City("Al Qunfudhah", "القنفذة"),
        City("Arar", "عرعر"),
        City("Sakaka", "سكاكا"),
        City("Al Qurayyat", "القريات"),
        City("Al Kharj", "الخرج"),
        City("Al Majmaah", "المجمعة"),
        City("Dawadmi", "الدوادمي"),
        City("Az Zulfi", "الزلفي"),
        City("Wadi Ad Dawasir", "وادي الدواسر"),
    )

    val pos: List<Pos> = listOf(
        Pos("Foodics", "Foodics", "فودكس"),
        Pos("Lazywait", "Lazywait", "ليزي ويت"),
        Pos("Odoo", "Odoo", "أودو"),
        Pos("Marn", "Marn", "مرن"),
        Pos("Loyverse", "Loyverse", "لويفرس"),
        Pos("Square", "Square", "سكوير"),
        Pos("Rewaa", "Rewaa", "رواء"),
        Pos("Qoyod", "Qoyod", "قيود"),
        Pos("None", "No POS system", "ما عندي نظام"),
        Pos("Other", "Other", "أخرى"),
    )

    /**
     * The match is exact and case-sensitive: "Riyadh" gives الرياض when Arabic is on and Riyadh
     * otherwise, while an unknown value such as "riyadh" comes back unchanged.
     */
    fun cityName(v: String): String = cities.firstOrNull { it.en == v }
        ?.let { if (Lang.isArabic) it.ar else it.en } ?: v
}
