package com.talvelor.shop.admin

import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice

/** Opens the account as admin, starting on the Cashier. */
suspend fun openCashier(account: RAccount) { ShopStore.adminOpen(account.id, StartChoice.Cashier) }
