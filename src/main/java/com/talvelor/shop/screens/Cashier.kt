/*
 * Runs the cashier's screen and the second device's customer screen from the shared ShopStore. In
 * CashierView the receipt number lives in a MutableState that the keypad edits. Adding an order
 * launches store.create; on success the new order becomes the one whose QR card is shown and, in
 * two-device mode, it is marked on screen. The order list renders store.orders with buttons that
 * depend on status; their store calls run in coroutines, and any failure other than cancellation
 * ends as a toast. DisplayView shows the QR code of the most recently put-up order, or otherwise
 * the shop's welcome. SettingsOnly holds the customer device's language, mode and sign-out
 * controls.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopOrder
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.core.hexColor
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.QRView
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RPage
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.SocialBadge
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.ToastHost
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.richText
import com.talvelor.shop.ui.rr
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The cashier station: the keypad that adds an order by its receipt number, the new order's QR
 *  code, and today's orders with their actions. */
@Composable
fun CashierView() {
    // ShopStore is one shared object; orders, profile and mode are read from it on every
    // composition rather than copied into local state.
    val store = ShopStore
    val scope = rememberCoroutineScope()
    val toast = remember { ToastState() }
    // Kept as a MutableState rather than a delegated var, so the keypad can both read and write
    // the digits.
    val typed = remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // The order whose QR code shows here: the one just added, or one shown again.
    var last by remember { mutableStateOf<ShopOrder?>(null) }
    // Launches the add in the composition's scope. The trailing Unit makes the lambda return Unit
    // instead of the Job, so it fits the () -> Unit slot of Keypad and PrimaryButton.
    val add = {
        scope.launch {
            // busy drives the button's busy state while create runs.
            busy = true
            // A CancellationException is rethrown below so the coroutine still cancels. Any other
            // exception is shown as a toast, with an empty message when the exception has none.
            try {
                // create takes the typed receipt number and returns null when the order wasn't
                // added; the typed digits are then kept so the cashier can try again.
                val o = store.create(typed.value)
                if (o == null) toast.show(Lang.c("ما قدرنا نضيف الطلب", "Couldn’t add the order"))
                else {
                    // Only on success does the QR card switch to the new order and the entry field
                    // reset.
                    last = o; typed.value = ""
                    // With two devices the customer screen shows it.
                    if (store.effectiveMode == "two") store.markOnScreen(o.id)
                }
            } catch (e: CancellationException) { throw e } catch (e: Exception) { toast.show(e.message ?: "") }
            // Reached after success, a null result or a shown error, so the button leaves its busy
            // state.
            busy = false
        }
        Unit
    }
    // Shows an existing order's QR card again without any store call; OrderCard pairs this with
    // its own store update.
    val show = { o: ShopOrder -> last = o }
    Box(Modifier.fillMaxSize()) {
        // Wide layouts put a 360.dp keypad beside the order list, and each scrolls on its own.
        // Narrow layouts stack both in a single scrolling column.
        if (isWide()) Row(Modifier.fillMaxSize().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Keypad(typed, busy, add, Modifier.width(360.dp).verticalScroll(rememberScrollState()))
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Orders(last, store, scope, toast, show)
            }
        } else Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Keypad(typed, busy, add, Modifier.fillMaxWidth())
            Orders(last, store, scope, toast, show)
        }
        // Declared last in the Box so toasts draw above both layouts.
        ToastHost(toast)
    }
}

@Composable
private fun Keypad(typed: MutableState<String>, busy: Boolean, add: () -> Unit, modifier: Modifier) {
    // keyOf is built from a 60.dp size, the current view and the typed state, and is then called
    // once per key label.
    val keyOf = CashierKeyContent(60.dp, LocalView.current, typed)
    Column(modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(Lang.c("رقم الفاتورة", "Receipt number"), color = Brand.sub, style = brand(TS.Subheadline, FontWeight.SemiBold))
        // An en dash stands in for the number while nothing is typed.
        Text(typed.value.ifEmpty { "–" }, Modifier.fillMaxWidth(), style = brand(TS.LargeTitle, heavy), textAlign = TextAlign.Center)
        // Twelve labels in three columns give four rows, with clear and back on either side of 0
        // in the bottom row.
        Grid(listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "clear", "0", "back"), 3) { keyOf(it) }
        // An empty receipt number adds nothing.
        PrimaryButton(Lang.c("أضف الطلب", "Add order"), icon = "plus", busy = busy, enabled = typed.value.isNotEmpty(), onClick = add)
    }
}

@Composable
private fun Orders(last: ShopOrder?, store: ShopStore, scope: CoroutineScope, toast: ToastState, show: (ShopOrder) -> Unit) {
    // The QR card appears only while last is set, that is, after an add or a show-again on this
    // screen.
    last?.let { o ->
        RCard(Modifier.fillMaxWidth()) {
            Text(Lang.c("طلب رقم ${o.number}", "Order ${o.number}"), style = brand(TS.Title3, heavy))
            Text(Lang.c("خلّ العميل يصوّر الرمز عشان يوصله تنبيه لما يجهز", "Let the customer scan the code to be told when it’s ready"),
                color = Brand.sub, style = brand(TS.Subheadline))
            // The QR code encodes the order's url, which is also printed below it as text.
            QRView(o.url, Modifier.size(220.dp).align(Alignment.CenterHorizontally))
            Ltr { Text(o.url, color = Brand.sub, style = brand(TS.Caption)) }
        }
    }
    Text(Lang.c("طلبات اليوم", "Today’s orders"), style = brand(TS.Headline, heavy))
    // The heading stays, and this message replaces the cards when there are no orders. Trace for
    // the ordering below: stored [A preparing, B done, C ready] reverses to [C, B, A] and
    // partitions into done [B] and open [C, A], giving C, A, B. key(o.id) keeps each card's state
    // tied to its order as it moves.
    if (store.orders.isEmpty()) Text(Lang.c("ما فيه طلبات اليوم", "No orders yet today"), color = Brand.sub, style = brand(TS.Subheadline))
    // Open orders first, newest on top; picked-up ones after them.
    val (done, open) = store.orders.reversed().partition { it.status == "done" }
    (open + done).forEach { o -> key(o.id) { OrderCard(o, store, scope, toast, show) } }
}

@Composable
private fun OrderCard(o: ShopOrder, store: ShopStore, scope: CoroutineScope, toast: ToastState, show: (ShopOrder) -> Unit) {
    // Launches a store action so the click handler returns at once. A CancellationException is
    // rethrown, and any other failure becomes a toast.
    fun run(job: suspend () -> Unit) {
        scope.launch { try { job() } catch (e: CancellationException) { throw e } catch (e: Exception) { toast.show(e.message ?: "") } }
    }
    RCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(o.number, style = brand(TS.Title2, heavy))
            // Any status other than ready or done, including an unrecognised one, shows the
            // Preparing pill.
            when (o.status) {
                "ready" -> Pill(Lang.c("جاهز", "Ready"), Brand.green)
                "done" -> Pill(Lang.c("استلمه العميل", "Collected"), Brand.sub)
                else -> Pill(Lang.c("قيد التحضير", "Preparing"), Brand.amber)
            }
            // Marks orders whose QR code has been scanned.
            if (o.scanned) SF("qrcode", Brand.green, 16.dp)
            Spacer(Modifier.weight(1f))
            // The order's creation time.
            Text(DateText.time(o.created), color = Brand.sub, style = brand(TS.Caption))
        }
        // IntrinsicSize.Min gives the row a definite height, that of its tallest button, which the
        // buttons can then fill.
        Row(Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only preparing and ready orders get buttons; done orders and any other status show
            // none.
            when (o.status) {
                "preparing" -> {
                    // Each button's modifier comes from OrderCardWeightFill, built with this row's
                    // scope.
                    SoftButton(Lang.c("جاهز ورنّ", "Ready · ring"), OrderCardWeightFill(this)(), "bell.fill", Brand.green) {
                        // ReadyAndRing is built with the store, the order and the toast, and is
                        // invoked inside run, so its failures end in a toast.
                        run { ReadyAndRing(store, o, toast)() }
                    }
                    SoftButton(Lang.c("اعرض الرمز مرة ثانية", "Show QR again"), OrderCardWeightFill(this)(), "qrcode") {
                        // show runs first and synchronously, so the QR card switches at once. The
                        // two store calls then run in order inside one coroutine, showAgain before
                        // markOnScreen.
                        show(o)
                        run { store.showAgain(o); store.markOnScreen(o.id) }
                    }
                }
                "ready" -> {
                    SoftButton(Lang.c("رنّ مرة ثانية", "Ring again"), OrderCardWeightFill(this)(), "bell.badge.fill") {
                        run { RingAgain(store, o, toast)() }
                    }
                    SoftButton(Lang.c("استلمه", "Picked up"), OrderCardWeightFill(this)(), "checkmark.circle.fill", Brand.green) {
                        // Marking the order done moves it into the group at the bottom of the
                        // list.
                        run { MarkOrderDone(store, o)() }
                    }
                    SoftButton(Lang.c("رجّعه للتحضير", "Back to preparing"), OrderCardWeightFill(this)(), "arrow.uturn.backward", Brand.sub) {
                        run { MarkOrderPreparing(store, o)() }
                    }
                }
            }
        }
    }
}

/** The customer screen on the second device: the QR code of the order put on screen (the newest
 *  order, or one shown again) until it is scanned or picked up; otherwise the shop's welcome, ad
 *  and social accounts from its x_scr_* settings. Never the order list. */
@Composable
fun DisplayView() {
    val store = ShopStore
    val p = store.profile
    // The "talvelor" theme ignores the profile's colours. Otherwise color1 is used, and an
    // unparsable value also falls back to Brand.navy.
    val bg = (if (p.scrTheme == "talvelor") null else hexColor(p.color1)) ?: Brand.navy
    // Ink follows the background's luminance: above 0.5 counts as light and gets dark text;
    // anything else gets white.
    val t = ScreenTheme(
        bg = bg,
        ink = if (bg.luminance() > 0.5f) Color(0xFF111820) else Color.White,
        accent = (if (p.scrTheme == "talvelor") null else hexColor(p.color2)) ?: Brand.amber,
        ring = Color.White,
    )
    // An order's put-up time is the later of its creation time and its showAt time, in
    // milliseconds. A null showAt counts as 0, so the creation time decides.
    fun putAt(o: ShopOrder) = maxOf(o.created.time, o.showAt?.time ?: 0L)
    // Only the single latest order is considered. Trace: A is created at 10:00, B at 10:05, and A
    // is shown again at 10:07, so A's 10:07 beats B's 10:05 and A is shown. If that latest order
    // is done, or scanned with no showAt, nothing is shown and the welcome appears, even if an
    // older order is still waiting.
    val shown = store.orders.maxByOrNull { putAt(it) }
        ?.takeIf { it.status != "done" && (!it.scanned || it.showAt != null) }
    // Padding of 32.dp and centred content apply to both the QR view and the welcome view.
    Box(Modifier.fillMaxSize().background(t.bg).padding(32.dp), contentAlignment = Alignment.Center) {
        if (shown != null) Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(Lang.c("صوّر الرمز وتابع طلبك", "Scan to follow your order"), color = t.ink, style = brand(TS.Title2, heavy), textAlign = TextAlign.Center)
            Text(shown.number, color = t.accent, style = brand(TS.LargeTitle, FontWeight.Black))
            QRView(shown.url, Modifier.size(300.dp).border(4.dp, t.ring, rr(22.dp)))
        } else Column(
            Modifier.verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            val logo = store.logo
            // Same rule as the previews: "name" hides the logo, "logo" hides the name, and a
            // missing logo always brings the name back.
            if (p.showMode != "name" && logo != null) Image(logo.asImageBitmap(), null, Modifier.height(120.dp))
            if (p.showMode != "logo" || logo == null) Text(store.shopName(), color = t.ink, style = brand(TS.Title2, heavy), textAlign = TextAlign.Center)
            // Same language fallback as the preview; an empty title becomes Welcome below.
            val title = if (Lang.isArabic) p.scrTitleAR.ifEmpty { p.scrTitleEN } else p.scrTitleEN.ifEmpty { p.scrTitleAR }
            val text = if (Lang.isArabic) p.scrTextAR.ifEmpty { p.scrTextEN } else p.scrTextEN.ifEmpty { p.scrTextAR }
            // This screen renders the title, text and promo through richText rather than
            // formatted.
            Text(richText(title.ifEmpty { Lang.c("أهلاً فيك", "Welcome") }), color = t.accent, style = brand(TS.LargeTitle, heavy), textAlign = TextAlign.Center)
            if (text.isNotEmpty()) Text(richText(text), color = t.ink, style = brand(TS.Title3), textAlign = TextAlign.Center)
            val promo = store.promoImage
            // The offer needs both scrOffer and either an image or promo text, and it is drawn at
            // a fixed 420.dp width.
            if (p.scrOffer && (promo != null || p.promoText.isNotEmpty())) Column(
                Modifier.width(420.dp).background(Color.White.copy(alpha = 0.12f), rr(18.dp)).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                promo?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxWidth().height(200.dp), contentScale = ContentScale.Crop) }
                if (p.promoText.isNotEmpty()) Text(richText(p.promoText), color = t.ink, style = brand(TS.Headline))
            }
            if (p.scrSocial) Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The social badges come from a sample order built from the profile.
                p.sampleOrder("preparing").socials.forEach { SocialBadge(it.first, 44.dp) }
            }
        }
    }
}

/** The customer screen's settings sheet: language, the device's role, sign out. */
@Composable
fun SettingsOnly() {
    val store = ShopStore
    val toast = remember { ToastState() }
    RPage(Lang.t("إعدادات الجهاز", "Device settings"), state = toast) {
        RCard {
            Text(Lang.t("اللغة", "Language"), color = Brand.sub, style = brand(TS.Subheadline, FontWeight.SemiBold))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The selected pill follows Lang.isArabic; tapping one calls Lang.set with true
                // for Arabic and false for English.
                ChoicePill(Lang.isArabic, null, "العربية", Modifier.weight(1f)) { Lang.set(true) }
                ChoicePill(!Lang.isArabic, null, "English", Modifier.weight(1f)) { Lang.set(false) }
            }
        }
        // DeviceModeSection shares this page's toast state.
        RCard { DeviceModeSection(store, toast) }
        // Sign-out is launched in store.scope, not in a scope remembered by this composable.
        SoftButton(Lang.t("تسجيل الخروج من هذا الجهاز", "Sign out of this device"), Modifier.fillMaxWidth(),
            "rectangle.portrait.and.arrow.right", Brand.red) { store.scope.launch { store.signOut() } }
    }
}
