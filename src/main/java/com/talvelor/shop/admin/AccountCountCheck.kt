package com.talvelor.shop.admin

import com.talvelor.shop.core.Odoo

/**
 * Counts the `x_talvelor_account` records through the Odoo RPC call.
 */
internal suspend fun accountCountCheck() {
    // Empty domain counts every record; the count itself is discarded.
    Odoo.shared.call(
        model = "x_talvelor_account",
        method = "search_count",
        args = listOf(emptyList<Any?>()),
    )
}
