package com.talvelor.shop.screens

import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopOrder
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.ToastState

// Rings the customer again for this order and confirms it with a toast.
class RingAgain(
    private val store: ShopStore,
    private val order: ShopOrder,
    private val toast: ToastState,
) {
    suspend operator fun invoke() {
        // The confirmation comes after this call, so an exception here means no toast.
        store.ringAgain(order)
        toast.show(Lang.c("رنّينا مرة ثانية", "Rang again"))
    }
}
