/*
 * Shows one job application as a read-only list of labelled values, reading the current JobApp
 * from the shared state each time it composes. Gender and nationality codes are turned into
 * localized text here, and other coded fields go through JobApp helpers. Any row whose final text
 * is empty is dropped, so only answered fields appear.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.DateText

// ===========================================================================
// Applicant details (read-only profile)
// ===========================================================================

internal class JobAppPageApplicantSection(
    appState: MutableState<JobApp>
) {
    /**
     * The state handle is kept, not a snapshot, so reading value in Content picks up any JobApp
     * that another section writes back, such as after an interview save.
     */
    private val appState = appState

    @Composable
    fun ColumnScope.Content() {
        Text(Lang.t("بيانات المتقدم", "Applicant"), style = brand(TS.Headline, heavy))
        val a = appState.value
        // An empty code stays empty so the row is filtered out; any other value besides "male"
        // shows as female, for example "m" gives Female.
        val gender = if (a.gender.isEmpty()) "" else
            if (a.gender == "male") Lang.t("ذكر", "Male") else Lang.t("أنثى", "Female")
        // As with gender, any non-empty code other than "saudi" is shown as the other-nationality
        // text.
        val nat = if (a.nationality.isEmpty()) "" else
            if (a.nationality == "saudi") Lang.t("سعودي", "Saudi citizen") else Lang.t("جنسية أخرى", "Other nationality")
        val rows = listOf(
            Lang.t("الوظيفة", "Job") to JobApp.jobText(a.position),
            Lang.t("الجوال", "Mobile") to a.phone,
            Lang.t("الإيميل", "Email") to a.email,
            Lang.t("المنطقة", "Area") to JobApp.areaText(a.area),
            Lang.t("الجنس", "Gender") to gender,
            Lang.t("الجنسية", "Nationality") to nat,
            Lang.t("سنوات الخبرة", "Years of experience") to JobApp.expText(a.experience),
            Lang.t("باع لمقاهي أو مطاعم", "Sold to cafés or restaurants") to yn(a.fnb),
            Lang.t("سيارة ورخصة", "Car and licence") to yn(a.car),
            Lang.t("يقدر يبدأ", "Can start") to a.start,
            Lang.t("اللغات", "Languages") to a.languages,
            Lang.t("الإنجليزي", "English") to a.english,
            Lang.t("رابط", "Link") to a.link,
            Lang.t("تاريخ التقديم", "Applied") to DateText.day(a.created)
        )
        // Filtering on the pair's value means, for example, an application with no email or link
        // shows no Email or Link row at all.
        for ((label, value) in rows.filter { it.second.isNotEmpty() }) {
            Row {
                Text(label, Modifier.weight(1f), color = Brand.sub, style = brand(TS.Subheadline))
                // Weights 1 and 1.4 give the value about 58% of the row width (1.4 / 2.4) and the
                // label the rest.
                Text(value, Modifier.weight(1.4f), style = brand(TS.Subheadline, heavy), textAlign = TextAlign.End)
            }
        }
    }
}
