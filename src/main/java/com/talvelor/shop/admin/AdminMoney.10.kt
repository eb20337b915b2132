package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.Fmt
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RColor
import java.util.Calendar
import java.util.Date

@Composable
fun AdminReportsPage() {
    // The period keys must match the cases in inPeriod. Any other key counts as all time.
    var period by remember { mutableStateOf("year") }
    // The time is captured once so every filter in one composition compares against the same
    // instant.
    val now = Date()
    // A paid invoice falls into the period by its paid date, or by its issue date when no paid
    // date is set.
    val paid = AdminStore.invoices.filter {
        it.status == "paid" && inPeriod(now, period, it.paidDate ?: it.date)
    }
    val sales = paid.sumOf { it.amount }
    val exps = AdminStore.expenses.filter { inPeriod(now, period, it.date) }
    val spent = exps.sumOf { it.amount }
    val net = sales - spent
    // Unpaid ignores the period filter and sums total rather than amount.
    val due = AdminStore.invoices.filter { it.status == "due" }.sumOf { it.total }
    val sh = AdminStore.shops
    val active = sh.filter { it.status == "active" }
    val mrr = active.sumOf { it.mrr }
    val trial = sh.filter { it.status == "trial" }
    // Trial conversion counts shops by mode, not current status. Integer division rounds down, so
    // 3 of 8 shows 37%.
    val everTrial = sh.filter { it.mode == "trial" }
    val converted = everTrial.count { it.status == "active" }

    AdminScroll(Lang.t("التقارير", "Reports")) {
        PageHeader(Lang.t("التقارير", "Reports"))

        // period filter
        FilterChips(
            listOf(
                "month" to Lang.t("هذا الشهر", "This month"),
                "3m" to Lang.t("آخر ٣ شهور", "Last 3 months"),
                "year" to Lang.t("هذه السنة", "This year"),
                "all" to Lang.t("الكل", "All time"),
            ),
            period,
            { period = it },
        )

        // KPI grid: label, value, optional sub-line
        val metrics = listOf(
            Triple(Lang.t("المبيعات", "Sales"), Money.sar(sales), Lang.t("فواتير مدفوعة", "Paid invoices")),
            Triple(Lang.t("المصروفات", "Expenses"), Money.sar(spent), Lang.t("${exps.size} مصروف", "${exps.size} expense(s)")),
            Triple(Lang.t("صافي الربح", "Net profit"), Money.sar(net), null),
            Triple(Lang.t("الدخل الشهري المتكرر", "Monthly recurring"), Money.sar(mrr), Lang.t("${active.size} محل نشط", "${active.size} active")),
            Triple(Lang.t("غير مدفوع", "Unpaid"), Money.sar(due), null),
            Triple(Lang.t("في التجربة", "On trial"), trial.size.toString(), null),
            Triple(
                Lang.t("تحويل التجربة لاشتراك", "Trial to paid"),
                if (everTrial.isEmpty()) "–" else "${converted * 100 / everTrial.size}%",
                "$converted / ${everTrial.size}",
            ),
        )
        BoxWithConstraints {
            val cols = if (maxWidth >= 560.dp) 3 else 2
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                metrics.chunked(cols).forEach { row ->
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        row.forEach { m ->
                            Column(
                                Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(RColor.bg)
                                    .border(1.dp, RColor.border, RoundedCornerShape(12.dp))
                                    .padding(14.dp),
                            ) {
                                Text(m.first, fontSize = 11.5f.sp, color = RColor.dim, fontWeight = FontWeight.SemiBold)
                                Spacer(Modifier.height(4.dp))
                                Text(m.second, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, color = RColor.txt)
                                val sub = m.third
                                if (sub != null) {
                                    Spacer(Modifier.height(3.dp))
                                    Text(sub, fontSize = 11.5f.sp, color = RColor.muted)
                                }
                            }
                        }
                        // Weighted spacers pad a short last row so its cards stay the same width
                        // as full rows. With 7 metrics in 3 columns, the last row gets 1 card and
                        // 2 spacers.
                        repeat(cols - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }

        // how to read these (plain-language hints)
        RCard {
            Text(
                Lang.t("كيف تقرأ هذه الأرقام", "How to read these"),
                fontSize = 12.5f.sp, color = RColor.dim, fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                Lang.t(
                    "«المبيعات» = فواتير ما زلت تستحقها وقد دُفعت. «الدخل الشهري المتكرر» = مجموع اشتراكات المحلات النشطة. «صافي الربح» = المبيعات − المصروفات.",
                    "«Sales» = invoices due to you that have been paid. «Monthly recurring» = the sum of active shop subscriptions. «Net profit» = sales − expenses.",
                ),
                fontSize = 11.5f.sp, color = RColor.muted, lineHeight = 20.sp,
            )
        }

        // monthly trend
        BoxWithConstraints {
            RCard {
            Text(
                Lang.t("الاتجاه الشهري", "Monthly trend"),
                fontSize = 12.5f.sp, color = RColor.dim, fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(10.dp))
            // last 6 months
            val months = remember {
                (5 downTo 0).map { i ->
                    val c = Calendar.getInstance()
                    // The day is moved to the 1st before stepping back so each step lands in a
                    // distinct month. Without this, a date near the end of the month could be
                    // clamped into a shorter month.
                    c.set(Calendar.DAY_OF_MONTH, 1)
                    c.add(Calendar.MONTH, -i)
                    c.time
                }
            }
            // The bars are built from the period-filtered paid list. With "month" selected, the
            // five earlier bars therefore show zero.
            val values = months.map { m ->
                paid.filter { sameMonth(m, it.paidDate ?: it.date) }.sumOf { it.amount }
            }
            // The maximum is held at least at 1.0 so the division below never divides by zero when
            // every month is empty.
            val chartMax = (values.maxOrNull() ?: 0.0).coerceAtLeast(1.0)
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(120.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                months.forEachIndexed { idx, m ->
                    Column(
                        Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Each bar is its share of the tallest month, for example 500 / 2000 =
                        // 0.25 of the height. The 0.02 floor keeps a thin sliver visible for empty
                        // months.
                        val frac = (values[idx] / chartMax).toFloat().coerceAtLeast(0.02f)
                        Box(
                            Modifier
                                .fillMaxWidth(if (maxWidth >= 560.dp) 0.6f else 1f)
                                .fillMaxHeight(frac)
                                .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
                                .background(RColor.accent),
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            Fmt.month(m), fontSize = 10.5f.sp,
                            color = RColor.dim, fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(
                Lang.t("المبيعات لكل شهر (آخر ٦ شهور)", "Sales per month (last 6 months)"),
                fontSize = 11.sp,
                color = RColor.muted,
            )
            }
        }
    }
}

private fun inPeriod(now: Date, period: String, date: Date?): Boolean {
    // A record with no date is excluded under every period, including "all", because this check
    // runs before the period is looked at.
    if (date == null) return false
    return when (period) {
        "month" -> sameMonth(date, now)
        "year" -> sameYear(date, now)
        "3m" -> {
            val cutoff = Calendar.getInstance()
            cutoff.set(Calendar.DAY_OF_MONTH, 1)
            cutoff.set(Calendar.HOUR_OF_DAY, 0)
            cutoff.set(Calendar.MINUTE, 0)
            cutoff.set(Calendar.SECOND, 0)
            cutoff.add(Calendar.MONTH, -2)
            // The cutoff is midnight on the first day of the month two months back, so "3m" covers
            // the current month plus the two before it. For example, any day in May gives a cutoff
            // of 1 March.
            date.after(cutoff.time) || date == cutoff.time
        }
        else -> true
    }
}
