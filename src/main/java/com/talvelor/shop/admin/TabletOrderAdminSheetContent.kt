/*
 * Shows the admin sheet for one tablet order in Compose: a header, a cancel-request panel, status
 * actions, a delivery date, the shop note, drop locations and internal notes, with a toast host on
 * top. Each composition reads the order's drops, account and invoice status. Buttons either call
 * tabletOrderAdminSheetSet straight away or put a title, subtitle and action Triple into the
 * shared ask state, whose action launches the real step in the given scope. The expected, placing
 * and notes states are shared with whatever composes this sheet, so changes here are visible
 * there.
 */
package com.talvelor.shop.admin

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.TabletDrop
import com.talvelor.shop.screens.TabletOrder
import com.talvelor.shop.screens.TabletOrders
import com.talvelor.shop.screens.TabletSteps
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.ToastHost
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.TopBar
import com.talvelor.shop.ui.navBarsPadding
import com.talvelor.shop.ui.rr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Date

/**
 * Renders the admin sheet for one tablet order. Every write goes through tabletOrderAdminSheetSet
 * with the same orderId, toast and orders, and each one sends only the fields in its map.
 */
internal class TabletOrderAdminSheetContent(
    private val toast: ToastState, private val order: TabletOrder?, private val onDismiss: () -> Unit,
    private val orders: TabletOrders, private val scope: CoroutineScope, private val orderId: Int,
    private val ask: MutableState<Triple<String, String, () -> Unit>?>,
    private val expected: MutableState<Date?>, private val context: Context,
    private val placing: MutableState<TabletDrop?>, private val notes: MutableState<String>,
) {
    /**
     * Called like a function on the instance. With a null order only the top bar, a not-found note
     * and the toast host are composed.
     */
    @Composable
    operator fun invoke() {
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                // With a null order the title is the generic prefix and the number part is empty.
                // Otherwise it is order.title() followed by the order number.
                TopBar((order?.title() ?: Lang.t("طلب ", "Order ")) + (order?.number ?: ""), {
                    TabletOrderAdminSheetCloseContent(onDismiss)
                })
                if (order == null) {
                    Box(Modifier.padding(20.dp)) { EmptyNote(Lang.t("ما لقينا الطلب", "Order not found")) }
                } else {
                    // The scroll and imePadding let the notes pad at the bottom still be reached
                    // when the keyboard is open.
                    Box(
                        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding(),
                        contentAlignment = Alignment.TopCenter,
                    ) {
                        // Both lookups run on every recomposition. The account may be null, and
                        // the header then falls back to order.shopName.
                        val drops = orders.dropsOf(order); val account = AdminStore.account(order.accountId)
                        // This is null when the order has no invoiceId or the map has no entry for
                        // it. Every later check compares it with "paid", so null counts as unpaid.
                        val invStatus = order.invoiceId?.let { orders.invoiceStatus[it] }
                        // Any source other than "signup" or "shop", including an empty one, gets
                        // the team label.
                        val src = when (order.source) {
                            "signup" -> Lang.t("من التسجيل", "At sign-up")
                            "shop" -> Lang.t("من لوحة المحل", "From the shop")
                            else -> Lang.t("من فريق نورفا", "By the Norva team")
                        }
                        // The width is capped at 760dp and centred by the TopCenter alignment
                        // above, so wide tablets get one column.
                        Column(Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(20.dp).navBarsPadding(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                    Text(account?.title ?: order.shopName, style = brand(TS.Title3, FontWeight.Black))
                                    // Example: qty 5, nfc false, total 200 gives "5" + unitWord()
                                    // + " · " + Money.sar(200) + " · " + src. An nfc order shows
                                    // the free label in place of the total.
                                    Text(order.qty.toString() + order.unitWord() + " · " + (if (order.nfc) Lang.t("مجاناً", "Free") else Money.sar(order.total)) + " · " + src, color = Brand.sub, style = brand(TS.Subheadline))
                                }
                                Pill(TabletOrder.statusName(order.status, true), TabletOrder.statusColor(order.status))
                            }
                            // The red panel appears only while the shop's cancel request is
                            // pending.
                            if (order.cancelPending) {
                                Column(Modifier.fillMaxWidth().clip(rr(14.dp)).background(Brand.red.copy(alpha = 0.08f))
                                    .border(1.dp, Brand.red.copy(alpha = 0.3f), rr(14.dp)).padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                    Text(Lang.t("المحل طلب إلغاء الطلب", "The shop asked to cancel this order") + (order.cancelAt?.let { " · " + DateText.day(it) } ?: ""), color = Brand.red, style = brand(TS.Headline, heavy))
                                    if (order.cancelReason.isNotEmpty()) Text(Lang.t("السبب: ", "Reason: ") + order.cancelReason)
                                    // The refund wording is chosen only when invStatus is exactly
                                    // "paid". Any other value, or null, gives the not-paid line.
                                    val paidMsg = if (invStatus == "paid") Lang.t("مدفوع " + Money.sar(order.total, true) + ". رجّع المبلغ للمحل بنفسك، بعدها ألغِ الطلب.", "Paid " + Money.sar(order.total, false) + ". Refund the shop yourself, then cancel the order.") else Lang.t("غير مدفوع.", "Not paid.")
                                    Text(paidMsg, color = Brand.sub, style = brand(TS.Caption))
                                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                                        // Pressing this does not cancel anything. It stores a
                                        // confirmation with an empty subtitle in ask, and only
                                        // running that stored action launches cancelTabletOrder
                                        // with the whole order.
                                        PrimaryButton(Lang.t("ألغِ الطلب (تم الاسترجاع)", "Cancel order (refund done)"), Modifier.weight(1f), null, Brand.red, Color.White, onClick = {
                                            ask.value = Triple(Lang.t("إلغاء طلب التابلت " + order.number + "؟", "Cancel tablet order " + order.number + "?"), "") { scope.launch { cancelTabletOrder(order, invStatus, scope, orderId, toast, orders) } }
                                        })
                                        // Keeping the order writes x_cancel_req as false at once,
                                        // with no confirmation, which drops the pending request.
                                        SoftButton(Lang.t("نكمل الطلب", "Keep the order"), Modifier.weight(1f), onClick = {
                                            tabletOrderAdminSheetSet(scope, orderId, toast, orders, mapOf("x_cancel_req" to false), Lang.t("الطلب مستمر", "Order continues"))
                                        })
                                    }
                                }
                            }
                            // For a cancelled order the reason moves out of the panel into this
                            // line. It is shown only when a reason exists.
                            if (order.status == "cancelled" && order.cancelReason.isNotEmpty()) {
                                Text(Lang.t("سبب الإلغاء: ", "Cancellation reason: ") + order.cancelReason)
                            }
                            // The step tracker is hidden for cancelled orders.
                            if (order.status != "cancelled") TabletSteps(order.status)
                            // Each Triple holds an icon name, a label and an action, and the order
                            // of the adds sets the button order. Per status: paid gives 3
                            // (prepare, ship, cancel); preparing gives 2; shipped gives 2
                            // (delivered, cancel); new gives 2 with an unpaid invoice or 1 without
                            // one; delivered and cancelled give none.
                            val acts = buildList<Triple<String, String, () -> Unit>> {
                                if (order.status == "paid") add(Triple("wrench.and.screwdriver.fill", Lang.t("بدأنا التجهيز", "Start preparing"), {
                                    tabletOrderAdminSheetSet(scope, orderId, toast, orders, mapOf("x_status" to "preparing"), Lang.t("تم", "Done"))
                                }))
                                if (order.status == "paid" || order.status == "preparing") add(Triple("car.fill", Lang.t("طلع للتوصيل", "Out for delivery"), {
                                    // Unconfirmed drop locations need a confirmation before shipping.
                                    val miss = drops.count { !it.confirmed }
                                    if (miss > 0) {
                                        ask.value = Triple(Lang.t("$miss موقع ما أكده المحل", "$miss location(s) not confirmed"), Lang.t("نكمل ونرسله للتوصيل؟", "Send it out anyway?"), {
                                            tabletOrderAdminSheetSet(scope, orderId, toast, orders, mapOf("x_status" to "shipped"), Lang.t("الطلب في الطريق", "Order is on the way"))
                                        })
                                    } else {
                                        tabletOrderAdminSheetSet(scope, orderId, toast, orders, mapOf("x_status" to "shipped"), Lang.t("الطلب في الطريق", "Order is on the way"))
                                    }
                                }))
                                if (order.status == "shipped") add(Triple("checkmark.seal.fill", Lang.t("تم التوصيل", "Delivered"), {
                                    tabletOrderAdminSheetSet(scope, orderId, toast, orders, mapOf("x_status" to "delivered"), Lang.t("تم التوصيل", "Delivered"))
                                }))
                                // The local copy lets the null check carry into the lambda below.
                                // It is also passed, possibly null, to cancelOrder.
                                val invId = order.invoiceId
                                // Marking a transfer as paid is offered only on new orders whose
                                // invoice exists and is not already paid. It goes through ask
                                // before markInvoicePaid is launched.
                                if (order.status == "new" && invId != null && invStatus != "paid") add(Triple("checkmark.circle.fill", Lang.t("استلمنا الدفع (تحويل)", "Payment received (transfer)"), {
                                    ask.value = Triple(Lang.t("نسجل الفاتورة مدفوعة؟", "Mark the invoice as paid?"), "") { scope.launch { markInvoicePaid(invId, orders, toast) } }
                                }))
                                if (order.status !in listOf("delivered", "cancelled")) add(Triple("xmark.circle.fill", Lang.t("إلغاء الطلب", "Cancel order"), {
                                    // This general cancel calls cancelOrder with the invoice id
                                    // and status. The cancel-request panel above instead calls
                                    // cancelTabletOrder with the whole order.
                                    ask.value = Triple(Lang.t("إلغاء طلب التابلت " + order.number + "؟", "Cancel tablet order " + order.number + "?"), "") { scope.launch { cancelOrder(invId, invStatus, scope, orderId, toast, orders) } }
                                }))
                            }
                            // Example: 3 actions at 600dp share one row with equal weights. At
                            // 400dp, or with a single action, the buttons stack full-width.
                            if (acts.isNotEmpty()) BoxWithConstraints {
                                if (maxWidth >= 470.dp && acts.size > 1) Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) { acts.forEach { a -> PrimaryButton(a.second, Modifier.weight(1f), a.first, onClick = a.third) } }
                                else Column(verticalArrangement = Arrangement.spacedBy(10.dp)) { acts.forEach { a -> PrimaryButton(a.second, Modifier.fillMaxWidth(), a.first, onClick = a.third) } }
                            }
                            RCard {
                                Text(Lang.t("الموعد الأقرب للتوصيل", "Earliest delivery date"), style = brand(TS.Headline, heavy))
                                // The chosen date is saved in the form Field.day gives.
                                // Clearing only resets the local expected value, and nothing is
                                // written here.
                                DueDateButton(expected.value, { tabletOrderAdminSheetSet(scope, orderId, toast, orders, mapOf("x_expected" to Field.day(it)), Lang.t("تم تحديد الموعد", "Date saved")) }) { expected.value = null }
                            }
                            // The shop-note card is composed only when the note is non-empty.
                            if (order.shopNote.isNotEmpty()) RCard {
                                Text(Lang.t("ملاحظة للمحل", "Note to the shop"), style = brand(TS.Headline, heavy))
                                Text(order.shopNote, color = Brand.sub, style = brand(TS.Caption))
                            }
                            // Example: 4 drops with 3 confirmed reads "… · 3/4 confirmed". Any
                            // delivery value other than "branches" gets the one-place label.
                            Text((if (order.delivery == "branches") Lang.t("التوصيل لكل فرع", "Deliver to each branch") else Lang.t("التوصيل لمكان واحد", "Deliver to one place")) + " · " + drops.count { it.confirmed } + "/" + drops.size + Lang.t(" مؤكد", " confirmed"), style = brand(TS.Headline, heavy))
                            // A confirmed drop gets a green-tinted border; the rest use the plain
                            // line colour.
                            drops.forEach { d ->
                                Column(Modifier.fillMaxWidth().clip(rr(14.dp)).border(1.5.dp, if (d.confirmed) Brand.green.copy(alpha = 0.4f) else Brand.line, rr(14.dp)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                    Text(d.name + " · " + d.qty + order.unitWord(), style = brand(TS.Subheadline, FontWeight.Bold))
                                    // The address is appended only when it is non-empty.
                                    Text((if (d.confirmed) Lang.t("✓ أكد المحل الموقع", "✓ Confirmed by the shop") else Lang.t("⏳ المحل ما أكد الموقع بعد", "⏳ Not confirmed by the shop yet")) + (if (d.address.isEmpty()) "" else " · " + d.address), color = if (d.confirmed) Brand.green else Brand.sub, style = brand(TS.Caption))
                                    FlowButtons {
                                        // This only stores the drop in the shared placing state
                                        // and writes nothing itself.
                                        SoftButton(Lang.t("ضبط الموقع من الجهاز", "Set the location"), onClick = { placing.value = d })
                                    }
                                }
                            }
                            // The notes field is sent only on Save, and the whole text goes as
                            // x_notes.
                            RCard { Text(Lang.t("ملاحظاتك الداخلية", "Your internal notes"), style = brand(TS.Headline, heavy)); AdminTextPad(notes, Lang.t("تتبع الطلبات الخارجية، تفاصيل الإنتاج...", "Track external orders, production details...")); PrimaryButton(Lang.t("حفظ", "Save"), onClick = { tabletOrderAdminSheetSet(scope, orderId, toast, orders, mapOf("x_notes" to notes.value), Lang.t("تم الحفظ", "Saved")) }) }
                        }
                    }
                }
            }
            // It comes after the Column in the same Box, so toasts draw over the sheet content.
            ToastHost(toast)
        }
    }
}

/** The delivery day as a switch and a day picker: a picked day goes to [onPick], switching it off
 *  to [onClear]. */
@Composable
private fun DueDateButton(date: Date?, onPick: (Date) -> Unit, onClear: () -> Unit) {
    DateField(Lang.t("موعد التوصيل", "Delivery date"), date, { d -> if (d == null) onClear() else onPick(d) })
}

/** A few lines of free text. */
@Composable
private fun AdminTextPad(text: MutableState<String>, placeholder: String) {
    // Every keystroke writes into the shared state, so the sheet's Save button sends the latest
    // text. The pad shows at least 3 lines.
    RText(text.value, { text.value = it }, placeholder, minLines = 3)
}
