package com.talvelor.shop.admin

import android.content.Context
import com.talvelor.shop.core.InvoicePdf
import com.talvelor.shop.core.ShopAccount
import com.talvelor.shop.screens.sharePdf

/** Downloads the invoice PDF and opens the system share sheet. When the
 *  download yields nothing, the PDF is rendered locally from the invoice
 *  and its account (or a bare account carrying only the shop name). */
suspend fun shareInvoicePdf(context: Context, invoice: RInvoice) {
    // A null download, not an error, is what falls through to local rendering.
    val pdf = InvoicePdf.download(context, invoice.id, invoice.number)
    // Returning here keeps one share sheet per tap instead of two.
    if (pdf != null) { InvoicePdf.share(context, pdf); return }
    val account = AdminStore.account(invoice.accountId)
    sharePdf(
        context,
        invoice.asShopInvoice,
        account?.asShopAccount ?: ShopAccount(name = invoice.shopName),
    )
}
