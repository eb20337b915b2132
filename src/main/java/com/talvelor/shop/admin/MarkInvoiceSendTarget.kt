/*
 * Records the picked send target by writing it into the invoice record's x_send field.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Odoo

internal suspend fun markInvoiceSendTarget(invoice: RInvoice, target: String) {
    Odoo.shared.call(
        "x_talvelor_invoice", "write",
        listOf(listOf(invoice.id), mapOf("x_send" to target)),
    )
}
