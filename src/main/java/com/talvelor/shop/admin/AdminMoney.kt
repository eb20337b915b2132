/*
 * Builds the admin money screens: an invoice list with create, edit, payment, discount and cancel
 * flows, an expense list with an add, edit and delete form, and a reports page of sales, expense
 * and subscription figures. Each page reads AdminStore's invoices, expenses or shops while
 * composing, then filters and sums them in place. Each page picks a wide grid or table, or narrow
 * stacked cards, from the width BoxWithConstraints reports. Forms keep their fields in remembered
 * MutableState objects and pass those states to plain helpers such as suggestInvoice,
 * invoiceSubmitAction and saveDiscountAction. The helpers validate the input, build the data and
 * launch the saving call on the form's coroutine scope. The shared helpers sameMonth, sameYear and
 * inPeriod decide which records count toward monthly, yearly and three-month totals, and amountOf
 * and plain turn typed amounts into numbers and back.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.KV
import com.talvelor.shop.screens.SearchBox
import com.talvelor.shop.screens.shareText
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.Fmt
import com.talvelor.shop.ui.LinkButton
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RPage
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.TalvelorConfirm
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Whether two dates fall in the same month / year. */
internal fun sameMonth(a: Date?, b: Date): Boolean {
    // A missing first date returns false before Calendar is touched, so records without a date
    // drop out of every month total.
    a ?: return false
    // Calendar.getInstance uses the device's default time zone, so the month boundary compared
    // here is the local one.
    val x = java.util.Calendar.getInstance().apply { time = a }
    val y = java.util.Calendar.getInstance().apply { time = b }
    // Both fields must match: the same month in two different years has equal MONTH values but
    // different YEAR values, so it returns false.
    return x[java.util.Calendar.YEAR] == y[java.util.Calendar.YEAR] &&
        x[java.util.Calendar.MONTH] == y[java.util.Calendar.MONTH]
}
/**
 * Follows the same null rule as sameMonth but compares only the YEAR field, so any two dates in
 * one local calendar year match.
 */
private fun sameYear(a: Date?, b: Date): Boolean {
    a ?: return false
    val x = java.util.Calendar.getInstance().apply { time = a }
    val y = java.util.Calendar.getInstance().apply { time = b }
    return x[java.util.Calendar.YEAR] == y[java.util.Calendar.YEAR]
}

/** Parses a typed amount (non-negative, accepting a decimal point
 *  or comma) — returns `null` if the input is not a valid amount. */
private fun amountOf(s: String): Double? {
    // The comma becomes a dot before parsing, so "12,5" gives 12.5 and " 40 " gives 40.0; empty or
    // non-numeric text such as "abc" gives null.
    val v = s.replace(",", ".").trim().toDoubleOrNull() ?: return null
    // Written as a negated comparison so negatives are rejected and a NaN result, for which every
    // comparison is false, is rejected too; zero is accepted.
    if (!(v >= 0)) return null
    return v
}

/** Formats a number without a trailing ".0" for round values
 *  (e.g. 5 instead of 5.0). */
internal fun plain(v: Double): String =
    if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()

/**
 * One invoice as a pressable rounded card: number, status pill, optional shop line, date with
 * description, then the total and a forward chevron.
 */
@Composable
fun InvoiceRowView(i: RInvoice, showShopName: Boolean = true, onClick: () -> Unit) {
    // The clip, background and border all use the same 16dp shape, so the fill and the outline
    // share the rounded corners; padding comes last so the content sits inside the border.
    Row(
        Modifier.fillMaxWidth().pressable(scale = 0.98f, onClick = onClick).clip(rr(16.dp))
            .background(Brand.card).border(1.dp, Brand.line, rr(16.dp)).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives this text column all the width left after the total and the chevron,
        // which keep their natural size.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // An invoice with an empty number shows a dash instead of a blank headline.
                Text(i.number.ifEmpty { "—" }, style = brand(TS.Headline, heavy))
                // isLate takes precedence for both the label and the colour, so a late invoice
                // shows "Overdue" in red whatever its stored status.
                Pill(
                    if (i.isLate) Lang.t("متأخرة", "Overdue") else AdminText.invoice(i.status),
                    if (i.isLate) Brand.red else AdminText.invoiceColor(i.status),
                )
            }
            // The caller can turn the shop line off; the description line below is always drawn.
            if (showShopName) {
                Text(i.shopName, style = brand(TS.Subheadline, FontWeight.SemiBold))
            }
            // The description is added after a middle dot only when it is non-empty, and the line
            // is cut to one row.
            Text(
                DateText.day(i.date) + if (i.description.isEmpty()) "" else " · ${i.description}",
                style = brand(TS.Caption), color = Brand.sub, maxLines = 1,
            )
        }
        // The trailing figure is the invoice's total, not its pre-discount amount.
        Text(Money.sar(i.total), style = brand(TS.Headline, FontWeight.Black))
        SF("chevron.forward", color = Brand.sub, size = 14.dp)
    }
}

/**
 * Invoices admin page. Top: this month's revenue + unpaid summary. Bottom:
 * the list (tap a row for the detail/edit sheet). The "+" opens the create
 * form.
 */
@Composable
fun InvoicesAdminPage() {
    // Holds a status key, "all", "due", "paid" or "void", that matches the keys given to
    // FilterChips below.
    var filter by remember { mutableStateOf("all") }
    var query by remember { mutableStateOf("") }
    var adding by remember { mutableStateOf(false) }
    // A non-null value opens AdminInvoiceSheet for that invoice; the sheet's dismiss sets it back
    // to null.
    var openInvoice by remember { mutableStateOf<RInvoice?>(null) }

    // now is read again on every recomposition, so the month used for revenue follows the device
    // clock.
    val now = Date()
    // Revenue this month (paid invoices in the current month).
    val monthPaid = AdminStore.invoices
        .filter { it.status == "paid" && sameMonth(it.paidDate ?: it.date, now) }
        .sumOf { it.total }
    // Only status "due" counts as unpaid; its summed total and its count of late invoices fill the
    // second and third stat cards, while paid and void invoices are left out.
    val unpaid = AdminStore.invoices.filter { it.status == "due" }
    // Status and text filters both apply. For example, filter "paid" with query "abc" keeps only
    // paid invoices whose number, shop name or description contains abc.
    val filtered = AdminStore.invoices.filter { inv ->
        if (filter != "all" && inv.status != filter) return@filter false
        // The joined fields are matched ignoring case, and an empty query skips the text test
        // entirely.
        if (query.isNotEmpty() &&
            !listOf(inv.number, inv.shopName, inv.description)
                .joinToString(" ").contains(query, true)
        ) return@filter false
        true
    }

    // Everything inside this block scrolls as one page; the create form and the detail sheet are
    // drawn after it, outside the scroll.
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

        // Only sets adding; the form itself is composed at the end of this function.
        ChipButton(title = Lang.t("فاتورة جديدة", "New invoice"), icon = "plus", style = ChipStyle.Primary) { adding = true }

        // The chip keys are the raw status strings compared against inv.status in the filter
        // above.
        FilterChips(
            options = listOf(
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

        // The note is added on top of the list; with no matches the wide grid below still draws
        // its header row.
        if (filtered.isEmpty()) EmptyNote(Lang.t("ما فيه فواتير هنا", "No invoices here"))

        // maxWidth from BoxWithConstraints picks the layout: 740dp or more gives the dense grid,
        // anything narrower gives cards.
        BoxWithConstraints {
            val wide = maxWidth >= 740.dp
            if (wide) {
                // Wide layout: dense 6-column rows. Right→Left (RTL):
                // #INV | محل | الوصف | المبلغ | الحالة | تاريخ (LTR dates inline).
                val gridCols = "110px 1.2fr 1.6fr 110px 110px 110px"
                // The column is filled with the line colour and its rows are spaced 1dp apart, so
                // the gaps between card-coloured rows read as hairline separators.
                Column(
                    modifier = Modifier.fillMaxWidth().background(Brand.line, rr(10.dp)).border(1.dp, Brand.line, rr(10.dp)).clip(rr(10.dp)),
                    verticalArrangement = Arrangement.spacedBy(1.dp)
                ) {
                    // The header row passes header = true for bold text and the muted colour; it
                    // gets no onClick, so it is not tappable.
                    GridRow(
                        header = true,
                        cells = listOf(
                            Lang.t("#الفاتورة", "#Invoice"), Lang.t("المحل", "Shop"),
                            Lang.t("الوصف", "Description"), Lang.t("المبلغ", "Amount"),
                            Lang.t("الحالة", "Status"), Lang.t("تاريخ", "Date")
                        ),
                        cols = gridCols,
                        fg = Brand.sub
                    )
                    // Each row opens the detail sheet for its invoice; the status cell is a
                    // StatusPill object, which GridRow draws as a pill instead of text.
                    filtered.forEach { inv ->
                        GridRow(
                            cells = listOf(
                                "#${inv.number}",
                                inv.shopName.ifEmpty { "—" },
                                inv.description,
                                Money.sar(inv.total),
                                StatusPill(text = AdminText.invoice(inv.status), tint = when {
                                    // isLate is checked first, so a late invoice is red whatever
                                    // its status. Statuses other than paid and due (such as void)
                                    // get the muted colour.
                                    inv.isLate -> Brand.red
                                    inv.status == "paid" -> Brand.green
                                    inv.status == "due" -> Brand.amber
                                    else -> Brand.sub
                                }),
                                DateText.day(inv.date),
                            ),
                            cols = gridCols,
                            background = Brand.card,
                            onClick = { openInvoice = inv }
                        )
                    }
                }
            } else {
                // Narrow layout: stacked cards. RTL header row:
                // #number (leading) ←space→ amount (trailing LTR-bold) above a
                // small status pill; then shop/desc; then the date.
                Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    // The narrow layout shows each invoice as a stacked card whose tint colours
                    // both the amount and the status pill.
                    for (inv in filtered) {
                        // The tint follows the same precedence as the wide grid, but the fallback
                        // for other statuses is amber. The amount and the pill share this tint.
                        val statusTint = when {
                            inv.isLate -> Brand.red
                            inv.status == "paid" -> Brand.green
                            inv.status == "due" -> Brand.amber
                            else -> Brand.amber
                        }
                        // The label always comes from the stored status, so a late due invoice
                        // shows the due label with the red tint.
                        val statusLabel = AdminText.invoice(inv.status)
                        // clickable comes before padding, so the whole card, padding included, is
                        // the tap target; clip comes before background so the fill follows the
                        // rounded corners.
                        Box(
                            modifier = Modifier.fillMaxWidth()
                                .clip(rr(14.dp))
                                .background(Brand.card)
                                .border(1.dp, Brand.line, rr(14.dp))
                                .clickable { openInvoice = inv }
                                .padding(horizontal = 15.dp, vertical = 13.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Two rows: number, shop and description opposite the amount, then the
                            // pill opposite the date.
                            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                                        // The number uses a monospace font so digits line up from
                                        // card to card.
                                        Text(
                                            text = "#${inv.number}",
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.Bold,
                                            fontFamily = FontFamily.Monospace,
                                            color = Brand.ink
                                        )
                                        Text(
                                            text = "${inv.shopName} · ${inv.description}",
                                            fontSize = 10.sp,
                                            color = Brand.sub,
                                            maxLines = 1
                                        )
                                    }
                                    // The weighted spacer pushes the amount to the trailing edge
                                    // of the row.
                                    Spacer(Modifier.weight(1f))
                                    Text(
                                        text = Money.sar(inv.total),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = FontFamily.Monospace,
                                        color = statusTint
                                    )
                                }
                                // Fills the card width so the spacer can push the date to the
                                // opposite end from the pill.
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    StatusPill(text = statusLabel, tint = statusTint)
                                    Spacer(Modifier.weight(1f))
                                    Text(
                                        text = DateText.day(inv.date),
                                        fontSize = 10.sp,
                                        color = Brand.sub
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
        // A null invoice and a null shop id make the form start a new invoice; its shop falls back
        // to the first entry in AdminStore.allShops.
        InvoiceFormView(null, null, { adding = false })
    }

    // Only the id is passed, and the sheet looks the invoice up in AdminStore.invoices itself, so
    // after an edit it shows the store's current copy.
    openInvoice?.let { sel ->
        AdminInvoiceSheet(sel.id, { openInvoice = null })
    }
}

/** A pill shown in a [GridRow] cell. */
private class StatusPill(val text: String, val tint: Color)

/** One row of the wide invoice grid. [cols] gives each cell's width: "110px" a fixed width, "1.2fr" a
 *  share of the width left. */
@Composable
private fun GridRow(cells: List<Any>, cols: String, header: Boolean = false, fg: Color = Brand.ink,
                    background: Color = Brand.page, onClick: (() -> Unit)? = null) {
    /**
     * Widths are split on single spaces, one per cell; a cell past the end of the list falls back
     * to "1fr".
     */
    val widths = cols.split(" ")
    /**
     * The clickable modifier is added only when onClick is given, so header rows take no taps.
     */
    Row(
        Modifier.fillMaxWidth().background(background)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        cells.forEachIndexed { i, c ->
            val w = widths.getOrElse(i) { "1fr" }
            // "110px" becomes a fixed width(110.dp), with the px number used as dp; "1.2fr"
            // becomes weight(1.2f). The weighted cells share the remaining width, so 1.2fr and
            // 1.6fr split it in the ratio 1.2 to 1.6.
            Box(if (w.endsWith("px")) Modifier.width(w.removeSuffix("px").toFloat().dp) else Modifier.weight(w.removeSuffix("fr").toFloat())) {
                // A StatusPill cell draws a Pill; any other value is shown through toString on one
                // line, bold for header rows.
                if (c is StatusPill) Pill(c.text, c.tint)
                else Text(c.toString(), color = fg, maxLines = 1,
                    style = brand(TS.Subheadline, if (header) FontWeight.Bold else FontWeight.Normal))
            }
        }
    }
}

/**
 * Detail sheet for one invoice, found by id: the invoice card, then round action buttons that each
 * open a sub-form, dialog or send sheet.
 */
@Composable
fun AdminInvoiceSheet(invoiceId: Int, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val toast = remember { ToastState() }
    // Each flag shows one sub-form below, and each sub-form's dismiss callback sets its flag back
    // to false.
    val payOpen = remember { mutableStateOf(false) }
    val editOpen = remember { mutableStateOf(false) }
    val discOpen = remember { mutableStateOf(false) }
    val cancelOpen = remember { mutableStateOf(false) }
    // Holds the chosen send target; while it is non-null SendViaSheet is shown.
    val sendVia = remember { mutableStateOf<SendTarget?>(null) }
    // The lookup runs on every recomposition, so an id no longer in the store leads to the "not
    // found" text and no action forms.
    val inv = AdminStore.invoices.firstOrNull { it.id == invoiceId }

    // The page hosts the toast, so the sheet's messages show above it.
    RSheet(null, onDismiss) { RPage(Lang.t("الفاتورة ", "Invoice ") + (inv?.number ?: ""), state = toast) {
        // The title above still builds, with an empty number, when the invoice is missing.
        if (inv == null) Text(Lang.t("الفاتورة غير موجودة", "Invoice not found"), color = Brand.sub)
        else {
            // The send callback keeps only the target; the invoice argument is ignored because the
            // sheet already holds inv.
            InvoiceCard(inv, showShopName = true, onSendVia = { target, _ -> sendVia.value = target })
            Spacer(Modifier.height(14.dp))
            // The buttons sit centred with 18dp gaps, and the count changes with the status
            // because two of them are conditional.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(18.dp, Alignment.CenterHorizontally)) {
                // Record payment appears only while the invoice is due, so a paid or void one has
                // nothing left to pay.
                if (inv.status == "due") {
                    ActPair(Lang.t("سجّل دفعة", "Record payment"), "checkmark.circle.fill", Brand.green) { payOpen.value = true }
                }
                // Edit and Discount are offered for every status, including paid and void.
                ActPair(Lang.t("عدّل الفاتورة", "Edit invoice"), "pencil", Brand.amber) { editOpen.value = true }
                ActPair(Lang.t("خصم", "Discount"), "percent", Brand.sub) { discOpen.value = true }
                // Hidden once the status is "void", so an invoice cannot be cancelled twice from
                // here.
                if (inv.status != "void") {
                    ActPair(Lang.t("ألغِ", "Cancel"), "xmark.circle.fill", Brand.red) { cancelOpen.value = true }
                }
            }
        }
    } }

    // The sub-forms and the dialog are composed after the sheet, outside it, and only when the
    // invoice was found.
    if (inv != null) {
        // PayFormView gets the invoice looked up above, so it shows the store's current total.
        if (payOpen.value) { PayFormView(inv) { payOpen.value = false } }
        // Closing the send sheet clears the target, which removes it from composition.
        sendVia.value?.let { SendViaSheet(it) { sendVia.value = null } }
        if (editOpen.value) { InvoiceFormView(inv, null) { editOpen.value = false } }
        if (discOpen.value) { DiscountFormView(inv) { discOpen.value = false } }
        // The confirm dialog is always composed but shown only while cancelOpen is true; its
        // dismiss callback clears the flag.
        TalvelorConfirm(cancelOpen.value, "xmark.circle.fill", Lang.t("إلغاء الفاتورة ${inv.number}؟", "Cancel invoice ${inv.number}?"), Lang.t("الفاتورة بتصير ملغاة وما تنحسب على المحل.", "The invoice will be marked cancelled and won’t be owed."), Lang.t("إلغاء الفاتورة", "Cancel invoice"), true, { cancelOpen.value = false }) {
            // cancelInvoice reports the outcome, or the failure's message, as a toast.
            scope.launch { cancelInvoice(inv, toast) }
        }
    }
}

/** The invoice's summary: number, status, shop, period and amounts, with its send, pay-link and PDF
 *  actions. A send opens [onSendVia] with its target. */
@Composable
fun InvoiceCard(inv: RInvoice, showShopName: Boolean = true, onSendVia: (SendTarget, RInvoice) -> Unit) {
    // The context is needed by shareText for the payment link and by SavePdfButton.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The header row puts the number, or a dash when empty, against the status pill, using the
    // same isLate precedence as the list rows.
    RCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(inv.number.ifEmpty { "—" }, style = brand(TS.Title3, FontWeight.Black), modifier = Modifier.weight(1f))
            Pill(if (inv.isLate) Lang.t("متأخرة", "Overdue") else AdminText.invoice(inv.status),
                if (inv.isLate) Brand.red else AdminText.invoiceColor(inv.status))
        }
        if (showShopName) Text(inv.shopName, style = brand(TS.Subheadline, FontWeight.SemiBold))
        if (inv.description.isNotEmpty()) Text(inv.description, color = Brand.sub, style = brand(TS.Caption))
        KV(Lang.t("التاريخ", "Date"), DateText.day(inv.date))
        // The period line appears only when a start date exists; the end date is passed as stored.
        if (inv.from != null) KV(Lang.t("الفترة", "Period"), DateText.day(inv.from) + " – " + DateText.day(inv.to))
        KV(Lang.t("المبلغ", "Amount"), Money.sar(inv.amount))
        // The discount line appears only for a positive discount; a non-empty note is appended
        // after a dot and the value carries a leading minus sign.
        if (inv.discount > 0) KV(Lang.t("خصم", "Discount") + (if (inv.discountNote.isEmpty()) "" else " · " + inv.discountNote), "−" + Money.sar(inv.discount))
        // The total is shown as stored on the invoice; this card does not recompute it from amount
        // and discount.
        KV(Lang.t("الإجمالي", "Total"), Money.sar(inv.total))
        // For paid invoices, the payment line uses the paid date, or the invoice date when none is
        // stored, followed by the method's label.
        if (inv.status == "paid") KV(Lang.t("الدفع", "Payment"), DateText.day(inv.paidDate ?: inv.date) + " · " + AdminText.method(inv.method))
        FlowButtons {
            // invoiceSendTarget can return null, and then no send button is drawn.
            invoiceSendTarget(inv)?.let { t -> ChipButton(t.title, "paperplane.fill") { onSendVia(t, inv) } }
            // The payment link button needs both a due status and a non-empty link; tapping it
            // passes the link to shareText.
            if (inv.status == "due" && inv.payLink.isNotEmpty()) ChipButton(Lang.t("رابط الدفع", "Payment link"), "link") {
                shareText(context, inv.payLink)
            }
            // The PDF button gets this card's coroutine scope and context.
            SavePdfButton(inv, scope, context)
        }
    }
}

/** A round action icon with its label under it. */
@Composable
private fun ActPair(label: String, icon: String, color: Color, onClick: () -> Unit) {
    // pressable wraps the whole column, so both the circle and the label respond to taps.
    Column(Modifier.pressable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The 52dp circle is filled with the action colour at 14% alpha, and the icon uses the
        // full colour.
        Box(Modifier.size(52.dp).clip(CircleShape).background(color.copy(alpha = 0.14f)), contentAlignment = Alignment.Center) {
            SF(icon, color, 22.dp)
        }
        Text(label, style = brand(TS.Caption, FontWeight.SemiBold))
    }
}

@Composable
fun PayFormView(invoice: RInvoice, onDismiss: () -> Unit) {
    // Records a payment on a due invoice: the form shows the total, a payment date that starts at
    // now, and a method that starts as "transfer".
    val scope = rememberCoroutineScope()
    val date = remember { mutableStateOf<Date?>(Date()) }
    val method = remember { mutableStateOf("transfer") }
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }

    val title = Lang.t("تسجيل دفع ", "Record payment ") + invoice.number
    val confirmText = Lang.t("تأكيد الدفع", "Confirm payment")
    // Both values are read during composition, so AdminForm recomposes when the save flips saving
    // or sets an error.
    val isSaving = boolValue(saving)
    val errorValue = stringValue(error)
    // Records the payment in the background, then closes the form.
    val onSave: () -> Unit = remember(scope, invoice, onDismiss) {
        {
            // The lambda is remembered with scope, invoice and onDismiss as keys, so it is rebuilt
            // when any of them changes.
            scope.launch {
                // Clearing the error before each attempt removes an old failure message while the
                // new save runs.
                error.value = ""
                // Marks the invoice paid with the form's date and method. Saving is cleared after
                // success and failure alike, so the form can be saved again after an error.
                PayFormSave(invoice, onDismiss, saving, date, method, error)()
            }
        }
    }
    // AdminForm receives the save lambda and shows isSaving and errorValue.
    AdminForm(title, onDismiss, confirmText, isSaving, errorValue, onSave) {
        // The amount row is read-only and shows the invoice total, so the payment always covers
        // the whole total.
        Row(verticalAlignment = Alignment.CenterVertically) { Text(Lang.t("المبلغ", "Amount"), color = Brand.sub, modifier = Modifier.weight(1f)); Text(Money.sar(invoice.total), style = brand(TS.Title3, FontWeight.Black)) }
        val dateLabel = Lang.t("تاريخ الدفع", "Payment date")
        val dateValue = dateValue(date)
        // The date setter is remembered once; it writes into the same state object for the form's
        // whole lifetime.
        val onDateChange: (Date?) -> Unit = remember { { value -> setPayDate(date, value) } }
        DateField(dateLabel, dateValue, onDateChange, false)
        // PayMethodChoices(method) is called and its result is invoked at once inside the field.
        RField(Lang.t("طريقة الدفع", "Method")) { PayMethodChoices(method)() }
    }
}

/**
 * These small readers and writers go straight to the remembered state, so reads in composition
 * still subscribe to changes.
 */
private fun dateValue(date: MutableState<Date?>): Date? = date.value

private fun setPayDate(date: MutableState<Date?>, value: Date?) { date.value = value }

private fun stringValue(value: MutableState<String>): String = value.value

private fun boolValue(value: MutableState<Boolean>): Boolean = value.value

/** Searchable shop picker. */
@Composable
fun ShopPickerField(shopId: Int, onPick: (Int) -> Unit) {
    // isOpen controls the picker sheet; query is remembered here, so reopening the sheet keeps the
    // last search.
    var isOpen by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    // A shop id of 0 or an unknown id gives null, and then the placeholder shows in the muted
    // colour.
    val selected = AdminStore.account(shopId)
    // The whole row is pressable, so a tap anywhere on the field opens the sheet.
    Row(Modifier.fillMaxWidth().heightIn(min = 52.dp)
        .pressable { isOpen = true }
        .clip(rr(12.dp))
        .background(Brand.card)
        .border(1.dp, Brand.line, rr(12.dp))
        .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically) {
        SF("storefront", Brand.amber, 20.dp)
        Spacer(Modifier.width(10.dp))
        Text(
            selected?.title ?: Lang.t("اختر المحل", "Choose a shop"),
            style = TS.Body.brand(FontWeight.SemiBold),
            color = if (selected == null) Brand.sub else Brand.ink,
            modifier = Modifier.weight(1f))
        SF("chevron.forward", Brand.sub, 14.dp)
    }
    if (isOpen) {
        RSheet(Lang.t("اختر المحل", "Choose a shop"), { isOpen = false }) {
            Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SearchBox(query, Lang.t("ابحث باسم المحل", "Search shop name")) { query = it }
                // The sheet's page scrolls, so the list takes no scroll of its own.
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each shop's title, name and city are joined with spaces and matched ignoring
                    // case; an empty query lists every shop.
                    AdminStore.allShops
                        .filter { query.isEmpty() || (it.title + " " + it.name + " " + it.city).contains(query, true) }
                        .forEach { shop ->
                            val isSelected = shop.id == shopId
                            // A pick reports the new id before closing the sheet; the caller
                            // decides what to store.
                            Row(Modifier.fillMaxWidth().heightIn(min = 56.dp)
                                .pressable { onPick(shop.id); isOpen = false }
                                .clip(rr(14.dp))
                                .background(if (isSelected) Brand.amber.copy(alpha = 0.15f) else Brand.card)
                                .border(1.dp, if (isSelected) Brand.amber else Brand.line, rr(14.dp))
                                .padding(horizontal = 14.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(shop.title, style = TS.Headline.brand(heavy))
                                    Text(AdminText.status(shop.status) +
                                        if (shop.city.isEmpty()) "" else " · ${shop.city}",
                                        style = TS.Caption.brand(), color = Brand.sub)
                                }
                                // The checkmark marks the shop whose id matches the current
                                // shopId.
                                if (isSelected) SF("checkmark", Brand.amber, 18.dp)
                            }
                        }
                }
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  نموذج الفاتورة (إضافة وتعديل)
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun InvoiceFormView(invoice: RInvoice?, initialShopId: Int?, onDismiss: () -> Unit) {
    // A single form for both creating (invoice null) and editing an invoice; every field is its
    // own remembered state passed to invoiceSubmitAction on save.
    val scope = rememberCoroutineScope()
    // The shop id falls back from the invoice's account, then initialShopId, then the first shop,
    // and finally 0, which the submit check rejects with "Choose a shop".
    val shopId = remember {
        mutableIntStateOf(invoice?.accountId ?: initialShopId ?: AdminStore.allShops.firstOrNull()?.id ?: 0)
    }
    // A new invoice is dated today; an edit keeps its stored date.
    val date = remember { mutableStateOf<Date?>(invoice?.date ?: Date()) }
    // An edit keeps its own period start, which may be null, while a new invoice starts today so
    // suggestInvoice counts from today.
    val from = remember { mutableStateOf(if (invoice != null) invoice.from else Date()) }
    // A new invoice has no end date until suggestInvoice computes one.
    val to = remember { mutableStateOf(invoice?.to) }
    val desc = remember { mutableStateOf(invoice?.description ?: "") }
    // A zero amount shows as an empty field rather than "0", and plain drops the trailing zero, so
    // 150.0 shows as "150".
    val amount = remember {
        mutableStateOf(invoice?.let { if (it.amount == 0.0) "" else plain(it.amount) } ?: "")
    }
    // The discount uses the same rule: zero shows empty and 25.0 shows as "25".
    val discount = remember {
        mutableStateOf(invoice?.let { if (it.discount == 0.0) "" else plain(it.discount) } ?: "")
    }
    val discountNote = remember { mutableStateOf(invoice?.discountNote ?: "") }
    // A stored "paid" or "void" status is kept; any other status opens as "due", so saving writes
    // back one of these three values only.
    val status = remember { mutableStateOf(if (invoice?.status == "void") "void" else if (invoice?.status == "paid") "paid" else "due") }
    val notes = remember { mutableStateOf(invoice?.notes ?: "") }
    val saving = remember { mutableStateOf(false) }
    // Holds the validation or save message that AdminForm shows.
    val feedback = remember { mutableStateOf("") }

    // A new invoice starts pre-filled from the selected shop's plan.
    LaunchedEffect(Unit) {
        // The Unit key runs this once on the first composition and only for new invoices, so an
        // edit never has its stored amount, period or description overwritten.
        if (invoice == null) suggestInvoice(shopId, amount, from, to, desc)
    }

    val title = if (invoice == null) Lang.t("فاتورة جديدة", "New invoice")
    else Lang.t("تعديل الفاتورة ", "Edit invoice ") + invoice.number

    AdminForm(
        title,
        onDismiss,
        Lang.t("حفظ الفاتورة", "Save invoice"),
        saving.value,
        feedback.value,
        {
            // The action reads every state at tap time, so it always submits what is currently in
            // the fields.
            invoiceSubmitAction(invoice, scope, feedback, amount, shopId, date, from, to, desc, status, notes, discount, discountNote, onDismiss, saving)
        }
    ) {
        RField(Lang.t("المحل", "Shop"), null, true) {
            // The dropdown's open flag is local to the shop field and is remembered inside it.
            val open = remember { mutableStateOf(false) }
            val shops = AdminStore.allShops
            Box {
                // Shows the selected shop's name, or nothing when no shop matches. Clicks are
                // enabled only for new invoices, so an edited invoice keeps its shop.
                Text(
                    shops.firstOrNull { it.id == shopId.intValue }?.name ?: "",
                    modifier = Modifier.clickable(enabled = invoice == null) { open.value = true }
                )
                DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
                    // Picking a shop calls suggestInvoice again, so the amount, period and description
                    // follow the newly chosen shop's plan.
                    shops.forEach { shop ->
                        DropdownMenuItem(
                            text = { Text(shop.name) },
                            onClick = {
                                shopId.intValue = shop.id
                                open.value = false
                                suggestInvoice(shopId, amount, from, to, desc)
                            }
                        )
                    }
                }
            }
        }
        // The invoice date may be cleared here; invoiceSubmitAction then sends today in its place.
        DateField(Lang.t("تاريخ الفاتورة", "Invoice date"), date.value, { date.value = it }, false)
        DateField(Lang.t("من", "Period from"), from.value, { from.value = it })
        DateField(Lang.t("إلى", "Period to"), to.value, { to.value = it })
        RField(Lang.t("الوصف", "Description")) {
            OutlinedTextField(value = desc.value, onValueChange = { desc.value = it })
        }
        // The amount stays raw text while typing; it is parsed by amountOf only on submit.
        RField(Lang.t("المبلغ (ريال)", "Amount (SAR)"), null, true) {
            OutlinedTextField(value = amount.value, onValueChange = { amount.value = it })
        }
        // An empty or unreadable discount counts as zero on submit, and a larger one is cut down
        // to the amount.
        RField(Lang.t("خصم (ريال)", "Discount (SAR)")) {
            OutlinedTextField(value = discount.value, onValueChange = { discount.value = it })
        }
        RField(Lang.t("سبب الخصم (يظهر للعميل)", "Discount note (the customer sees it)")) {
            OutlinedTextField(value = discountNote.value, onValueChange = { discountNote.value = it })
        }
        // Only due and paid are offered, so a void invoice opens with neither chip selected and
        // stays void unless one is tapped.
        RField(Lang.t("الحالة", "Status"), null, false) {
            Row {
                FilterChip(
                    selected = status.value == "due",
                    onClick = { status.value = "due" },
                    label = { Text(Lang.t("غير مدفوعة", "Due")) }
                )
                FilterChip(
                    selected = status.value == "paid",
                    onClick = { status.value = "paid" },
                    label = { Text(Lang.t("مدفوعة", "Paid")) }
                )
            }
        }
        RField(Lang.t("ملاحظات", "Notes")) {
            OutlinedTextField(value = notes.value, onValueChange = { notes.value = it })
        }
        // The autofill link is offered only for new invoices and overwrites the amount, period and
        // description with the selected shop's plan.
        if (invoice == null) {
            LinkButton(
                Lang.t("عبّي تلقائياً من باقة المحل", "Fill from the shop\u2019s plan"),
                fontWeight = FontWeight.Bold
            ) {
                suggestInvoice(shopId, amount, from, to, desc)
            }
        }
    }
}

// State accessors for the invoice form.
private fun readAccountId(v: MutableIntState): Int = v.intValue

private fun readDate(v: MutableState<Date?>): Date? = v.value

private fun readPeriodFrom(v: MutableState<Date?>): Date? = v.value

private fun readPeriodTo(v: MutableState<Date?>): Date? = v.value

private fun readDescription(v: MutableState<String>): String = v.value

private fun readAmountText(v: MutableState<String>): String = v.value

private fun readDiscountText(v: MutableState<String>): String = v.value

private fun readDiscountNote(v: MutableState<String>): String = v.value

private fun readStatus(v: MutableState<String>): String = v.value

private fun readNotes(v: MutableState<String>): String = v.value

private fun readSaving(v: MutableState<Boolean>): Boolean = v.value
/**
 * Writing saving through this helper sets the same state that AdminForm reads as its busy flag.
 */
private fun writeSaving(v: MutableState<Boolean>, x: Boolean) { v.value = x }

private fun readError(v: MutableState<String>): String = v.value

private fun setAmountText(v: MutableState<String>, x: String) { v.value = x }

private fun setPeriodFrom(v: MutableState<Date?>, x: Date?) { v.value = x }

private fun setPeriodTo(v: MutableState<Date?>, x: Date?) { v.value = x }

private fun setDescription(v: MutableState<String>, x: String) { v.value = x }

private fun setInvoiceError(v: MutableState<String>, x: String) { v.value = x }

/// Fills in the amount, period and description from the account's plan.
/// Yearly bills twelve months, monthly one.
// region: suggestInvoice
internal fun suggestInvoice(
    accountIdState: MutableIntState,
    amountTextState: MutableState<String>,
    periodFromState: MutableState<Date?>,
    periodToState: MutableState<Date?>,
    descriptionState: MutableState<String>,
) {
    // An id with no account, such as 0, returns before any field changes, so typed values are
    // kept.
    val account = AdminStore.account(readAccountId(accountIdState)) ?: return
    // Any billing value other than "yearly" counts as one month.
    val months = if (account.billing == "yearly") 12 else 1
    // The amount text is overwritten with the plan price times the months. For example, an mrr of
    // 99 on yearly billing gives 1188, shown as "1188".
    setAmountText(amountTextState, plain(account.mrr * months))
    // An existing start date is kept; a null start becomes today and is written back so the field
    // is not left empty.
    val from = readPeriodFrom(periodFromState) ?: Date()
    setPeriodFrom(periodFromState, from)
    val cal = Calendar.getInstance().apply { time = from }
    // The end is the start plus the billing months, minus the day below. Monthly billing from the
    // 1st of a month ends on that month's last day, and yearly billing from the 15th ends on the
    // 14th twelve months later.
    cal.add(Calendar.MONTH, months)
    cal.add(Calendar.DAY_OF_MONTH, -1)
    setPeriodTo(periodToState, cal.time)
    // The description begins with a fixed subscription prefix, then either the multi-branch
    // wording with branchCount or the single-shop wording.
    val plan = Lang.t("اشتراك أوربت - ", "Orbit subscription - ") +
        if (account.plan == "multi") Lang.t("فروع متعددة (${account.branchCount} فروع)", "Multiple branches (${account.branchCount} branches)")
        else Lang.t("محل واحد", "Single shop")
    val cycle = if (account.billing == "yearly") Lang.t("سنوي", "Yearly") else Lang.t("شهري", "Monthly")
    // The result reads "plan - cycle", for example the single-shop wording followed by the yearly
    // wording.
    setDescription(descriptionState, "$plan - $cycle")
}
// endregion: suggestInvoice

/// Checks the form and saves the invoice; the discount is capped at the amount.
// region: invoiceSubmitAction
private fun invoiceSubmitAction(
    invoice: RInvoice?,
    scope: CoroutineScope,
    errorState: MutableState<String>,
    amountTextState: MutableState<String>,
    accountIdState: MutableIntState,
    dateState: MutableState<Date?>,
    periodFromState: MutableState<Date?>,
    periodToState: MutableState<Date?>,
    descriptionState: MutableState<String>,
    statusState: MutableState<String>,
    notesState: MutableState<String>,
    discountTextState: MutableState<String>,
    discountNoteState: MutableState<String>,
    onDone: () -> Unit,
    savingState: MutableState<Boolean>,
) {
    // The old message is cleared first, so only the current check's message shows.
    setInvoiceError(errorState, "")
    val amount = amountOf(readAmountText(amountTextState))
    // The shop is checked before the amount, so with neither set only "Choose a shop" appears.
    if (readAccountId(accountIdState) <= 0) { setInvoiceError(errorState, Lang.t("اختر المحل", "Choose a shop")); return }
    // Empty, non-numeric or negative amount text reaches this check as null.
    if (amount == null) { setInvoiceError(errorState, Lang.t("اكتب المبلغ", "Enter the amount")); return }
    // A cleared invoice date is sent as today when the map is built.
    val p = readDate(dateState)
    // The discount is capped at the amount. With an amount of 100 and a typed discount of 150 it
    // sends 100; an empty or invalid discount sends 0.
    val effectiveDiscount = minOf(amount, amountOf(readDiscountText(discountTextState)) ?: 0.0)
    val discountNote = readDiscountNote(discountNoteState)
    // Each field goes under its x_ key. VAT is always sent as 0, and an empty discount note is
    // sent as null.
    val data: MutableMap<String, Any?> = mutableMapOf(
        "x_account_id" to readAccountId(accountIdState),
        "x_date" to Field.day(p ?: Date()),
        "x_period_from" to Field.day(readPeriodFrom(periodFromState)),
        "x_period_to" to Field.day(readPeriodTo(periodToState)),
        "x_description" to readDescription(descriptionState),
        "x_amount" to amount,
        "x_vat" to 0,
        "x_status" to readStatus(statusState),
        "x_notes" to readNotes(notesState),
        "x_discount" to effectiveDiscount,
        "x_discount_note" to discountNote.ifEmpty { null }
    )
    // Marking paid stamps today's date unless the invoice already has a paid date.
    if (readStatus(statusState) == "paid" && invoice?.paidDate == null) {
        data["x_paid_date"] = Field.day(Date())
        // Keeps the invoice's own method, else "transfer".
        data["x_method"] = invoice?.method?.ifEmpty { null } ?: "transfer"
    }
    // The save runs in the coroutine, so this function returns before the invoice is stored.
    // Saving is set before launching, so a second tap before the coroutine runs is ignored.
    if (readSaving(savingState)) return
    writeSaving(savingState, true)
    // saveInvoice gets the finished map, the done callback and the saving and error states, so it
    // reports its own outcome into the form.
    scope.launch {
        saveInvoice(invoice, data, onDone, savingState, errorState)
    }
}
// endregion: invoiceSubmitAction

// Edits an invoice's discount as a percentage or an amount, with a reason
// the customer sees on the invoice.
@Composable
fun DiscountFormView(invoice: RInvoice, onDismiss: () -> Unit) {
    // The discount form shows preset choices and an amount field; only the amount text is saved,
    // after being capped at the invoice amount.
    val scope = rememberCoroutineScope()
    // The percent text starts empty every time; DiscountPresetGrid gets both this state and the
    // amount state, but the save reads only the amount state.
    val percentState = remember { mutableStateOf("") }
    // Opens with the current discount as plain text, or empty when it is zero.
    val amountState = remember { mutableStateOf(if (invoice.discount == 0.0) "" else plain(invoice.discount)) }
    val noteState = remember { mutableStateOf(invoice.discountNote) }
    val savingState = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf("") }

    // The save lambda is remembered with invoice, scope and onDismiss as keys, and it reads the
    // states only when tapped.
    val saveAction = remember(invoice, scope, onDismiss) {
        { saveDiscountAction(invoice, scope, amountState, onDismiss, savingState, noteState, errorState) }
    }

    AdminForm(
        Lang.t("خصم على ", "Discount on ") + invoice.number, onDismiss,
        Lang.t("حفظ الخصم", "Save discount"), readDiscountFlag(savingState),
        readDiscountMessage(errorState), saveAction
    ) {
        // The amount shown is the invoice amount before any discount, which is also the cap used
        // on save.
        Text(Lang.t("المبلغ ", "Amount ") + Money.sar(invoice.amount) + Lang.t(". العميل يشوف الخصم في الفاتورة.", ". The customer sees the discount on the bill."), color = Brand.sub)
        BoxWithConstraints { DiscountPresetGrid(invoice, percentState, amountState) }
        RField(Lang.t("مبلغ الخصم (ريال)", "Discount amount (SAR)")) { DiscountAmountField(amountState) }
        RField(Lang.t("سبب الخصم (يظهر للعميل)", "Reason (the customer sees it)")) { DiscountNoteField(noteState) }
    }
}

// State accessors for the discount form.
private fun readText(state: MutableState<String>): String = state.value

/**
 * Converts the typed amount to a capped discount and launches saveDiscount with the note, saving
 * and error states.
 */
private fun saveDiscountAction(
    invoice: RInvoice,
    scope: CoroutineScope,
    amountState: MutableState<String>,
    onDismiss: () -> Unit,
    savingState: MutableState<Boolean>,
    noteState: MutableState<String>,
    errorState: MutableState<String>,
) {
    val amount = invoice.amount
    // The cap uses the pre-discount amount. For example, an amount of 200 with "250" typed saves
    // 200, and a blank field saves 0.
    val discount = minOf(amount, amountOf(readDiscountAmountInput(amountState)) ?: 0.0)
    scope.launch {
        saveDiscount(invoice, discount, onDismiss, savingState, noteState, errorState)
    }
}

private fun readDiscountAmountInput(state: MutableState<String>): String = state.value

private fun readDiscountReasonText(state: MutableState<String>): String = state.value

private fun readDiscountFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readDiscountMessage(state: MutableState<String>): String = state.value

/* ══════════════════════════════════════════════════
 *  Expenses — list
 * ══════════════════════════════════════════════════ */

@Composable
fun ExpensesPage() {
    // Holds "all" or one category key from AdminText.categories.
    var filterCat by remember { mutableStateOf("all") }
    var query by remember { mutableStateOf("") }
    var showAdd by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<RExpense?>(null) }

    // now is read on every recomposition for the month and year totals.
    val now = Date()
    val all = AdminStore.expenses
    // The category test and the name-plus-notes search must both pass; the search ignores case.
    val filtered = all.filter {
        (filterCat == "all" || it.category == filterCat) &&
        (query.isEmpty() || (it.name + " " + it.notes).contains(query, ignoreCase = true))
    }

    AdminScroll(Lang.t("المصروفات", "Expenses")) {
        PageHeader(Lang.t("المصروفات", "Expenses"))

        // The month and year totals are summed over all expenses, not over the filtered list, so
        // the chips and the search do not change the stat cards.
        val month = all.filter { sameMonth(it.date, now) }.sumOf { it.amount }
        val year = all.filter { sameYear(it.date, now) }.sumOf { it.amount }
        StatGrid(listOf(
            Triple(Lang.t("هذا الشهر", "This month"), Money.sar(month), "calendar"),
            Triple(Lang.t("هذه السنة", "This year"), Money.sar(year), "calendar.badge.clock"),
            Triple(Lang.t("الكل", "All time"), Money.sar(all.sumOf { it.amount }), "sum")
        ))

        ChipButton(Lang.t("مصروف جديد", "New expense"), "plus", ChipStyle.Primary) { showAdd = true }

        // The first option is "all", followed by each category key paired with its label.
        val cats = listOf("all" to Lang.t("الكل", "All")) +
                AdminText.categories.map { it to AdminText.category(it) }
        FilterChips(cats, filterCat) { filterCat = it }

        SearchBox(query, Lang.t("ابحث في المصروفات", "Search expenses")) { query = it }

        if (filtered.isEmpty()) EmptyNote(Lang.t("ما فيه مصروفات هنا", "No expenses here"))

        BoxWithConstraints {
            // 620dp or more shows the table; narrower widths show tap cards.
            if (maxWidth >= 620.dp) {
                DataTable {
                    // The header weights 1.5, 0.8, 0.8 and 0.9 equal the DataCell flex values
                    // below, so the titles line up over their columns.
                    DataHeader(listOf(
                        "الاسم" to 1.5f, "الفئة" to 0.8f,
                        "المبلغ" to 0.8f, "التاريخ" to 0.9f
                    ), Lang.t("اضغط لفتح المصروف", "Click an expense to open it"))
                    filtered.forEach { e ->
                        DataRow(onClick = { editing = e }) {
                            // Notes are added after a dash only when they are not blank, and the
                            // cell is cut to one line.
                            DataCell("${e.name}${if (e.notes.isBlank()) "" else " — ${e.notes}"}", flex = 1.5f)
                            DataCell(AdminText.category(e.category), flex = 0.8f)
                            DataCell(Money.sar(e.amount), flex = 0.8f)
                            DataCell(DateText.day(e.date), flex = 0.9f)
                        }
                    }
                }
            } else {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    filtered.forEach { e ->
                        TapCard({ editing = e }) {
                            Text(e.name, style = brand(TS.Headline, heavy))
                            InfoRow("tag.fill", Lang.t("الفئة", "Category"), AdminText.category(e.category))
                            InfoRow("banknote.fill", Lang.t("المبلغ", "Amount"), Money.sar(e.amount))
                            InfoRow("calendar", Lang.t("التاريخ", "Date"), DateText.day(e.date))
                        }
                    }
                }
            }
        }
    }

    // A null expense opens the form in add mode; a tapped expense opens it in edit mode.
    if (showAdd) ExpenseFormView(null) { showAdd = false }
    editing?.let { ExpenseFormView(it) { editing = null } }
}

/** A bordered table; its rows are split by hairlines. */
@Composable
private fun DataTable(content: @Composable ColumnScope.() -> Unit) {
    // The table is filled with the line colour and its rows are spaced 1dp apart, so the gaps
    // between rows show as hairlines.
    Column(Modifier.fillMaxWidth().clip(rr(14.dp)).background(Brand.line).border(1.dp, Brand.line, rr(14.dp)),
        verticalArrangement = Arrangement.spacedBy(1.dp), content = content)
}

/** The table's column titles, each with its share of the width, and a hint under them. */
@Composable
private fun DataHeader(cols: List<Pair<String, Float>>, hint: String) {
    Column(Modifier.fillMaxWidth().background(Brand.page).padding(horizontal = 14.dp, vertical = 10.dp)) {
        Row(Modifier.fillMaxWidth()) {
            // Each title takes Modifier.weight of its share, matching the DataCell flex in each
            // row.
            cols.forEach { (t, f) -> Text(t, Modifier.weight(f), color = Brand.sub, style = brand(TS.Caption, FontWeight.Bold)) }
        }
        Text(hint, color = Brand.sub, style = brand(TS.Caption2))
    }
}

@Composable
private fun DataRow(onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    // clickable comes before padding, so the whole row, padding included, is tappable.
    Row(Modifier.fillMaxWidth().background(Brand.card).clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically, content = content)
}

@Composable
private fun RowScope.DataCell(text: String, flex: Float) {
    // flex must equal the header's share for the same column, or the cells drift from their
    // titles.
    Text(text, Modifier.weight(flex), maxLines = 1, style = brand(TS.Subheadline))
}

/** A card that opens something when tapped. */
@Composable
private fun TapCard(onClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // pressable comes before clip, so the tap area is the full rectangle while the fill and border
    // follow the 16dp corners.
    Column(Modifier.fillMaxWidth().pressable(onClick = onClick).clip(rr(16.dp)).background(Brand.card)
        .border(1.dp, Brand.line, rr(16.dp)).padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = content)
}

@Composable
private fun InfoRow(icon: String, label: String, value: String) {
    // The label takes the spare width, so the value sits at the trailing edge.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        SF(icon, Brand.sub, 15.dp)
        Text(label, Modifier.weight(1f), color = Brand.sub, style = brand(TS.Subheadline))
        Text(value, style = brand(TS.Subheadline, FontWeight.SemiBold))
    }
}

/// Add / edit an expense.
@Composable
fun ExpenseFormView(expense: RExpense?, onDismiss: () -> Unit) {
    // The expense form validates the text on the composable side, then launches saveExpense with
    // the remembered state objects.
    val scope = rememberCoroutineScope()
    val nameState = remember { mutableStateOf(expense?.name ?: "") }
    // The same state object is used through delegation here and passed to saveExpense, so edits
    // typed into the field reach the save.
    var name by nameState
    val dateState = remember { mutableStateOf<Date?>(expense?.date ?: Date()) }
    var date by dateState
    // The category defaults to "hosting" for new expenses and for stored expenses with an empty
    // category.
    val categoryState = remember { mutableStateOf(expense?.category?.takeIf { it.isNotEmpty() } ?: "hosting") }
    // The amount is a plain delegated state; only its parsed number is passed to saveExpense.
    var amount by remember { mutableStateOf(expense?.let { plain(it.amount) } ?: "") }
    val notesState = remember { mutableStateOf(expense?.notes ?: "") }
    var notes by notesState
    val savingState = remember { mutableStateOf(false) }
    // saving is read-only here; saveExpense changes it through savingState.
    val saving by savingState
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    var confirmDelete by remember { mutableStateOf(false) }

    // The name is checked before the amount. A blank name with an amount of "abc" shows only the
    // description message.
    val onSave: () -> Unit = {
        error = ""
        val parsedAmount = amountOf(amount)
        if (name.isBlank()) {
            error = Lang.t("اكتب وصف المصروف", "Enter a description")
        } else if (parsedAmount == null) {
            error = Lang.t("اكتب المبلغ", "Enter the amount")
        } else {
            // The save launches only after both checks pass; the parsed amount goes with the state
            // objects.
            scope.launch { saveExpense(expense, parsedAmount, onDismiss, savingState, nameState, dateState, categoryState, notesState, errorState) }
        }
    }

    AdminForm(
        title = if (expense == null) Lang.t("مصروف جديد", "New expense") else Lang.t("تعديل المصروف", "Edit expense"),
        onDismiss = onDismiss, null, busy = saving, error = error, onSave = onSave,
    ) {
        // Edits write through the delegate into nameState.
        RField(Lang.t("الوصف", "Description"), required = true) { RText(value = name, onChange = { name = it }, placeholder = Lang.t("مثال: استضافة", "e.g. Hosting")) }
        DateField(Lang.t("التاريخ", "Date"), date, { date = it }, false)
        RField(Lang.t("الفئة", "Category")) {
            // The cards show labels, but the category key is what gets stored.
            CategoryField(categoryState)
        }
        // The decimal keyboard may type a comma, which amountOf accepts as a decimal point.
        RField(Lang.t("المبلغ (ريال)", "Amount (SAR)"), required = true) { RText(value = amount, onChange = { amount = it }, placeholder = "0.00", keyboardType = KeyboardType.Decimal) }
        RField(Lang.t("ملاحظات", "Notes")) { RText(value = notes, onChange = { notes = it }, placeholder = Lang.t("اختياري", "Optional")) }
        // The delete button appears only when editing an existing expense.
        if (expense != null) {
            SoftButton(Lang.t("حذف المصروف", "Delete expense"), Modifier, "trash", Brand.red, onClick = { confirmDelete = true })
        }
    }

    // The confirm dialog is composed only for an existing expense and opens while confirmDelete is
    // true.
    expense?.let { e ->
        TalvelorConfirm(
            show = confirmDelete, icon = "trash.fill",
            title = Lang.t("حذف هذا المصروف؟", "Delete this expense?"),
            message = Lang.t("ما تقدر تتراجع بعدها.", "This can’t be undone."),
            confirm = Lang.t("حذف", "Delete"), destructive = true,
            onDismiss = { confirmDelete = false },
            action = {
                scope.launch {
                    // deleteExpense gets the close callback and the error state, so it reports its
                    // own outcome.
                    deleteExpense(e, onDismiss, errorState)
                }
            },
        )
    }
}

@Composable
fun AdminReportsPage() {
    // The reports start on "year"; the other keys are "month", "3m" and "all".
    var period by remember { mutableStateOf("year") }
    val now = Date()
    // A paid invoice counts in the period of its paid date, or of its invoice date when no paid
    // date is set.
    val paid = AdminStore.invoices.filter {
        it.status == "paid" && inPeriod(now, period, it.paidDate ?: it.date)
    }
    val sales = paid.sumOf { it.total }
    val exps = AdminStore.expenses.filter { inPeriod(now, period, it.date) }
    val spent = exps.sumOf { it.amount }
    // Net can go below zero when the period's expenses exceed its sales.
    val net = sales - spent
    // The unpaid figure ignores the period and sums every due invoice.
    val due = AdminStore.invoices.filter { it.status == "due" }.sumOf { it.total }
    val sh = AdminStore.shops
    val active = sh.filter { it.status == "active" }
    // The recurring figure sums mrr over shops whose status is "active".
    val mrr = active.sumOf { it.mrr }
    val trial = sh.filter { it.status == "trial" }
    val everTrial = sh.filter { it.mode == "trial" }
    // Shops whose mode is "trial" count as ever on trial; those now active count as converted.
    // With 8 and 3 the card shows 3 * 100 / 8 = 37%, because integer division drops the .5.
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
            // 560dp or more gives three cards per row, otherwise two.
            val cols = if (maxWidth >= 560.dp) 3 else 2
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // With seven metrics and three columns the rows hold 3, 3 and 1 cards.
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
                                    .background(Brand.card)
                                    .border(1.dp, Brand.line, RoundedCornerShape(12.dp))
                                    .padding(14.dp),
                            ) {
                                Text(m.first, fontSize = 11.5f.sp, color = Brand.sub, fontWeight = FontWeight.SemiBold)
                                Spacer(Modifier.height(4.dp))
                                Text(m.second, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, color = Brand.ink)
                                val sub = m.third
                                // Only metrics with a sub-line get the extra spacer and caption,
                                // so cards in a row can differ in height.
                                if (sub != null) {
                                    Spacer(Modifier.height(3.dp))
                                    Text(sub, fontSize = 11.5f.sp, color = Brand.sub)
                                }
                            }
                        }
                        // Weighted spacers fill the missing slots, so one card in a three-column
                        // row keeps a third of the width.
                        repeat(cols - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }

        // how to read these (plain-language hints)
        RCard {
            Text(
                Lang.t("كيف تقرأ هذه الأرقام", "How to read these"),
                fontSize = 12.5f.sp, color = Brand.sub, fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                Lang.t(
                    "«المبيعات» = فواتير ما زلت تستحقها وقد دُفعت. «الدخل الشهري المتكرر» = مجموع اشتراكات المحلات النشطة. «صافي الربح» = المبيعات − المصروفات.",
                    "«Sales» = invoices due to you that have been paid. «Monthly recurring» = the sum of active shop subscriptions. «Net profit» = sales − expenses.",
                ),
                fontSize = 11.5f.sp, color = Brand.sub, lineHeight = 20.sp,
            )
        }

        // monthly trend
        BoxWithConstraints {
            // 560dp or more narrows each bar to 60% of its column.
            val wide = maxWidth >= 560.dp
            RCard {
            Text(
                Lang.t("الاتجاه الشهري", "Monthly trend"),
                fontSize = 12.5f.sp, color = Brand.sub, fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(10.dp))
            // last 6 months
            val months = remember {
                (5 downTo 0).map { i ->
                    val c = Calendar.getInstance()
                    // Moving to day 1 before stepping back keeps each step in the right month;
                    // from the 31st, stepping back a month would otherwise clamp the day to a
                    // shorter month's end.
                    c.set(Calendar.DAY_OF_MONTH, 1)
                    // i runs from 5 down to 0, so the list goes oldest first and ends with the
                    // current month.
                    c.add(Calendar.MONTH, -i)
                    c.time
                }
            }
            val values = months.map { m ->
                paid.filter { sameMonth(it.paidDate ?: it.date, m) }.sumOf { it.total }
            }
            // The maximum is held at 1 or more, so six zero months divide by 1 instead of 0.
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
                        // Each bar's height is its month's share of the highest month: 500 against
                        // a maximum of 2000 gives 0.25 of the available height. Empty months still
                        // get a 2% sliver.
                        val frac = (values[idx] / chartMax).toFloat().coerceAtLeast(0.02f)
                        // The bar fills all of its column on narrow screens and 60% on wide ones;
                        // only its top corners are rounded.
                        Box(
                            Modifier
                                .fillMaxWidth(if (wide) 0.6f else 1f)
                                .fillMaxHeight(frac)
                                .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
                                .background(Brand.amber),
                        )
                        Spacer(Modifier.height(6.dp))
                        // The label under each bar comes from Fmt.month for that month's first
                        // day.
                        Text(
                            Fmt.month(m), fontSize = 10.5f.sp,
                            color = Brand.sub, fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(
                Lang.t("المبيعات لكل شهر (آخر ٦ شهور)", "Sales per month (last 6 months)"),
                fontSize = 11.sp,
                color = Brand.sub,
            )
            }
        }
    }
}

private fun inPeriod(now: Date, period: String, date: Date?): Boolean {
    // Records without a date fall outside every period, "all" included.
    if (date == null) return false
    // "month" and "year" reuse the calendar helpers; any other key, including "all", matches every
    // dated record.
    return when (period) {
        "month" -> sameMonth(date, now)
        "year" -> sameYear(date, now)
        "3m" -> {
            // The cutoff is midnight on the 1st of the month two months back. Viewed in May, the
            // range starts at the start of March, so it covers the current month and the two
            // before it.
            val cutoff = Calendar.getInstance()
            cutoff.set(Calendar.DAY_OF_MONTH, 1)
            cutoff.set(Calendar.HOUR_OF_DAY, 0)
            cutoff.set(Calendar.MINUTE, 0)
            cutoff.set(Calendar.SECOND, 0)
            cutoff.set(Calendar.MILLISECOND, 0)
            cutoff.add(Calendar.MONTH, -2)
            // after alone would leave out a date exactly at the cutoff, so the equality check adds
            // it back.
            date.after(cutoff.time) || date == cutoff.time
        }
        else -> true
    }
}
