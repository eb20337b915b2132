package com.talvelor.shop.screens

import com.talvelor.shop.core.ShopStore

/** يُحدّث بيانات الحساب. */
suspend fun refreshAccount(store: ShopStore) { store.reloadAccount() }
