/*
 * Marks an invoice void via AdminStore, then toasts success or the failure message.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.ToastState
import java.util.concurrent.CancellationException

// Void an invoice.
suspend fun cancelInvoice(invoice: RInvoice, toast: ToastState) {
    try {
        AdminStore.save("x_talvelor_invoice", invoice.id, mapOf("x_status" to "void"))
        toast.show(Lang.t("ألغيت الفاتورة", "Invoice cancelled"))
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation isn't swallowed by the generic catch below.
        throw e
    } catch (e: Exception) {
        toast.show(e.message.orEmpty())
    }
}
