/*
 * Turns raw status, payment, category, ticket and pipeline keys into labels in both languages
 * through Lang.t, and into Compose colours or hex strings. Each function is a `when` over the key
 * with an `else` branch, so unknown or empty keys get a default instead of failing. The hex
 * functions repeat the colour functions by hand, so the two must change together.
 */
package com.talvelor.shop.admin

import androidx.compose.ui.graphics.Color

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang

/**
 * Bilingual labels and colours for the admin pages —
 * plan, subscription state and the rest of the enum-to-text mapping.
 */
object AdminText {
    /**
     * These match the "#007AFF" and "#FF9500" strings used in statusHex and proposalHex.
     */
    val blue = Color(0xFF007AFF)
    val orange = Color(0xFFFF9500)

    /**
     * These lists fix the key order. The label functions below map each key to display text.
     */
    val methods = listOf("transfer", "card", "cash", "other")
    val categories = listOf(
        "hosting", "hardware", "marketing", "salaries", "fees", "other"
    )
    val proposalStatuses =
        listOf("todo", "visited", "interested", "follow", "won", "lost")

    /**
     * An unmatched key, such as "pending" or "", reads as a new request.
     */
    fun status(s: String): String = when (s) {
        "active" -> Lang.t("نشط", "Active")
        "trial" -> Lang.t("فترة تجربة", "On trial")
        "paused" -> Lang.t("بانتظار الدفع", "Waiting for payment")
        "disabled" -> Lang.t("موقوف", "Disabled")
        else -> Lang.t("طلب جديد", "New request")
    }

    /**
     * Unmatched keys, which includes new requests, fall through to amber.
     */
    fun statusColor(s: String): Color = when (s) {
        "active" -> Brand.green
        "paused" -> orange
        "trial" -> blue
        "disabled" -> Brand.red
        else -> Brand.amber
    }

    /** Hex form of the status colours. */
    fun statusHex(s: String): String = when (s) {
        "active" -> "#178A5C"
        "paused" -> "#FF9500"
        "trial" -> "#007AFF"
        "disabled" -> "#B42318"
        else -> "#F2A40F"
    }

    /**
     * Only "paid" and "void" have their own labels. Any other value, such as "open", shows as
     * unpaid.
     */
    fun invoice(s: String): String = when (s) {
        "paid" -> Lang.t("مدفوعة", "Paid")
        "void" -> Lang.t("ملغاة", "Cancelled")
        else -> Lang.t("غير مدفوعة", "Unpaid")
    }

    fun invoiceColor(s: String): Color = when (s) {
        "paid" -> Brand.green
        "void" -> Color(0xFF8A96A3)
        else -> Brand.red
    }

    /**
     * "transfer" has no branch of its own, so it reaches the `else` branch along with unknown
     * keys. "ajel" returns one fixed label that does not go through Lang.t.
     */
    fun method(m: String): String = when (m) {
        "ajel" -> "Ajel Pay"
        "card" -> Lang.t("بطاقة", "Card")
        "cash" -> Lang.t("كاش", "Cash")
        "other" -> Lang.t("أخرى", "Other")
        else -> Lang.t("تحويل بنكي", "Bank transfer")
    }

    fun category(c: String): String = when (c) {
        "hosting" -> Lang.t("استضافة وأنظمة", "Hosting & software")
        "hardware" -> Lang.t("أجهزة وتابلت", "Tablets & hardware")
        "marketing" -> Lang.t("تسويق", "Marketing")
        "salaries" -> Lang.t("رواتب", "Salaries")
        "fees" -> Lang.t("رسوم وعمولات", "Fees & commissions")
        else -> Lang.t("أخرى", "Other")
    }

    fun ticket(s: String): String = when (s) {
        "answered" -> Lang.t("تم الرد", "Answered")
        "closed" -> Lang.t("مغلقة", "Closed")
        else -> Lang.t("جديدة", "New")
    }

    /**
     * "visited" has no branch of its own, so both "visited" and unknown keys read as Visited.
     */
    fun proposal(s: String): String = when (s) {
        "todo" -> Lang.t("لم تتم زيارته", "To visit")
        "interested" -> Lang.t("مهتم", "Interested")
        "follow" -> Lang.t("متابعة", "Follow up")
        "won" -> Lang.t("اشترك", "Signed up")
        "lost" -> Lang.t("غير مهتم", "Not interested")
        else -> Lang.t("تمت الزيارة", "Visited")
    }

    /**
     * "visited" and unknown keys get the grey 8A96A3, the same value as the `else` branch of
     * proposalHex.
     */
    fun proposalColor(s: String): Color = when (s) {
        "interested" -> blue
        "follow" -> Brand.amber
        "won" -> Brand.green
        "lost" -> Brand.red
        "todo" -> Color(0xFFE8772E)
        else -> Color(0xFF8A96A3)
    }

    /** Hex form of the pipeline colours. */
    fun proposalHex(s: String): String = when (s) {
        "interested" -> "#007AFF"
        "follow" -> "#F2A40F"
        "won" -> "#178A5C"
        "lost" -> "#B42318"
        "todo" -> "#E8772E"
        else -> "#8A96A3"
    }

    /**
     * A multi-branch yearly account with three branches gives "Multiple branches · 3 · Yearly".
     * Plans other than "multi" ignore branchCount.
     */
    fun plan(a: RAccount): String {
        val kind = if (a.plan == "multi")
            Lang.t("فروع متعددة", "Multiple branches") + " · " + a.branchCount
        else Lang.t("محل واحد", "Single shop")
        // Any billing value other than "yearly", including empty, counts as monthly.
        val cycle =
            if (a.billing == "yearly") Lang.t("سنوي", "Yearly")
            else Lang.t("شهري", "Monthly")
        return "$kind · $cycle"
    }
}
