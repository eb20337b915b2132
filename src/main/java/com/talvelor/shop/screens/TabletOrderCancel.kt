/*
 * Asks the store to undo a tablet order, then clears the error text and reloads the orders for
 * mainId; any other failure puts its message into error instead.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.ShopStore
import java.util.concurrent.CancellationException

internal suspend fun cancelTabletOrder(
    store: ShopStore,
    order: TabletOrder,
    orders: TabletOrders,
    mainId: Int,
    error: MutableState<String>,
) {
    try {
        store.request("tablet_cancel", mapOf("order" to order.id, "undo" to true))
        error.value = ""
        orders.load(mainId)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        error.value = e.message ?: ""
    }
}
