/*
 * Selecting a shop stores its id in shopId; only when no invoice is passed does it also hand
 * shopId and the amount, date range and description states to suggestInvoice. The handler is
 * rebuilt only when the invoice changes.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.util.Date

@Composable
private fun InvoiceShopPicker(
    invoice: RInvoice?,
    shopId: MutableIntState,
    amount: MutableState<String>,
    from: MutableState<Date?>,
    to: MutableState<Date?>,
    desc: MutableState<String>,
) {
    val onSelect = remember(invoice) {
        { id: Int ->
            shopId.intValue = id
            // Only prefill fields when creating a new invoice.
            if (invoice == null) suggestInvoice(shopId, amount, from, to, desc)
        }
    }
    ShopPickerField(shopId.intValue, onSelect)
}
