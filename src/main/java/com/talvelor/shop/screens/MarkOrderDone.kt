/*
 * Sets the bound order's status to "done" through the store, suspending until that call returns.
 */
package com.talvelor.shop.screens

import com.talvelor.shop.core.ShopOrder
import com.talvelor.shop.core.ShopStore

// Marks the order as done.
class MarkOrderDone(
    private val store: ShopStore,
    private val order: ShopOrder,
) {
    suspend operator fun invoke() {
        store.set(order, "done")
    }
}
