package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import java.util.Date

/** Whether two dates fall in the same month / year. */
internal fun sameMonth(a: Date?, b: Date): Boolean {
    // A null date never matches, so undated items drop out of monthly totals.
    a ?: return false
    val x = java.util.Calendar.getInstance().apply { time = a }
    val y = java.util.Calendar.getInstance().apply { time = b }
    // The year is compared too, so March of two different years does not count as the same month;
    // both dates use the default time zone.
    return x[java.util.Calendar.YEAR] == y[java.util.Calendar.YEAR] &&
        x[java.util.Calendar.MONTH] == y[java.util.Calendar.MONTH]
}
private fun sameYear(a: Date?, b: Date): Boolean {
    // A null date never matches any year.
    a ?: return false
    val x = java.util.Calendar.getInstance().apply { time = a }
    val y = java.util.Calendar.getInstance().apply { time = b }
    return x[java.util.Calendar.YEAR] == y[java.util.Calendar.YEAR]
}

/** Parses a typed amount (non-negative, accepting a decimal point
 *  or comma) — returns `null` if the input is not a valid amount. */
private fun amountOf(s: String): Double? {
    // A comma is read as the decimal point, so "12,5" parses as 12.5.
    val v = s.replace(",", ".").trim().toDoubleOrNull() ?: return null
    // Written as a negated comparison so NaN, which fails every comparison, is rejected along with
    // negatives.
    if (!(v >= 0)) return null
    return v
}

/** Formats a number without a trailing ".0" for round values
 *  (e.g. 5 instead of 5.0). */
internal fun plain(v: Double): String =
    if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()

@Composable
fun InvoiceRowView(i: RInvoice, showShopName: Boolean = true, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().pressable(scale = 0.98f, onClick = onClick).clip(rr(16.dp))
            .background(Brand.card).border(1.dp, Brand.line, rr(16.dp)).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight lets the text column take the leftover width, keeping the total and chevron at
        // the trailing edge.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Text(i.number.ifEmpty { "—" }, style = brand(TS.Headline, heavy))
                // An overdue invoice shows the red overdue label instead of its stored status.
                Pill(
                    if (i.isLate) Lang.t("متأخرة", "Overdue") else AdminText.invoice(i.status),
                    if (i.isLate) Brand.red else AdminText.invoiceColor(i.status),
                )
            }
            if (showShopName) {
                Text(i.shopName, style = brand(TS.Subheadline, FontWeight.SemiBold))
            }
            Text(
                DateText.day(i.date) + if (i.description.isEmpty()) "" else " · ${i.description}",
                style = brand(TS.Caption), color = Brand.sub, maxLines = 1,
            )
        }
        Text(Money.sar(i.total), style = brand(TS.Headline, FontWeight.Black))
        SF("chevron.forward", tint = Brand.sub, size = 14.dp)
    }
}
