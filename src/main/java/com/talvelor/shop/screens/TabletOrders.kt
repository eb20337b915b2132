/*
 * Holds Compose-observable snapshots of tablet orders, their drops, and each invoice's pay link
 * and status, all read from Odoo. load fetches the orders first, then the drops and invoices that
 * belong to them, and assigns state only after every query has returned, so a failure leaves the
 * previous values in place. dropsOf and isNfc read the current snapshot and make no query.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Odoo
import java.util.concurrent.CancellationException

class TabletOrders {
    var orders: List<TabletOrder> by mutableStateOf(emptyList())
    var drops: List<TabletDrop> by mutableStateOf(emptyList())
    var payLinks: Map<Int, String> by mutableStateOf(emptyMap())
    var invoiceStatus: Map<Int, String> by mutableStateOf(emptyMap())

    suspend fun load(shop: Int?) {
        try {
            // A null shop gives an empty domain, which loads orders for every account.
            val dom = if (shop != null) {
                listOf(listOf("x_account_id", "=", shop))
            } else {
                emptyList()
            }
            val ords = Odoo.shared.searchRead("x_talvelor_tablet_order", dom, TabletOrder.fields, order = "id desc").map { TabletOrder(it) }
            val orderIds = ords.map { it.id }
            // Skips the drop query when there are no orders.
            val dlist = if (orderIds.isEmpty()) {
                emptyList()
            } else {
                Odoo.shared.searchRead("x_talvelor_tablet_drop", listOf(listOf("x_order_id", "in", orderIds)), TabletDrop.fields, order = "id").map { TabletDrop(it) }
            }
            val links = mutableMapOf<Int, String>()
            val statuses = mutableMapOf<Int, String>()
            val invoiceIds = ords.mapNotNull { it.invoiceId }
            if (invoiceIds.isNotEmpty()) {
                for (b in Odoo.shared.searchRead("x_talvelor_invoice", listOf(listOf("id", "in", invoiceIds)), listOf("x_pay_url", "x_status"))) {
                    // Both maps are keyed by invoice id, not by order id.
                    links[Field.int(b["id"])] = Field.str(b["x_pay_url"])
                    statuses[Field.int(b["id"])] = Field.str(b["x_status"])
                }
            }
            // Keeps the existing list instance when the contents are equal.
            if (ords != orders) orders = ords
            if (dlist != drops) drops = dlist
            payLinks = links
            invoiceStatus = statuses
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Silently ignore errors
        }
    }

    fun dropsOf(o: TabletOrder): List<TabletDrop> {
        return drops.filter { it.orderId == o.id }
    }

    fun isNfc(d: TabletDrop): Boolean {
        // A drop whose order is not in the current list counts as non-NFC.
        return orders.find { it.id == d.orderId }?.nfc ?: false
    }
}
