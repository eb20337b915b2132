/*
 * Marks an invoice paid by transfer on the server, reloads the tablet orders and toasts a
 * confirmation; a failed write or reload toasts the exception message instead.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.screens.TabletOrders
import com.talvelor.shop.ui.ToastState
import kotlinx.coroutines.CancellationException

internal suspend fun markInvoicePaid(invoiceId: Int?, orders: TabletOrders, toast: ToastState) {
    try {
        Odoo.shared.call("x_talvelor_invoice", "write", listOf(listOf(invoiceId), mapOf("x_status" to "paid", "x_method" to "transfer")))
        // Runs only after the write succeeds, so the reloaded list shows the new status.
        orders.load(null)
        toast.show(Lang.t("تم", "Done"))
    } catch (c: CancellationException) { throw c } catch (e: Exception) { toast.show(e.message.orEmpty()) }
}
