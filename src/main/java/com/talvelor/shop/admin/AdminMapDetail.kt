package com.talvelor.shop.admin

import androidx.compose.runtime.Composable

/** Detail content for a shop on the admin map. */
class AdminMapDetail(private val account: RAccount) {
    @Composable
    operator fun invoke() {
        // Only the account id is passed on; other RAccount fields go unused.
        ShopAdminDetail(accountId = account.id)
    }
}
