package com.talvelor.shop.screens

import com.talvelor.shop.core.ShopAccount
import com.talvelor.shop.core.ShopStore

/** منتقي الفروع: تغيير الفرع النشط. */
suspend fun switchBranchFromSwitcher(store: ShopStore, account: ShopAccount) {
    // Only the account's id is passed to switchBranch.
    store.switchBranch(account.id)
}
