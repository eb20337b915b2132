/*
 * Offers a Save PDF link that shares the invoice PDF from a coroutine launched on the given scope.
 */
package com.talvelor.shop.admin

import android.content.Context
import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.LinkButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun SavePdfButton(invoice: RInvoice?, scope: CoroutineScope, context: Context) {
    // With no invoice, the button is left out entirely.
    if (invoice == null) return
    LinkButton(
        Lang.t("حفظ PDF", "Save PDF"),
        onClick = { scope.launch { shareInvoicePdf(context, invoice) } },
    )
}
