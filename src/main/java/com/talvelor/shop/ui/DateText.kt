/*
 * Formats nullable dates for display and returns a dash for null. The pattern-based formats take
 * their locale from a flag that defaults to the app language, and ago sorts elapsed time from the
 * current clock into buckets.
 */
package com.talvelor.shop.ui

import com.talvelor.shop.core.Lang
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Centralized date/time strings (Arabic/English follow the app language). */
object DateText {

    /** e.g. 21 May 2026 */
    fun day(d: Date?, arabic: Boolean = Lang.isArabic): String {
        if (d == null) return "–"
        // The pattern is fixed, so the locale only changes month names and other localized
        // symbols.
        return SimpleDateFormat("d MMM yyyy", if (arabic) Locale("ar") else Locale.UK).format(d)
    }

    /** e.g. 7:14 PM (12-hour) */
    fun time(d: Date?, arabic: Boolean = Lang.isArabic): String {
        if (d == null) return "–"
        return SimpleDateFormat("h:mm a", if (arabic) Locale("ar") else Locale.US).format(d)
    }

    /** e.g. 21 May, 7:14 PM */
    fun dayTime(d: Date?, arabic: Boolean = Lang.isArabic): String {
        if (d == null) return "–"
        return SimpleDateFormat("d MMM, h:mm a", if (arabic) Locale("ar") else Locale.UK).format(d)
    }

    /** Relative, e.g. "5 min ago" / "2 h ago" (language-aware). */
    fun ago(d: Date?): String {
        if (d == null) return "–"
        // These are whole seconds, truncated, so a future date gives a negative value and falls
        // into the just-now branch.
        val sec = (System.currentTimeMillis() - d.time) / 1000
        return when {
            sec < 60 -> Lang.t("الآن", "just now")
            sec < 3600 -> Lang.t("قبل ${sec / 60} د", "${sec / 60} min ago")
            // For example, 7300 seconds gives 7300 / 3600 = 2, so the result is "2 h ago".
            sec < 86400 -> Lang.t("قبل ${sec / 3600} س", "${sec / 3600} h ago")
            else -> Lang.t("قبل ${sec / 86400} يوم", "${sec / 86400} d ago")
        }
    }
}
