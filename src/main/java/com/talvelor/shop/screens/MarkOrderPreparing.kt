/*
 * A suspending action bound to one store and order; invoking it writes the "preparing" status
 * through ShopStore.set.
 */
package com.talvelor.shop.screens

import com.talvelor.shop.core.ShopOrder
import com.talvelor.shop.core.ShopStore

// Moves the order to "preparing".
class MarkOrderPreparing(
    private val store: ShopStore,
    private val order: ShopOrder,
) {
    suspend operator fun invoke() {
        store.set(order, "preparing")
    }
}
