/*
 * Admin screens for job applications in the x_talvelor_job_app model. JobsAdminPage loads every
 * application, newest first, each time its reload counter changes, filters them on the device and
 * pushes JobAppPage for one. JobAppPage keeps a local copy of the application, and its status and
 * interview sections write through save. The changed callback that save calls bumps the list's
 * counter, so the list loads again. pickTime chains a date dialog into a time dialog, and yn shows
 * yes/no answers as words.
 */
package com.talvelor.shop.admin

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import java.util.Calendar
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The job-application model, named like the app's other x_talvelor_ models. */
internal const val JOB_APP_MODEL = "x_talvelor_job_app"

/** The applications, open ones first by default; a tap opens the profile. */
@Composable
fun JobsAdminPage() {
    val nav = LocalNav.current
    // Empty until the first load returns, so the page briefly shows 0 open and the empty note.
    var apps by remember { mutableStateOf<List<JobApp>>(emptyList()) }
    var filter by remember { mutableStateOf("open") }
    // Any change of this counter relaunches the LaunchedEffect below, which loads the list again.
    var reload by remember { mutableIntStateOf(0) }
    var err by remember { mutableStateOf("") }
    LaunchedEffect(reload) {
        try {
            // An empty domain reads every application; the filter chips work on this local list
            // rather than querying again.
            apps = Odoo.shared.searchRead(JOB_APP_MODEL, emptyList(), JobApp.fields, order = "create_date desc").map { JobApp.from(it) }
            err = ""
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            // A null or blank message falls back to a fixed text.
            err = e.message?.takeIf { it.isNotBlank() } ?: Lang.t("تعذر تحميل الطلبات", "Couldn't load applications")
        }
    }
    // "all" keeps everything and "open" keeps the applications whose isOpen is true. Any other
    // value keeps only applications with exactly that status, for example "hired" keeps those
    // whose status is "hired".
    val list = apps.filter { filter == "all" || (filter == "open" && it.isOpen) || it.status == filter }
    AdminScroll(AdminSection.Jobs.title()) {
        // The open count comes from all loaded applications, not the filtered list, so it doesn't
        // change with the chips.
        PageHeader(AdminSection.Jobs.title(), Lang.t("${apps.count { it.isOpen }} طلب مفتوح", "${apps.count { it.isOpen }} open applications"))
        FilterChips(listOf("open" to Lang.t("المفتوحة", "Open"), "all" to Lang.t("الكل", "All")) +
            JobApp.statuses.map { it.first to Lang.t(it.second, it.third) }, filter) { filter = it }
        // An error takes the place of the empty note. The rows below still show whatever apps held
        // from the last good load.
        if (err.isNotEmpty()) Text(err, color = Brand.sub, style = brand(TS.Subheadline))
        else if (list.isEmpty()) EmptyNote(Lang.t("ما فيه طلبات هنا", "No applications here"))
        for (a in list) {
            Row(
                Modifier.fillMaxWidth().pressable(scale = 0.98f) { nav.push { JobAppPage(a) { reload++ } } }
                    .clip(rr(18.dp)).background(Brand.card).border(1.dp, Brand.line, rr(18.dp)).padding(14.dp),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(a.name, style = brand(TS.Headline, heavy), maxLines = 1)
                    Text(listOf(JobApp.jobText(a.position), JobApp.areaText(a.area)).filter { it.isNotEmpty() }.joinToString(" · "),
                        color = Brand.sub, style = brand(TS.Subheadline))
                    // With an interview set, shows its time and any place; without one, shows the
                    // day the application was created.
                    Text(if (a.interview != null) JobApp.interviewText(a.interview) + (if (a.interviewWhere.isEmpty()) "" else " · " + a.interviewWhere)
                        else DateText.day(a.created), color = Brand.sub, style = brand(TS.Caption))
                }
                Pill(JobApp.statusText(a.status), a.statusColor)
                SF("chevron.forward", Brand.sub, 14.dp)
            }
        }
    }
}

/** One application: the profile, its status and the interview. [changed] reloads the list. */
@Composable
fun JobAppPage(app0: JobApp, changed: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // A keyless remember, so edits made here update this copy through save's onOk rather than
    // waiting for the list to load again.
    val app = remember { mutableStateOf(app0) }
    val msg = remember { mutableStateOf("") }
    // Defaults to now when there is no interview; hasTime tracks separately whether a time is
    // really set, since whenState is never null.
    val whenState = remember { mutableStateOf(app0.interview ?: Date()) }
    val place = remember { mutableStateOf(app0.interviewWhere) }
    val hasTime = remember { mutableStateOf(app0.interview != null) }
    AdminScroll(app.value.name) {
        RCard { with(JobAppPageApplicantSection(app)) { Content() } }
        // Sections whose text is empty are skipped.
        for ((label, text) in listOf(Lang.t("الخبرة", "Work") to app.value.work, Lang.t("التعليم", "Education") to app.value.education,
            Lang.t("المهارات", "Skills") to app.value.skills, Lang.t("عنه", "About") to app.value.about)) {
            if (text.isNotEmpty()) RCard {
                Text(label, color = Brand.sub, style = brand(TS.Caption))
                Text(text, style = brand(TS.Body))
            }
        }
        RCard { JobStatusContent(scope, changed, app, msg) }
        RCard { with(JobAppPageInterviewSection(scope, changed, ctx, whenState, place, app, hasTime, msg)) { Content() } }
        if (msg.value.isNotEmpty()) Text(msg.value, color = Brand.sub, style = brand(TS.Subheadline))
    }
}

/** Writes [vals] on the application; [onOk] updates the local copy after a good write. */
internal fun save(scope: CoroutineScope, changed: () -> Unit, app: MutableState<JobApp>, msg: MutableState<String>,
                  vals: Map<String, Any>, onOk: () -> Unit = {}) {
    scope.launch {
        try {
            // The ORM write takes a list of ids and the values. onOk runs only after the call
            // returns without throwing, so the local copy changes only when the server accepted
            // the write.
            Odoo.shared.call(JOB_APP_MODEL, "write", listOf(listOf(app.value.id), vals))
            onOk()
            // The local copy is updated first, then the list is told to reload, then Saved is
            // shown.
            changed()
            msg.value = Lang.t("تم الحفظ", "Saved")
        } catch (e: CancellationException) { throw e } catch (e: Exception) { msg.value = e.message ?: "" }
    }
}

/** A date dialog, then a time dialog; the picked moment goes into [w]. */
internal fun pickTime(ctx: Context, w: MutableState<Date>) {
    // Seeded from the current value so both dialogs open on the moment already chosen.
    val c = Calendar.getInstance().apply { time = w.value }
    DatePickerDialog(ctx, { _, y, m, d ->
        TimePickerDialog(ctx, { _, h, min ->
            w.value = Calendar.getInstance().apply { set(y, m, d, h, min, 0); set(Calendar.MILLISECOND, 0) }.time
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show()
    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
}

/** "yes" and "no" in words; other answers as given. */
internal fun yn(s: String): String = when (s) {
    "yes" -> Lang.t("نعم", "Yes")
    "no" -> Lang.t("لا", "No")
    else -> s
}
