package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Invoice row that marks its invoice as the open one when tapped. */
internal class InvoicesAdminPageOpenRow(
    private val open: MutableState<RInvoice?>,
) {
    @Composable
    operator fun invoke(invoice: RInvoice) {
        // Tapping replaces whichever invoice was open; this row never sets it back to null.
        InvoiceRowView(invoice, onClick = { open.value = invoice })
    }
}
