/*
 * Builds an admin status dashboard on top of the Odoo backend. SystemStatusPage owns a set of
 * Compose state holders and hands them to systemStatusRun, which fills them on entry, every 30
 * seconds and when the user taps to check. Each run probes five endpoints at the same time, reads
 * scheduled jobs, failure counts, open tickets and seven days of orders, and publishes the
 * results. The page then derives a headline, KPI tiles, hourly and daily bars, a channel split and
 * the busiest shops from that state. A Mutex keeps two runs from overlapping. Every check carries
 * a level of 0, 1 or 2, and that level drives the colours and the headline text.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.OdooError
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.brandSize
import com.talvelor.shop.core.heavy
import com.talvelor.shop.core.startOfDay
import com.talvelor.shop.screens.Ltr
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.TalvelorMiniLoader
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Colour of the headline dot when the worst check level is 0.
 */
internal val LiveGreen = Color(0xFF22C55E)

/** One round of checks for [SystemStatusPage], writing into its state holders. */
internal suspend fun systemStatusRun(
    busyState: MutableState<Boolean>,
    openTicketsState: MutableIntState,
    ordersState: MutableState<List<StatusOrder>>,
    checksState: MutableState<List<Check>>,
    checkedAtState: MutableState<Date?>,
) {
    // Delegating through `by` means each assignment below writes straight into the page's state
    // holders, so the page recomposes as soon as a value is set.
    var busy by busyState
    var openTickets by openTicketsState
    var orders by ordersState
    var checks by checksState
    var checkedAt by checkedAtState
    // Turns on the spinner on the check button; the `finally` at the end turns it off again even
    // when a step throws.
    busy = true
    try {
        // Start of the day six days back, so the order window covers seven calendar days including
        // today.
        val since = Field.utcString(startOfDay(daysFromNow = -6))
        // All five probes start at once, so the round waits roughly as long as the slowest probe.
        // `timed` turns each failure into a result instead of an exception, so one dead endpoint
        // does not cancel the others. The destructuring order must match a to e.
        val (server, order, site, ring, android) = coroutineScope {
            val a = async { timed { probeServer() } }
            val b = async { timed { probeOrder() } }
            val c = async { timed { probeSite() } }
            val d = async { timed { probeRing() } }
            val e = async { timed { probeAndroid() } }
            // Awaiting in sequence does not make the probes run one after another, because every
            // `async` has already started.
            listOf(a.await(), b.await(), c.await(), d.await(), e.await())
        }.let {
            Five(it[0], it[1], it[2], it[3], it[4])
        }
        // The display order differs from the probe order.
        val out = mutableListOf(
            sys("odoo", Lang.t("الخادم وقاعدة البيانات", "Server & database"),
                Lang.t("حسابات المحلات والطلبات وكل البيانات", "Shop accounts, orders and all data"), server),
            sys("order", Lang.t("صفحة طلب العميل", "Customer order page"),
                Lang.t("الصفحة اللي يفتحها العميل بعد ما يمسح الرمز", "The page customers open after scanning"), order),
            sys("ring", Lang.t("خدمة الرنّة والإشعارات", "Ring & notification service"),
                Lang.t("ترسل الرنّة وشاشة القفل لآيفون", "Sends the ring and Lock Screen updates to iPhones"), ring),
            sys("site", Lang.t("الموقع", "Website"),
                Lang.t("الصفحة الرئيسية وصفحات المحلات", "Home page and shop pages"), site),
            sys("sw", Lang.t("إشعارات أندرويد", "Android notifications"),
                Lang.t("إشعارات المتصفح للعملاء على أندرويد", "Browser notifications for Android customers"), android)
        )

        // every scheduled job Odoo runs for us on its own
        try {
            // Switched-off jobs too, so they can show as turned off.
            @Suppress("UNCHECKED_CAST")
            val crons = Odoo.shared.call(
                "ir.cron", "search_read", listOf(listOf(listOf("cron_name", "ilike", "Talvelor"))),
                mapOf("fields" to listOf("cron_name", "lastcall", "interval_number", "interval_type", "active", "failure_count"),
                    "context" to mapOf("active_test" to false))
            ) as List<Map<String, Any?>>
            // Minutes in one unit of a job's interval; a month is counted as 30 days (30 × 1440).
            val unitMin = mapOf(
                "minutes" to 1.0, "hours" to 60.0, "days" to 1440.0,
                "weeks" to 10080.0, "months" to 43200.0
            )
            for (r in crons) {
                val nm = Field.str(r["cron_name"])
                // A unit that is not in the map falls back to 60 minutes. Example: interval_number
                // 2 with type "hours" gives 120 minutes.
                val every = (unitMin[Field.str(r["interval_type"])] ?: 60.0) * Field.int(r["interval_number"])
                val last = Field.date(r["lastcall"])
                // A job that has never run gets 1e9 minutes, which always counts as stale.
                val minsAgo = last?.let { (System.currentTimeMillis() - it.time) / 60000.0 } ?: 1e9
                val active = Field.bool(r["active"])
                // Precedence: a job that is switched off is level 2, then a stale job is level 2,
                // and only a running, recent job can warn on failure_count.
                val level = when {
                    !active -> 2
                    // A job is stale after three of its intervals or 20 minutes, whichever is
                    // longer. Example: a 5-minute job goes red after 20 minutes; a daily job goes
                    // red after 4320 minutes.
                    minsAgo > maxOf(3 * every, 20.0) -> 2
                    Field.int(r["failure_count"]) > 0 -> 1
                    else -> 0
                }
                // Known job names get friendly labels. Any other job keeps its own name without
                // the "Talvelor: " prefix and gets a generic description.
                val (label, detail) = when (nm) {
                    "Talvelor: weekly summary" -> Lang.t("ملخص الأسبوع", "Weekly summary") to
                        Lang.t("إيميل كل أحد بأرقام الأسبوع", "Email every Sunday with the week’s numbers")
                    "Talvelor: daily health check" -> Lang.t("الفحص اليومي", "Daily check") to
                        Lang.t("يصلّح الأشياء الصغيرة ويرسل تنبيه لو فيه مشكلة", "Fixes small things and alerts you if something is wrong")
                    "Talvelor: urgent support ring" -> Lang.t("رنّة الدعم العاجل", "Urgent support ring") to
                        Lang.t("ترن على المدراء عند طلب دعم عاجل", "Rings admins when a shop asks for urgent help")
                    "Talvelor: billing" -> Lang.t("الفوترة التلقائية", "Automatic billing") to
                        Lang.t("فواتير الاشتراكات وإيقاف غير المدفوع", "Subscription invoices and pausing unpaid shops")
                    "Talvelor: WhatsApp outbox" -> Lang.t("واتساب", "WhatsApp") to
                        Lang.t("يرسل الرسائل اللي تأخرت", "Sends any messages that were held back")
                    else -> nm.removePrefix("Talvelor: ") to Lang.t("مهمة تلقائية في الخلفية", "Automatic background job")
                }
                // Under 2880 minutes (two days) the age is shown in whole hours. Example: 1800
                // minutes shows "30 h ago"; 3000 minutes shows "2 days ago".
                val ago = when {
                    minsAgo < 1 -> Lang.t("الحين", "just now")
                    minsAgo < 60 -> Lang.t("قبل ${minsAgo.toInt()} دقيقة", "${minsAgo.toInt()} min ago")
                    minsAgo < 2880 -> Lang.t("قبل ${(minsAgo / 60).toInt()} ساعة", "${(minsAgo / 60).toInt()} h ago")
                    else -> Lang.t("قبل ${(minsAgo / 1440).toInt()} يوم", "${(minsAgo / 1440).toInt()} days ago")
                }
                // The text for a switched-off job wins over the stale text, and the last-run age
                // appears only at levels 0 and 1.
                val sub = when {
                    !active -> Lang.t("موقوفة", "Turned off")
                    level == 2 -> Lang.t("ما اشتغلت من مدة", "Has not run for a while")
                    else -> Lang.t("آخر تشغيل ", "Last run ") + ago
                }
                // The raw job name becomes the check key, so two jobs with the same name produce
                // duplicate keys.
                out.add(Check(nm, label, detail, level, sub))
            }
        } catch (_: Exception) {
            // a failed job read keeps the checks gathered so far
        }

        // errors users hit and messages that did not go out
        val since3d = Field.utcString(Date(System.currentTimeMillis() - 3L * 86400000L))
        // Counts page errors from the last three days that are not marked fixed. A failed call or
        // a reply that is not a number counts as 0, so the check then shows "None".
        val perr = try {
            (Odoo.shared.call("x_talvelor_request", "search_count", listOf(listOf(
                listOf("x_kind", "=", "page_error"), listOf("x_result", "!=", "fixed"),
                listOf("create_date", ">=", since3d)))) as? Number)?.toInt() ?: 0
        } catch (_: Exception) { 0 }
        // Any error at all makes this a warning (level 1); the errors never make it level 2.
        out.add(Check("perr", Lang.t("أخطاء الصفحات", "Page errors"),
            Lang.t("أخطاء ظهرت للمستخدمين آخر ٣ أيام", "Errors users hit in the last 3 days"), if (perr > 0) 1 else 0,
            if (perr > 0) Lang.t("$perr خطأ", "$perr error(s)") else Lang.t("لا يوجد", "None")))
        // Unlike the page-error and WhatsApp counts, this count has no date filter. It counts
        // every mail currently in the exception state.
        val mailFail = try {
            (Odoo.shared.call("mail.mail", "search_count",
                listOf(listOf(listOf("state", "=", "exception")))) as? Number)?.toInt() ?: 0
        } catch (_: Exception) { 0 }
        out.add(Check("mail", Lang.t("الإيميلات", "Emails"),
            Lang.t("إيميلات كلمة المرور والفواتير", "Password and invoice emails"), if (mailFail > 0) 1 else 0,
            if (mailFail > 0) Lang.t("$mailFail إيميل ما انرسل", "$mailFail failed to send") else Lang.t("كلها انرسلت", "All sent")))
        // Failed WhatsApp messages, limited to the same three-day window as the page errors.
        val waFail = try {
            (Odoo.shared.call("x_talvelor_wa", "search_count",
                listOf(listOf(listOf("x_status", "=", "failed"), listOf("create_date", ">=", since3d)))) as? Number)?.toInt() ?: 0
        } catch (_: Exception) { 0 }
        out.add(Check("wa", Lang.t("رسائل واتساب", "WhatsApp messages"),
            Lang.t("الفواتير والتذكيرات وردود الدعم آخر ٣ أيام", "Invoices, reminders and support replies, last 3 days"),
            if (waFail > 0) 1 else 0,
            if (waFail > 0) Lang.t("$waFail رسالة ما وصلت", "$waFail not delivered") else Lang.t("كلها وصلت", "All delivered")))

        // Not a check of its own; it only feeds the open-support note on the subscription tile.
        openTickets = try {
            (Odoo.shared.call("x_talvelor_ticket", "search_count",
                listOf(listOf(listOf("x_status", "=", "open")))) as? Number)?.toInt() ?: 0
        } catch (_: Exception) { 0 }

        // the orders behind the stats below
        try {
            // Reads at most 50000 orders created since `since`. The token fields are fetched only
            // to work out which channel the customer used.
            val rows = Odoo.shared.searchRead("x_talvelor_order",
                listOf(listOf("create_date", ">=", since)),
                listOf("create_date", "x_status", "x_account_id", "x_scanned", "x_ready_at", "x_done_at",
                    "x_push_token", "x_la_token"), 50000)
            // The order list is replaced only when the read succeeds, so a failed read leaves the
            // previous run's orders on screen.
            orders = rows.map {
                // A missing account becomes 0 and a missing creation date becomes the current
                // time.
                StatusOrder(
                    account = Field.m2oId(it["x_account_id"]) ?: 0,
                    status = Field.str(it["x_status"]),
                    created = Field.date(it["create_date"]) ?: Date(),
                    readyAt = Field.date(it["x_ready_at"]),
                    doneAt = Field.date(it["x_done_at"]),
                    scanned = Field.bool(it["x_scanned"]),
                    app = Field.str(it["x_push_token"]).isNotEmpty() || Field.str(it["x_la_token"]).isNotEmpty()
                )
            }
        } catch (_: Exception) { }
        // Loads the account store on first use, because the page needs it to filter test shops and
        // to name shops.
        if (AdminStore.accounts.isEmpty()) AdminStore.load()

        // The check list is published in one assignment, so the grid never shows a half-built
        // list.
        checks = out
        checkedAt = Date()
    } finally {
        busy = false
    }
}

/**
 * Dashboard page: it owns the run state, schedules the runs and turns the latest results into
 * everything the page shows.
 */
@Composable
fun SystemStatusPage() {
    val scope = rememberCoroutineScope()
    // The holders are kept as MutableState objects rather than plain values so they can be passed
    // to systemStatusRun, which writes them directly.
    val checksState = remember { mutableStateOf<List<Check>>(emptyList()) }
    val checks by checksState
    val ordersState = remember { mutableStateOf<List<StatusOrder>>(emptyList()) }
    val orders by ordersState
    val openTicketsState = remember { mutableIntStateOf(0) }
    val openTickets by openTicketsState
    val checkedAtState = remember { mutableStateOf<Date?>(null) }
    val checkedAt by checkedAtState
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    var withTests by remember { mutableStateOf(false) }

    // Remembered with the page, so the timer loop and the button share the same lock.
    val runLock = remember { Mutex() }

    // A run that starts while another is still going is skipped.
    suspend fun run() {
        // `tryLock` does not suspend. A tap that arrives while the timer's run holds the lock
        // returns at once and does nothing.
        if (!runLock.tryLock()) return
        try {
            systemStatusRun(busyState, openTicketsState, ordersState, checksState, checkedAtState)
        } finally {
            // Unlocking in `finally` also covers cancellation when the page leaves composition, so
            // a later run is never blocked.
            runLock.unlock()
        }
    }

    // Starts once when the page enters composition and is cancelled when it leaves. The 30 seconds
    // are counted after each run finishes, so the real period is the run time plus 30 s.
    LaunchedEffect(Unit) {
        while (isActive) { run(); delay(30_000L) }
    }

    // Accounts that are neither test nor demo.
    val realIds = AdminStore.accounts.filter { !it.isTest && !it.isDemo }.map { it.id }.toSet()
    val parent = AdminStore.accounts.associate { it.id to it.parentId }
    // A branch counts only if it is real and its parent, when it has one, is real too. Example: a
    // real branch under a demo parent is hidden. A missing parent entry yields null, which passes
    // the filter.
    val shown = if (withTests) orders else orders.filter {
        it.account in realIds && (parent[it.account]?.let { p -> p in realIds } != false)
    }
    // Worst level over all checks; this is 0 while no run has finished.
    val overall = checks.maxOfOrNull { it.level } ?: 0

    AdminScroll(Lang.t("حالة النظام", "System status")) {
        // — hero headline
        Row(
            Modifier.fillMaxWidth().clip(rr(22.dp))
                .background(Brush.linearGradient(listOf(Brand.navy, Color(0xFF1F3345))))
                .padding(22.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Box(
                Modifier.size(22.dp).clip(CircleShape).background(
                    when (overall) { 1 -> Brand.amber; 2 -> Brand.red; else -> LiveGreen })
            )
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                val down = checks.count { it.level == 2 }
                val warn = checks.count { it.level == 1 }
                // An empty list shows "Checking…" before the level-0 text, because `overall` is
                // also 0 before the first result.
                Text(
                    when {
                        checks.isEmpty() -> Lang.t("جاري الفحص…", "Checking…")
                        overall == 0 -> Lang.t("كل الأنظمة تعمل", "All systems working")
                        overall == 1 -> Lang.t("يعمل، مع $warn تنبيه", "Working, $warn warning(s)")
                        else -> Lang.t("$down نظام متوقف", "$down system(s) down")
                    },
                    style = brandSize(24.sp, FontWeight.Black), color = Color.White
                )
                Text(Lang.t("آخر فحص ", "Last checked ") + (checkedAt?.let { DateText.time(it) }
                    ?: "–") + Lang.t(" · يتحدث كل ٣٠ ثانية", " · refreshes every 30 seconds"),
                    style = brand(TS.Caption), color = Color.White.copy(alpha = 0.7f))
            }
            // Tapping starts a run in the page's scope; `run` skips the run if one is already
            // going.
            Box(
                Modifier.heightIn(min = 46.dp).pressable { scope.launch { run() } }
                    .clip(rr(12.dp)).border(1.dp, Color.White.copy(alpha = 0.5f), rr(12.dp))
                    .padding(horizontal = 18.dp),
                contentAlignment = Alignment.Center
            ) {
                if (busy) TalvelorMiniLoader(Color.White) else Text(Lang.t("افحص الحين", "Check now"),
                    style = brand(TS.Subheadline, heavy), color = Color.White)
            }
        }

        Text(Lang.t("الأنظمة", "Systems"), style = brand(TS.Title3, heavy))
        // The grid receives the state holder itself, not a snapshot of it.
        BoxWithConstraints { SystemStatusChecksGrid(checksState) }

        Text(Lang.t("الحين", "Right now"), style = brand(TS.Title3, heavy))
        // Switching this option only refilters `shown` on the next recomposition; it does not
        // start a new run.
        BigChoices(
            listOf(
                Choice(false, Lang.t("المحلات الحقيقية فقط", "Real shops only"), "storefront.fill"),
                Choice(true, Lang.t("مع المحلات التجريبية", "Include test shops"), "flask.fill")
            ), withTests, 2
        ) { withTests = it }

        // One time snapshot for all the windows below, so the tiles agree with each other.
        val now = System.currentTimeMillis()
        val start = startOfDay().time
        val today = shown.filter { it.created.time >= start }
        // Only orders created in the last 12 hours (43,200,000 ms) count as current; older
        // unfinished orders drop out.
        val active = shown.filter { (it.status == "preparing" || it.status == "ready") && it.created.time >= now - 43_200_000L }
        val cookingNow = active.count { it.status == "preparing" }
        // Counts distinct shops that either had an order in the last hour or still have a current
        // order.
        val shopsNow = (shown.filter { it.created.time >= now - 3_600_000L }.map { it.account }
            + active.map { it.account }).toSet().size
        val shopsToday = today.map { it.account }.toSet().size
        // Preparation time runs from creation to ready. Values outside 0–240 minutes are dropped.
        // Example: created 12:00 and ready 12:14 gives 14.0.
        val prepMin = today.mapNotNull { o -> o.readyAt?.let { ((it.time - o.created.time) / 60000.0).takeIf { m -> m in 0.0..240.0 } } }
        // Pickup wait runs from ready to done and needs both timestamps, with the same 0–240
        // minute bounds.
        val waitMin = today.mapNotNull { o -> if (o.readyAt != null && o.doneAt != null) ((o.doneAt.time - o.readyAt.time) / 60000.0).takeIf { m -> m in 0.0..240.0 } else null }

        // Example: [14.0, 9.0] averages 11.5, which rounds to "12 min". An average of 0.4 shows
        // "<1 min", and an empty list shows a dash.
        fun mins(xs: List<Double>): String {
            if (xs.isEmpty()) return "–"
            val a = xs.average()
            return (if (a < 1) "<1" else Math.round(a).toString()) + Lang.t(" د", " min")
        }

        val shops = AdminStore.shops
        // Each tile has a title, a value, a subtitle and a fourth entry that is either "live" or
        // empty, and SystemStatusKpiGrid reads it.
        val stats = listOf(
            listOf(Lang.t("محلات شغّالة الحين", "Shops working now"), shopsNow.toString(),
                Lang.t("عندها طلبات آخر ساعة", "Had orders in the last hour"), "live"),
            listOf(Lang.t("طلبات الحين", "Orders right now"), active.size.toString(),
                Lang.t("قيد التحضير أو جاهزة", "Preparing or ready"), "live"),
            listOf(Lang.t("قيد التحضير", "Preparing"), cookingNow.toString(), "", ""),
            listOf(Lang.t("جاهزة بانتظار العميل", "Ready, waiting for pickup"), (active.size - cookingNow).toString(), "", ""),
            listOf(Lang.t("طلبات اليوم", "Orders today"), today.size.toString(),
                Lang.t("محلات اشتغلت اليوم: ", "Shops that worked today: ") + shopsToday, ""),
            listOf(Lang.t("متوسط التحضير", "Average prep time"), mins(prepMin), Lang.t("اليوم", "Today"), ""),
            listOf(Lang.t("متوسط انتظار الاستلام", "Average pickup wait"), mins(waitMin), Lang.t("من جاهز إلى استلام", "From ready to picked up"), ""),
            listOf(Lang.t("اشتراكات نشطة", "Active subscriptions"), shops.count { it.status == "active" }.toString(),
                Lang.t("في التجربة: ", "On trial: ") + shops.count { it.status == "trial" } +
                    (if (openTickets > 0) Lang.t(" · دعم مفتوح: ", " · Open support: ") + openTickets else ""), "")
        )
        BoxWithConstraints { SystemStatusKpiGrid(stats) }

        // — today by hour, the last 7 days by day
        val cal = Calendar.getInstance()
        // Today's orders counted per hour of the day in the calendar's default time zone.
        val hours = IntArray(24)
        for (o in today) { cal.time = o.created; hours[cal.get(Calendar.HOUR_OF_DAY)]++ }
        cal.time = Date()
        val nowH = cal.get(Calendar.HOUR_OF_DAY)
        val firstIdx = hours.indexOfFirst { it > 0 }
        // The window starts at the earlier of the first hour with orders (6 if there were none)
        // and seven hours before now, but never before 0. Example: now 15 with the first order at
        // 9 gives bars 8 to 15. Now 3 with no orders gives bars 0 to 7, with hours 4 to 7 marked
        // as future.
        val began = max(0, min(if (firstIdx < 0) 6 else firstIdx, nowH - 7))
        val hourBars = (began..max(nowH, began + 7)).mapNotNull { h ->
            if (h !in 0..23) null
            else Bar("${if (h % 12 == 0) 12 else h % 12}${if (h < 12) "a" else "p"}", hours[h], h == nowH, h > nowH)
        }
        val fmt = SimpleDateFormat("EEE", if (Lang.isArabic) Locale("ar") else Locale.ENGLISH)
        // Runs from six days ago down to today, so the oldest day comes first. Each bar counts
        // orders whose creation time falls in [start of the day, start of the next day).
        val days = (6 downTo 0).map { k ->
            val a = startOfDay(daysFromNow = -k)
            val b = startOfDay(daysFromNow = -k + 1)
            Bar(fmt.format(a), shown.count { it.created.time in a.time until b.time }, k == 0, false)
        }

        // An order in the app is never also counted as scanned, so app, scanned and other always
        // add up to today's total.
        val app = today.count { it.app }
        val scanned = today.count { it.scanned && !it.app }
        val other = today.size - app - scanned
        // The six accounts with the most orders today, busiest first.
        val top = today.groupingBy { it.account }.eachCount().entries.sortedByDescending { it.value }.take(6)

        BoxWithConstraints {
            SystemStatusCards(today, hourBars, days, app, scanned, other, top)
        }
    }
}

@Composable
private fun PanelTitle(s: String, sub: String?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(s, style = brand(TS.Headline, heavy), modifier = Modifier.weight(1f))
        if (sub != null) Text(sub, style = brand(TS.Caption), color = Brand.sub)
    }
}

@Composable
private fun Bars(items: List<Bar>) {
    // At least 1, so an empty list or all-zero bars do not divide by zero.
    val mx = (items.maxOfOrNull { it.n } ?: 1).coerceAtLeast(1)
    // bars run left to right, oldest first, whatever the language
    Ltr {
        Row(
            Modifier.fillMaxWidth().height(160.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            for (b in items) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    if (b.n > 0) Text(b.n.toString(), style = brandSize(11.sp, FontWeight.Bold))
                    // The current bar takes priority over the future colour; past bars are amber.
                    val c = when {
                        b.now -> Brand.navy
                        b.future -> Brand.line
                        else -> Brand.amber
                    }
                    // The tallest bar is 120 dp and the others scale to it, with a floor of 3 dp
                    // so zero still shows. Example: n = 5 and mx = 20 gives 30 dp.
                    Box(
                        Modifier.fillMaxWidth().height(max(3f, b.n.toFloat() / mx * 120f).dp)
                            .clip(rr(6.dp)).background(c)
                    )
                    Text(b.label, style = brandSize(10.sp), color = Brand.sub,
                        maxLines = 1)
                }
            }
        }
    }
}

@Composable
private fun Legend(color: Color, label: String, n: Int, total: Int) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Box(Modifier.size(12.dp).clip(rr(4.dp)).background(color))
        Text(label, style = brand(TS.Subheadline), modifier = Modifier.weight(1f))
        // The percentage uses integer division and rounds down. Example: 3 of 8 gives 37%. A total
        // of 0 gives 0%.
        Text("$n · ${n * 100 / max(total, 1)}%", style = brand(TS.Subheadline, heavy))
    }
}

/** One order of the last 7 days, as the status page counts it. */
data class StatusOrder(
    val account: Int,
    val status: String,
    val created: Date,
    val readyAt: Date?,
    val doneAt: Date?,
    val scanned: Boolean,
    val app: Boolean,
)

/** The four activity cards: today by hour, the last 7 days, how customers followed, top shops. */
@Composable
internal fun SystemStatusCardContent(
    index: Int,
    today: List<StatusOrder>,
    hourBars: List<Bar>,
    days: List<Bar>,
    app: Int,
    web: Int,
    none: Int,
    top: List<Map.Entry<Int, Int>>,
) {
    /**
     * Indexes 0 to 2 pick a specific card; any other index shows the busiest shops.
     */
    when (index) {
        0 -> {
            PanelTitle(Lang.t("اليوم بالساعة", "Today by hour"), Lang.t("${today.size} طلب", "${today.size} orders"))
            Bars(hourBars)
        }
        1 -> {
            PanelTitle(Lang.t("آخر ٧ أيام", "Last 7 days"), Lang.t("${days.sumOf { it.n }} طلب", "${days.sumOf { it.n }} orders"))
            Bars(days)
        }
        2 -> {
            PanelTitle(Lang.t("كيف تابع العملاء طلباتهم", "How customers followed their order"), Lang.t("اليوم", "Today"))
            SystemStatusBar(app, web, none, today)
            Legend(Brand.navy, Lang.t("التطبيق أو شاشة القفل", "App or Lock Screen"), app, today.size)
            Legend(Brand.amber, Lang.t("مسح الرمز", "Scanned the code"), web, today.size)
            Legend(Brand.sub.copy(alpha = .5f), Lang.t("بدون", "Neither"), none, today.size)
        }
        else -> {
            PanelTitle(Lang.t("أكثر المحلات اليوم", "Busiest shops today"), null)
            if (top.isEmpty()) Text(Lang.t("ما فيه طلبات اليوم", "No orders today"), style = brand(TS.Subheadline), color = Brand.sub)
            // One row per shop with its name and today's order count.
            for ((id, n) in top) Row(verticalAlignment = Alignment.CenterVertically) {
                Text(shopName(id), style = brand(TS.Subheadline), modifier = Modifier.weight(1f), maxLines = 1)
                Text(n.toString(), style = brand(TS.Subheadline, heavy))
            }
        }
    }
}

/**
 * An unknown id shows as "#id". A branch with a known parent shows as "Parent · Branch".
 */
private fun shopName(id: Int): String {
    val a = AdminStore.account(id) ?: return "#$id"
    val p = a.parentId?.let { AdminStore.account(it) }
    return if (p != null) p.title + " · " + a.title else a.title
}

// level 0 working, 1 slower than 3 s, 2 down
private fun sys(key: String, label: String, detail: String, r: Triple<Boolean, Int, String>): Check {
    // Exactly 3000 ms still counts as working.
    val level = when {
        !r.first -> 2
        r.second > 3000 -> 1
        else -> 0
    }
    val sub = when {
        !r.first -> Lang.t("متوقف", "Down")
        r.second > 3000 -> Lang.t("بطيء", "Slow") + " · ${r.second} ms"
        else -> Lang.t("يعمل", "Working") + " · ${r.second} ms"
    }
    return Check(key, label, detail, level, sub)
}

/**
 * Measures the wall time of a probe and returns success, elapsed milliseconds and the error
 * message, which is empty on success.
 */
internal suspend fun timed(block: suspend () -> Unit): Triple<Boolean, Int, String> {
    val t = System.currentTimeMillis()
    return try {
        block(); Triple(true, (System.currentTimeMillis() - t).toInt(), "")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Triple(false, (System.currentTimeMillis() - t).toInt(), e.message ?: "")
    }
}
private suspend fun probeServer() {
    // Any exception from the count call marks the server and database as down.
    Odoo.shared.call("x_talvelor_account", "search_count", listOf(emptyList<Any>()))
}
private suspend fun probeOrder() {
    // Loads the customer order page with a fixed path.
    page("/ranna/order/0xTEST")
}
private suspend fun probeRing() {
    page("/talvelor/ringpage")
}
private suspend fun probeSite() {
    page("/")
}
private suspend fun probeAndroid() {
    page("/talvelor/static/sw.js")
}
internal suspend fun page(path: String) {
    val r = Odoo.shared.request(path)
    // Any status of 400 or above throws, so `timed` records the endpoint as down; lower statuses
    // count as working.
    if (r.code >= 400) throw OdooError("HTTP ${r.code}", r.code)
}
