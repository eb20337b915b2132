/*
 * Holds one drop record, built from a string-keyed map by passing each value through a Field
 * converter. The companion's fields list holds the nine keys other than id that the map
 * constructor reads, so a new property needs its key in both places.
 */
package com.talvelor.shop.screens

import com.talvelor.shop.core.Field

data class TabletDrop(
    val id: Int,
    val orderId: Int?,
    val name: String,
    val qty: Int,
    val lat: Double,
    val lng: Double,
    val address: String,
    val phone: String,
    val confirmed: Boolean,
    val receiver: String = "",
) {
    // Разбор записи-словаря по ключам из [fields] (плюс `id`).
    constructor(d: Map<String, Any?>) : this(
        Field.int_(d["id"]),
        Field.m2oId(d["x_order_id"]),
        Field.str(d["x_name"]),
        Field.int_(d["x_qty"]),
        Field.double_(d["x_lat"]),
        Field.double_(d["x_lng"]),
        Field.str(d["x_address"]),
        Field.str(d["x_phone"]),
        Field.bool(d["x_confirmed"]),
        Field.str(d["x_receiver"]),
    )

    // Нулевые координаты означают, что точка не задана.
    val hasLocation: Boolean
        get() = lat != 0.0 || lng != 0.0

    companion object {
        /**
         * The order here does not affect parsing, because the constructor looks up each key by
         * name; id is read but not listed.
         */
        val fields: List<String> = listOf(
            "x_name", "x_order_id", "x_qty",
            "x_lat", "x_lng", "x_address",
            "x_phone", "x_receiver", "x_confirmed",
        )
    }
}
