package com.talvelor.shop.screens

import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopOrder
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.ToastState

// Marks the order ready and tells the cashier the customer is being rung.
class ReadyAndRing(
    private val store: ShopStore,
    private val order: ShopOrder,
    private val toast: ToastState,
) {
    suspend operator fun invoke() {
        // The toast comes after this write, so it appears only if set returns without throwing.
        store.set(order, "ready")
        toast.show(Lang.c(
            "رنّ جوال العميل للطلب ${order.number}", "Ringing the customer for order ${order.number}"))
    }
}
