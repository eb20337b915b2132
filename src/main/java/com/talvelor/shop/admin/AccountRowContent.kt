/*
 * Shows ShopAdminDetail for the wrapped account, identified only by its id.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable

class AccountRowContent(private val account: RAccount)
{
    @Composable
    operator fun invoke() {
        ShopAdminDetail(account.id)
    }
}
