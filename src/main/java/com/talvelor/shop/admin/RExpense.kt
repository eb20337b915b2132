/*
 * Turns an Odoo expense record, requested with the companion's field list, into an immutable row.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Field
import java.util.Date

/** Expense record. */
data class RExpense(
    val id: Int, val name: String, val date: Date?, val category: String,
    val amount: Double, val notes: String,
) {
    companion object {
        val fields = listOf("x_name", "x_date", "x_category", "x_amount", "x_notes")
    }

    /**
     * An empty category becomes other, and date stays null whenever Field.dateOnly returns null.
     */
    constructor(d: Map<String, Any?>) : this(
        id = Field.int(d["id"]),
        name = Field.str(d["x_name"]),
        date = Field.dateOnly(d["x_date"]),
        category = Field.str(d["x_category"]).ifEmpty { "other" },
        amount = Field.double(d["x_amount"]),
        notes = Field.str(d["x_notes"]),
    )
}
