/*
 * Models one job application and turns its stored keys into text the dashboard shows. Each record
 * arrives as a map of column values: the caller asks for the columns in fields, then hands each
 * record map to from, which builds a JobApp. The UI then uses the companion's text helpers and
 * statusColor to show the row's pills. Every label passes through Lang.t, so the language chosen
 * in Lang at call time decides whether Arabic or English text comes back.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ── Dashboard · Job applications ────────────────────────────────
// One application the team can read and work through.
// Keeping the
// rule in one place: anything that is not "hired" or "no" is an open
// application.

data class JobApp(
    val id: Int,
    val name: String,
    val phone: String,
    val email: String,
    val area: String,           // pill key: Qatif / Tarout / …
    val position: String,       // pill key: Other, anything else is field sales
    val experience: String,     // 1 / 1_3 / 3_5 / 5 / none
    val fnb: String,
    val car: String,
    val start: String,
    val languages: String,
    val english: String,
    val link: String,
    val work: String,
    val education: String,
    val skills: String,
    val about: String,
    val status: String,         // new / contacted / scheduled / interview / hired / no
    val notes: String,
    val interview: Date?,       // scheduled interview time
    val interviewWhere: String,
    val created: Date?,
    val gender: String = "",
    val nationality: String = ""
) {
    /**
     * fields must stay in step with from: it names every column from reads except id.
     */
    companion object {
        /** The columns this slice reads. */
        val fields = listOf(
            "x_name", "x_phone", "x_email", "x_gender", "x_nationality", "x_city",
            "x_position", "x_experience", "x_fnb", "x_car", "x_start",
            "x_languages", "x_english", "x_link", "x_work", "x_education",
            "x_skills", "x_about",
            "x_status", "x_notes",
            "x_interview", "x_interview_where", "create_date"
        )

        /** Status pills, in workflow order: key, Arabic, English. */
        val statuses: List<Triple<String, String, String>> = listOf(
            Triple("new", "جديد", "New"),
            Triple("contacted", "تواصلنا", "Contacted"),
            Triple("scheduled", "مقابلة محددة", "Interview booked"),
            Triple("interview", "تمت المقابلة", "Interviewed"),
            Triple("hired", "تم التوظيف", "Hired"),
            Triple("no", "غير مناسب", "Not a fit")
        )

        /**
         * Maps English area keys to Arabic names. Keys missing from this map still display through
         * areaText.
         */
        private val areas = mapOf(
            "Qatif" to "القطيف", "Tarout" to "تاروت", "Safwa" to "صفوى",
            "Saihat" to "سيهات", "Dammam" to "الدمام",
            "Al Khobar" to "الخبر", "Dhahran" to "الظهران"
        )

        /**
         * Each value goes through the Field helpers. A blank status becomes "new", so a record
         * with no status shows as New and counts as open in isOpen.
         */
        fun from(d: Map<String, Any?>) = JobApp(
            id = Field.int_(d["id"]),
            name = Field.str(d["x_name"]),
            phone = Field.str(d["x_phone"]),
            email = Field.str(d["x_email"]),
            area = Field.str(d["x_city"]),
            position = Field.str(d["x_position"]),
            experience = Field.str(d["x_experience"]),
            fnb = Field.str(d["x_fnb"]),
            car = Field.str(d["x_car"]),
            start = Field.str(d["x_start"]),
            languages = Field.str(d["x_languages"]),
            english = Field.str(d["x_english"]),
            link = Field.str(d["x_link"]),
            work = Field.str(d["x_work"]),
            education = Field.str(d["x_education"]),
            skills = Field.str(d["x_skills"]),
            about = Field.str(d["x_about"]),
            status = Field.str(d["x_status"]).ifEmpty { "new" },
            notes = Field.str(d["x_notes"]),
            interview = Field.date(d["x_interview"]),
            interviewWhere = Field.str(d["x_interview_where"]),
            created = Field.date(d["create_date"]),
            gender = Field.str(d["x_gender"]),
            nationality = Field.str(d["x_nationality"])
        )

        fun statusText(s: String): String {
            // An unknown key falls back to the first pill. For example, "archived" is shown as
            // New, although statusColor gives it Brand.sub rather than the blue used for new.
            val t = statuses.firstOrNull { it.first == s } ?: statuses[0]
            return Lang.t(t.second, t.third)
        }

        /**
         * In Arabic the mapped name is used, and in English the raw key is used. For example,
         * "Safwa" becomes "صفوى" in Arabic and stays "Safwa" in English. A key the map doesn't
         * hold is shown unchanged in both languages.
         */
        fun areaText(a: String): String = Lang.t(areas[a] ?: a, a)

        /**
         * Any key outside the five listed, including an empty one, gives an empty string, so the
         * pill text is blank.
         */
        fun expText(e: String): String = when (e) {
            "1" -> Lang.t("أقل من سنة", "Under 1 year")
            "1_3" -> Lang.t("١–٣ سنوات", "1–3 years")
            "3_5" -> Lang.t("٣–٥ سنوات", "3–5 years")
            "5" -> Lang.t("أكثر من ٥", "5+ years")
            "none" -> Lang.t("ما عنده", "None")
            else -> ""
        }

        /**
         * Only the exact key "Other" is treated as another job. Everything else, including an
         * empty string, reads as field sales.
         */
        fun jobText(p: String): String =
            if (p == "Other") Lang.t("وظيفة ثانية", "Other job")
            else Lang.t("مسؤول مبيعات ميداني", "Field sales")

        fun interviewText(d: Date?): String {
            if (d == null) return ""
            // A fresh formatter is built on each call, so its locale follows Lang.isArabic at that
            // moment: Arabic names in Arabic mode, UK English otherwise.
            val fmt = SimpleDateFormat(
                "EEE d MMM, h:mm a",
                if (Lang.isArabic) Locale("ar") else Locale.UK
            )
            return fmt.format(d)
        }
    }

    /** Open = neither hired nor turned down yet. */
    val isOpen: Boolean get() = status != "hired" && status != "no"

    /** The pill colour for this row's status. */
    val statusColor: Color
        @Composable get() = when (status) {
            "new" -> AdminText.blue
            "contacted" -> Brand.sub
            "scheduled", "interview" -> Brand.amber
            "hired" -> Brand.green
            "no" -> Brand.red
            else -> Brand.sub
        }
}
