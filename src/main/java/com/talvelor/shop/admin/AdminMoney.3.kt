package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.TalvelorConfirm
import com.talvelor.shop.ui.ToastState
import kotlinx.coroutines.launch

@Composable
fun AdminInvoiceSheet(invoiceId: Int, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val toast = remember { ToastState() }
    val payOpen = remember { mutableStateOf(false) }
    val editOpen = remember { mutableStateOf(false) }
    val discOpen = remember { mutableStateOf(false) }
    val cancelOpen = remember { mutableStateOf(false) }
    val sendVia = remember { mutableStateOf<SendTarget?>(null) }
    // Looked up by id on every recomposition, so a removed invoice becomes null and the sheet
    // shows the not-found text.
    val inv = AdminStore.invoices.firstOrNull { it.id == invoiceId }

    RSheet(onDismiss = onDismiss) {
        if (inv == null) androidx.compose.material3.Text(Lang.t("الفاتورة غير موجودة", "Invoice not found"), color = RColors.Subtle)
        else {
            // Only the chosen target is kept; a non-null value opens SendViaSheet below, and
            // dismissing it clears it back to null.
            InvoiceCard(inv, showShopName = true, onSendVia = { target, _ -> sendVia.value = target })
            Spacer(Modifier.height(14.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(18.dp, Alignment.CenterHorizontally)) {
                // Record payment appears only while either amount is above zero, so once both
                // reach zero there is nothing left to pay.
                if (RRow.toNum(inv["saadAmount"]) > 0 || RRow.int(inv, "shopAmount") > 0) {
                    ActPair(Lang.t("سجّل دفعة", "Record payment"), "checkmark.circle.fill", RColors.Accents.teal) { payOpen.value = true }
                }
                ActPair(Lang.t("عدّل الفاتورة", "Edit invoice"), "pencil", RColors.Accents.indigo) { editOpen.value = true }
                ActPair(Lang.t("خصم", "Discount"), "percent", RColors.Accents.purple) { discOpen.value = true }
                // Hidden once the status is "cancelled", so an invoice cannot be cancelled twice
                // from here.
                if (RRow.str(inv, "status") != "cancelled") {
                    ActPair(Lang.t("ألغِ", "Cancel"), "xmark.circle.fill", RColors.Accents.red) { cancelOpen.value = true }
                }
            }
        }
    }

    // Forms and the confirm dialog need the invoice, so none of them show while it is null, even
    // with a flag still set.
    if (inv != null) {
        if (payOpen.value) { PayFormView(inv) { payOpen.value = false } }
        sendVia.value?.let { SendViaSheet(it) { sendVia.value = null } }
        if (editOpen.value) { InvoiceFormView(inv, null) { editOpen.value = false } }
        if (discOpen.value) { DiscountFormView(inv) { discOpen.value = false } }
        TalvelorConfirm(cancelOpen.value, "xmark.circle.fill", Lang.t("إلغاء الفاتورة ${inv.number}؟", "Cancel invoice ${inv.number}?"), Lang.t("الفاتورة بتصير ملغاة وما تنحسب على المحل.", "The invoice will be marked cancelled and won’t be owed."), Lang.t("إلغاء الفاتورة", "Cancel invoice"), true, { cancelOpen.value = false }) {
            scope.launch {
                // Any failure becomes a toast with its message, or "Failed" when the message is
                // null.
                try { AdminStore.cancelInvoice(inv); toast.show(Lang.t("انلغت الفاتورة", "Invoice cancelled")) }
                catch (e: Throwable) { toast.show(e.message ?: "Failed", "xmark.circle.fill") }
            }
        }
    }
}
