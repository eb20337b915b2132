package com.talvelor.shop.core

/** Shop account as read from the x_ fields of a partner record. */
data class ShopAccount(
    val id: Int = 0,
    val name: String = "",
    val email: String = "",
    val shop: String = "",
    val plan: String = "single",
    val billing: String = "monthly",
    val branches: Int = 1,
    val status: String = "new",   // e.g. new | trial | paused
    val trialEnd: java.util.Date? = null,
    val tablets: String = "1",
    val city: String = "",
    val nfcOn: Boolean = false,
    val paidUntil: java.util.Date? = null,   // when the paid period ends
    val trialUsed: Boolean = false,          // trial already consumed
    val mode: String = "",
    val phone: String = "",
    val address: String = "",
    val ownerUid: Int = 0,                   // uid of the owner this shop belongs to
    val parentId: Int? = null,               // parent record this shop belongs to, if any
    val brandShared: Boolean = false,
    val branchBrandEdit: Boolean = false,
    val notify: String = "email",            // how this shop is notified
    val offerNote: String = "",
    val lockedPrice: Double = 0.0,
    val lockedFor: String = "",
    val cancelAtEnd: Boolean = false,        // subscription cancels after the current period
    val subNext: java.util.Date? = null,
    val refCode: String = "",                // this owner's referral code
    val payParts: Int = 1,                   // number of payment parts, 1..3
) {
    /**
     * Empty or missing values fall back to the same defaults as the primary constructor, and a
     * missing user link gives ownerUid 0. Branches is raised to at least 1, and payParts is
     * clamped into 1..3, so 0 becomes 1 and 5 becomes 3.
     */
    constructor(d: Map<String, Any?>) : this(
        id = Field.int(d["id"]),
        name = Field.str(d["x_name"]),
        email = Field.str(d["x_email"]),
        shop = Field.str(d["x_shop"]),
        plan = Field.str(d["x_plan"]).ifEmpty { "single" },
        billing = Field.str(d["x_billing"]).ifEmpty { "monthly" },
        branches = Field.int(d["x_branches"]).coerceAtLeast(1),
        status = Field.str(d["x_status"]).ifEmpty { "new" },
        trialEnd = Field.dateOnly(d["x_trial_end"]),
        tablets = Field.str(d["x_tablets"]).ifEmpty { "1" },
        city = Field.str(d["x_city"]),
        nfcOn = Field.bool(d["x_nfc_on"]),
        paidUntil = Field.dateOnly(d["x_paid_until"]),
        trialUsed = Field.bool(d["x_trial_used"]),
        mode = Field.str(d["x_mode"]),
        phone = Field.str(d["x_phone"]),
        address = Field.str(d["x_address"]),
        ownerUid = Field.m2oId(d["x_user_id"]) ?: 0,
        parentId = Field.m2oId(d["x_parent_id"]),
        brandShared = Field.bool(d["x_brand_shared"]),
        branchBrandEdit = Field.bool(d["x_branch_brand_edit"]),
        notify = Field.str(d["x_notify"]).ifEmpty { "email" },
        offerNote = Field.str(d["x_offer_note"]),
        lockedPrice = Field.double(d["x_locked_price"]),
        lockedFor = Field.str(d["x_locked_for"]),
        cancelAtEnd = Field.bool(d["x_cancel_at_end"]),
        subNext = Field.dateOnly(d["x_sub_next"]),
        refCode = Field.str(d["x_ref_code"]),
        payParts = Field.int(d["x_pay_parts"]).coerceIn(1, 3),
    )

    /** Paused, or new and never paid. */
    val locked get() = status == "paused" || (status == "new" && paidUntil == null)
    /** The status as text, in the words of the overview's status pill. */
    val phaseLabel: String get() = when (status) {
        "active" -> Lang.t("نشط", "Active")
        "trial" -> Lang.t("فترة تجربة", "On trial")
        "paused" -> Lang.t("بانتظار الدفع", "Waiting for payment")
        "disabled" -> Lang.t("موقوف", "Disabled")
        else -> Lang.t("قيد التجهيز", "Being set up")
    }
    /** No paid period recorded yet. */
    val firstPayment get() = paidUntil == null
    /** Days until the free-trial expires, or null when not in trial or no trial end is set. */
    val daysLeft: Int? get() {
        if (status != "trial") return null
        val end = trialEnd ?: return null
        // Midnight in the default time zone, so the count runs from the start of today rather than
        // from the current hour.
        val today = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0) }.timeInMillis
        // Rounding absorbs days of 23 or 25 hours across a clock change: 49 hours is 2.04 days and
        // gives 2. An end earlier than today gives a negative count.
        return Math.round((end.time - today) / 86_400_000.0).toInt()
    }

    companion object {
        /**
         * Field names to request for a record; keep them in step with the keys the map constructor
         * reads. "id" is read but not listed here.
         */
        val fields = listOf(
            "x_name", "x_email", "x_shop", "x_plan", "x_billing", "x_branches", "x_status", "x_trial_end",
            "x_tablets", "x_city", "x_nfc_on", "x_paid_until", "x_trial_used", "x_mode",
            "x_phone", "x_address", "x_user_id", "x_parent_id", "x_brand_shared", "x_branch_brand_edit",
            "x_notify", "x_offer_note", "x_locked_price", "x_locked_for", "x_cancel_at_end", "x_sub_next",
            "x_ref_code", "x_pay_parts",
        )
    }
}
