/*
 * Turns a server record keyed by x_ fields into a place shown on the sales screen, then derives
 * from it whether the place is free, how many claim days remain and whether a follow-up is due.
 * The secondary constructor reads the map through Field helpers, and the companion lists the keys
 * to request and maps status keys to bilingual text and brand colors.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import java.util.Date

/** مكان تجاري كما يراه الشاشة. */
data class SalesPlace(
    val id: Int = 0, val name: String = "", val area: String = "", val city: String = "",
    val contact: String = "", val phone: String = "", val pos: String = "",
    val notes: String = "", val address: String = "", val status: String = "todo",
    val date: Date? = null, val follow: Date? = null,
    val lat: Double = 0.0, val lng: Double = 0.0,
    /** null = مكان حر بلا موظف مبيعات. */
    val salesId: Int? = null, val salesName: String = "", val by: String = "",
    /** وقت المطالبة بالمكان. */
    val claimedAt: Date? = null
) {
    constructor(d: Map<String, Any?>) : this(
        id = Field.int(d["id"]),
        name = Field.str(d["x_name"]), area = Field.str(d["x_area"]),
        city = Field.str(d["x_city"]), contact = Field.str(d["x_contact"]),
        phone = Field.str(d["x_phone"]), pos = Field.str(d["x_pos"]),
        notes = Field.str(d["x_notes"]), address = Field.str(d["x_address"]),
        status = Field.str(d["x_status"]).ifEmpty { "visited" },
        date = Field.dateOnly(d["x_date"]),
        follow = Field.dateOnly(d["x_follow_date"]),
        lat = Field.double(d["x_lat"]), lng = Field.double(d["x_lng"]),
        salesId = Field.m2oId(d["x_sales_id"]),
        salesName = Field.str(d["x_sales_name"]),
        by = Field.str(d["x_by"]),
        claimedAt = Field.date(d["x_claimed_at"]))

    /** حر = لا موظف + ليس نهائياً (won/lost). */
    val free: Boolean get() = salesId == null && status != "won" && status != "lost"

    /** أيام متبقية على قفل المطالبة (أسبوع من وقت المطالبة).
     *  null=لم تُطالَب بعد. */
    val claimDaysLeft: Int?
        get() {
            val c = claimedAt ?: return null
            // The claim lasts 604,800,000 ms (seven days); the remaining ms are divided by
            // 86,400,000, rounded up and floored at 0. Example: a claim made 2.5 days ago leaves
            // 4.5 days, reported as 5, and after the week it stays 0.
            return maxOf(0, Math.ceil((c.time + 604_800_000L - System.currentTimeMillis()) / 86_400_000.0).toInt())
        }

    /** حان متابعته: تاريخ المتابعة صار اليوم/قبل ولم يُشترك/يُرفض. */
    val due: Boolean
        get() = (follow != null) && status != "won" && status != "lost" &&
            !follow.after(Date())

    companion object {
        // These are the x_ keys the secondary constructor reads, besides id.
        val fields = listOf("x_name", "x_area", "x_city", "x_contact", "x_phone",
            "x_pos", "x_notes", "x_address", "x_status", "x_date", "x_follow_date",
            "x_lat", "x_lng", "x_sales_id", "x_sales_name", "x_by", "x_claimed_at")

        /** نوع الحالة (المفتاح + عربي + إنجليزي). */
        val statuses: List<Triple<String, String, String>> = listOf(
            Triple("todo", "لم تتم زيارته", "To visit"),
            Triple("visited", "تمت الزيارة", "Visited"),
            Triple("interested", "مهتم", "Interested"),
            Triple("follow", "متابعة", "Follow up"),
            Triple("won", "اشترك", "Signed up"),
            Triple("lost", "غير مهتم", "Not interested"),
        )

        fun statusText(s: String): String {
            // An unknown key falls back to statuses[1], so it shows as Visited; Lang.t chooses
            // between the Arabic and English text.
            val triple = statuses.find { it.first == s } ?: statuses[1]
            return Lang.t(triple.second, triple.third)
        }

        @Composable
        fun statusColor(s: String): Color = when (s) {
            "follow" -> Brand.amber
            "won" -> Brand.green
            "lost" -> Brand.red
            "todo" -> Brand.amber
            else -> Brand.sub
        }
    }
}
