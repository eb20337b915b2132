/*
 * Shows the action chips for one invoice and turns most taps into flag changes on MutableState
 * values the caller owns, so the caller decides which dialog or sheet to open. Sharing the payment
 * link is the only action done inline. invoiceSendTarget builds the send prompt, and its pick
 * callback records the chosen target on the server through markInvoiceSendTarget. Both functions
 * branch on the status strings "due" and "paid".
 */
package com.talvelor.shop.admin

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.screens.shareText

/**
 * Invoice action chips: mark paid · payment link · send · discount ·
 * edit · cancel — shown by state (mark-paid + cancel only while due;
 * send receipt/invoice only when paid/due).
 */
@Composable
fun InvoiceActionChips(
    invoice: RInvoice,
    context: Context,
    paying: MutableState<Boolean>,
    sendTarget: MutableState<SendTarget?>,
    discounting: MutableState<Boolean>,
    editing: MutableState<Boolean>,
    confirmVoid: MutableState<Boolean>,
) {
    if (invoice.status == "due")
        ChipButton(Lang.t("تسجيل الدفع", "Mark paid"), "checkmark", ChipStyle.Primary) { paying.value = true }
    // A non-empty payLink is required, so the shared text never ends with an empty link line.
    if (invoice.status == "due" && invoice.payLink.isNotEmpty())
        ChipButton(Lang.t("رابط الدفع", "Payment link"), "link") {
            shareText(
                context,
                "${Lang.t("رابط دفع فاتورة فيلورا ", "Vellora invoice payment link ")}" +
                    "${invoice.number}\n${invoice.payLink}",
            )
        }
    // The label follows the status: "paid" gives Send receipt, "due" gives Send invoice, and a
    // status such as "void" shows no send chip.
    if (invoice.status == "paid" || invoice.status == "due")
        ChipButton(
            if (invoice.status == "paid") Lang.t("أرسل الإيصال", "Send receipt")
            else Lang.t("أرسل الفاتورة", "Send invoice"),
            "paperplane.fill",
        ) {
            // The guard above limits status to paid or due, so invoiceSendTarget returns a
            // non-null target here.
            sendTarget.value = invoiceSendTarget(invoice)
        }
    if (invoice.status == "due")
        ChipButton(Lang.t("خصم", "Discount"), "tag.fill") { discounting.value = true }
    // Edit is unconditional, so it is the only chip left for statuses other than due or paid.
    ChipButton(Lang.t("تعديل", "Edit"), "pencil") { editing.value = true }
    // This only raises confirmVoid so that the caller can ask for confirmation; nothing is
    // cancelled here.
    if (invoice.status == "due")
        ChipButton(Lang.t("إلغاء الفاتورة", "Cancel invoice"), "xmark", ChipStyle.Danger) {
            confirmVoid.value = true
        }
}

/** Where to send a paid invoice's receipt or a due invoice's bill; null for any other status. */
internal fun invoiceSendTarget(invoice: RInvoice): SendTarget? =
    if (invoice.status != "paid" && invoice.status != "due") null
    else SendTarget(
        title = (if (invoice.status == "paid")
            Lang.t("إرسال الإيصال ", "Send receipt ")
        else Lang.t("إرسال الفاتورة ", "Send invoice ")) + invoice.number,
        message = if (invoice.status == "paid")
            Lang.t("وين نرسل إيصال الدفع؟",
                 "Where should we send the payment receipt?")
        else Lang.t("وين نرسل الفاتورة مع رابط الدفع؟",
                  "Where should we send the invoice and its payment link?"),
        onPick = { markInvoiceSendTarget(invoice, it) },
    )
