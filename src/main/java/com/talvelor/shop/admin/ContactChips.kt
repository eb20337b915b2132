/*
 * Shows tappable email and, when present, phone chips for an account, each opening a mailto: or
 * tel: link.
 */
package com.talvelor.shop.admin

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.talvelor.shop.screens.openLink

@Composable
fun ContactChips(account: RAccount, context: Context) {
    InfoChip("envelope.fill", account.email, true,
        remember(context, account) {
            { openLink(context, "mailto:" + account.email) }
        })
    if (account.phone.isNotEmpty())
        InfoChip("phone.fill", account.phone, true,
            remember(context, account) {
                { openLink(context, "tel:" + account.phone.filterNot { it.isWhitespace() }) }
            })
}
