/*
 * Holds one store proposal, built directly or from a map whose x_ keys and id feed each property.
 * Two derived flags build on the stored values: one says whether coordinates are set, and one says
 * whether an open proposal's follow-up date has come.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Field
import com.talvelor.shop.core.startOfDay
import java.util.Date

/// Store proposal record, read from the x_-prefixed fields.
data class RProposal(
    val id: Int = 0, val name: String = "", val area: String = "", val city: String = "",
    val contact: String = "", val phone: String = "", val status: String = "visited",
    val pos: String = "", val notes: String = "", val by: String = "",
    val date: Date? = null, val followDate: Date? = null, val lat: Double = 0.0,
    val lng: Double = 0.0, val address: String = ""
) {
    /**
     * Passes each raw map value through a Field helper, and an empty x_status falls back to
     * "visited", the same default as the primary constructor.
     */
    constructor(d: Map<String, Any?>) : this(
        id = Field.int(d["id"]),
        name = Field.str(d["x_name"]),
        area = Field.str(d["x_area"]),
        city = Field.str(d["x_city"]),
        contact = Field.str(d["x_contact"]),
        phone = Field.str(d["x_phone"]),
        status = Field.str(d["x_status"]).ifEmpty { "visited" },
        pos = Field.str(d["x_pos"]),
        notes = Field.str(d["x_notes"]),
        by = Field.str(d["x_by"]),
        date = Field.dateOnly(d["x_date"]),
        followDate = Field.dateOnly(d["x_follow_date"]),
        lat = Field.double(d["x_lat"]),
        lng = Field.double(d["x_lng"]),
        address = Field.str(d["x_address"])
    )

    /**
     * Only the point (0.0, 0.0) counts as no location, so lat 0.0 with lng 12.5 still counts as
     * located.
     */
    val hasLocation: Boolean get() = lat != 0.0 || lng != 0.0

    /// Open pipeline item that is due or overdue for a follow-up.
    val followDue: Boolean
        get() {
            val fd = followDate ?: return false
            // Won and lost proposals are closed, so they never report a follow-up as due.
            if (status == "won" || status == "lost") return false
            return startOfDay(fd).time <= startOfDay().time
        }

    companion object {
        /**
         * Lists the same x_ keys that the map constructor reads, without id.
         */
        val fields = listOf(
            "x_name",
            "x_area",
            "x_city",
            "x_contact",
            "x_phone",
            "x_date",
            "x_status",
            "x_follow_date",
            "x_pos",
            "x_notes",
            "x_by",
            "x_lat",
            "x_lng",
            "x_address"
        )
    }
}
