/*
 * Cancels a tablet order from the admin sheet: a linked invoice in "due" status is first written
 * to "void", then tabletOrderAdminSheetSet marks the order cancelled, clears its cancel request
 * and shows the given bilingual message.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.screens.TabletOrder
import com.talvelor.shop.screens.TabletOrders
import com.talvelor.shop.ui.ToastState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal suspend fun cancelTabletOrder(
    order: TabletOrder, invStatus: String?,
    scope: CoroutineScope, orderId: Int,
    toast: ToastState, orders: TabletOrders,
) {
    val invoiceId = order.invoiceId
    // A due invoice is voided first; if that fails the order is still cancelled
    if (invoiceId != null && invStatus == "due") {
        // Cancellation is rethrown so the coroutine still stops; any other error is dropped
        // without a message.
        try { Odoo.shared.call("x_talvelor_invoice", "write",
            listOf(listOf(invoiceId), mapOf("x_status" to "void"))) }
        catch (e: CancellationException) { throw e } catch (e: Exception) {}
    }
    tabletOrderAdminSheetSet(scope, orderId, toast, orders, mapOf(
        "x_status" to "cancelled", "x_cancel_req" to false,
    ), Lang.t("ألغينا الطلب وأبلغنا المحل", "Order cancelled, shop notified"))
}
