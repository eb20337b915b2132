/*
 * Turns an Odoo commission record into an immutable row and gives a bilingual label for its kind.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang

/** Commission row. */
data class RCommission(
    val id: Int, val salesId: Int?, val shop: String, val kind: String,
    val status: String, val base: Double, val amount: Double,
) {
    /**
     * Any kind other than monthly or yearly, including an empty one, is labelled manual.
     */
    fun kindText(): String = when (kind) {
        "monthly" -> Lang.t("أول شهر ٥٠٪", "First month 50%")
        "yearly" -> Lang.t("سنوي ١٥٪", "Yearly 15%")
        else -> Lang.t("يدوي", "Manual")
    }

    companion object {
        val fields = listOf("x_name", "x_sales_id", "x_shop_id", "x_kind", "x_base",
            "x_amount", "x_status", "x_date", "x_paid_date")
    }

    /**
     * The shop name is the display name at index 1 of the x_shop_id pair, falling back to x_name
     * when that is missing; an empty status becomes owed.
     */
    constructor(d: Map<String, Any?>) : this(
        id = Field.int(d["id"]),
        salesId = Field.m2oId(d["x_sales_id"]),
        shop = (d["x_shop_id"] as? List<*>)?.getOrNull(1) as? String ?: Field.str(d["x_name"]),
        kind = Field.str(d["x_kind"]),
        status = Field.str(d["x_status"]).ifEmpty { "owed" },
        base = Field.double(d["x_base"]),
        amount = Field.double(d["x_amount"]),
    )
}
