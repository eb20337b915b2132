package com.talvelor.shop.core

import java.util.Date

/**
 * An invoice as read from the service. `payURL` is the payment link,
 * passed through `Links.web` when read.
 */
data class ShopInvoice(
    val id: Int,
    val number: String,             // x_name
    val date: Date?,                // x_date
    val from: Date?,                // x_period_from
    val to: Date?,                  // x_period_to
    val description: String,
    val amount: Double,             // x_amount
    val total: Double,              // x_total
    val status: String,             // x_status
    val paidDate: Date?,
    val payURL: String?,            // x_pay_url
    val payStatus: String,          // x_pay_status
    val discount: Double = 0.0,     // x_discount
    val discountNote: String = ""   // x_discount_note
) {
    /** Maps each field straight off the read dict; `x_pay_url` goes through `Links.web`. */
    constructor(d: Map<String, Any?>) : this(
        id = Field.int(d["id"]),
        number = Field.str(d["x_name"]),
        date = Field.dateOnly(d["x_date"]),
        from = Field.dateOnly(d["x_period_from"]),
        to = Field.dateOnly(d["x_period_to"]),
        description = Field.str(d["x_description"]),
        amount = Field.double(d["x_amount"]),
        total = Field.double(d["x_total"]),
        status = Field.str(d["x_status"]),
        paidDate = Field.dateOnly(d["x_paid_date"]),
        payURL = Links.web(Field.str(d["x_pay_url"])),
        payStatus = Field.str(d["x_pay_status"]),
        discount = Field.double(d["x_discount"]),
        discountNote = Field.str(d["x_discount_note"])
    )
}
