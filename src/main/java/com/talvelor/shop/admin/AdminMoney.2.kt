package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import com.talvelor.shop.screens.SearchBox
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.PageHeader
import java.util.Date

/**
 * Invoices admin page. Top: this month's revenue + unpaid summary. Bottom:
 * the list (tap a row for the detail/edit sheet). The "+" opens the create
 * form.
 */
@Composable
fun InvoicesAdminPage() {
    // Filter keys are compared directly to invoice status strings, so they must stay "all", "due",
    // "paid" and "void". "all" skips the status check.
    var filter by remember { mutableStateOf("all") }
    var query by remember { mutableStateOf("") }
    var adding by remember { mutableStateOf(false) }
    var openInvoice by remember { mutableStateOf<RInvoice?>(null) }

    // Paid invoices are bucketed by paidDate, or by the issue date when paidDate is null. The
    // month check runs against a `now` that is taken afresh on every recomposition.
    val now = Date()
    // Revenue this month (paid invoices in the current month).
    val monthPaid = AdminStore.invoices
        .filter { it.status == "paid" && sameMonth(it.paidDate ?: it.date, now) }
        .sumOf { it.total }
    // Only status "due" counts as unpaid. The overdue stat counts isLate within this subset, so a
    // late invoice with any other status is not counted.
    val unpaid = AdminStore.invoices.filter { it.status == "due" }
    // The status filter runs first, then a case-insensitive search over number, shop and
    // description joined with spaces. Because of the join, a query like "12 Cafe" can match across
    // two fields.
    val filtered = AdminStore.invoices.filter { inv ->
        if (filter != "all" && inv.status != filter) return@filter false
        if (query.isNotEmpty() &&
            !listOf(inv.number, inv.shopName, inv.description)
                .joinToString(" ").contains(query, true)
        ) return@filter false
        true
    }

    AdminScroll(
        title = Lang.t("الفواتير", "Invoices")
    ) {
        PageHeader(title = Lang.t("الفواتير والمدفوعات", "Invoices & payments"))

        // Stat row: this month revenue + unpaid + overdue.
        StatGrid(
            listOf(
                Triple(Lang.t("مدفوع هذا الشهر", "Paid this month"), Money.sar(monthPaid), "checkmark.circle.fill"),
                Triple(Lang.t("غير مدفوع", "Unpaid"), Money.sar(unpaid.sumOf { it.total }), "clock.fill"),
                Triple(Lang.t("متأخرة", "Overdue"), unpaid.count { it.isLate }.toString(), "exclamationmark.triangle.fill")
            )
        )

        ChipButton(title = Lang.t("فاتورة جديدة", "New invoice"), glyph = "plus", style = ChipStyle.Primary) { adding = true }

        FilterChips(
            items = listOf(
                "all" to Lang.t("الكل", "All"),
                "due" to AdminText.invoice("due"),
                "paid" to AdminText.invoice("paid"),
                "void" to AdminText.invoice("void")
            ),
            selection = filter,
            onSelect = { filter = it }
        )
        SearchBox(
            query = query,
            placeholder = Lang.t("ابحث برقم الفاتورة أو المحل", "Search invoice number or shop"),
            onQueryChange = { query = it }
        )

        // This note is added above the layout rather than replacing it, so the wide grid still
        // shows its header when nothing matches.
        if (filtered.isEmpty()) EmptyNote(Lang.t("ما فيه فواتير هنا", "No invoices here"))

        BoxWithConstraints {
            // At 740dp or wider the dense six-column grid is used; anything narrower gets stacked
            // cards.
            val wide = maxWidth >= 740.dp
            if (wide) {
                // Wide layout: dense 6-column rows. Right→Left (RTL):
                // #INV | محل | الوصف | المبلغ | الحالة | تاريخ (LTR dates inline).
                val gridCols = "110px 1.2fr 1.6fr 110px 110px 110px"
                Column(
                    modifier = Modifier.fillMaxWidth().background(AppColor.cardStroke, Rad.sm).border(1.dp, AppColor.cardStroke, Rad.sm).clip(Rad.sm),
                    verticalArrangement = Arrangement.spacedBy(1.dp)
                ) {
                    // The header uses the same gridCols as the data rows so the columns line up.
                    GridRow(
                        header = true,
                        cells = listOf(
                            Lang.t("#الفاتورة", "#Invoice"), Lang.t("المحل", "Shop"),
                            Lang.t("الوصف", "Description"), Lang.t("المبلغ", "Amount"),
                            Lang.t("الحالة", "Status"), Lang.t("تاريخ", "Date")
                        ),
                        cols = gridCols,
                        fg = AppColor.bgDeep900
                    )
                    filtered.forEach { inv ->
                        GridRow(
                            cells = listOf(
                                "#${inv.number}",
                                inv.shopName.ifEmpty { "—" },
                                inv.description,
                                inv.total.format(2),
                                StatusPill(text = AdminText.invoice(inv.status), tint = when {
                                    // isLate is checked first, so a late invoice is red whatever
                                    // its status. Statuses other than paid and due (such as void)
                                    // get ink400.
                                    inv.isLate -> AppColor.red
                                    inv.status == "paid" -> AppColor.emerald600
                                    inv.status == "due" -> AppColor.goldLite
                                    else -> AppColor.ink400
                                }),
                                dt(inv.date),
                            ),
                            cols = gridCols,
                            background = AppColor.bgDeep900,
                            onClick = { openInvoice = inv }
                        )
                    }
                }
            } else {
                // Narrow layout: stacked cards. RTL header row:
                // #number (leading) ←space→ amount (trailing LTR-bold) above a
                // small status pill; then shop/desc; then date/due meta row.
                Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    for (inv in filtered) {
                        // The tint follows the same precedence as the wide grid, but the fallback
                        // for other statuses is gold. The amount and the pill share this tint.
                        val statusTint = when {
                            inv.isLate -> AppColor.red
                            inv.status == "paid" -> AppColor.emerald600
                            inv.status == "due" -> AppColor.goldLite
                            else -> AppColor.gold
                        }
                        val className = AdminText.invoice(inv.status)
                        Box(
                            modifier = Modifier.fillMaxWidth()
                                .clip(Rad.md)
                                .background(AppColor.bgDeep900)
                                .border(1.dp, AppColor.cardStroke, Rad.md)
                                .clickable { openInvoice = inv }
                                .padding(horizontal = 15.dp, vertical = 13.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                                        Text(
                                            text = "#${inv.number}",
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.Bold,
                                            fontFamily = Mono.family,
                                            color = AppColor.ink50
                                        )
                                        Text(
                                            text = "${inv.shopName} · ${inv.description}",
                                            fontSize = 10.sp,
                                            color = AppColor.ink400,
                                            maxLines = 1
                                        )
                                    }
                                    // The weighted spacer pushes the amount to the trailing edge
                                    // of the row.
                                    Spacer(Modifier.weight(1f))
                                    Text(
                                        text = inv.total.format(2),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = Mono.family,
                                        color = statusTint
                                    )
                                }
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    StatusPill(text = className, tint = statusTint)
                                    Spacer(Modifier.weight(1f))
                                    Text(
                                        text = dt(inv.date) + (inv.dueDate?.let { " · " + Lang.t("استحقاق", "Due") + " " + dt(it) } ?: ""),
                                        fontSize = 10.sp,
                                        color = AppColor.ink400
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Create a new invoice.
    if (adding) {
        // The dismiss callback clears adding, which removes the form from composition.
        InvoiceFormView(null, null, { adding = false })
    }

    // The sheet receives only the invoice id, not the row snapshot. Clearing openInvoice closes
    // it.
    openInvoice?.let { sel ->
        AdminInvoiceSheet(sel.id, { openInvoice = null })
    }
}
