package com.talvelor.shop.screens

import com.talvelor.shop.core.ShopStore

/**
 * Выход из магазина, запускаемый из экрана `StartChooser`.
 */
suspend fun startChooserSignOut(store: ShopStore) {
    // Suspends until signOut returns, so it must be called from inside a coroutine.
    store.signOut()
}
