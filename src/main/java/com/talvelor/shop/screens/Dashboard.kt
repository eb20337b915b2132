/*
 * Builds the dashboard's overview and reports screens and a picker for how an order looks on the
 * lock screen. OverviewPage reads the account, profile and orders straight from ShopStore and lays
 * out KPI cards and four info boxes, with isWide() choosing column counts. Taps that navigate call
 * back through go. ReportsPage calls loadReports once, then on each recomposition rebuilds
 * per-day, per-hour and preparation-time figures from reportOrders for the chosen window.
 * LockScreenStyleCard keeps no state: it shows a ShopProfile and passes each edit out as a whole
 * new copy through onChange.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.core.hexColor
import com.talvelor.shop.core.startOfDay
import com.talvelor.shop.ui.AutoSizeText
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.TalvelorLoader
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

// MARK: - Overview
@Composable fun OverviewPage(go: (AppSection) -> Unit) {
    // The page reads ShopStore directly rather than taking it as a parameter. wide sets four or
    // two KPI columns and decides whether the info boxes pair up into rows.
    val s = ShopStore; val a = s.account; val wide = isWide()
    DashPage(AppSection.Overview.title()) {
        PageHeader(Lang.t("أهلاً 👋", "Welcome 👋"), s.shopName())
        BranchSwitcher()

        // locked accounts get the gate card, otherwise the days-left card when known
        val daysLeft = a.daysLeft
        // A locked account shows only the gate card, even when daysLeft is known. daysLeft is
        // copied into a local so the null check lets the card text use it as non-null.
        if (a.locked) AccountGateCard()
        else if (daysLeft != null) RCard {
            Text(a.phaseLabel, color = Brand.sub, style = brand(TS.Subheadline))
            Text("$daysLeft", style = brand(TS.Headline, heavy))
        }
        // The tablets section always shows, whether or not the account is locked.
        ShopTabletsSection()

        // KPIs
        val kpis = listOf(
            Triple(Lang.t("طلبات اليوم", "Orders today"), s.orders.size.toString(), "bag.fill"),
            Triple(Lang.t("قيد التحضير", "Preparing"), s.orders.count { it.status == "preparing" }.toString(), "flame.fill"),
            Triple(Lang.t("جاهز", "Ready"), s.orders.count { it.status == "ready" }.toString(), "bell.fill"),
            Triple(Lang.t("تم استلامها", "Picked up"), s.orders.count { it.status == "done" }.toString(), "checkmark.circle.fill"),
        )
        // Each Triple destructures into title, value and icon name. Four KPIs fill one row when
        // wide, or two rows of two otherwise.
        Grid(kpis, if (wide) 4 else 2) { (t, v, ic) ->
            RCard {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SF(ic, Brand.amber, 14.dp); Text(t, color = Brand.sub, style = brand(TS.Caption, heavy), maxLines = 1)
                }
                Text(v, style = brand(TS.Headline, heavy))
            }
        }

        // Each box is a lambda that takes a Modifier, so the caller can give it weight(1f) inside
        // a Row or fillMaxWidth inside the column.
        val boxes = listOf<@Composable (Modifier) -> Unit>(
            { m ->
                OverviewPageBox(Lang.t("أعمال اليوم", "Shop info"), "storefront.fill", m) {
                    KV(Lang.t("الاسم", "Name"), s.shopName())
                    // A blank prefix shows a dash instead of an empty value.
                    KV(Lang.t("بادئة الرقم", "Number prefix"), s.profile.prefix.ifBlank { "—" })
                    KV(Lang.t("الإشعارات", "Notifications"), if (s.profile.notificationsOn) Lang.t("مفعّلة", "On") else Lang.t("متوقفة", "Off"))
                }
            },
            { m ->
                OverviewPageBox(Lang.t("معلومات الاشتراك", "Subscription"), "creditcard.fill", m) {
                    KV(Lang.t("الحالة", "Status"), a.phaseLabel)
                    // The days row is hidden for locked accounts, and a null daysLeft shows as a
                    // dash.
                    if (!a.locked) KV(Lang.t("عدد الأيام", "Days"), "${a.daysLeft ?: "—"}")
                    // This box does not navigate itself; it hands AppSection.Account to the caller
                    // through go.
                    SoftButton(Lang.t("قسم الحساب والاشتراك", "Account & subscription"), icon = "arrow.forward") { go(AppSection.Account) }
                }
            },
            { m ->
                OverviewPageBox(Lang.t("الإعدادات", "Settings"), "gearshape.fill", m) {
                    KV(Lang.t("اللغة", "Language"), Lang.current.label)
                    // Any theme value other than "light" or "dark", blank included, is shown as
                    // matching the system.
                    KV(Lang.t("الوضع", "Theme"), when (s.profile.theme) { "light" -> Lang.t("فاتح", "Light"); "dark" -> Lang.t("داكن", "Dark"); else -> Lang.t("مثل النظام", "Match system") })
                    KV(Lang.t("الإشعارات", "Notifications"), if (s.profile.notificationsOn) Lang.t("مفعّلة", "On") else Lang.t("متوقفة", "Off"))
                    SoftButton(Lang.t("إعدادات الحساب", "Open settings"), icon = "arrow.forward") { go(AppSection.Settings) }
                }
            },
            { m ->
                OverviewPageBox(Lang.t("تسجيل الدخول", "Login"), "key.fill", m) {
                    KV(Lang.t("البريد", "Email"), s.account.email.ifBlank { "—" })
                    // This row always shows the fixed "logged in now" text and reads no timestamp.
                    KV(Lang.t("آخر دخول", "Last login"), Lang.t("مسجّل الآن", "Logged in now"))
                    SoftButton(Lang.t("تسجيل الخروج", "Sign out"), icon = "rectangle.portrait.and.arrow.right") { s.scope.launch { s.signOut() } }
                }
            }
        )
        // Wide layouts put two boxes in each row, each with weight 1f, so the four boxes become
        // two rows of equal halves. Narrow layouts stack them at full width.
        if (wide) boxes.chunked(2).forEach { r -> Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) { r.forEach { it(Modifier.weight(1f)) } } }
        else boxes.forEach { it(Modifier.fillMaxWidth()) }
    }
}
@Composable internal fun OverviewPageBox(
    title: String, icon: String, modifier: Modifier, content: @Composable ColumnScope.() -> Unit
) {
    // Every box is at least 280dp tall. Clipping comes before the background so the fill follows
    // the 20dp rounded shape, and the border uses the same radius.
    Column(modifier.heightIn(min = 280.dp).clip(rr(20.dp)).background(Brand.card).border(1.dp, Brand.line, rr(20.dp)).padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) { SF(icon, Brand.amber, 20.dp); Text(title, style = brand(TS.Headline, heavy)) }
        // weight(1f) lets the content column take the height left below the title, and the content
        // is centred across the width.
        Column(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) { content() }
    }
}
/**
 * The label takes the remaining width through weight, which pushes the bold value to the far end
 * of the row.
 */
@Composable fun KV(a: String, b: String) { Row(Modifier.fillMaxWidth()) { Text(a, Modifier.weight(1f), color = Brand.sub, style = brand(TS.Subheadline)); Text(b, style = brand(TS.Subheadline, FontWeight.Bold)) } }
/**
 * Unknown or empty status strings fall through to the grey "being set up" pill.
 */
@Composable fun AccountStatusPill(s: String) {
    when (s) {
        "active" -> Pill(Lang.t("نشط", "Active"), Brand.green)
        "trial" -> Pill(Lang.t("فترة تجربة", "On trial"), Brand.amber)
        "paused" -> Pill(Lang.t("بانتظار الدفع", "Waiting for payment"), Brand.red)
        "disabled" -> Pill(Lang.t("موقوف", "Disabled"), Brand.red)
        else -> Pill(Lang.t("قيد التجهيز", "Being set up"), Brand.sub)
    }
}
// MARK: - Reports
@Composable fun BarChart(values: List<Int>, labels: List<Pair<Int, String>>, color: Color, modifier: Modifier = Modifier) {
    // max is at least 1, so empty or all-zero data never divides by zero. For example, values [0,
    // 3, 6] give bars at 0, 0.5 and 1 of the 140dp height.
    val max = maxOf(1, values.maxOrNull() ?: 1)
    val line = Brand.line
    Ltr {
        Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(Modifier.fillMaxWidth().height(140.dp), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Bottom) {
                values.forEach { v -> Box(Modifier.weight(1f).fillMaxHeight(v.toFloat() / max).clip(rr(4.dp)).background(color)) }
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(line))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                // The label row repeats the bar row's spacing and per-index weight, so the label
                // for index i sits centred under bar i. Indices without a label still get an empty
                // Box, which keeps the columns lined up.
                values.indices.forEach { i ->
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        labels.firstOrNull { it.first == i }?.let { Text(it.second, color = Brand.sub, style = brand(TS.Caption), maxLines = 1, softWrap = false) }
                    }
                }
            }
        }
    }
}
// This turns 0 into 12am, 12 into 12pm and 13 into 1pm.
internal fun hourLabel(h: Int): String {
    var h12 = h % 12
    if (h12 == 0) h12 = 12
    return "$h12" + if (h < 12) Lang.t("ص", "am") else Lang.t("م", "pm")
}
@Composable fun ReportsPage() {
    val s = ShopStore
    val wide = isWide()
    // The window length in days starts at 14 and survives recomposition. Changing it recomputes
    // everything below from the data already loaded, without reloading.
    var days by remember { mutableIntStateOf(14) }
    var loading by remember { mutableStateOf(false) }
    // The Unit key runs this once when the page enters composition. The loading flag only brackets
    // the loadReports call.
    LaunchedEffect(Unit) {
        loading = true
        s.loadReports()
        loading = false
    }
    // since is midnight (days − 1) days back, so the window includes today. With 7 days it starts
    // at the beginning of the day six days ago.
    val since = startOfDay(daysFromNow = -(days - 1)).time
    val list = s.reportOrders.filter { it.created.time >= since }
    val cal = Calendar.getInstance()
    // One Calendar is reused: its time is set, then the hour is read in the device's time zone.
    fun hourOf(d: Date): Int { cal.time = d; return cal.get(Calendar.HOUR_OF_DAY) }
    // back counts down from days − 1 to 0, so buckets run from oldest to newest. Each bucket
    // counts orders from one midnight up to, but not including, the next.
    val perDay = (days - 1 downTo 0).map { back ->
        val offset = -back
        val from = startOfDay(daysFromNow = offset)
        val to = startOfDay(daysFromNow = offset + 1)
        from to list.count { it.created.time >= from.time && it.created.time < to.time }
    }
    // All 24 hours get an entry even when their count is zero, so the chart always has 24 bars.
    val perHour = (0 until 24).map { h -> h to list.count { hourOf(it.created) == h } }
    // preparation times in seconds, ignoring empty and implausibly long ones
    val preps = list.mapNotNull { o -> o.readyAt?.let { (it.time - o.created.time) / 1000 } }.filter { it in 1L until 14400L }
    // Integer division gives whole seconds. For example, preps of 90 and 150 average to 120, shown
    // as "2:00", and 125 is shown as "2:05".
    val avg = if (preps.isEmpty()) "–" else {
        val sec = preps.sum() / preps.size
        "${sec / 60}:" + "%02d".format(sec % 60)
    }
    // maxByOrNull keeps the first maximum on ties, which is the earliest hour or oldest day.
    // takeIf drops a zero peak so an empty window shows a dash.
    val topH = perHour.maxByOrNull { it.second }?.takeIf { it.second > 0 }
    val topD = perDay.maxByOrNull { it.second }?.takeIf { it.second > 0 }
    // These formatters use an Arabic locale or Locale.UK to match the current language, and they
    // are rebuilt on each recomposition.
    val dayFmt = SimpleDateFormat("EEE d MMM", if (Lang.isArabic) Locale("ar") else Locale.UK)
    val shortFmt = SimpleDateFormat("d MMM", if (Lang.isArabic) Locale("ar") else Locale.UK)
    DashPage(AppSection.Reports.title()) {
        PageHeader(Lang.t("التقارير", "Reports"), Lang.t("كل الأوقات بتوقيت جهازك.", "All times use this device’s time zone."))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(7 to Lang.t("٧ أيام", "7 days"), 14 to Lang.t("١٤ يوم", "14 days"), 30 to Lang.t("٣٠ يوم", "30 days")).forEach { (n, label) ->
                ChoicePill(days == n, null, label, Modifier.weight(1f)) { days = n }
            }
        }
        // The loader shows only while loading with no cached report orders. Data already in
        // reportOrders stays on screen during a reload.
        if (loading && s.reportOrders.isEmpty()) {
            Box(Modifier.fillMaxWidth().padding(vertical = 40.dp), contentAlignment = Alignment.Center) {
                TalvelorLoader(56.dp, Lang.t("نجهّز تقاريرك…", "Preparing your reports…"))
            }
        } else {
            // Each KPI is a list of title, value, unit and icon, read back by index 0 to 3 in the
            // card.
            Grid(listOf(
                listOf(Lang.t("الطلبات", "Orders"), list.size.toString(), "", "bag.fill"),
                listOf(Lang.t("متوسط التحضير", "Average prep time"), avg, Lang.t("دقيقة:ثانية", "min:sec"), "timer"),
                listOf(Lang.t("ساعة الذروة", "Busiest hour"), topH?.let { hourLabel(it.first) } ?: "–", "", "flame.fill"),
                listOf(Lang.t("أكثر يوم", "Busiest day"), topD?.let { dayFmt.format(it.first) } ?: "–", "", "calendar"),
            ), if (wide) 4 else 2) { k ->
                RCard {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        SF(k[3], Brand.amber, 14.dp); Text(k[0], color = Brand.sub, style = brand(TS.Caption, heavy), maxLines = 1)
                    }
                    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(k[1], style = brand(TS.Headline, heavy))
                        // Only the average prep time has a unit, so only that card shows the small
                        // suffix.
                        if (k[2].isNotEmpty()) Text(k[2], color = Brand.sub, style = brand(TS.Caption))
                    }
                }
            }
            // A 30-day window labels every 5th bar (indices 0, 5, … 25), while 7 or 14 days label
            // every 2nd bar.
            val labelEvery = if (days > 14) 5 else 2
            val c1: @Composable (Modifier) -> Unit = { m ->
                RCard(m) {
                    Text(Lang.t("الطلبات حسب اليوم", "Orders by day"), style = brand(TS.Headline, heavy))
                    BarChart(perDay.map { it.second }, perDay.indices.filter { it % labelEvery == 0 }.map { it to shortFmt.format(perDay[it].first) }, Brand.amber)
                }
            }
            val c2: @Composable (Modifier) -> Unit = { m ->
                RCard(m) {
                    Text(Lang.t("الطلبات حسب الساعة", "Orders by hour"), style = brand(TS.Headline, heavy))
                    // Hour labels fall every six hours: 12am, 6am, 12pm and 6pm.
                    BarChart(perHour.map { it.second }, perHour.filter { it.first % 6 == 0 }.map { it.first to hourLabel(it.first) }, Brand.amber)
                }
            }
            if (wide) Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) { c1(Modifier.weight(1f)); c2(Modifier.weight(1f)) }
            else { c1(Modifier); c2(Modifier) }
            // The empty notice appears under the charts, which still draw with zero-height bars.
            if (list.isEmpty()) RCard {
                Text(Lang.t("لا توجد طلبات في هذه الفترة.", "No orders in this period."), color = Brand.sub, style = brand(TS.Subheadline))
            }
        }
    }
}
// MARK: - Lock-screen card
@Composable fun LockScreenStyleCard(p: ShopProfile, onChange: (ShopProfile) -> Unit) {
    // Each Triple holds a hex string, an Arabic name and an English name. An empty hex stands for
    // the default colour.
    val backgrounds = listOf(
        Triple("", "كحلي جَرس", "Jaras navy"), Triple("#000000", "أسود", "Black"),
        Triple("#1D2F42", "أزرق ليلي", "Midnight"), Triple("#1E4D3B", "أخضر", "Green"),
        Triple("#4A2C1D", "بني قهوة", "Coffee"), Triple("#5B1F2E", "عنابي", "Burgundy"),
        Triple("#F6F1E7", "كريمي فاتح", "Light cream"),
    )
    val accents = listOf(
        Triple("", "عنبري جَرس", "Jaras amber"), Triple("#FFC94D", "ذهبي", "Gold"),
        Triple("#E4572E", "برتقالي", "Orange"), Triple("#E0457B", "وردي", "Pink"),
        Triple("#3DB2FF", "أزرق", "Blue"), Triple("#8BC34A", "أخضر فاتح", "Lime"),
        Triple("#FFFFFF", "أبيض", "White"),
    )
    RCard {
        Text(Lang.t("شكل الطلب على شاشة القفل", "Your order on the Lock Screen"), style = brand(TS.Headline, heavy))
        Text(Lang.t("اختر نوع محلك وألوانك. يظهر على جوال العميل وفي الجزيرة الديناميكية.", "Choose your type of shop and colours. It shows on the customer’s Lock Screen and Dynamic Island."), color = Brand.sub, style = brand(TS.Caption))
        RField(Lang.t("نوع المحل", "Type of shop")) {
            // Each keystroke sends a copy of the profile with the new laKind through onChange. The
            // field shows p.laKind, so the text changes only when the caller passes the updated
            // profile back in.
            BasicTextField(p.laKind, { onChange(p.copy(laKind = it)) }, Modifier.fillMaxWidth(), textStyle = brand(TS.Subheadline))
        }
        Text(Lang.t("الخلفية", "Background"), style = brand(TS.Subheadline, FontWeight.SemiBold))
        // The fallback hex is used only to draw the swatch of the default entry, whose stored
        // value is empty.
        SwatchGrid(backgrounds, p.laBg, "#14212E") { onChange(p.copy(laBg = it)) }
        Text(Lang.t("لون التمييز", "Accent colour"), style = brand(TS.Subheadline, FontWeight.SemiBold))
        SwatchGrid(accents, p.laAccent, "#F2A40F") { onChange(p.copy(laAccent = it)) }
        // This shortcut appears only when color1 is set, and it copies color1 into laAccent
        // unchanged.
        if (p.color1.isNotEmpty()) {
            SoftButton(Lang.t("استخدم لون محلك الأساسي", "Use my shop’s main colour"), icon = "paintpalette.fill") { onChange(p.copy(laAccent = p.color1)) }
        }
    }
}
@Composable private fun SwatchGrid(list: List<Triple<String, String, String>>, sel: String, fallback: String, pick: (String) -> Unit) {
    // The grid uses seven columns when wide and four otherwise.
    Grid(list, if (isWide()) 7 else 4, 10.dp) { item ->
        val on = sel.uppercase() == item.first.uppercase()
        // empty entries stand for the default colour
        val hex = item.first.ifEmpty { fallback }
        // A tap passes item.first, so choosing the default stores an empty string rather than the
        // fallback. Selection is compared case-insensitively, so "#ffffff" matches "#FFFFFF", and
        // the selected tile gets a thicker amber border.
        Column(
            Modifier.fillMaxSize().heightIn(min = 74.dp).pressable(scale = 0.96f) { pick(item.first) }
                .clip(rr(14.dp)).background(Brand.card)
                .border(if (on) 2.5.dp else 1.dp, if (on) Brand.amber else Brand.line, rr(14.dp))
                .padding(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically)
        ) {
            // When hexColor gives null, the circle is drawn grey.
            Box(Modifier.size(34.dp).clip(CircleShape).background(hexColor(hex) ?: Color.Gray).border(1.dp, Brand.line, CircleShape), contentAlignment = Alignment.Center) {
                // The checkmark is black on a light swatch and white otherwise, judged on the same
                // hex used to fill the circle.
                if (on) SF("checkmark", if (ActivityTheme.isLight(hex)) Color.Black else Color.White, 16.dp)
            }
            AutoSizeText(Lang.t(item.second, item.third), brand(TS.Caption, FontWeight.SemiBold), minScale = 0.7f)
        }
    }
}
