/*
 * Adds a top-bar "Save PDF" control that, when pressed, launches a coroutine to fetch the invoice
 * PDF and share it. If the fetch returns no file, it instead draws a one-page PDF on the device
 * from the invoice and account fields. Both paths end in InvoicePdf.share.
 */
package com.talvelor.shop.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.InvoicePdf
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopInvoice
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import com.talvelor.shop.core.ShopAccount
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.Money
import java.io.File

/**
 * Top-bar action that downloads the invoice PDF and shares it. Falls back to
 * [sharePdf] when the download yields no file.
 */
internal class SavePdfAction(
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val invoice: ShopInvoice,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Keying remember on scope, ctx and invoice keeps the same click lambda across
        // recompositions until one of the three changes.
        val onClick: () -> Unit = remember(scope, ctx, invoice) {
            {
                scope.launch {
                    // A null result selects the local fallback, which reads ShopStore.account at
                    // click time rather than at composition.
                    val f = InvoicePdf.download(ctx, invoice.id, invoice.number)
                    if (f != null) InvoicePdf.share(ctx, f)
                    else sharePdf(ctx, invoice, ShopStore.account)
                }
            }
        }
        Row(
            modifier = Modifier.pressable(onClick = onClick).padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SF("square.and.arrow.up", Brand.amber, 20.dp)
            Text(Lang.t("حفظ PDF", "Save PDF"), color = Brand.amber,
                style = brand(TS.Body, FontWeight.SemiBold))
        }
    }
}

/** An invoice PDF drawn on the device from the invoice and its account, then shared. */
fun sharePdf(ctx: Context, inv: ShopInvoice, account: ShopAccount) {
    val doc = PdfDocument()
    // 595 by 842 points is the A4 page size at 72 points per inch; the page is numbered 1.
    val page = doc.startPage(PdfDocument.PageInfo.Builder(595, 842, 1).create())
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14f }
    // listOfNotNull drops the period line when from is null, the description when empty and the
    // discount when not positive. Baselines start at y=70 and step by 24, so nine lines end at
    // 70+8*24=262.
    listOfNotNull(
        Lang.t("فاتورة ", "Invoice ") + inv.number,
        account.shop.ifEmpty { account.name },
        Lang.t("التاريخ: ", "Date: ") + DateText.day(inv.date),
        inv.from?.let { Lang.t("الفترة: ", "Period: ") + DateText.day(it) + " – " + DateText.day(inv.to) },
        inv.description.ifEmpty { null },
        Lang.t("المبلغ: ", "Amount: ") + Money.sar(inv.amount),
        if (inv.discount > 0) Lang.t("الخصم: ", "Discount: ") + Money.sar(inv.discount) else null,
        Lang.t("المجموع: ", "Total: ") + Money.sar(inv.total),
        Lang.t("الحالة: ", "Status: ") + inv.status,
    ).forEachIndexed { i, line -> page.canvas.drawText(line, 50f, 70f + i * 24f, paint) }
    // The page must be finished before writeTo, or its drawing is not in the output.
    doc.finishPage(page)
    // The file name falls back to invoice-id when the number is empty, and any character outside
    // letters, digits, dot, underscore and hyphen becomes "_", so "INV/12 A" gives "INV_12_A.pdf".
    // The same number overwrites an earlier file in the cache.
    val file = File(ctx.cacheDir, inv.number.ifEmpty { "invoice-${inv.id}" }.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".pdf")
    file.outputStream().use { doc.writeTo(it) }
    doc.close()
    InvoicePdf.share(ctx, file)
}
