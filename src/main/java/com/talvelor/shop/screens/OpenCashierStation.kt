package com.talvelor.shop.screens

import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice

import java.util.concurrent.CancellationException

/**
 * يفتح شاشة الكاشير عبر `adminOpen`؛ يُعاد رمي الإلغاء ويُتجاهل أي فشل آخر.
 */
suspend fun openCashierStation() {
    try {
        ShopStore.adminOpen(SalesStore.DEMO_ACCOUNT, StartChoice.Cashier)
    } catch (e: CancellationException) {
        // The catch-all below would also catch cancellation, so it is rethrown first to let the
        // coroutine stop.
        throw e
    } catch (_: Exception) { /* يُتجاهل الفشل */ }
}
