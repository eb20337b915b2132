/*
 * Models a promotion built from a record map. The secondary constructor turns raw `x_` fields into
 * typed values with defaults, `summary` hands the benefit fields to `OfferText`, and `state` and
 * `isLive` both judge the offer against midnight of the current day. They test the same conditions
 * in the same order, so they agree on whether an offer is running. `fields` names the columns the
 * constructor reads, and `randomCode` produces codes for new offers.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.OfferText
import com.talvelor.shop.ui.DateText
import java.security.SecureRandom
import java.util.Calendar
import java.util.Date

/** A coupon/promotion, built from a record's `x_` fields. */
data class TalvelorOffer(
    val id: Int = 0,
    val name: String = "",
    val desc: String = "",
    val code: String = "",
    val notes: String = "",

    val plan: String = "any",
    val billing: String = "any",
    val isPublic: Boolean = false,
    val active: Boolean = true,
    val start: Date? = null,
    val end: Date? = null,
    val maxUses: Int = 0,
    val perAccount: Int = 1,
    val used: Int = 0,

    // the benefits
    val freeMonths: Int = 0,
    val discPct: Double = 0.0,
    val discAmount: Double = 0.0,
    val discMonths: Int = 0,
    val tablets: Int = 0,
    val tabletDiscPct: Double = 0.0,
    val newPrice: Double = 0.0
) {
    /**
     * Blank plan or billing falls back to "any", and `perAccount` is raised to at least 1, so a
     * stored 0 or -3 becomes 1.
     */
    constructor(d: Map<String, Any?>) : this(
        id = Field.int(d["id"]),
        name = Field.str(d["x_name"]),
        desc = Field.str(d["x_desc"]),
        code = Field.str(d["x_code"]),
        notes = Field.str(d["x_notes"]),
        plan = Field.str(d["x_plan"]).ifEmpty { "any" },
        billing = Field.str(d["x_billing"]).ifEmpty { "any" },
        isPublic = Field.bool(d["x_public"]),
        active = Field.bool(d["x_active"]),
        start = Field.dateOnly(d["x_start"]),
        end = Field.dateOnly(d["x_end"]),
        maxUses = Field.int(d["x_max_uses"]),
        perAccount = maxOf(Field.int(d["x_per_account"]), 1),
        used = Field.int(d["x_used"]),
        freeMonths = Field.int(d["x_free_months"]),
        discPct = Field.double(d["x_disc_pct"]),
        discAmount = Field.double(d["x_disc_amount"]),
        discMonths = Field.int(d["x_disc_months"]),
        tablets = Field.int(d["x_tablets"]),
        tabletDiscPct = Field.double(d["x_tablet_disc_pct"]),
        newPrice = Field.double(d["x_new_price"])
    )

    /** Readable text of the offer's benefits. */
    fun summary(): String = OfferText.summary(
        freeMonths, discPct, discAmount, discMonths, tablets, tabletDiscPct, newPrice
    ).ifEmpty { Lang.t("بدون مزايا بعد", "No benefits yet") }

    /**
     * Truncating to midnight in the default time zone lets date-only bounds compare by day. An
     * `end` equal to today's midnight is not `before` it, so the offer still counts on its last
     * day.
     */
    private fun today(): Date = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    /** Status label and colour from the raw dates and usage. */
    @Composable
    fun state(): Pair<String, Color> {
        val today = today()
        // The first matching branch wins. A switched-off offer reads "Off" even when expired, and
        // an expired one reads "Ended" before usage is checked.
        return when {
            !active -> Lang.t("موقوف", "Off") to Brand.sub
            end != null && end.before(today) -> Lang.t("انتهى", "Ended") to Brand.red
            start != null && start.after(today) ->
                (Lang.t("يبدأ ", "Starts ") + DateText.day(start)) to Brand.amber
            // `maxUses` of 0 means no cap. With `maxUses` 100 and `used` 100 the label is "All
            // used".
            maxUses > 0 && used >= maxUses ->
                Lang.t("اكتمل العدد", "All used") to Brand.red
            else -> Lang.t("شغّال", "Live") to Brand.green
        }
    }

    /** Active, within its dates and not used up. */
    val isLive: Boolean get() {
        // Keep these checks in step with `state` so the boolean and the label never disagree.
        val today = today()
        if (!active) return false
        if (end != null && end.before(today)) return false
        if (start != null && start.after(today)) return false
        if (maxUses > 0 && used >= maxUses) return false
        return true
    }

    companion object {
        /**
         * These must match the keys the map constructor reads. `id` is read there but is not in
         * this list.
         */
        val fields = listOf(
            "x_name", "x_desc", "x_code", "x_public", "x_active", "x_start",
            "x_end", "x_max_uses", "x_per_account", "x_plan", "x_billing", "x_free_months", "x_disc_pct",
            "x_disc_amount", "x_disc_months", "x_tablets", "x_tablet_disc_pct",
            "x_used", "x_notes", "x_new_price"
        )

        /** A readable, unique-ish 8-character code for the admin to copy. */
        fun randomCode(): String {
            val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789" // no 0/O/1/I
            val rnd = SecureRandom()
            // Eight picks from 32 characters give 32^8, about 1.1 trillion codes. Nothing here
            // checks a new code against existing ones.
            return (1..8).map { chars[rnd.nextInt(chars.length)] }.joinToString("")
        }
    }
}
