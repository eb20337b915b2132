/*
 * Holds one support ticket built from a key-value map of raw entries. The secondary constructor
 * converts each entry through the Field helpers and fills in defaults, and the companion's list
 * names the keys to fetch for that map.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Field
import java.util.Date

// المحادثة = تذكرة دعم
data class RTicket(
    val id: Int,
    val title: String,
    val accountId: Int?,
    val shopName: String,
    val message: String,   // تذكرة الدعم (قادمة من المتجر)
    val reply: String,     // ردّ المدير
    val status: String,
    val author: String,
    val authorEmail: String,
    val created: Date?,
    val rating: Int,
    val unread: Boolean,   // جديد منّا لم تطّلع عليه بعد
    val urgent: Boolean,   // عاجل
    val lastAt: Date?,     // وقت آخر رسالة
    val ratingNote: String // ملاحظة تقييم المتجر
) {
    /**
     * Both accountId and shopName come from the single x_account_id entry, as its id and its name.
     * An empty status becomes "open". lastAt falls back to create_date when x_last_at gives null,
     * so it is null only when both dates are.
     */
    constructor(d: Map<String, Any?>) : this(
        id = Field.int_(d["id"]),
        title = Field.str(d["x_name"]),
        accountId = Field.m2oId(d["x_account_id"]),
        shopName = Field.m2oName(d["x_account_id"]),
        message = Field.str(d["x_message"]),
        reply = Field.str(d["x_reply"]),
        status = Field.str(d["x_status"]).let { if (it.isEmpty()) "open" else it },
        author = Field.str(d["x_author"]),
        authorEmail = Field.str(d["x_author_email"]),
        created = Field.date(d["create_date"]),
        rating = Field.int_(d["x_rating"]),
        unread = Field.bool(d["x_unread_talvelor"]),
        urgent = Field.bool(d["x_urgent"]),
        lastAt = Field.date(d["x_last_at"]) ?: Field.date(d["create_date"]),
        ratingNote = Field.str(d["x_rating_note"]),
    )

    companion object {
        // The constructor reads each of these keys, plus "id", which is not listed here.
        val fields = listOf(
            "x_name", "x_account_id", "x_message", "x_reply", "x_status",
            "x_author", "x_author_email", "create_date", "x_rating", "x_unread_talvelor",
            "x_urgent", "x_last_at", "x_rating_note"
        )
    }
}
