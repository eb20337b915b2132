package com.talvelor.shop.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.LayoutDirection
import java.util.Locale

/** The app language, Arabic or English: observable by Compose and kept in Prefs. */
object Lang {
    enum class Language(val code: String, val label: String) {
        Arabic("ar", "العربية"), English("en", "English")
    }

    var isArabic by mutableStateOf(Locale.getDefault().language == "ar")
        private set
    /** The cashier and customer screens show both languages together on this device. */
    var bothOnCashier by mutableStateOf(false)
        private set

    val current: Language get() = if (isArabic) Language.Arabic else Language.English
    val code: String get() = current.code
    val isRTL: Boolean get() = isArabic
    val direction: LayoutDirection get() = if (isArabic) LayoutDirection.Rtl else LayoutDirection.Ltr

    /** Arabic text first, then English. */
    fun t(ar: String, en: String): String = if (isArabic) ar else en

    /** Cashier text: both languages when the cashier shows both, else as t. */
    fun c(ar: String, en: String): String = if (bothOnCashier) "$ar · $en" else t(ar, en)

    fun set(arabic: Boolean) {
        isArabic = arabic
        Prefs.set("talvelor-lang", code)
    }

    fun toggle() = set(!isArabic)

    fun setBoth(v: Boolean) {
        bothOnCashier = v
        Prefs.set("talvelor-both-langs", v)
    }

    fun init() {
        Prefs.str("talvelor-lang")?.let { isArabic = it == "ar" }
        bothOnCashier = Prefs.bool("talvelor-both-langs")
    }
}
