/*
 * Holds one shop row, built from a loosely typed map by converting each key's value through Field.
 */
package com.talvelor.shop.screens

import com.talvelor.shop.core.Field

data class SalesShop(val id: Int, val name: String, val status: String,
                     val billing: String, val city: String) {
    constructor(d: Map<String, Any?>) : this(
        id = Field.int(d["id"]),
        name = Field.str(d["x_shop"]).ifEmpty { Field.str(d["x_name"]) },
        status = Field.str(d["x_status"]),
        billing = Field.str(d["x_billing"]),
        city = Field.str(d["x_city"]),
    )
}
