package com.talvelor.shop.screens

import com.talvelor.shop.core.ShopAccount
import com.talvelor.shop.core.ShopStore

/** صفحة الفروع: تغيير الفرع النشط. */
suspend fun switchBranchFromPage(store: ShopStore, account: ShopAccount) {
    // This makes the same switchBranch call as the branch switcher, passing only the id.
    store.switchBranch(account.id)
}
