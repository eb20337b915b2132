package com.talvelor.shop.ui

import com.talvelor.shop.core.Lang
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Saudi riyal formatting (1,234.50 SAR) with Locale.US symbols; whole amounts drop the decimals. */
object Money {
    fun sar(v: Double, arabic: Boolean = Lang.isArabic): String {
        // Example: 1234.0 gives "1,234", 1234.5 gives "1,234.50".
        val f = if (v % 1.0 == 0.0) "#,##0" else "#,##0.00"
        val n = DecimalFormat(f, DecimalFormatSymbols(Locale.US)).format(v)
        // The arabic flag alone picks the suffix.
        return if (arabic) "$n \u0631\u064a\u0627\u0644" else "$n SAR"
    }
}
