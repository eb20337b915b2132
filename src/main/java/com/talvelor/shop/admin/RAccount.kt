package com.talvelor.shop.admin

import com.talvelor.shop.core.Field
import com.talvelor.shop.core.TalvelorPricing
import com.talvelor.shop.core.ShopAccount
import com.talvelor.shop.core.startOfDay
import java.util.Date
import kotlin.math.roundToInt

/// Client account record; properties map onto the backend's `x_*` fields.
data class RAccount(
    val id: Int = 0,
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val shop: String = "",
    val city: String = "",
    val pos: String = "",
    val role: String = "client",        // client / admin
    val plan: String = "single",
    val billing: String = "monthly",    // monthly / yearly
    val branches: Int = 1,
    val mode: String = "",
    val status: String = "new",
    val lang: String = "en_US",
    val notes: String = "",
    val source: String = "",            // free-text origin
    val tablets: String = "1",
    val needTablets: Boolean = false,
    val trialEnd: Date? = null,
    val lastLogin: Date? = null,        // when the client last signed in
    val created: Date? = null,          // account creation date (create_date)
    val paidUntil: Date? = null,
    val nfcOn: Boolean = false,         // NFC add-on
    val isTest: Boolean = false,        // internal test shop
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val address: String = "",
    val parentId: Int? = null,          // if set, the id of the parent account
    val hasLogin: Boolean = false,      // a login has been provisioned
    val notify: String = "email",       // how notifications reach this client
    val offerNote: String = "",         // free text shown when promos/offers are shared
    val archived: Boolean = false,      // soft-deleted
    val salesId: Int? = null,
    val payParts: Int = 1,              // number of payment installments (1–3)
) {
    // Builds an account from a backend record. Empty strings fall back to the same defaults as the
    // primary constructor. Branches are forced to at least 1 and installments to 1–3, so a stored
    // 0 reads as 1 and a stored 5 reads as 3.
    constructor(d: Map<String, Any?>) : this(
        Field.int(d["id"]),
        Field.str(d["x_name"]),
        Field.str(d["x_email"]),
        Field.str(d["x_phone"]),
        Field.str(d["x_shop"]),
        Field.str(d["x_city"]),
        Field.str(d["x_pos"]),
        Field.str(d["x_role"]).ifEmpty { "client" },
        Field.str(d["x_plan"]).ifEmpty { "single" },
        Field.str(d["x_billing"]).ifEmpty { "monthly" },
        Field.int(d["x_branches"]).coerceAtLeast(1),
        Field.str(d["x_mode"]),
        Field.str(d["x_status"]).ifEmpty { "new" },
        Field.str(d["x_lang"]).ifEmpty { "en_US" },
        Field.str(d["x_notes"]),
        Field.str(d["x_source"]),
        Field.str(d["x_tablets"]).ifEmpty { "1" },
        Field.bool(d["x_need_tablets"]),
        Field.dateOnly(d["x_trial_end"]),
        Field.date(d["x_last_login"]),
        Field.date(d["create_date"]),
        Field.dateOnly(d["x_paid_until"]),
        Field.bool(d["x_nfc_on"]),
        Field.bool(d["x_test"]),
        Field.double(d["x_lat"]),
        Field.double(d["x_lng"]),
        Field.str(d["x_address"]),
        Field.m2oId(d["x_parent_id"]),
        d["x_login"] is String,
        Field.str(d["x_notify"]).ifEmpty { "email" },
        Field.str(d["x_offer_note"]),
        Field.bool(d["x_archived"]),
        Field.m2oId(d["x_sales_id"]),
        Field.int(d["x_pay_parts"]).coerceIn(1, 3),
    )

    // A coordinate of exactly 0.0 in both lat and lng counts as no location, since missing
    // coordinates parse to 0.0.
    val hasLocation: Boolean get() = lat != 0.0 || lng != 0.0

    // Falls back to the contact name when no shop name is set.
    val title: String get() = shop.ifEmpty { name }

    // Any role other than "admin" counts as a client.
    val isAdmin: Boolean get() = role == "admin"

    /// Account whose source is the demo signup.
    val isDemo: Boolean get() = source == "demo"

    /// Billable branch count. MULTI bills at least 2 branches; every other
    /// plan counts as a single branch.
    val branchCount: Int get() = when (plan) { "multi" -> maxOf(branches, 2); "single" -> 1; else -> 1 }

    /// Per-branch rate for the current plan, from the TalvelorPricing table.
    val unitPrice: Double get() = TalvelorPricing.unit(plan, billing == "yearly")

    /// MRR contributed by this account at the current plan.
    val mrr: Double get() = unitPrice * branchCount

    /// Days left in the trial, or null if not on a trial / no date set.
    val daysLeft: Int? get() {
        if (status != "trial") return null
        val end = trialEnd ?: return null
        // Whole days from today's midnight to the trial end. Rounding rather than truncating means
        // a 47-hour gap (1.96 days) still counts as 2. A past end date gives a negative number,
        // and the end date itself gives 0.
        return ((end.time - startOfDay().time) / 86_400_000.0).roundToInt()
    }

    /// Projection as a ShopAccount.
    val asShopAccount: ShopAccount
        get() = ShopAccount(
            id, name, email, title,
            plan, billing, branches, status,
            city = city,
        )

    // Keep this list in step with the keys read by the map constructor; a key missing here arrives
    // absent and parses to its default.
    companion object {
        /// Fields read from the backend for an account record.
        val fields: List<String> = listOf(
            "x_notify",
            "x_name", "x_email", "x_phone", "x_shop", "x_city", "x_pos", "x_role",
            "x_plan", "x_billing", "x_pay_parts", "x_branches", "x_mode", "x_status", "x_lang",
            "x_trial_end", "x_notes", "x_source", "x_last_login", "x_login",
            "x_tablets", "x_need_tablets", "create_date", "x_paid_until",
            "x_nfc_on", "x_test", "x_parent_id", "x_lat", "x_lng", "x_address",
            "x_offer_note", "x_archived", "x_sales_id",
        )
    }
}
