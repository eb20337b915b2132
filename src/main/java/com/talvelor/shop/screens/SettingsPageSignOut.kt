/*
 * Suspends until the store's signOut call completes and returns that call's result.
 */
package com.talvelor.shop.screens

import com.talvelor.shop.core.ShopStore

internal suspend fun settingsPageSignOut(store: ShopStore) = store.signOut()
