package com.talvelor.shop.screens

import com.talvelor.shop.core.Field

/** عمولة مبيعات. */
data class SalesCommission(
    val id: Int, val shop: String, val kind: String, val base: Double, val amount: Double, val status: String
) {
    /**
     * Builds from a record map; shop falls back to x_name when x_shop_id is not a list with a
     * string name.
     */
    constructor(d: Map<String, Any?>) : this(
        Field.int(d["id"]),
        // اسم المتجر من الحقل x_shop_id ([id, name]) وإلا x_name
        (d["x_shop_id"] as? List<*>)?.getOrNull(1) as? String ?: Field.str(d["x_name"]),
        Field.str(d["x_kind"]),
        Field.double(d["x_base"]),
        Field.double(d["x_amount"]),
        Field.str(d["x_status"])
    )
}
