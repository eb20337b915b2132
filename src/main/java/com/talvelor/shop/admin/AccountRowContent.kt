package com.talvelor.shop.admin

import androidx.compose.runtime.Composable

class AccountRowContent(private val k: RAccount)
{
    @Composable
    operator fun invoke() {
        // Only the account id is handed to the detail screen.
        ShopAdminDetail(k.id)
    }
}
