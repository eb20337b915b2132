package com.talvelor.shop.core

/** Reloads the dashboard after the account has been opened. */
internal suspend fun openAccountDashboard() { ShopStore.loadDashboard() }
