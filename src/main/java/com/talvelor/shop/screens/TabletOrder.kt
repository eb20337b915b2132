/*
 * Builds an immutable merchant order from a record map, applying defaults and clamps as each field
 * is converted. Instance members derive text and workflow flags from status, kind and the cancel
 * fields. The companion holds the status order, the field names to fetch and localized labels,
 * colors and error messages.
 */
package com.talvelor.shop.screens

import com.talvelor.shop.admin.AdminText
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import java.util.Date

/** A merchant's order for tablets or NFC stands ([x_kind]); rows without
 *  a kind default to "tablet". */
data class TabletOrder(
    val id: Int,
    val number: String,
    val accountId: Int?,
    val shopName: String,
    val qty: Int,
    val unit: Double,
    val total: Double,
    val status: String,
    val expected: Date?,
    val delivery: String,
    val invoiceId: Int?,
    val notes: String,
    val shopNote: String,
    val source: String,
    val created: Date?,
    val deliveredAt: Date?,
    val cancelReq: Boolean = false,
    val cancelReason: String = "",
    val cancelAt: Date? = null,
    val payMonths: Int = 0,
    /** "tablet" or "nfc". */
    val kind: String = "tablet"
) {
    /**
     * The account field supplies both accountId and shopName. Quantity is clamped to at least 1,
     * so 0 or -2 becomes 1. An empty status becomes "new" and an empty delivery becomes "one". Any
     * kind other than exactly "nfc" becomes "tablet".
     */
    constructor(d: Map<String, Any?>) : this(
        Field.int_(d["id"]),
        Field.str(d["x_name"]),
        Field.m2oId(d["x_account_id"]),
        Field.m2oName(d["x_account_id"]),
        maxOf(Field.int_(d["x_qty"]), 1),
        Field.double_(d["x_unit"]),
        Field.double_(d["x_total"]),
        Field.str(d["x_status"]).ifEmpty { "new" },
        Field.dateOnly(d["x_expected"]),
        Field.str(d["x_delivery"]).ifEmpty { "one" },
        Field.m2oId(d["x_invoice_id"]),
        Field.str(d["x_notes"]),
        Field.str(d["x_shop_note"]),
        Field.str(d["x_source"]),
        Field.date(d["create_date"]),
        Field.date(d["x_delivered_at"]),
        Field.bool(d["x_cancel_req"]),
        Field.str(d["x_cancel_reason"]),
        Field.date(d["x_cancel_at"]),
        Field.int_(d["x_pay_months"]),
        if (Field.str(d["x_kind"]) == "nfc") "nfc" else "tablet"
    )

    /**
     * Any status outside these three counts as closed, including unknown ones.
     */
    fun isOpen() = status in listOf("new", "paid", "preparing")

    val nfc get() = kind == "nfc"

    /**
     * The title ends with a space and the unit word starts with one, so each reads correctly
     * beside a value, e.g. 3 followed by " tablet(s)".
     */
    fun title() = if (nfc) Lang.t("ستاند NFC مجاني ", "Free NFC stand ") else Lang.t("طلب التابلت ", "Tablet order ")
    fun unitWord() = if (nfc) Lang.t(" ستاند NFC", " NFC stand(s)") else Lang.t(" تابلت", " tablet(s)")

    /** A cancel request only counts while the order is still open. */
    val cancelPending get() = cancelReq && isOpen()

    /** Paid orders, preparing ones with no date yet, and pending cancel
     *  requests are waiting on the team. */
    val needsTeam get() = status == "paid" || (status == "preparing" && expected == null) || cancelPending

    companion object {
        /**
         * "cancelled" is not a step, so it never appears in this progression.
         */
        val steps = listOf("new", "paid", "preparing", "shipped", "delivered")
        /**
         * These are the record fields the map constructor reads, apart from id.
         */
        val fields = listOf(
            "x_kind", "x_name", "x_account_id", "x_qty", "x_unit", "x_total",
            "x_status", "x_expected", "x_delivery", "x_invoice_id",
            "x_notes", "x_shop_note", "x_source", "create_date",
            "x_delivered_at", "x_cancel_req", "x_cancel_reason", "x_cancel_at",
            "x_pay_months"
        )

        /**
         * The admin flag only changes the labels for "new" and "paid". Any unrecognized status is
         * labelled as cancelled.
         */
        fun statusName(s: String, admin: Boolean = false) = when (s) {
            "new" -> if (admin) Lang.t("بانتظار الدفع", "Awaiting payment") else Lang.t("تم الطلب", "Ordered")
            "paid" -> if (admin) Lang.t("مدفوع، جاهز للتجهيز", "Paid, ready to prepare") else Lang.t("تم الدفع", "Paid")
            "preparing" -> Lang.t("نجهزه", "Preparing")
            "shipped" -> Lang.t("في الطريق", "On the way")
            "delivered" -> Lang.t("وصل", "Delivered")
            else -> Lang.t("ملغي", "Cancelled")
        }
        /**
         * Paid, preparing, shipped and any other status fall back to blue.
         */
        fun statusColor(s: String) = when (s) {
            "delivered" -> Brand.green
            "cancelled" -> Brand.red
            "new" -> Brand.amber
            else -> AdminText.blue
        }

        /**
         * Any unknown result code, including an empty one, gets the generic failure text.
         */
        fun problem(r: String) = when (r) {
            "not-allowed" -> Lang.t("صاحب الحساب أو المدير فقط", "Only the account owner or a manager can do this")
            "no-location" -> Lang.t("حدّد الموقع على الخريطة أولاً", "Set the location on the map first")
            "locked" -> Lang.t("الطلب في الطريق، ما يمكن تغييره الحين", "The order is on its way and can’t be changed now")
            else -> Lang.t("ما قدرنا نكمل الطلب", "We couldn’t do that")
        }
    }
}
