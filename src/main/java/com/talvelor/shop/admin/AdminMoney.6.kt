package com.talvelor.shop.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton
import com.talvelor.shop.ui.RField
import java.util.Date

// ─────────────────────────────────────────────────────────────────────────────
//  نموذج الفاتورة (إضافة وتعديل)
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun InvoiceFormView(invoice: RInvoice?, initialShopId: Int?, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val shopId = remember {
        // Shop falls back from the invoice's own account, to the caller's shop, to the first
        // listed shop, and finally to 0 when no shop is known.
        mutableIntStateOf(invoice?.accountId ?: initialShopId ?: AdminStore.allShops.firstOrNull()?.id ?: 0)
    }
    val date = remember { mutableStateOf(invoice?.date ?: Date()) }
    // A new invoice's period starts today; an edited one keeps its stored start exactly as saved.
    val from = remember { mutableStateOf(if (invoice != null) invoice.from else Date()) }
    val to = remember { mutableStateOf(invoice?.to) }
    val desc = remember { mutableStateOf(invoice?.description ?: "") }
    val amount = remember {
        // A zero amount opens as an empty field instead of "0"; the discount below does the same.
        mutableStateOf(invoice?.let { if (it.amount == 0.0) "" else plain(it.amount) } ?: "")
    }
    val discount = remember {
        mutableStateOf(invoice?.let { if (it.discount == 0.0) "" else plain(it.discount) } ?: "")
    }
    val discountNote = remember { mutableStateOf(invoice?.discountNote ?: "") }
    // Any stored status other than "paid" opens as "due", so saving writes back one of these two
    // values only.
    val status = remember { mutableStateOf(if (invoice?.status == "paid") "paid" else "due") }
    val notes = remember { mutableStateOf(invoice?.notes ?: "") }
    val saving = remember { mutableStateOf(false) }
    val feedback = remember { mutableStateOf("") }

    // A new invoice starts pre-filled from the selected shop's plan.
    LaunchedEffect(Unit) {
        // Runs once when the form enters composition, and only for new invoices, so opening an
        // existing invoice never has its saved fields re-suggested.
        if (invoice == null) suggest(shopId, amount, from, to, desc)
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
            saveInvoice(invoice, scope, feedback, amount, shopId, date, from, to, desc, status, notes, discount, discountNote, onDismiss, saving)
        }
    ) {
        RField(Lang.t("المحل", "Shop"), null, true, true) {
            val open = remember { mutableStateOf(false) }
            val shops = AdminStore.allShops
            Box {
                // The shop can only be picked for a new invoice; an edited invoice stays on its
                // original account.
                Text(
                    shops.firstOrNull { it.id == shopId.intValue }?.name ?: "",
                    modifier = Modifier.clickable(enabled = invoice == null) { open.value = true }
                )
                DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
                    // Picking a shop calls suggest again, so the amount, period and description
                    // follow the newly chosen shop's plan.
                    shops.forEach { shop ->
                        DropdownMenuItem(
                            text = { Text(shop.name) },
                            onClick = {
                                shopId.intValue = shop.id ?: 0
                                open.value = false
                                suggest(shopId, amount, from, to, desc)
                            }
                        )
                    }
                }
            }
        }
        DateField(Lang.t("تاريخ الفاتورة", "Invoice date"), date.value, { date.value = it }, false)
        DateField(Lang.t("من", "Period from"), from.value, { from.value = it })
        DateField(Lang.t("إلى", "Period to"), to.value, { to.value = it })
        RField(Lang.t("الوصف", "Description")) {
            OutlinedTextField(value = desc.value, onValueChange = { desc.value = it })
        }
        RField(Lang.t("المبلغ (ريال)", "Amount (SAR)"), null, true) {
            OutlinedTextField(value = amount.value, onValueChange = { amount.value = it })
        }
        RField(Lang.t("خصم (ريال)", "Discount (SAR)")) {
            OutlinedTextField(value = discount.value, onValueChange = { discount.value = it })
        }
        RField(Lang.t("سبب الخصم (يظهر للعميل)", "Discount note (the customer sees it)")) {
            OutlinedTextField(value = discountNote.value, onValueChange = { discountNote.value = it })
        }
        RField(Lang.t("الحالة", "Status"), null, false, true) {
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
        // Manual refill is offered only for new invoices, matching the one-time suggestion above.
        if (invoice == null) {
            LinkButton(
                Lang.t("عبّي تلقائياً من باقة المحل", "Fill from the shop\u2019s plan"),
                fontWeight = FontWeight.Bold
            ) {
                suggest(shopId, amount, from, to, desc)
            }
        }
    }
}
