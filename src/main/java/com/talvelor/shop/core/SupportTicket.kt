/*
 * Turns one support ticket record, given as a map of raw values, into a typed ticket through the
 * Field helpers. An empty status becomes "open", and lastAt falls back to create_date when
 * x_last_at yields null.
 */
package com.talvelor.shop.core

import java.util.Date

/** One support ticket record. */
data class SupportTicket(
    val id: Int,
    val title: String,
    val message: String,
    val reply: String,
    val status: String,
    val author: String,
    val created: Date?,
    val rating: Int,
    val unread: Boolean,
    val urgent: Boolean,
    val lastAt: Date?,             // x_last_at, falls back to created
) {
    /** Built from a record map. */
    constructor(d: Map<String, Any?>) : this(
        id = Field.int(d["id"]),
        title = Field.str(d["x_name"]),
        message = Field.str(d["x_message"]),
        reply = Field.str(d["x_reply"]),
        status = Field.str(d["x_status"]).ifEmpty { "open" },
        author = Field.str(d["x_author"]),
        created = Field.date(d["create_date"]),
        rating = Field.int(d["x_rating"]),
        unread = Field.bool(d["x_unread_shop"]),
        urgent = Field.bool(d["x_urgent"]),
        lastAt = Field.date(d["x_last_at"]) ?: Field.date(d["create_date"]),
    )

    companion object {
        // Lists every key the map constructor reads except "id", in the same order as the
        // constructor reads them.
        val fields = listOf(
            "x_name", "x_message", "x_reply", "x_status", "x_author",
            "create_date", "x_rating", "x_unread_shop", "x_urgent", "x_last_at"
        )
    }
}
