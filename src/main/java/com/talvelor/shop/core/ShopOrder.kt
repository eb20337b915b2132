package com.talvelor.shop.core

import java.util.Date

/** An order as read from the service. `ringAt` (x_ring_at) is kept as the
 *  raw stored text and is not date-parsed. */
data class ShopOrder(
    val id: Int,
    val number: String,         // x_name — the order number
    val status: String,         // x_status, "preparing" when empty
    val token: String,          // x_token — used to build the order URL
    val scanned: Boolean,       // x_scanned
    val created: Date,          // create_date, now when missing
    val readyAt: Date?,         // x_ready_at
    val ringAt: String,         // x_ring_at, raw text
    val showAt: Date?,          // x_show_at
    val rings: Int = 0,         // x_rings
    val autoRing: Boolean = false // x_auto_ring
) {
    /**
     * An empty x_status reads as "preparing", and a missing or unreadable create_date becomes the
     * time of reading, so each read gives a different created value.
     */
    constructor(d: Map<String, Any?>) : this(
        id = Field.int(d["id"]),
        number = Field.str(d["x_name"]),
        status = Field.str(d["x_status"]).ifEmpty { "preparing" },
        token = Field.str(d["x_token"]),
        scanned = Field.bool(d["x_scanned"]),
        created = Field.date(d["create_date"]) ?: Date(),
        readyAt = Field.date(d["x_ready_at"]),
        ringAt = Field.str(d["x_ring_at"]),
        showAt = Field.date(d["x_show_at"]),
        rings = Field.int(d["x_rings"]),
        autoRing = Field.bool(d["x_auto_ring"])
    )

    /**
     * Rebuilt from token on every access, so it always matches the current token.
     */
    val url: String get() = Brand.orderURL(token)
}
