/*
 * Shows the owner's subscription screen from `ShopStore` state. On entry it reloads the account,
 * the pricing and the dashboard once. It then renders `store.mainAccount` through `PlanCard`,
 * followed by the offer box, the salesman code card for the boss only, and one `InvoiceCard` per
 * entry in `store.invoices`. `PlanCard` works out the monthly price shown. `InvoiceCard` maps the
 * invoice status to a label and colour and offers paying and saving a PDF. `SalesCodeCard` keeps
 * its own input, busy and message state. It passes that state to `applySalesCode` and reloads the
 * account afterwards so the saved code appears.
 */
package com.talvelor.shop.screens

import android.content.Context
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.InvoicePdf
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopAccount
import com.talvelor.shop.core.ShopInvoice
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.TalvelorPricing
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.SectionTitle
import java.io.File
import kotlinx.coroutines.launch

/** The owner's Subscription section: plan and trial, the assigned offer and promo box, the
 *  salesman's code, and the invoices with pay and PDF. */
@Composable
fun InvoicesPage() {
    val store = ShopStore
    // Keyed on Unit, so the three loads run once each time the page enters composition, one after
    // another in the same coroutine.
    LaunchedEffect(Unit) { store.reloadAccount(); TalvelorPricing.load(); store.loadDashboard() }
    DashPage(AppSection.Invoices.title()) {
        PlanCard(store.mainAccount)
        OfferPromoBox()
        // Only the boss account sees the salesman code card.
        if (store.isBoss) SalesCodeCard(store)
        SectionTitle(Lang.t("الفواتير", "Invoices"))
        if (store.invoices.isEmpty()) Text(Lang.t("ما عندك فواتير للحين.", "No invoices yet."), color = Brand.sub, style = brand(TS.Subheadline))
        store.invoices.forEach { InvoiceCard(it) }
    }
}

@Composable
private fun PlanCard(a: ShopAccount) {
    // The plan and billing are compared as exact strings, so any other value counts as single-shop
    // and monthly.
    val multi = a.plan == "multi"
    val yearly = a.billing == "yearly"
    // A positive locked price wins outright. Otherwise the unit price is multiplied by the branch
    // count for multi plans, or by 1 otherwise. For example, a unit of 50 on a multi plan with 3
    // branches shows 150.
    val price = if (a.lockedPrice > 0) a.lockedPrice else TalvelorPricing.unit(a.plan, yearly) * (if (multi) a.branches else 1)
    RCard {
        Text(Lang.t("اشتراكك", "Your subscription"), style = brand(TS.Headline, heavy))
        // The branches are checked in order: a trial shows as a trial even if it is also locked,
        // and a locked account hides its paid-until date. Any other state falls back to the raw
        // status string.
        SummaryRow(Lang.t("الحالة", "Status"), when {
            // A null `daysLeft` adds no suffix, so the label reads just "Free trial".
            a.status == "trial" -> Lang.t("تجربة مجانية", "Free trial") + (a.daysLeft?.let { Lang.t(" · باقي $it يوم", " · $it days left") } ?: "")
            a.locked -> Lang.t("موقوف", "Locked")
            a.paidUntil != null -> Lang.t("مفعّل حتى ", "Active until ") + DateText.day(a.paidUntil)
            else -> a.status
        })
        SummaryRow(Lang.t("الباقة", "Plan"), if (multi) Lang.t("فروع متعددة · ${a.branches}", "Multiple branches · ${a.branches}") else Lang.t("محل واحد", "Single shop"))
        SummaryRow(Lang.t("الدفع", "Billing"), if (yearly) Lang.t("سنوي", "Yearly") else Lang.t("شهري", "Monthly"))
        SummaryRow(Lang.t("السعر", "Price"), Money.sar(price) + Lang.t(" / شهر", " / month"))
        // The trial end row appears only for trial accounts that have an end date.
        if (a.status == "trial" && a.trialEnd != null) SummaryRow(Lang.t("تنتهي التجربة", "Trial ends"), DateText.day(a.trialEnd))
        if (a.cancelAtEnd) Text(Lang.t("الاشتراك بيتوقف بنهاية المدة.", "The subscription stops at the end of the period."), color = Brand.red, style = brand(TS.Caption))
    }
}

@Composable
private fun InvoiceCard(inv: ShopInvoice) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Only the exact status "paid" counts as paid; every other status gets the amber pill and may
    // offer the pay button.
    val paid = inv.status == "paid"
    RCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(Modifier.weight(1f)) {
                Text(inv.number, style = brand(TS.Headline, heavy))
                Text(
                    DateText.day(inv.date) + (if (inv.from != null) " · " + DateText.day(inv.from) + " – " + DateText.day(inv.to) else ""),
                    color = Brand.sub, style = brand(TS.Caption),
                )
            }
            Pill(
                when (inv.status) { "paid" -> Lang.t("مدفوعة", "Paid"); "due" -> Lang.t("مستحقة", "Due"); else -> inv.status },
                if (paid) Brand.green else Brand.amber,
            )
        }
        if (inv.description.isNotEmpty()) Text(inv.description, style = brand(TS.Subheadline))
        // The note goes in brackets after the label only when it is non-empty, and the amount is
        // prefixed with a minus sign.
        if (inv.discount > 0) SummaryRow(Lang.t("خصم", "Discount") + inv.discountNote.let { if (it.isEmpty()) "" else " ($it)" }, "− " + Money.sar(inv.discount))
        SummaryRow(Lang.t("المجموع", "Total"), Money.sar(inv.total))
        if (paid && inv.paidDate != null) SummaryRow(Lang.t("تاريخ الدفع", "Paid on"), DateText.day(inv.paidDate))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            val url = inv.payURL
            // The pay button appears only for an unpaid invoice that has a payment URL, and it
            // takes the spare width of the row.
            if (!paid && url != null) PrimaryButton(Lang.t("ادفع الحين", "Pay now"), Modifier.weight(1f), icon = "creditcard.fill") { openLink(ctx, url) }
            // A PDF action is built for this card from its coroutine scope, context and invoice,
            // and is invoked inside this row.
            with(SavePdfAction(scope, ctx, inv)) { invoke() }
        }
    }
}

/** The salesman's code the owner signed up with (`x_ref_code`), saved through a code request. */
@Composable
private fun SalesCodeCard(store: ShopStore) {
    val scope = rememberCoroutineScope()
    // The input, busy flag and message are passed to `applySalesCode` as `MutableState`s, so that
    // call can update the card directly.
    val code = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val msg = remember { mutableStateOf("") }
    RCard {
        Text(Lang.t("كود المندوب", "Your salesman’s code"), style = brand(TS.Headline, heavy))
        // The saved code comes from the account, not from the input, so it changes only after the
        // reload that follows a save.
        if (store.mainAccount.refCode.isNotEmpty()) Text(Lang.t("الكود المحفوظ: ", "Saved code: ") + store.mainAccount.refCode, color = Brand.sub, style = brand(TS.Subheadline))
        SalesCodeInput(code)
        // The button stays disabled while the input is blank or only spaces.
        PrimaryButton(Lang.t("احفظ الكود", "Save the code"), busy = busy.value, enabled = code.value.isNotBlank()) {
            // The code is trimmed before sending, and the account is reloaded after
            // `applySalesCode` returns so the saved code line refreshes.
            scope.launch { applySalesCode(code.value.trim(), store.mainAccount, store, busy, code, msg); store.reloadAccount() }
        }
        if (msg.value.isNotEmpty()) Text(msg.value, color = Brand.sub, style = brand(TS.Subheadline, FontWeight.SemiBold))
    }
}

