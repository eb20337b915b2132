package com.talvelor.shop.admin

import com.talvelor.shop.core.Odoo

/** Asks the server to send the account a set-password link by [channel] (x_pw_send), e.g. "email". */
suspend fun sendPassword(account: RAccount, channel: String) {
    Odoo.shared.call("x_talvelor_account", "write", listOf(listOf(account.id), mapOf("x_pw_send" to channel)))
}
