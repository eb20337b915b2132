package com.talvelor.shop.admin

import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.screens.TabletOrders
import com.talvelor.shop.ui.ToastState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/// Cancelling a due order also voids its invoice; a failed void is ignored
/// and the order is cancelled anyway.
internal suspend fun cancelOrder(
    invoiceId: Int?, invStatus: String?, scope: CoroutineScope, orderId: Int,
    toast: ToastState, orders: TabletOrders,
) {
    // Only a due invoice is voided; invoices in other states are left untouched.
    if (invoiceId != null && invStatus == "due") {
        // Rethrows cancellation; other failures are swallowed so the order cancel below still
        // runs.
        try { Odoo.shared.call("x_talvelor_invoice", "write", listOf(listOf(invoiceId), mapOf("x_status" to "void"))) }
        catch (c: CancellationException) { throw c } catch (e: Exception) {}
    }
    tabletOrderAdminSheetSet(scope, orderId, toast, orders, mapOf("x_status" to "cancelled"),
        Lang.t("ألغينا الطلب", "Order cancelled"))
}
