/*
 * Builds the sales representative's portal in Jetpack Compose: a tab picker over panes for the
 * referral code and balance, signed-up shops, visits, commission, prices and offers, a
 * step-by-step guide and a customer showcase. SalesHome creates one SalesStore, loads it once, and
 * hands that instance, or values read from it, to every pane, so all panes show what the last load
 * produced. The selected tab is kept in a MutableState and mirrored into Prefs under "rnsl-tab",
 * so the app reopens on it. Work such as making a code, saving a place or claiming a visit is
 * launched in coroutine scopes that the composables remember, and results reach the user through
 * toasts.
 */
package com.talvelor.shop.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.admin.AdminForm
import com.talvelor.shop.admin.DateField
import com.talvelor.shop.admin.FilterChips
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.brandSize
import com.talvelor.shop.core.displayFamily
import com.talvelor.shop.core.heavy
import com.talvelor.shop.core.hexColor
import com.talvelor.shop.ui.BellMark
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.JPBrush
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.StatTile
import com.talvelor.shop.ui.TalvelorConfirm
import com.talvelor.shop.ui.TalvelorLoader
import com.talvelor.shop.ui.ToastHost
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.barsPadding
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import java.util.concurrent.CancellationException
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Delegates to Money.sar; the balance card, the commission rows and the price grid all format
 * amounts through it.
 */
internal fun sar(v: Double): String = Money.sar(v)

/**
 * بوابة مندوب المبيعات.
 */
@Composable
fun SalesHome() {
    // Captured once so that the add-shop pane's open callback can pass it to openLink together
    // with each URL.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps a single store across recompositions, and each pane below gets its data from
    // this instance, so one reload updates every tab.
    val store: SalesStore = remember { SalesStore() }
    val toast: ToastState = remember { ToastState() }
    // Restores the last tab from Prefs and starts on "home" when nothing is stored. A stored value
    // that matches no branch of the when below still shows the home pane through its else branch.
    val tab: MutableState<String> = remember { mutableStateOf(Prefs.str("rnsl-tab") ?: "home") }
    val signOutOpen: MutableState<Boolean> = remember { mutableStateOf(false) }

    // Keyed on Unit, so this first load runs once when SalesHome enters composition and not on
    // every recomposition. Later reloads come from the Refresh button and from a successful bulk
    // add.
    LaunchedEffect(Unit) { store.load() }

    // The keys here are the strings the when below switches on, and goTab stores the same keys in
    // Prefs.
    val choices = listOf(
        Choice("home", Lang.t("الرئيسية", "Home"), "house.fill"),
        Choice("add", Lang.t("أضف محل", "Add a shop"), "plus.circle.fill"),
        Choice("places", Lang.t("الزيارات", "Visits"), "map.fill"),
        Choice("money", Lang.t("عمولاتي", "My commission"), "banknote.fill"),
        Choice("prices", Lang.t("الأسعار والعروض", "Prices & offers"), "tag.fill"),
        Choice("guide", Lang.t("دليل المندوب", "Sales guide"), "book.fill"),
        Choice("show", Lang.t("العرض للعميل", "Showcase"), "play.rectangle.fill"),
    )

    // The outer Box does not scroll. ToastHost, added last inside it, is therefore drawn over the
    // scrolling content and does not scroll away with it.
    Box(modifier = androidx.compose.ui.Modifier.fillMaxSize().background(Brand.page).barsPadding()) {
        Box(
            modifier = androidx.compose.ui.Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // widthIn(max = 900.dp) before fillMaxWidth caps the column on wide screens, where the
            // parent's TopCenter alignment centres it. On narrow screens it takes the full width.
            Column(
                modifier = androidx.compose.ui.Modifier.widthIn(max = 900.dp).fillMaxWidth().padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // While store.name is empty the greeting falls back to ShopStore.adminName.
                PageHeader(
                    title = Lang.t("أهلاً، ", "Hello, ") + store.name.ifEmpty { ShopStore.adminName },
                    subtitle = Lang.t("فريق مبيعات نوفا", "Nova sales team"),
                )

                // Every tab change goes through goTab, so picking a tab here and tapping a button
                // in the guide update the screen and the saved preference in the same way.
                BigChoices(choices = choices, selected = readTab(tab), columns = 3, onPick = { goTab(tab, it) })

                when {
                    // The loader replaces the panes only while a load runs and meId is still 0.
                    // Once meId is set, a refresh keeps the current pane on screen.
                    store.loading && store.meId == 0 -> {
                        Box(modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(top = 30.dp), contentAlignment = Alignment.Center) {
                            TalvelorLoader(size = 44.dp)
                        }
                    }
                    // "notsales" is a marker value: it swaps all panes for a fixed message and is
                    // left out of the red error line further down.
                    store.error == "notsales" -> {
                        Text(
                            text = Lang.t("هذا الحساب مو حساب مبيعات.", "This account isn’t a sales account."),
                            color = Brand.sub,
                        )
                    }
                    else -> {
                        // Each choice key maps to one pane. The home and add panes both receive a
                        // make callback that runs salesHomeMake in this composable's scope, so
                        // making a code behaves the same from either pane.
                        when (readTab(tab)) {
                            "places" -> SalesPlacesPane(store, toast)
                            "prices" -> SalesPrices(store, toast)
                            "show" -> SalesShowcase(store)
                            "add" -> SalesAddShop(store, context, { salesHomeMake(scope, toast, store) }, open = { url -> openLink(context, url) })
                            "guide" -> SalesGuide(store.code, go = { goTab(tab, it) })
                            "money" -> SalesMoney(store)
                            else -> SalesHomePane(store, toast, { salesHomeMake(scope, toast, store) })
                        }
                    }
                }

                // Any other non-empty error is shown in red under the panes, exactly as the store
                // holds it, until store.error changes.
                if (store.error.isNotEmpty() && store.error != "notsales") {
                    Text(text = store.error, color = Brand.red, style = TS.Footnote.brand())
                }

                // Refresh starts store.load() in a new coroutine. The loader comes back only if
                // meId is still 0, so otherwise the pane stays visible during the reload.
                SoftButton(
                    title = Lang.t("حدّث", "Refresh"),
                    icon = "arrow.clockwise",
                    onClick = { salesHomeLaunch(scope, store) },
                )
                // This button only raises the flag. Signing out happens in the confirm dialog's
                // action.
                SoftButton(
                    title = Lang.t("تسجيل الخروج", "Sign out"),
                    onClick = { writeFlag(signOutOpen, true) },
                )
            }
        }
        ToastHost(toast)
    }

    // The flag is read on each recomposition, so the Sign out button's write shows the dialog and
    // onDismiss's write hides it.
    val current = readFlag(signOutOpen)
    // The action launches ShopStore.signOut() in the scope remembered by SalesHome. The message is
    // empty, so the title and the buttons carry the question.
    TalvelorConfirm(
        show = current,
        icon = "rectangle.portrait.and.arrow.right",
        title = Lang.t("تسجيل الخروج؟", "Sign out?"),
        message = "",
        confirm = Lang.t("تسجيل الخروج", "Sign out"),
        cancellable = true,
        destructive = true,
        onDismiss = { writeFlag(signOutOpen, false) },
        action = { scope.launch { ShopStore.signOut() } },
    )
}

/**
 * Thin accessors over MutableState. Helpers and callbacks use them to read and write the tab and
 * flag holders they are handed.
 */
private fun readTab(state: MutableState<String>): String = state.value
private fun setTab(state: MutableState<String>, v: String) { state.value = v }
private fun readFlag(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

/**
 * Writes the in-memory tab and the "rnsl-tab" preference together so they stay equal. Without the
 * Prefs write the next launch would reopen on an older tab.
 */
private fun goTab(state: MutableState<String>, t: String) {
    setTab(state, t)
    Prefs.set("rnsl-tab", t)
}

/**
 * The result of makeCode is treated as an error message. Null means success and shows the "ready"
 * toast, and any other string is shown as it is.
 */
private fun salesHomeMake(
    scope: CoroutineScope, state: ToastState, s: SalesStore,
): Job = scope.launch {
    val e = s.makeCode()
    state.show(e ?: Lang.t("جاهز كودك ✓", "Your code is ready ✓"))
}

/** Code card (make / copy / share), the balance card and the stat tiles. */
@Composable
private fun SalesHomePane(s: SalesStore, toast: ToastState, make: () -> Unit) {
    val ctx = LocalContext.current
    RCard {
        Text(Lang.t("كودك", "Your code"), style = brand(TS.Title3, heavy))
        // With no code, only the explanation and the make button show. Once s.code is non-empty,
        // the card switches to the code itself with copy, share and remake actions.
        if (s.code.isEmpty()) {
            Text(
                Lang.t(
                    "اصنع كودك الخاص. المحل اللي يكتبه وقت التسجيل ينحسب لك، وتاخذ عمولتك لما يدفع.",
                    "Make your private code. A shop that types it when signing up counts as yours, and you earn when it pays.",
                ),
                color = Brand.sub,
            )
            PrimaryButton(
                Lang.t("اصنع كودي", "Make my code"),
                onClick = { make() },
            )
        } else {
            Ltr {
                Text(s.code, style = brand(TS.Title, heavy))
            }
            Text(
                Lang.t(
                    "هذا الكود لك وحدك. لا تنشره إلا للمحلات اللي تزورها.",
                    "This code is yours only. Share it only with shops you visit.",
                ),
                color = Brand.sub,
                style = brand(TS.Footnote),
            )
            // Copies s.code through copyText and shows "Copied" straight away. The toast does not
            // depend on any result from copyText.
            PrimaryButton(
                Lang.t("نسخ الكود", "Copy code"),
                onClick = {
                    copyText(ctx, s.code)
                    toast.show(Lang.t("تم النسخ", "Copied"))
                },
            )
            // The shared text is the invitation sentence, a newline, then signupURL(false). The
            // add-shop pane also shares the false variant and passes true only when opening the
            // page itself.
            SoftButton(
                Lang.t("أرسل رابط التسجيل", "Send the sign-up link"),
                icon = "square.and.arrow.up",
                onClick = {
                    shareText(
                        ctx,
                        Lang.t("سجّل محلك في جَرس من هنا", "Sign your shop up for Jaras here") + "\n" + s.signupURL(false),
                    )
                },
            )
            // Remaking runs the same make callback as the first creation, with the same toast for
            // success or error.
            SoftButton(
                Lang.t("اصنع كود جديد", "Make a new code"),
                onClick = { make() },
            )
        }
    }
    // BalanceCard is also the top of the commission pane, so both show the same owed and paid
    // totals.
    BalanceCard(s)
    // IntrinsicSize.Min on the Row together with fillMaxHeight on each tile gives the three tiles
    // the height of the tallest one. weight(1f) splits the width equally.
    Row(
        modifier = Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        StatTile(
            Lang.t("محلاتي", "My shops"),
            s.shops.size.toString(),
            Modifier.weight(1f).fillMaxHeight(),
        )
        StatTile(
            Lang.t("أماكن أزورها", "To visit"),
            s.places.count { s.mine(it) && it.status == "todo" }.toString(),
            Modifier.weight(1f).fillMaxHeight(),
        )
        // Counts places that are mine and flagged due, the same rule as the "due" chip in the
        // visits pane.
        StatTile(
            Lang.t("متابعات", "Follow-ups"),
            s.places.count { s.mine(it) && it.due }.toString(),
            Modifier.weight(1f).fillMaxHeight(),
        )
    }
}

/**
 * Starts a reload and discards the Job. Nothing waits for it to finish.
 */
private fun salesHomeLaunch(scope: CoroutineScope, s: SalesStore) {
    scope.launch { s.load() }
}

/**
 * Shows store.owed and store.paid through sar, followed by a fixed note on the commission rates.
 * The card does no arithmetic of its own.
 */
@Composable
private fun BalanceCard(store: SalesStore) {
    RCard {
        Text(Lang.t("رصيدك", "Your balance"), style = TS.Title3.brand(heavy))
        Row(Modifier.height(IntrinsicSize.Min), Arrangement.spacedBy(12.dp), Alignment.Top) {
            StatTile(Lang.t("لك عندنا", "To be paid to you"), sar(store.owed), modifier = Modifier.weight(1f).fillMaxHeight())
            StatTile(Lang.t("استلمت", "Paid to you"), sar(store.paid), modifier = Modifier.weight(1f).fillMaxHeight())
        }
        Text(
            Lang.t(
                "تاخذ ١٥٪ من أول فاتورة سنوية، أو ٥٠٪ من أول شهر، لكل محل سجّل بكودك ودفع.",
                "You earn 15% of the first yearly invoice, or 50% of the first month, for every shop that signs up with your code and pays.",
            ),
            style = TS.Footnote.brand(), color = Brand.sub,
        )
    }
}

/**
 * Turns a shop status into a label. Any value not listed, an empty string included, reads as
 * waiting for payment.
 */
private fun shopStatus(s: String): String = when (s) {
    "active" -> Lang.t("نشط", "Active")
    "trial" -> Lang.t("فترة تجربة", "On trial")
    "paused" -> Lang.t("موقوف حتى الدفع", "Paused until payment")
    "disabled" -> Lang.t("موقوف", "Disabled")
    else -> Lang.t("بانتظار الدفع", "Waiting for payment")
}

// MARK: - sales

@Composable
private fun SalesAddShop(
    s: SalesStore, ctx: Context, make: () -> Unit, open: (String) -> Unit,
) {
    // Works like the home code card: without a code it asks for one first, and with a code it
    // opens signupURL(true) and shares signupURL(false).
    RCard {
        if (s.code.isEmpty()) {
            Text(Lang.t("أول شي: اصنع كودك", "First, make your code"),
                style = brand(TS.Title3, heavy))
            PrimaryButton(Lang.t("اصنع كودي", "Make my code"), onClick = { make() })
        } else {
            Text(Lang.t("سجّل محل مع صاحبه", "Sign a shop up with the owner"),
                style = brand(TS.Title3, heavy))
            Text(Lang.t("افتح صفحة التسجيل وعبّها مع صاحب المحل. كودك مكتوب فيها تلقائياً، وصاحب المحل يختار كلمة المرور حقته.",
                "Open the sign-up page and fill it in with the shop owner. Your code is already in it, and the owner picks their own password."),
                color = Brand.sub)
            PrimaryButton(Lang.t("ابدأ تجربة مجانية لمحل", "Start a free trial for a shop"),
                onClick = { open(s.signupURL(true)) })
            SoftButton(Lang.t("أرسل الرابط لصاحب المحل", "Send the link to the owner"),
                icon = "square.and.arrow.up", onClick = { shareText(ctx, s.signupURL(false)) })
        }
    }
    // Lists s.shops in store order, with a divider under each row, including the last one.
    RCard {
        Text(Lang.t("محلاتي", "My shops"), style = brand(TS.Title3, heavy))
        if (s.shops.isEmpty()) {
            Text(Lang.t("ما فيه محلات بكودك بعد", "No shops with your code yet"), color = Brand.sub)
        }
        s.shops.forEach { shop ->
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(shop.name, Modifier.weight(1f), style = brand(TS.Headline, FontWeight.Bold))
                    // Pill colour: green for "active", amber for "trial", and the muted colour for
                    // every other status.
                    Pill(
                        shopStatus(shop.status),
                        if (shop.status == "active") Brand.green else if (shop.status == "trial") Brand.amber else Brand.sub,
                    )
                }
                // Only "monthly" and "yearly" get a plan label. Any other billing gives an empty
                // string, which the next line drops.
                val plan = when (shop.billing) { "monthly" -> Lang.t("شهري", "Monthly"); "yearly" -> Lang.t("سنوي", "Yearly"); else -> "" }
                // Empty parts are removed before joining. A shop with city "Riyadh" and no plan
                // shows just "Riyadh", and with both empty the line is skipped.
                val parts = listOf(shop.city, plan).filter { it.isNotEmpty() }.joinToString(" · ")
                if (parts.isNotEmpty()) Text(parts, color = Brand.sub, style = brand(TS.Footnote))
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(Brand.line))
        }
    }
}

/**
 * Shows the balance card, then one row per entry of store.commissions in store order, each
 * followed by a divider.
 */
@Composable private fun SalesMoney(store: SalesStore) {
    BalanceCard(store)
    RCard {
        Text(Lang.t("العمولات", "Commission"), style = brand(TS.Title3, heavy))
        if (store.commissions.isEmpty()) {
            Text(Lang.t(
                "ما فيه عمولات بعد. تنضاف تلقائياً لما يدفع محل سجّل بكودك.",
                "No commission yet. Added automatically when a shop that used your code pays."),
                color=Brand.sub)
        }
        store.commissions.forEach { c ->
            Column(verticalArrangement=Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment=Alignment.CenterVertically) {
                    Text(c.shop, Modifier.weight(1f),
                        style = brand(TS.Headline, FontWeight.Bold))
                    // Text and colour follow the same three cases: "paid", "void", and any other
                    // status, which is shown as still to be paid.
                    val statusTxt = when (c.status) {
                        "paid" -> Lang.t("استلمتها", "Paid to you")
                        "void" -> Lang.t("ملغاة", "Cancelled")
                        else -> Lang.t("بانتظار الدفع", "To be paid")
                    }
                    val statusColor = when (c.status) {
                        "paid" -> Brand.green; "void" -> Brand.sub; else -> Brand.amber
                    }
                    Pill(statusTxt, statusColor)
                }
                // Only kind "yearly" gets the 15% label. Every other kind, an empty one included,
                // is labelled as the first-month 50%.
                val kindTxt = if (c.kind == "yearly") Lang.t("سنوي ١٥٪", "Yearly 15%")
                              else Lang.t("أول شهر ٥٠٪", "First month 50%")
                // Reads as amount · kind · of base. For example, a commission of 29.5 on a base of
                // 59 shows both sums through sar, with the kind label between them.
                Text(sar(c.amount) + " · " + kindTxt + " · " + Lang.t("من ", "of ") + sar(c.base),
                    color=Brand.sub, style = brand(TS.Footnote))
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(Brand.line))
        }
    }
}

/** أسعار العرض حسب (الخطة × المدة) للصفوف المطابقة. */
@Composable private fun OfferPrices(store: SalesStore, map: Map<String, Any?>) {
    // فارغ أو any/all يطابق كل القيم.
    fun any(s: String) = s.isEmpty() || s == "any" || s == "all"
    // The offer's plan and billing targets. The any helper above makes empty, "any" and "all"
    // match every row.
    val plan = Field.str(map["x_plan"])
    val bill = Field.str(map["x_billing"])
    // Uses the same keys and literal amounts that SalesPrices passes to priceOf, so each offer is
    // measured against the prices shown in the card above it.
    val allRows = listOf(
        // (planKey, billCycle, label, price)
        listOf("single","monthly", Lang.t("محل واحد، شهري","Single, monthly"),
               store.priceOf("x_single_m", 59.0)),
        listOf("single","yearly", Lang.t("محل واحد، سنوي","Single, yearly"),
               store.priceOf("x_single_y", 49.0)),
        listOf("multi","monthly", Lang.t("فروع، شهري","Branches, monthly"),
               store.priceOf("x_multi_m", 49.0)),
        listOf("multi","yearly", Lang.t("فروع، سنوي","Branches, yearly"),
               store.priceOf("x_multi_y", 39.0)))
    // Example: x_plan "single" with an empty x_billing keeps both single rows. x_plan "multi" with
    // x_billing "yearly" keeps only the branches-yearly row.
    val rows = allRows.filter { r ->
        (any(plan) || plan == r[0]) && (any(bill) || bill == r[1])
    }
    // السعر بعد العرض لكل صف: سعر ثابت إن وُجد، وإلا النسبة ثم المبلغ المخصوم.
    val newP = Field.double(map["x_new_price"]); val discPct = Field.double(map["x_disc_pct"])
    val discAmount = Field.double(map["x_disc_amount"])
    // mapNotNull drops every row where the offer does not lower the price, so only real discounts
    // reach the grid.
    val offers = rows.mapNotNull { r ->
        val base = r[3] as Double
        // A positive x_new_price wins and is capped at the base price. Otherwise the percentage is
        // applied first, then the flat amount, floored at zero. For base 59, 20% and 5 off: 0.8 ×
        // 59 = 47.2, and 47.2 − 5 = 42.2.
        val offer = when {
            newP > 0.0 -> minOf(newP, base)
            else -> maxOf(0.0, (1 - discPct / 100) * base - discAmount)
        }
        // The 0.004 margin keeps floating-point noise from counting as a discount. An offer equal
        // to the base, such as a new price of 65 capped to a base of 59, is left out.
        if (offer < base - 0.004)
            // Rounds to two decimals through whole hundredths: 42.199999 × 100 rounds to 4220,
            // which gives 42.2.
            Triple(r[2] as String, base, ((offer * 100).roundToLong() / 100.0))
        else null
    }
    // With no cheaper row, nothing is drawn, not even an empty grid.
    if (offers.isEmpty()) return
    // Two columns. Each cell destructures the Triple into label, old price and offer price, and
    // shows the old price struck through next to the new one.
    Grid(offers, 2, 8.dp) { (label, old, offer) ->
        Column(Modifier.clip(RoundedCornerShape(16.dp))
            .background(Brand.navy.copy(alpha = 0.04f)).padding(10.dp)) {
            Text(label, fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(Money.sar(old), fontSize = 11.sp, color = Brand.red,
                    style = TextStyle(textDecoration = TextDecoration.LineThrough))
                Spacer(Modifier.width(6.dp))
                Text(Money.sar(offer), fontWeight = FontWeight.ExtraBold, fontSize = 15.sp,
                    fontFamily = displayFamily,
                    color = Brand.navy)
            }
            Text(Lang.t("سعر العميل", "Customer price"), fontSize = 10.sp, color = Brand.sub)
        }
    }
}

/**
 * Shows a fixed price grid built from priceOf lookups, then every entry of s.offers with its name,
 * code or automatic marker, description and offer prices.
 */
@Composable
private fun SalesPrices(s: SalesStore, toast: ToastState) {
    val ctx = LocalContext.current
    RCard {
        Text(Lang.t("الأسعار", "Prices"), style = brand(TS.Title3, heavy))
        // Five entries in two columns. The tablet entry has a null note, which the cell skips.
        Grid(
            listOf(
                Triple(
                    Lang.t("محل واحد، شهري", "Single shop, monthly"),
                    sar(s.priceOf("x_single_m", 59.0)),
                    Lang.t("في الشهر", "per month")
                ),
                Triple(
                    Lang.t("محل واحد، سنوي", "Single shop, yearly"),
                    sar(s.priceOf("x_single_y", 49.0)),
                    Lang.t("في الشهر، يدفع سنة", "per month, paid yearly")
                ),
                Triple(
                    Lang.t("فروع، شهري", "Branches, monthly"),
                    sar(s.priceOf("x_multi_m", 49.0)),
                    Lang.t("لكل فرع", "per branch")
                ),
                Triple(
                    Lang.t("فروع، سنوي", "Branches, yearly"),
                    sar(s.priceOf("x_multi_y", 39.0)),
                    Lang.t("لكل فرع", "per branch")
                ),
                Triple(
                    Lang.t("التابلت مع الستاندين", "Tablet with both stands"),
                    sar(s.priceOf("x_tablet", 500.0)),
                    null
                ),
            ),
            2,
            10.dp,
        ) { (label, price, note) ->
            Column {
                Text(label, color = Brand.sub, style = brand(TS.Footnote))
                Text(price, style = brand(TS.Title3, heavy))
                if (note != null) Text(note, color = Brand.sub, style = brand(TS.Footnote))
            }
        }
    }
    RCard {
        Text(Lang.t("العروض وأكواد الخصم", "Offers and promo codes"), style = brand(TS.Title3, heavy))
        if (s.offers.isEmpty()) {
            Text(Lang.t("ما فيه عروض الحين", "No offers right now"), color = Brand.sub)
        }
        // Each offer is a map read by key for its name, code and description. The whole map also
        // goes to OfferPrices, which reads the plan, billing and discount keys.
        for (offer in s.offers) {
            val code = Field.str(offer["x_code"])
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        Field.str(offer["x_name"]),
                        Modifier.weight(1f),
                        style = brand(TS.Headline, FontWeight.Bold)
                    )
                    // An offer with a code shows it as a tappable monospace chip that copies it.
                    // An offer without one gets an "Automatic" pill instead.
                    if (code.isNotEmpty()) {
                        // Tapping the code copies it to the clipboard.
                        Text(
                            code,
                            Modifier
                                .pressable {
                                    copyText(ctx, code)
                                    toast.show(Lang.t("تم النسخ", "Copied"))
                                }
                                .clip(rr(10.dp))
                                .background(Brand.fill)
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            style = brand(TS.Headline, FontWeight.Bold).copy(fontFamily = FontFamily.Monospace)
                        )
                    } else {
                        Pill(Lang.t("تلقائي", "Automatic"), Brand.green)
                    }
                }
                // The description line appears only when x_desc is non-empty.
                if (Field.str(offer["x_desc"]).isNotEmpty()) {
                    Text(Field.str(offer["x_desc"]), color = Brand.sub, style = brand(TS.Footnote))
                }
                OfferPrices(s, offer)
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(Brand.line))
        }
    }
}

// ---------------- الأماكن ----------------

@Composable
private fun SalesPlacesPane(store: SalesStore, state: ToastState, ) {
    // All of the visits pane's state is local to this composable. The claim, edit and new-place
    // holders are passed as MutableState objects to every row, so a tap inside a row can open the
    // form or the claim dialog further down.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The filter restarts at "mine" each time the pane enters composition, and unlike the tab it
    // is not saved. claimSalesPlace also receives this holder.
    val filterState = remember { mutableStateOf("mine") }
    var filter by filterState   // mine / free / todo / interested / due / all
    var query by remember { mutableStateOf("") }
    // editing null hides the form. A blank SalesPlace() opens it for a new place and an existing
    // one opens it for edit, with isNew telling which.
    val editingState = remember { mutableStateOf<SalesPlace?>(null) }
    var editing by editingState   // null=مغلق, SalesPlace()=جديد, أو عنصر
    val isNewState = remember { mutableStateOf(false) }
    var isNew by isNewState
    // claimState holds the place a row asked to claim, and showClaim controls the dialog. The
    // dialog's action reads claimState only when the user confirms.
    val claimState = remember { mutableStateOf<SalesPlace?>(null) }
    val showClaimState = remember { mutableStateOf(false) }
    var showClaim by showClaimState
    var showBulk by remember { mutableStateOf(false) }   // إضافة دفعة دفعة من زر الأماكن

    val all = store.places
    // freeCount counts over all places, whatever the filter or query. It appears in the chip label
    // only when above zero, for example "Up for grabs (3)".
    val freeCount = all.count { it.free }
    val chips = listOf(
        Choice("mine", Lang.t("أماكني", "My places")),
        Choice("free", Lang.t("متاحة للحجز", "Up for grabs") + if (freeCount > 0) " ($freeCount)" else ""),
        Choice("todo", Lang.t("أزورها", "To visit")),
        Choice("interested", Lang.t("مهتمين", "Interested")),
        Choice("due", Lang.t("متابعات", "Follow-ups")),
        Choice("all", Lang.t("كل الأماكن", "All places")),
    )
    BigChoices(chips, filter, columns = 3) { filter = it }

    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        SoftButton(Lang.t("+ أماكن كثيرة", "+ Add many places"), modifier = Modifier.weight(1f), onClick = { showBulk = true })
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // isNew is set before editing, so the form opens in create mode on a blank SalesPlace.
            PrimaryButton(Lang.t("+ مكان جديد", "+ New place"), onClick = { isNew = true; editing = SalesPlace() })
        }
    }

    RField(Lang.t("بحث", "Search")) { RText(query, { query = it }, Lang.t("ابحث بالاسم أو المنطقة", "Search name or area")) }

    val list = all.filter { p ->
        val pass = when (filter) {
            "mine" -> store.mine(p)
            "free" -> p.free
            "todo" -> store.mine(p) && p.status == "todo"
            "interested" -> store.mine(p) && p.status == "interested"
            "due" -> store.mine(p) && p.due
            else -> true
        }
        if (!pass) return@filter false
        if (query.isEmpty()) return@filter true
        // The query is a case-insensitive substring search over name, area, city, contact, phone
        // and salesName joined with spaces, so "oly" matches the area "Olaya". Because of the
        // join, a query can also match across two neighbouring fields.
        listOf(p.name, p.area, p.city, p.contact, p.phone, p.salesName).joinToString(" ").contains(query, ignoreCase = true)
    }

    // The same message covers an empty place list and a filter or query that leaves nothing.
    if (list.isEmpty()) Text(Lang.t("ما فيه شي هنا", "Nothing here"), color = Brand.sub, modifier = Modifier.padding(vertical = 20.dp))

    list.forEach { p ->
        RCard {
            // SalesPlacesPaneRow returns the row content, which is called at once with the card's
            // receiver.
            SalesPlacesPaneRow(p, store, scope, state, ctx, claimState, showClaimState, isNewState, editingState)(this)
        }
    }

    // Copied into a local val so the null check holds for the call. The form's back callback sets
    // editing to null, which removes the form.
    val ed = editing
    if (ed != null) {
        SalesPlaceForm(store, ed, isNew, { editing = null }, { state.show(Lang.t("تم الحفظ", "Saved")) })
    }

    // --- إضافة كثيرة: لي أو للفريق ---
    if (showBulk) {
        // Two targets for a bulk add. addMany receives true only for "me".
        val bulkOptions = listOf("me" to Lang.t("أنا أزورها", "I’ll visit them"), "team" to Lang.t("متاحة للفريق كله", "Up for grabs for the team"))
        // onAdd returns the raw result of addMany to the form. Only a result starting with "ok:"
        // shows the resultText toast, switches the filter to where the new places appear ("mine"
        // for me, "free" for the team) and reloads the store.
        PlacesBulkForm(bulkOptions, onDismiss = { showBulk = false }, onAdd = { lines, area, city, target, status ->
            val resVal = PlacesKit.addMany(lines, area, city, target == "me", null, status)
            if (resVal.startsWith("ok:")) {
                val resultText = PlacesKit.resultText(resVal)
                state.show(resultText); filter = if (target == "me") "mine" else "free"; store.load()
            }
            resVal
        })
    }

    // مربع تأكيد الحجز
    TalvelorConfirm(showClaim, "hand.raised.fill", Lang.t("احجز الزيارة", "Claim this visit"),
        Lang.t("المكان يصير باسمك، وعندك ٧ أيام تزوره وتسجّل الزيارة. لو ما زرته خلال ٧ أيام يرجع متاح لباقي الفريق.",
            "The place becomes yours. You have 7 days to visit and log it. If you don’t, it goes back to the team."),
        Lang.t("احجزها", "Claim it"),
        onDismiss = { showClaim = false },
        action = {
            val p = claimState.value
            if (p != null) scope.launch { claimSalesPlace(store, p, state, filterState) }
        })
}

// ===================== Place form (create + edit) =====================

@Composable
private fun SalesPlaceForm(
    store: SalesStore,
    place: SalesPlace,
    isNew: Boolean,
    onBack: () -> Unit,
    onSaved: () -> Unit,
) {
    // The form has its own scope, so the save coroutine belongs to the form's composition rather
    // than to the pane's.
    val scope = rememberCoroutineScope()
    // Edits go into this local copy, and `place` is only used to seed it. Nothing is sent until
    // save() calls saveSalesPlace.
    val pState = remember { mutableStateOf(place) }
    var p by pState
    // saving drives AdminForm's busy state. err holds the message from validation or from a failed
    // savePlace.
    val saving = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf("") }
    // Who visited — defaults to store.name; "__other" reveals a free-name field.
    val visitorState = remember { mutableStateOf(if (place.by.isEmpty()) store.name else place.by) }
    var visitor by visitorState
    val otherState = remember { mutableStateOf("") }
    var other by otherState
    // Candidates for the visitor chips: the rep, then store.team, then the place's current
    // visitor. Empty names are removed and duplicates collapsed, so a rep who is also in the team
    // appears once. "__other" is always added as the last chip.
    val names = (listOf(store.name) + store.team + listOf(place.by)).filter { it.isNotEmpty() }.distinct()

    // Passes the state holders themselves rather than their values, so saveSalesPlace reads the
    // latest edits and writes busy and error back into this form.
    fun save() = saveSalesPlace(scope, pState, err, visitorState, otherState, saving, store, isNew, onSaved, onBack)

    // When editing, the title is p.name, so it follows changes to the name field as they are
    // typed.
    AdminForm(
        title = if (isNew) Lang.t("مكان جديد", "New place") else p.name,
        onDismiss = onBack,
        busy = saving.value, error = err.value,
        onSave = { save() },
    ) {
        RField(Lang.t("مين زار؟", "Who visited?")) {
            FilterChips(
                options = names.map { it to it } + ("__other" to Lang.t("غيره", "Someone else")),
                selection = visitor, onSelect = { visitor = it },
            )
        }
        // The free-name field appears only while "__other" is selected. Its text stays in
        // otherState if the user switches chips and comes back.
        if (visitor == "__other") {
            RField(Lang.t("الاسم", "Name")) {
                RText(other, { other = it }, Lang.t("اسم الشخص", "Person's name"))
            }
        }
        RField(Lang.t("اسم المحل", "Shop name"), required = true) {
            // Each field replaces p with a copy holding the new value, so the place passed in is
            // never changed.
            RText(p.name, { p = p.copy(name = it) }, Lang.t("اسم المكان", "Place name"))
        }
        RField(Lang.t("الحي / المنطقة", "Area"), required = true) {
            RText(p.area, { p = p.copy(area = it) }, Lang.t("مثال: العليا", "e.g. Olaya"))
        }
        RField(Lang.t("المدينة", "City")) {
            RText(p.city, { p = p.copy(city = it) }, Lang.t("مثال: الرياض", "e.g. Riyadh"))
        }
        RField(Lang.t("الشخص المسؤول", "Contact person")) {
            RText(p.contact, { p = p.copy(contact = it) }, Lang.t("اسم المسؤول / الصاحب", "Owner's name"))
        }
        RField(Lang.t("الجوال", "Phone")) {
            RText(p.phone, { p = p.copy(phone = it) }, "05xxxxxxxx")
        }
        RField(Lang.t("نظام نقاط البيع", "POS system")) {
            // The POS field receives the whole holder and writes its changes into it the same way.
            SalesPlacePosField(pState)
        }
        RField(Lang.t("الحالة", "Status")) {
            // Chip keys are the first element of each SalesPlace.statuses entry. The second and
            // third elements are the Arabic and English labels passed to Lang.t.
            FilterChips(
                options = SalesPlace.statuses.map { it.first to Lang.t(it.second, it.third) },
                selection = p.status, onSelect = { p = p.copy(status = it) },
            )
        }
        DateField(Lang.t("موعد متابعة", "Follow-up date"), date = p.follow, onChange = { p = p.copy(follow = it) })
        RField(Lang.t("ملاحظات", "Notes")) {
            RText(p.notes, { p = p.copy(notes = it) }, Lang.t("أي ملاحظات عن المكان…", "Any notes about the place…"),
                singleLine = false, minLines = 3)
        }
    }
}

// Save action of the sales place form: validates the input, then stores the place in the background.
private fun saveSalesPlace(
    scope: kotlinx.coroutines.CoroutineScope,
    placeState: MutableState<SalesPlace>,
    errorState: MutableState<String>,
    choiceState: MutableState<String>,
    otherState: MutableState<String>,
    busyState: MutableState<Boolean>,
    store: SalesStore,
    isNew: Boolean,
    onSaved: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The name is checked before the area, so with both blank only the name message shows. Either
    // check returns before busy is set or anything is sent.
    if (placeState.value.name.isBlank()) {
        errorState.value = Lang.t("اكتب اسم المحل", "Enter the shop name"); return
    }
    if (placeState.value.area.isBlank()) {
        errorState.value = Lang.t("اكتب المنطقة", "Enter the area"); return
    }
    // by comes from the selected chip, or from the trimmed free text when "__other" is chosen.
    // Text of only spaces there becomes an empty name.
    val finalPlace = placeState.value.copy(
        by = if (choiceState.value == "__other") otherState.value.trim() else choiceState.value
    )
    // busy is set before the launch so the form shows progress immediately.
    busyState.value = true
    scope.launch {
        try {
            // onSaved runs before onDismiss, so the "Saved" toast is shown as the form closes.
            store.savePlace(finalPlace, isNew)
            onSaved(); onDismiss()
        } catch (e: CancellationException) {
            // Cancellation is passed on, not shown as an error
            throw e
        } catch (e: Exception) {
            // A failure without a message sets the error to an empty string.
            errorState.value = e.message ?: ""
        }
        // Reached after a successful save or a caught failure.
        busyState.value = false
    }
}

/**
 * The guide is a fixed list of numbered steps. Only steps 1, 2 and 4 carry buttons, and these
 * switch tabs through go in the same way as the tab picker.
 */
@Composable
fun SalesGuide(code: String, go: (String) -> Unit) {
    RCard { }
    GuideStep(1, Lang.t("جهّز كودك", "Get your code ready"),
        Lang.t("كودك في الرئيسية. أرسل رابط التسجيل حقك، الكود داخل فيه ومقفول، العميل ما يقدر يشيله.",
                  "Your code is on Home. Send your sign-up link: the code is inside it and locked, so the customer can’t remove it.")) {
        // Without a code, step 1 sends the rep to Home to make one. With a code, it shows the code
        // itself.
        if (code.isEmpty()) PrimaryButton(Lang.t("روح للرئيسية وسوّ كودك", "Go to Home to make your code")) { go("home") } else Ltr { Text(code) }
    }
    GuideStep(2, Lang.t("احجز المكان قبل تروح", "Claim the place before you go"),
        Lang.t("من الزيارات > «متاحة للحجز» اضغط «احجز الزيارة». المكان يصير باسمك ٧ أيام. لو ما سجّلت الزيارة خلالها يرجع للفريق.",
                  "In Visits > “Up for grabs”, tap “Claim visit”. The place is yours for 7 days. If you don’t log the visit in that time, it goes back to the team.")) {
        SoftButton(Lang.t("افتح الزيارات", "Open visits")) { go("places") }
    }
    GuideStep(3, Lang.t("الزيارة: كلّم المدير أو المسؤول", "The visit: talk to the manager or owner"),
        Lang.t("اطلب المدير أو صاحب المحل أو المسؤول عن التشغيل. لا تعرض على الكاشير: الكاشير ما يقرر. لو المسؤول مو موجود خذ اسمه ورقمه واكتبه في المكان، وحط موعد متابعة.",
                  "Ask for the manager, the owner or whoever runs the shop. Don’t pitch to the cashier: they can’t decide. If the right person isn’t there, get their name and number, write them on the place, and set a follow-up date.")) {}
    GuideStep(4, Lang.t("اعرض جَرس في دقيقتين", "Show Jaras in two minutes"),
        Lang.t("افتح «العرض للعميل» ووريه بالترتيب: الكاشير يكتب رقم الفاتورة، العميل يمسح الرمز، جواله يرن لما يجهز الطلب، وهوية المحل على جوال العميل.",
                  "Open “Showcase” and walk through it: the cashier types the receipt number, the customer scans the code, the phone rings when the order is ready, and the shop’s brand shows on the customer’s phone.")) {
        SoftButton(Lang.t("افتح العرض للعميل", "Open the showcase")) { go("show") }
    }
    GuideStep(5, Lang.t("خلّه يشترك بكودك", "Get them to sign up with your code"),
        Lang.t("عندك ٣ طرق، كلها تحسب لك:", "Three ways, all count for you:")) {
        // One numbered row per sign-up way
        val b: @Composable (Int, String, String) -> Unit = { n, t, tx -> Row(verticalAlignment = Alignment.CenterVertically) {
            // The badge is a 34dp circle, made by a 50% corner radius, filled with JPBrush and
            // holding the number in white.
            Box(Modifier.size(34.dp).clip(RoundedCornerShape(50)).background(JPBrush), contentAlignment = Alignment.Center) { Text("$n", color = Color.White, fontWeight = FontWeight.ExtraBold) }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) { Text(t, fontSize = 13.5f.sp, fontWeight = FontWeight.Bold); Text(tx, color = Brand.sub, fontSize = 11.5f.sp) }
        } }
        Spacer(Modifier.height(10.dp))
        // Each sign-up way sits in its own full-width column holding one b row, with spacers
        // between them.
        Column(Modifier.fillMaxWidth().clip(RectangleShape)) { b(1, Lang.t("رابط التسجيل", "Sign-up link"), Lang.t("أرسله لصاحب المحل. الكود داخله ياخذه تلقائي.", "Send it to the owner. The code comes with it.")) }
        Spacer(Modifier.height(6.dp))
        Column(Modifier.fillMaxWidth().clip(RectangleShape)) { b(2, Lang.t("رمز QR كرت", "QR code card"), Lang.t("حمّله من «رموز محلاتي» وأرسله. يصلح لصور وعروض.", "Download it from “My shop codes” and send it. Works for pictures and flyers.")) }
        Spacer(Modifier.height(6.dp))
        Column(Modifier.fillMaxWidth().clip(RectangleShape)) { b(3, Lang.t("رمز التطبيق في المحل", "App QR at the shop"),
            Lang.t("طبع رمز QR داخل التطبيق وحطه عند الكاشير. العميل ينزل التطبيق يمسح الرمز، التطبيق يفتح تلقائي وعليه الكود جاهز.",
                      "Print the in-app QR and put it at the till. The customer downloads the app, scans the code, the app opens by itself with the code ready.")) }
    }
    GuideStep(6, Lang.t("تأكد إنه وصلك", "Confirm it reached you"),
        Lang.t("المحل لازم يطلع في «محلاتي» بالرئيسية. لو ما طلع، كلّم المحل يكتب كودك من صفحة الاشتراك قبل أول دفعة، أو كلّم الإدارة.",
                  "The shop must show under “My shops” on Home. If it doesn’t, ask the shop to add your code on their Subscription page before the first payment, or tell the team.")) {}
    GuideStep(7, Lang.t("سجّل الزيارة وتابع", "Log the visit and follow up"),
        Lang.t("حدّث حالة المكان (تمت الزيارة، مهتم، متابعة، اشترك) واكتب ملاحظاتك. خلال فترة التجربة (٧ أيام) تابع مع المسؤول عشان يدفع.",
                  "Update the place (Visited, Interested, Follow up, Signed up) and add notes. During the 7-day trial, follow up with the manager so they pay.")) {}
    GuideStep(8, Lang.t("عمولتك", "Your commission"),
        Lang.t("تنضاف تلقائياً أول ما يدفع المحل أول فاتورة: ١٥٪ من أول فاتورة سنوية، أو ٥٠٪ من أول شهر. تشوفها في «عمولاتي».",
                  "Added automatically when the shop pays its first bill: 15% of the first yearly bill, or 50% of the first month. See it in “My commission”.")) {}
    // A separate card whose GuideSteps restart their numbering at 1.
    RCard {
        GuideStep(1, Lang.t("خلّه سوبر أدمن من عندك", "Make them an admin from your account"),
            Lang.t("افتح «إعدادات مسؤولي المبيعات»، اكتب إيميلهم، كلمة مرور مؤقتة، وزر «تفعيل».",
                      "Open “Sales admin settings”, type their email, a temporary password, and tap “Enable”.")) {}
        GuideStep(2, Lang.t("الرابط", "The link"),
            Lang.t("/admin > سوبر أدمن (سوبر).", "/admin > Super admin (super).")) {}
        GuideStep(3, Lang.t("يدخل بإيميله وكلمة المرور المؤقتة", "They sign in with that email and the temporary password"),
            Lang.t("يضغط «إرسال كود التفعيل» وأي إيميل يستلمه يأكد إيميله. وكذا يوصل رابط لوحته.",
                      "They tap “Send code” and whichever email gets it confirms themselves. That delivers the link to their dashboard too.")) {}
        GuideStep(4, Lang.t("غيّر كلمة المرور فوراً", "Change the password immediately"),
            Lang.t("أول ما يدخلها غيّرها باللي يعرفها هو. إعدادات مسؤولي المبيعات > قسم «هويتي».",
                      "The first thing they do inside is change it to one only they know. Sales admin settings > the “My identity” section.")) {}
    }
    // Another separate card whose steps also restart at 1.
    RCard {
        GuideStep(1, Lang.t("خلّه يخرج من لوحته", "Get them out of their dashboard"),
            Lang.t("لوحته «بوابة الفريق» وفيها صلاحيات يسأل عنها. يسكّر المتصفح.", "Their dashboard is shared and has permissions inside. Have them close the browser.")) {}
        GuideStep(2, Lang.t("عطّل حسابه", "Disable their account"),
            Lang.t("إعدادات مسؤولي المبيعات > الحسابات، جنب اسمه «تعطيل». يمنعه يدخل.",
                      "Sales admin settings > Accounts, “Disable” next to their name. Blocks the entry only.")) {}
        GuideStep(3, Lang.t("لو طرده طاريء، غيّر كلمة المرور", "If it's a firing, change the password"),
            Lang.t("زر «كلمة مؤقتة» يعطي كلمة جديدة. التعطيل يمنعه، وكلمة جديدة ترفع كل رايات دخوله الحالية.",
                      "The “New temp password” button issues a new one. Disabling blocks entry, a new password drops every sign-in that's already open.")) {}
    }
}

// GuideStep composable of the sales home screen: a card with a numbered badge,
// a headline, a body line and an extra slot below them.

@Composable
private fun GuideStep(n: Int, title: String, text: String, extra: @Composable ColumnScope.() -> Unit) {
    // The badge has a fixed 48dp size. weight(1f) gives the text column the rest of the row, and
    // extra is drawn in that column under the body text.
    RCard {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Box(
                Modifier.size(48.dp).clip(rr(14.dp)).background(Brand.amber),
                contentAlignment = Alignment.Center,
            ) {
                Text("$n", style = brandSize(22.sp, FontWeight.Black), color = Brand.amberInk)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(title, style = brand(TS.Headline, heavy))
                Text(text, style = brand(TS.Body))
                extra()
            }
        }
    }
}

/**
 * Draws an amber dot beside each line. Top alignment keeps the dot level with the first line when
 * a line wraps.
 */
@Composable
internal fun Bullets(items: List<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items.forEach { line ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Text("•", color = Brand.amber, style = brand(TS.Body, heavy))
                Text(line, style = brand(TS.Subheadline))
            }
        }
    }
}

// Lets the user customise the showcase, including its logo and promo image.
@Composable
private fun ShowcaseCustomSheet(onDismiss: () -> Unit, onDone: () -> Unit) {
    // custom refers to the ShowcaseCustom object. The two launchers are created unconditionally at
    // the top of the composable because rememberLauncherForActivityResult is itself a composable
    // call.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val custom = ShowcaseCustom
    // One launcher per slot. The slot string tells pickShowcaseImage where to store the picked
    // image.
    val pickLogo = picker(scope, ctx, custom, "logo")
    val pickPromo = picker(scope, ctx, custom, "promo")
    AdminForm(Lang.t("خصّص العرض","Customise the showcase"), onDismiss) {
        Text(Lang.t("حط شكل محل العميل عشان يشوف جَرس بهويته.","Add the customer’s look so they see Jaras in their own brand."), color = Brand.sub)
        // The logo section receives pickLogo and the image section receives pickPromo, so each
        // button fills its own slot.
        RCard { showcaseCustomSheetContent(custom, pickLogo)(this) }
        RCard { ShowcaseCustomColumnContent(custom) }
        RCard { ShowcaseCustomImageFields(custom, pickPromo) }
        // Calls onDone before onDismiss. In SalesShowcase this opens the demo and then closes the
        // sheet.
        PrimaryButton(Lang.t("جاهز، ابدأ العرض","Done, start the showcase"), onClick = { onDone(); onDismiss() })
        // Clears the customisation and leaves the sheet open.
        SoftButton(Lang.t("امسح التخصيص","Clear"), onClick = { custom.clear() })
    }
}

// Remembers a photo picker whose result is stored in the given showcase slot.
@Composable
private fun picker(
    scope: CoroutineScope,
    ctx: Context,
    custom: ShowcaseCustom,
    slot: String
): ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?> =
    rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { pickShowcaseImage(ctx, uri, custom, slot) }
    }

// A cancelled pick (null uri) is ignored; otherwise the image is applied in the background.
private fun onShowcasePicked(
    scope: CoroutineScope,
    context: Context,
    custom: ShowcaseCustom,
    s: String,
    uri: Uri?,
) {
    val uri = uri ?: return
    scope.launch { pickShowcaseImage(context, uri, custom, s) }
}

/**
 * Draws one image slot: a 64dp cropped thumbnail when a bitmap exists, a pick button whose label
 * depends on that, and a Remove button that calls setImage(null, imageKey).
 */
@Composable
internal fun imageRow(
    custom: ShowcaseCustom,
    title: String,
    bitmap: Bitmap?,
    imageKey: String,
    onPick: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = brand(TS.Subheadline, FontWeight.SemiBold))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            bitmap?.let {
                Image(
                    bitmap = it.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier
                        .size(64.dp)
                        .clip(rr(14.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
            // weight(1f) gives the pick button the remaining width, while Remove keeps a fixed
            // 110dp.
            SoftButton(
                if (bitmap == null) Lang.t("اختر صورة", "Choose image")
                else Lang.t("غيّر الصورة", "Change image"),
                Modifier.weight(1f),
                icon = "photo.on.rectangle",
                onClick = onPick,
            )
            if (bitmap != null) {
                SoftButton(
                    Lang.t("إزالة", "Remove"),
                    Modifier.width(110.dp),
                    onClick = { custom.setImage(null, imageKey) },
                )
            }
        }
    }
}

// ── Live Demo — نفس عرض الموقع ────────────────────────────────────────────
@Composable
fun SalesShowcase(s: SalesStore) {
    // open shows DemoWebScreen and customising shows the sheet. Both flags are local, so they
    // reset when the pane leaves composition.
    val scope = rememberCoroutineScope()
    var open by remember { mutableStateOf(false) }
    var customising by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
        RCard {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                SF("play.rectangle.fill", Brand.amber, 26.dp)
                Text(Lang.t("العرض للعميل", "Showcase for the customer"), style = brand(TS.Title3, FontWeight.Black))
            }
            Text(
                Lang.t(
                    "نفس عرض الموقع بالضبط: الشرائح، والكاشير والجوال الحقيقيين، وتخصيص العرض بشكل محل العميل.",
                    "Exactly the same showcase as the website: the slides, the real cashier and phone, and customising it with the customer’s brand."
                ),
                color = Brand.sub
            )
            PrimaryButton(Lang.t("ابدأ العرض", "Start the showcase"), icon = "play.fill", onClick = { open = true })
        }
        // openCashierStation is launched in this pane's scope, and nothing here waits for its
        // result.
        SoftButton(Lang.t("افتح الكاشير التجريبي الحقيقي", "Open the real demo cashier"), onClick = {
            scope.launch { openCashierStation() }
        })
        SoftButton(Lang.t("خصّص العرض", "Customise the showcase"), icon = "paintbrush.fill", onClick = { customising = true })
        // The customer's brand as the showcase cashier shows it.
        if (ShowcaseCustom.isSet) CashierMock(ShowcaseCustom.profile, ShowcaseCustom.logo, showBrand = false, withQR = true)
    }
    // Done in the sheet sets open first, so the demo appears as soon as the sheet closes.
    if (customising) ShowcaseCustomSheet(onDismiss = { customising = false }, onDone = { open = true })
    if (open) {
        DemoWebScreen(onClose = { open = false })
    }
}

// Mock cashier card: the shop name with its image or bell mark, the amount,
// and either a QR code or a keypad.
@Composable
private fun CashierMock(
    profile: ShopProfile,
    img: Bitmap?,
    showBrand: Boolean,
    withQR: Boolean
) {
    // When showBrand is set, the default colours are used instead of the profile's.
    val bg = hexColor(if (!showBrand && profile.color1.isNotEmpty()) profile.color1 else "#14212e") ?: Brand.navy
    // An empty profile colour uses the default hex. A value hexColor cannot parse falls back to
    // white, as bg falls back to Brand.navy.
    val fg = hexColor(if (!showBrand && profile.color2.isNotEmpty()) profile.color2 else "#ffffff") ?: Color.White
    Column(
        modifier = Modifier.widthIn(max = 330.dp).fillMaxWidth().clip(rr(26.dp))
            .background(bg).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Without an image the card falls back to BellMark at the same 44dp size.
            if (img != null) {
                Image(img.asImageBitmap(), null, Modifier.size(44.dp).clip(rr(12.dp)), contentScale = ContentScale.Crop)
            } else {
                BellMark(44.dp)
            }
            Text(profile.name(Lang.isArabic), color = fg, style = brand(TS.Headline, heavy))
        }
        // The amount is the fixed sample "128".
        Ltr { Text("128", color = fg, style = brandSize(48.sp, FontWeight.Black)) }
        // withQR true shows a QR block and a caption. false shows a keypad and a button instead.
        // The only call in SalesShowcase passes true.
        if (withQR) {
            Box(
                Modifier.size(174.dp).clip(rr(16.dp)).background(Color.White).padding(12.dp),
                contentAlignment = Alignment.Center
            ) { SF("qrcode", Brand.navy, 150.dp) }
            Text(Lang.t("امسح الرمز عشان نرنّ لك لما يجهز طلبك", "Scan to get a ring when your order is ready"),
                color = fg, style = brand(TS.Footnote), textAlign = TextAlign.Center)
        } else {
            // Twelve keys in three columns make four rows. The empty label keeps "0" in the middle
            // column of the last row.
            Grid(listOf("1","2","3","4","5","6","7","8","9","","0","⌫"), 3, 8.dp) { k ->
                Box(Modifier.fillMaxWidth().heightIn(min = 44.dp).clip(rr(12.dp))
                    .background(fg.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
                    Text(k, color = fg, style = brand(TS.Title3, heavy))
                }
            }
            // An amber button under the keypad with the amber ink colour, matching the guide
            // badges.
            Box(Modifier.fillMaxWidth().heightIn(min = 50.dp).clip(rr(14.dp))
                .background(Brand.amber), contentAlignment = Alignment.Center) {
                    Text(Lang.t("اعرض الرمز", "Show the code"), color = Brand.amberInk, style = brand(TS.Headline, heavy))
                }
        }
    }
}
