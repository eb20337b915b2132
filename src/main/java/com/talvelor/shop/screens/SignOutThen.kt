package com.talvelor.shop.screens

import com.talvelor.shop.core.ShopStore

/** يسجّل الخروج ثم ينفّذ إجراءً إضافياً. */
suspend fun signOutThen(store: ShopStore, onDone: () -> Unit) {
    store.signOut()
    // Runs only after signOut returns; if signOut throws, onDone is skipped.
    onDone()
}
