/*
 * Builds two Compose screens: per-device counter setup, and the account gate shown when the shop
 * account needs a first payment or is paused. SetupView keeps the chosen mode ("one" or "two") and
 * role ("cashier" or "display") in local state and writes them to ShopStore only when the primary
 * button is pressed, then calls onDone. AccountGateCard reads ShopStore.account to pick its icon,
 * texts and trial button, and polls reloadAccount while the account stays locked. Its actions
 * share one busy name, so only one trial or resend request runs at a time. AccountGateScreen
 * centres that card on a scrolling page and adds a dashboard exit for managers and admins.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.brandSize
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.BackButton
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RPage
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.ToastHost
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.barsPadding
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Device setup: how many devices run at the counter and, with two, what this
 * one is for. The choice is saved on this device only.
 */
@Composable
fun SetupView(showBack: Boolean = false, onDone: () -> Unit = {}) {
    val store = ShopStore
    val scope = rememberCoroutineScope()
    // Starts from the stored effective mode, but edits stay local: leaving without pressing the
    // primary button saves nothing.
    var mode by remember { mutableStateOf(store.effectiveMode) }
    // An empty stored role falls back to "cashier", so one role card is always highlighted when
    // the two-device section opens.
    var role by remember { mutableStateOf(store.role.ifEmpty { "cashier" }) }

    // Selectable card with an optional row of device icons.
    @Composable
    fun choice(
        selected: Boolean,
        icons: Int,
        title: String,
        subtitle: String,
        modifier: Modifier,
        action: () -> Unit,
    ) {
        // The whole card is the tap target; selection shows only through the border colour, amber
        // when selected and the line colour otherwise.
        Column(
            modifier = modifier
                .pressable(scale = 0.98f, onClick = action)
                .clip(rr(18.dp))
                .background(Brand.card)
                .border(2.dp, if (selected) Brand.amber else Brand.line, rr(18.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Passing 0 icons drops the icon row entirely, which is how the role cards below
            // render text only.
            if (icons > 0) {
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    repeat(icons) {
                        SF("ipad", Brand.amber, 32.dp)
                    }
                }
            }
            Text(title, style = brand(TS.Headline, heavy))
            Text(subtitle, color = Brand.sub, style = brand(TS.Subheadline))
        }
    }

    // The back button is offered only when the caller asks for it; otherwise the start slot gets
    // null.
    RPage(
        Lang.t("الإعداد", "Setup"),
        start = if (showBack) { { BackButton() } } else null,
    ) {
        Text(Lang.t("جهّز هذا الجهاز", "Set up this device"), style = brandSize(30.sp, FontWeight.Black))
        Text(Lang.t(
            "الإعداد محفوظ على هذا الجهاز فقط. تقدر تغيّره في أي وقت.",
            "This setting is saved on this device only. You can change it any time.",
        ), color = Brand.sub)

        // ── How does your counter work? ──
        Text(Lang.t("كم جهاز عندك عند الكاونتر؟", "How many devices at your counter?"), style = brand(TS.Headline))
        // Min intrinsic height plus fillMaxHeight on each card makes both cards as tall as the
        // taller one, so a longer subtitle doesn't leave uneven borders.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Choosing one device also resets role to "cashier". If the user later switches back
            // to two devices, the cashier card is preselected instead of a stale "display".
            choice(
                selected = mode == "one",
                icons = 1,
                title = Lang.t("جهاز واحد", "One device"),
                subtitle = Lang.t(
                    "الكاشير يكتب رقم الفاتورة، يطلع رمز QR على نفس الشاشة، ويلف الجهاز للعميل.",
                    "The cashier types the invoice number, a QR code fills the screen, and they turn the device to the customer.",
                ),
                modifier = Modifier.weight(1f).fillMaxHeight(),
            ) { mode = "one"; role = "cashier" }
            // Switching to two devices keeps whatever role was already in state.
            choice(
                selected = mode == "two",
                icons = 2,
                title = Lang.t("جهازين", "Two devices"),
                subtitle = Lang.t(
                    "جهاز للكاشير والمطبخ، وجهاز مقابل العملاء يعرض رمز QR وحالة الطلبات.",
                    "One for the cashier and kitchen, and one facing customers that shows the QR code and order status.",
                ),
                modifier = Modifier.weight(1f).fillMaxHeight(),
            ) { mode = "two" }
        }

        // ── Two-device role ──
        if (mode == "two") {
            // The role question exists only in two-device mode; in one-device mode the role is
            // fixed to cashier.
            Text(Lang.t("وش دور هذا الجهاز؟", "What is this device for?"), style = brand(TS.Headline))
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                choice(
                    selected = role == "cashier",
                    icons = 0,
                    title = Lang.t("الكاشير والمطبخ", "Cashier and kitchen"),
                    subtitle = Lang.t("يدخل الطلبات ويضغط جاهز.", "Enters orders and taps Ready."),
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                ) { role = "cashier" }
                choice(
                    selected = role == "display",
                    icons = 0,
                    title = Lang.t("شاشة العميل", "Customer screen"),
                    subtitle = Lang.t(
                        "مقابل العملاء: يعرض رمز QR لكل طلب جديد والطلبات الجاهزة.",
                        "Faces customers: shows the QR code for each new order and ready orders.",
                    ),
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                ) { role = "display" }
            }
        }

        Text(
            Lang.t(
                "اسم المحل والشعار والألوان تتعدّل من لوحة المحل ← هوية المحل.",
                "Shop name, logo and colors are set in your dashboard under Branding.",
            ),
            modifier = Modifier.fillMaxWidth().clip(rr(12.dp)).background(Brand.tint).padding(12.dp),
            style = brand(TS.Subheadline),
        )

        // The label follows the screen the save will lead to. For example, mode "two" with role
        // "display" gives "Open customer screen", while mode "one" gives the cashier label even if
        // role somehow held "display".
        val continueLabel = if (mode == "two" && role == "display")
            Lang.t("افتح شاشة العميل", "Open customer screen") else Lang.t("افتح شاشة الكاشير", "Open cashier screen")
        PrimaryButton(continueLabel) {
            // Mode is saved before role, and onDone runs only after both writes.
            store.saveMode(mode)
            // In one-device mode "cashier" is written regardless of the role state, so a
            // one-device install never stores the display role.
            store.saveRole(if (mode == "one") "cashier" else role)
            onDone()
        }

        SoftButton(Lang.t("تسجيل الخروج من هذا الجهاز", "Sign out of this device")) {
            // Sign-out runs in a coroutine, and onDone is called only after signOut returns.
            scope.launch {
                store.signOut()
                onDone()
            }
        }
    }
}

/**
 * Account gate card: an invitation to finish the first payment (with a free
 * trial when one is still available) or a paused-account notice, plus ways to
 * resend the email and to check the account again.
 */
@Composable
fun AccountGateCard(compact: Boolean = false) {
    val store = ShopStore
    // Account fields are read once here for this composition; the polling loop below reads
    // ShopStore.account afresh instead.
    val account = store.account
    val scope = rememberCoroutineScope()
    val toast = remember { ToastState() }
    // Name of the running action; empty while nothing is in progress.
    val busyState = remember { mutableStateOf("") }
    // A delegated read of the same state, used for the enabled and busy flags. Writers get
    // busyState itself.
    val busy by busyState
    // A trial is offered only for a first payment whose trial hasn't been used; a paused account
    // never sees the trial button.
    val trialOffered = account.firstPayment && !account.trialUsed

    // Re-check the account every 8 seconds while it stays locked.
    LaunchedEffect(Unit) {
        // The locked flag is read from ShopStore on every pass rather than from the captured
        // account, so the loop ends once a reload reports the account unlocked. Each pass waits 8
        // seconds before reloading, and the effect is cancelled when the card leaves composition.
        while (isActive && ShopStore.account.locked) {
            delay(8_000)
            ShopStore.reloadAccount()
        }
    }

    Box {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(rr(22.dp))
                .background(Brand.card)
                .border(2.dp, Brand.amber, rr(22.dp))
                .padding(if (compact) 18.dp else 26.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier.size(72.dp).clip(CircleShape).background(Brand.tint),
                contentAlignment = Alignment.Center,
            ) {
                // "sparkles" marks a first payment; any other locked state shows the pause icon.
                SF(
                    if (account.firstPayment) "sparkles" else "pause.circle.fill",
                    Brand.amber,
                    38.dp,
                )
            }
            Text(
                text = if (account.firstPayment) Lang.t("خطوة أخيرة قبل ما تبدأ", "One last step before you start")
                       else Lang.t("حسابك موقوف مؤقتاً", "Your account is paused"),
                style = brand(TS.Title2, heavy),
                textAlign = TextAlign.Center,
            )
            // Three texts are possible: first payment with trial, first payment without trial, and
            // paused account renewal.
            Text(
                text = if (account.firstPayment)
                    (if (trialOffered) Lang.t(
                        "ابدأ تجربتك المجانية ٧ أيام الحين، أو أكمل اشتراكك من الإيميل اللي أرسلناه لك. الكاشير يفتح تلقائياً.",
                        "Start your 7-day free trial now, or complete your subscription from the email we sent you. The cashier opens by itself.",
                    ) else Lang.t(
                        "أكمل اشتراكك من الإيميل اللي أرسلناه لك، والكاشير يفتح تلقائياً.",
                        "Complete your subscription from the email we sent you, and the cashier opens by itself.",
                    ))
                else Lang.t(
                    "أرسلنا لك إيميل فيه تفاصيل التجديد. أول ما يكتمل، يرجع كل شيء يشتغل فوراً بدون أي إعداد.",
                    "We emailed you the renewal details. As soon as it’s done, everything turns back on instantly, with nothing to set up again.",
                ),
                modifier = Modifier.widthIn(max = 460.dp),
                color = Brand.sub,
                textAlign = TextAlign.Center,
                style = brand(TS.Subheadline),
            )

            // ── Start the free trial, when one is still available.
            if (trialOffered) {
                Box(modifier = Modifier.widthIn(max = 360.dp)) {
                    // The button is disabled while any action is named in busy, and shows its busy
                    // look only while that name is "trial".
                    PrimaryButton(
                        Lang.t("ابدأ التجربة المجانية ٧ أيام", "Start my 7-day free trial"),
                        icon = "gift.fill",
                        enabled = busy.isEmpty(),
                        busy = busy == "trial",
                    ) {
                        // The MutableState holder is passed instead of the read value, so
                        // startTrial can set and clear the busy name it shares with the resend
                        // button.
                        scope.launch { startTrial(store, toast, busyState) }
                    }
                }
            }

            // ── Re-send the account email.
            Box(modifier = Modifier.widthIn(max = 360.dp)) {
                // This button disables during any running action but gets no busy indicator of its
                // own.
                SoftButton(
                    Lang.t("أرسل الإيميل مرة ثانية", "Send the email again"),
                    icon = "envelope.fill",
                    enabled = busy.isEmpty(),
                ) {
                    scope.launch { resendLink(store, toast, busyState) }
                }
            }

            // ── Re-check the account right away.
            Row(
                modifier = Modifier
                    .pressable {
                        // The manual re-check ignores the busy name, so it can run while a trial
                        // or resend request is still in flight.
                        scope.launch { store.reloadAccount() }
                    }
                    .padding(6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SF("arrow.clockwise", Brand.amber, 18.dp)
                Text(
                    Lang.t("تحقق مرة ثانية", "Check again"),
                    color = Brand.amber,
                    style = brand(TS.Subheadline, FontWeight.SemiBold),
                )
            }
        }
        // The toast host is placed after the column in the same Box, so toasts draw above the
        // card.
        ToastHost(toast)
    }
}

/**
 * Full-screen account gate: the account card, plus a way back to the
 * dashboard for managers and admins.
 */
@Composable
fun AccountGateScreen() {
    // The page scrolls vertically with content pinned to the top centre, so the card stays
    // reachable on short screens and in landscape.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brand.page)
            .barsPadding()
            .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Content is capped at 620 dp wide, which keeps the card readable on tablets.
        Column(
            modifier = Modifier.widthIn(max = 620.dp).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AccountGateCard()
            // Only managers or admins viewing a shop get a way out of the gate; other users stay
            // on this screen until the account reloads as unlocked.
            if (ShopStore.isManager || ShopStore.adminInShop) {
                Box(modifier = Modifier.widthIn(max = 360.dp)) {
                    SoftButton(Lang.t("الرجوع للوحة التحكم", "Back to the dashboard")) {
                        // Leaving sets the start choice to the dashboard instead of calling a
                        // navigation callback.
                        ShopStore.setChoice(StartChoice.Dashboard)
                    }
                }
            }
        }
    }
}
