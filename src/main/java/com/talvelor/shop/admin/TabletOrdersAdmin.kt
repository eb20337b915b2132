/*
 * Admin screens for listing, inspecting and creating tablet and NFC stand orders, backed by a
 * shared TabletOrders holder that each screen reloads after it writes. The page polls the holder,
 * filters its orders by status and opens a detail sheet for the tapped order id. The sheet looks
 * its order up again on every recomposition and sends field edits through
 * tabletOrderAdminSheetSet, which writes remotely, shows a toast and reloads. Payment and cancel
 * actions are guarded by a confirm dialog, and the creation form picks a shop, a quantity and
 * notes before creating a record.
 */
package com.talvelor.shop.admin

import android.app.DatePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.DropLocationSheet
import com.talvelor.shop.screens.SearchBox
import com.talvelor.shop.screens.Stepper
import com.talvelor.shop.screens.TabletDrop
import com.talvelor.shop.screens.TabletOrder
import com.talvelor.shop.screens.TabletOrders
import com.talvelor.shop.screens.TabletPrice
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RPage
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.TalvelorConfirm
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import java.util.Calendar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the order list, the status filter and which sheet or form is open, then draws stats, chips
 * and rows over the shared holder.
 */
@Composable
fun TabletOrdersAdminPage() {
    // One holder per page instance, passed on to the sheet so both read and reload the same list.
    val orders = remember { TabletOrders() }
    // Starts on "open", so delivered and cancelled orders are hidden until another chip is picked.
    var filter by remember { mutableStateOf("open") }
    // The id of the order whose sheet is shown, or null for none; the sheet looks the order up by
    // this id.
    var open by remember { mutableStateOf<Int?>(null) }
    var adding by remember { mutableStateOf(false) }
    var addingNfc by remember { mutableStateOf(false) }

    // تحديث دوري كل 15 ثانية، مع عدّ الطلبات اللي تحتاج الفريق.
    LaunchedEffect(Unit) {
        // Loads once before the loop, so the first count is taken from fresh data rather than an
        // empty list.
        orders.load(null)
        while (true) {
            // Counted after each load and before the wait, so the store always holds the figure
            // from the latest reload.
            AdminStore.tabletsToDo = orders.orders.count { it.needsTeam }
            delay(15_000)
            orders.load(null)
        }
    }

    // Stats below count over every order, not only the filtered ones, so the numbers stay the same
    // when the filter changes.
    val all = orders.orders
    // "all" keeps everything, "open" drops delivered and cancelled, and any other key must match
    // the status exactly; a "shipped" order appears under both "open" and "shipped".
    val list = all.filter { o ->
        when (filter) {
            "all" -> true
            "open" -> o.status !in listOf("delivered", "cancelled")
            else -> o.status == filter
        }
    }

    AdminScroll(Lang.t("الطلبات", "Orders")) {
        PageHeader(
            Lang.t("الطلبات", "Orders"),
            Lang.t("التابلت وستاندات NFC اللي طلبتها المحلات من فيلمورا.", "Tablets and NFC stands shops ordered from Velmora."),
        )
        // Each triple is label, count and icon name; cancelled orders have no tile of their own.
        StatGrid(listOf(
            Triple(Lang.t("بانتظار الدفع", "Awaiting payment"), all.count { it.status == "new" }.toString(), "clock.fill"),
            Triple(Lang.t("مدفوعة، تحتاج تجهيز", "Paid, to prepare"), all.count { it.status == "paid" }.toString(), "shippingbox.fill"),
            Triple(Lang.t("نجهزها", "Preparing"), all.count { it.status == "preparing" }.toString(), "wrench.and.screwdriver.fill"),
            Triple(Lang.t("في الطريق", "On the way"), all.count { it.status == "shipped" }.toString(), "car.fill"),
            Triple(Lang.t("وصلت", "Delivered"), all.count { it.status == "delivered" }.toString(), "checkmark.seal.fill"),
        ))
        // The two chips set separate flags, so the tablet form and the NFC form are shown
        // independently.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            ChipButton(Lang.t("طلب تابلت", "Tablet order"), "plus", ChipStyle.Primary) { adding = true }
            ChipButton(Lang.t("ستاند NFC", "NFC stand"), "plus", ChipStyle.Normal) { addingNfc = true }
        }
        // Pairs are filter key to label; the keys must match the status strings used in the filter
        // above.
        FilterChips(
            listOf(
                "open" to Lang.t("الجارية", "Open"),
                "new" to TabletOrder.statusName("new", true),
                "paid" to Lang.t("مدفوعة", "Paid"),
                "preparing" to TabletOrder.statusName("preparing"),
                "shipped" to TabletOrder.statusName("shipped"),
                "delivered" to TabletOrder.statusName("delivered"),
                "all" to Lang.t("الكل", "All"),
            ),
            filter,
            { filter = it },
        )
        // Shown alongside an empty Column, so the list area simply renders nothing below the note.
        if (list.isEmpty()) EmptyNote(Lang.t("ما فيه طلبات هنا", "No orders here"))
        BoxWithConstraints {
            Column(Modifier.width(maxWidth), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each row gets the drops the holder links to its order and opens the sheet by id,
                // not by object, so a reload does not leave the sheet on stale data.
                for (o in list) TabletOrderRow(o, orders.dropsOf(o)) { open = o.id }
            }
        }
    }

    // Closing the sheet resets the id to null, which removes it from composition.
    open?.let { orderId ->
        TabletOrderAdminSheet(orderId, orders) { open = null }
    }
    // After a successful create the form calls done, which reloads the shared list so the new
    // order appears.
    if (adding) NewTabletOrderForm(
        onDismiss = { adding = false },
        nfc = false,
        done = { orders.load(null) },
    )
    if (addingNfc) NewTabletOrderForm(
        onDismiss = { addingNfc = false },
        nfc = true,
        done = { orders.load(null) },
    )
}

/**
 * Draws one order card: number and shop name, status pill, quantity and price, delivery date and
 * how many drops are confirmed.
 */
@Composable
internal fun TabletOrderRow(o: TabletOrder, drops: List<TabletDrop>, onClick: () -> Unit) {
    val shop = AdminStore.account(o.accountId)
    val shopName = shop?.title ?: o.shopName
    // The test marker is added only when the store knows the account and it is flagged as test; an
    // unknown account gets no marker.
    val flag = if (shop != null && shop.isTest) Lang.t(" (تجريبي)", " (test)") else ""
    // Falls back to a "no delivery date" line when expected is null.
    val deliveryText = o.expected?.let { Lang.t("التوصيل ", "Delivery ") + DateText.day(it) }
        ?: Lang.t("بدون موعد توصيل", "No delivery date yet")
    // Paid orders get a thicker amber border so orders that need preparing stand out from the
    // rest.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .pressable(scale = 0.98f, onClick = onClick)
            .clip(rr(16.dp))
            .background(Brand.card)
            .border(if (o.status == "paid") 2.dp else 1.dp,
                if (o.status == "paid") Brand.amber else Brand.line,
                rr(16.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${o.number} · $shopName$flag", style = brand(TS.Headline, heavy),
                modifier = Modifier.weight(1f), maxLines = 1)
            // A pending cancel request shows its own red pill before the status pill, since the
            // status itself is not yet changed.
            if (o.cancelPending) {
                Pill(Lang.t("طلب إلغاء", "Cancel requested"), Brand.red)
                Spacer(Modifier.width(6.dp))
            }
            Pill(TabletOrder.statusName(o.status, true), TabletOrder.statusColor(o.status))
        }
        // NFC orders are shown as free, whatever their stored total.
        Text("${o.qty}${o.unitWord()} · ${if (o.nfc) Lang.t("مجاناً", "Free") else Money.sar(o.total)}",
            color = Brand.sub, style = brand(TS.Subheadline))
        // For example, three drops with two confirmed reads "Locations confirmed 2/3".
        Text("$deliveryText · ${Lang.t("المواقع المؤكدة ", "Locations confirmed ")}${drops.count { it.confirmed }}/${drops.size}",
            color = Brand.sub, style = brand(TS.Caption))
    }
}

/**
 * Detail sheet for one order id, with status steps, payment, cancel, delivery date, notes, drop
 * locations and the cancel-request decision.
 */
@Composable
fun TabletOrderAdminSheet(orderId: Int, orders: TabletOrders, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val toast = remember { ToastState() }
    // Looked up again on each recomposition, so it reflects the latest reload, and it is null once
    // the order leaves the list.
    val o = orders.orders.firstOrNull { it.id == orderId }

    // remember has no key, so the date and notes are taken from the order only on first
    // composition; later reloads do not overwrite what the admin is editing.
    var expected by remember { mutableStateOf(o?.expected) }
    var notes by remember { mutableStateOf(o?.notes ?: "") }
    // Title, message and action for the confirm dialog; a non-null value shows the dialog.
    var confirm by remember { mutableStateOf<Triple<String, String, () -> Unit>?>(null) }
    // The drop being edited, or null when no location sheet is open.
    var editingDrop by remember { mutableStateOf<TabletDrop?>(null) }

    // يكتب حقول الطلب ثم يعيد تحميل القائمة؛ الخطأ يظهر كتنبيه.
    val set: (Map<String, Any?>, String) -> Unit = { vals, msg ->
        tabletOrderAdminSheetSet(scope, orderId, toast, orders, vals, msg)
    }

    // The page hosts the toasts, so they show above the sheet's content.
    RSheet(null, onDismiss) { RPage((o?.title() ?: Lang.t("طلب ", "Order ")) + (o?.number ?: ""), state = toast) {
        // Returning early leaves only the note on the page, so no action below can run without an
        // order.
        if (o == null) {
            EmptyNote(Lang.t("الطلب مو موجود", "Order not found"))
            return@RPage
        }
        val shop = AdminStore.account(o.accountId)
        val shopName = shop?.title ?: o.shopName
        // Null when the order has no invoice or its status wasn't loaded; both count as not paid.
        val invStatus = o.invoiceId?.let { orders.invoiceStatus[it] }

        Text("${o.number} · ${o.qty}${o.unitWord()}",
            style = brand(TS.Headline, heavy))
        Text(shopName, color = Brand.sub)
        Pill(TabletOrder.statusName(o.status, true), TabletOrder.statusColor(o.status))

        // Only paid, preparing and shipped orders have a next step, for example paid moves to
        // preparing; new, delivered and cancelled get no advance button.
        val next = when (o.status) {
            "paid" -> "preparing"
            "preparing" -> "shipped"
            "shipped" -> "delivered"
            else -> null
        }
        if (next != null) {
            ChipButton(TabletOrder.statusName(next), "arrow.right.circle.fill", ChipStyle.Primary) {
                set(mapOf("x_status" to next), TabletOrder.statusName(next))
            }
        }
        // Copied into a local so the null check below smart-casts and the lambdas capture a fixed
        // id.
        val invId = o.invoiceId
        // A new order waits for its invoice; a transfer seen by the team marks it paid.
        if (o.status == "new" && invId != null && invStatus != "paid") {
            ChipButton(Lang.t("استلمنا الدفع (تحويل)", "Payment received (transfer)"), "checkmark.circle.fill", ChipStyle.Normal) {
                // The action only runs after the admin confirms the dialog.
                confirm = Triple(Lang.t("نسجل الفاتورة مدفوعة؟", "Mark the invoice as paid?"), "") { scope.launch { markInvoicePaid(invId, orders, toast) } }
            }
        }
        // Any order not yet delivered or cancelled can be cancelled; a due invoice is voided with it.
        if (o.status !in listOf("delivered", "cancelled")) {
            ChipButton(Lang.t("إلغاء الطلب", "Cancel order"), "xmark.circle.fill", ChipStyle.Danger) {
                confirm = Triple(Lang.t("إلغاء طلب التابلت " + o.number + "؟", "Cancel tablet order " + o.number + "?"), "") {
                    // Passes the invoice id and its loaded status so the cancel can tell whether
                    // an invoice must be voided.
                    scope.launch { cancelOrder(invId, invStatus, scope, orderId, toast, orders) }
                }
            }
        }

        RField(Lang.t("موعد التوصيل", "Delivery date")) {
            ChipButton(expected?.let { DateText.day(it) } ?: Lang.t("بدون موعد", "No date"), "calendar", ChipStyle.Normal) {
                // Seeds the picker with the saved date if there is one, otherwise today.
                val cal = Calendar.getInstance()
                expected?.let { cal.time = it }
                // The picker's month is zero-based, as Calendar uses, so it is passed through and
                // read back without adjustment.
                DatePickerDialog(context, { _, year, month, day ->
                    cal.set(year, month, day)
                    // Updated locally before the write so the chip shows the new date at once,
                    // even if the write then fails.
                    expected = cal.time
                    set(mapOf("x_expected" to Field.day(cal.time)), Lang.t("حفظنا موعد التوصيل", "Delivery date saved"))
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
            }
        }
        RField(Lang.t("ملاحظاتك", "Your notes")) {
            OutlinedTextField(value = notes, onValueChange = { notes = it }, modifier = Modifier.fillMaxWidth())
        }
        // An empty note is written as null, which clears the field on the record.
        ChipButton(Lang.t("حفظ الملاحظة", "Save note"), "icloud.and.arrow.up.fill", ChipStyle.Normal) {
            set(mapOf("x_notes" to notes.ifEmpty { null }), Lang.t("حفظنا الملاحظة", "Note saved"))
        }

        // Taken from the holder after each reload, so the count reflects newly confirmed
        // locations.
        val drops = orders.dropsOf(o)
        Text("${Lang.t("المواقع المؤكدة ", "Locations confirmed ")}${drops.count { it.confirmed }}/${drops.size}",
            style = brand(TS.Headline, heavy))
        // Unconfirmed drops use the primary style to draw attention, and labels number from 1.
        drops.forEachIndexed { index, drop ->
            ChipButton(
                Lang.t("موقع ", "Location ") + (index + 1),
                if (drop.confirmed) "checkmark.seal.fill" else "mappin.and.ellipse",
                if (drop.confirmed) ChipStyle.Normal else ChipStyle.Primary,
            ) { editingDrop = drop }
        }

        // Approving voids a due invoice, then sets cancelled and clears the request in one write.
        // Rejecting only clears the request, so the status is left untouched.
        if (o.cancelPending) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The dialog message tells the admin that any open invoice is cancelled along with
                // the order.
                ChipButton(Lang.t("اقبل الإلغاء", "Approve cancel"), "xmark.seal.fill", ChipStyle.Primary) {
                    confirm = Triple(
                        Lang.t("إلغاء الطلب؟", "Cancel the order?"),
                        Lang.t("بيتلغى الطلب وأي فاتورة مفتوحة.", "The order and any open invoice will be cancelled."),
                    ) {
                        scope.launch { cancelTabletOrder(o, invStatus, scope, orderId, toast, orders) }
                    }
                }
                // Only the request flag is written, leaving the status as it was.
                ChipButton(Lang.t("ارفض", "Reject"), "arrow.uturn.backward", ChipStyle.Normal) {
                    confirm = Triple(
                        Lang.t("ترفض الإلغاء؟", "Reject the cancel request?"),
                        Lang.t("بيرجع الطلب كما كان.", "The order goes back as it was."),
                    ) {
                        set(
                            mapOf("x_cancel_req" to false),
                            Lang.t("رفضنا الإلغاء", "Cancel rejected"),
                        )
                    }
                }
            }
        }
    } }

    // Saving a location writes the coordinates and contact fields, marks the drop confirmed with a
    // UTC timestamp, reloads and then shows a toast.
    editingDrop?.let { drop ->
        DropLocationSheet(
            drop,
            { editingDrop = null },
            orders.isNfc(drop),
        ) { loc, address, phone, receiver ->
            Odoo.shared.call("x_talvelor_tablet_drop", "write", listOf(listOf(drop.id), mapOf(
                "x_lat" to loc.lat, "x_lng" to loc.lng,
                "x_address" to address.ifEmpty { null },
                "x_phone" to phone.ifEmpty { null },
                "x_receiver" to receiver.ifEmpty { null },
                "x_confirmed" to true, "x_confirmed_at" to Field.utcString(),
            )))
            // Reloaded before the toast, so the confirmed count in the sheet is already updated
            // when the message appears.
            orders.load(null)
            toast.show(Lang.t("حفظنا موقع التوصيل", "Delivery location saved"))
        }
    }
    // Every confirm button in the sheet goes through this one dialog, differing only in title,
    // message and action.
    confirm?.let { c ->
        TalvelorConfirm(
            true, "questionmark.circle.fill", c.first, c.second,
            Lang.t("نعم", "Yes"),
            onDismiss = { confirm = null },
        ) {
            // Runs the stored action; the actions above either launch their own coroutine or call
            // set, which launches one.
            c.third()
        }
    }
}

/** Writes the order's fields, then shows [msg] and reloads the list; a failure shows as a toast. */
internal fun tabletOrderAdminSheetSet(scope: CoroutineScope, orderId: Int, toast: ToastState, orders: TabletOrders,
                                      vals: Map<String, Any?>, msg: String) {
    // Runs in the caller's scope, so leaving the composition cancels a write or reload still in
    // flight.
    scope.launch {
        try {
            // The argument list is the ids to write followed by the values map, and here it always
            // holds the one order.
            Odoo.shared.call("x_talvelor_tablet_order", "write", listOf(listOf(orderId), vals))
            // The toast shows before the reload, so the admin sees the result without waiting for
            // the list.
            toast.show(msg)
            orders.load(null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception from the write or the reload shows its message, or an empty
            // toast when it has none.
            toast.show(e.message ?: "")
        }
    }
}

/**
 * Form for creating a tablet or NFC stand order: the admin searches for and picks a shop, sets a
 * quantity and notes, and submits.
 */
@Composable
fun NewTabletOrderForm(onDismiss: () -> Unit, nfc: Boolean = false, done: suspend () -> Unit) {
    val scope = rememberCoroutineScope()
    var shopId by remember { mutableStateOf<Int?>(null) }
    // Starts at 1 to match the stepper's lower bound.
    var qty by remember { mutableIntStateOf(1) }
    var notes by remember { mutableStateOf("") }
    var q by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    // Empty means no error; the form shows whatever text is set here.
    var error by remember { mutableStateOf("") }

    AdminForm(
        if (nfc) Lang.t("ستاند NFC مجاني", "Free NFC stand") else Lang.t("طلب تابلت جديد", "New tablet order"),
        onDismiss,
        Lang.t("إنشاء الطلب", "Create order"),
        saving,
        error,
        {
            // Without a chosen shop the tap only sets an error and creates nothing.
            val id = shopId
            if (id == null) {
                error = Lang.t("اختر المحل", "Choose a shop")
            } else if (!saving) {
                // Set before launching, so a second tap before the coroutine runs is ignored.
                saving = true
                scope.launch {
                    // Clears an earlier error at the start of each attempt.
                    error = ""
                    try {
                        Odoo.shared.call("x_talvelor_tablet_order", "create", listOf(mapOf(
                            "x_account_id" to id,
                            "x_qty" to qty,
                            "x_kind" to if (nfc) "nfc" else "tablet",
                            "x_notes" to notes.ifEmpty { null },
                        )))
                        // Runs before the form is closed, so the list is already reloaded when it
                        // disappears.
                        done()
                        // Only reached on success; after a failure the form stays open with the
                        // error.
                        onDismiss()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // Keeps the form open with the exception's message, or an empty one when
                        // it has none.
                        error = e.message ?: ""
                    }
                    // Reset after success or failure so the button works again, but not on
                    // cancellation, which rethrows above.
                    saving = false
                }
            }
        },
    ) {
        // Typing filters the shop list below; the query is matched across several shop fields.
        SearchBox(q, Lang.t("ابحث عن المحل بالاسم أو الجوال أو المدينة", "Search the shop by name, phone or city")) { q = it }
        // المحلات الرئيسية غير المؤرشفة، أول 8 نتائج للبحث.
        val shops = AdminStore.allShops.filter { account ->
            account.parentId == null && !account.archived && (q.isEmpty() ||
                listOf(account.title, account.name, account.phone, account.city).joinToString(" ")
                    .contains(q, ignoreCase = true))
        }.take(8)
        // Fields are joined with spaces, so "riy" matches a city such as Riyadh, and an empty
        // query lists the first 8 shops.
        for (account in shops) {
            // Tapping another row replaces the choice, so only one shop is ever selected.
            val selected = shopId == account.id
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .pressable(scale = 0.98f, onClick = { shopId = account.id })
                    .clip(rr(14.dp))
                    .background(if (selected) Brand.amber.copy(alpha = 0.14f) else Brand.card)
                    .border(1.dp, if (selected) Brand.amber else Brand.line, rr(14.dp))
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(account.title, modifier = Modifier.weight(1f), style = brand(TS.Headline, heavy))
                if (selected) SF("checkmark.circle.fill", Brand.amber, 22.dp)
            }
        }
        // Limited to 1 through 100 for both kinds.
        Stepper(
            (if (nfc) Lang.t("عدد الستاندات: ", "Stands: ") else Lang.t("عدد التابلت: ", "Tablets: ")) + qty,
            qty,
            1..100,
        ) { qty = it }
        // For a tablet order the total is qty times TabletPrice.EACH, so three tablets show three
        // times the unit price.
        Text(
            if (nfc) Lang.t("مجاناً للمحل", "Free for the shop")
            else Lang.t("المجموع ", "Total ") + Money.sar(qty * TabletPrice.EACH),
            color = Brand.sub,
        )
        RField(Lang.t("ملاحظات", "Notes")) {
            OutlinedTextField(value = notes, onValueChange = { notes = it }, modifier = Modifier.fillMaxWidth())
        }
        // The hint differs by kind: tablet orders mention an invoice with a payment link, while
        // NFC orders have none.
        Text(
            if (nfc) Lang.t("يشوف المحل الطلب في لوحته ويحدد مكان التوصيل.",
                "The shop sees the order on its page and sets the delivery spot.")
            else Lang.t("ننشئ فاتورة برابط دفع ويشوف المحل الطلب في لوحته.",
                "We create an invoice with a payment link, and the shop sees the order on its page."),
            color = Brand.sub, style = brand(TS.Caption),
        )
    }
}
