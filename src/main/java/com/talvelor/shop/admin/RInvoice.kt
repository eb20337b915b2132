/*
 * Holds one invoice record built from a map of "x_"-prefixed values, each converted by a Field
 * helper; the companion's list names those keys. isLate divides elapsed milliseconds by a day with
 * integer division, so an invoice dated 7.9 days ago gives 7 and is not late, while one dated 8
 * days ago is. asShopInvoice hands the rest to the core ShopInvoice type.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Links
import com.talvelor.shop.core.ShopInvoice
import java.util.Date

data class RInvoice(
    val id: Int,
    val number: String,
    val accountId: Int?,
    val shopName: String,
    val date: Date?,
    val from: Date?,
    val to: Date?,
    val description: String,
    val amount: Double,
    val vat: Double,
    val total: Double,
    val status: String,
    val paidDate: Date?,
    val method: String,
    val notes: String,
    val payLink: String,
    val payStatus: String,
    val discount: Double = 0.0,
    val discountNote: String = "",
) {
    /**
     * accountId and shopName both come from the same x_account_id value, and an empty x_status
     * becomes "due", so isLate treats invoices without a status as unpaid.
     */
    constructor(d: Map<String, Any?>) : this(
        Field.int_(d["id"]), Field.str(d["x_name"]), Field.m2oId(d["x_account_id"]), Field.m2oName(d["x_account_id"]),
        Field.dateOnly(d["x_date"]), Field.dateOnly(d["x_period_from"]), Field.dateOnly(d["x_period_to"]),
        Field.str(d["x_description"]), Field.double_(d["x_amount"]), Field.double_(d["x_vat"]), Field.double_(d["x_total"]),
        Field.str(d["x_status"]).ifEmpty { "due" }, Field.dateOnly(d["x_paid_date"]), Field.str(d["x_method"]),
        Field.str(d["x_notes"]), Field.str(d["x_pay_url"]), Field.str(d["x_pay_status"]),
        discount = Field.double_(d["x_discount"]), discountNote = Field.str(d["x_discount_note"])
    )

    /** Still due and dated more than 7 days ago. */
    val isLate: Boolean
        get() = status == "due" && date != null &&
                (System.currentTimeMillis() - date.time) / 86_400_000L > 7L

    /**
     * Account, VAT, method and notes are not passed on, and the pay link goes through Links.web
     * first.
     */
    val asShopInvoice: ShopInvoice
        get() = ShopInvoice(id, number, date, from, to, description, amount, total, status,
            paidDate, Links.web(payLink), payStatus, discount, discountNote)

    companion object {
        // Keys must match those read by the map constructor, which also reads "id".
        val fields = listOf(
            "x_name", "x_account_id", "x_date", "x_period_from", "x_period_to",
            "x_description", "x_amount", "x_discount", "x_discount_note", "x_vat", "x_total", "x_status",
            "x_paid_date", "x_method", "x_notes", "x_pay_url", "x_pay_status"
        )
    }
}
