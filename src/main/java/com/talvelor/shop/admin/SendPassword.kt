package com.talvelor.shop.admin

import com.talvelor.shop.core.Odoo

/** Writes the password to send into the account's x_pw_send field. */
suspend fun sendPassword(account: RAccount, password: String) {
    Odoo.shared.call("x_talvelor_account", "write", listOf(listOf(account.id), mapOf("x_pw_send" to password)))
}
