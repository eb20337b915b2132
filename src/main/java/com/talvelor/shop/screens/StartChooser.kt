/*
 * The start screen where a signed-in user picks Admin, Dashboard or Cashier mode, plus the amber
 * switch and labelled toggle row. StartChooser reads and writes the shared ShopStore: a card tap
 * sets store.choice and, while "keep" is on, saves a start-default string that is applied on a
 * later entry. Admins get no Dashboard card, and their Cashier card runs openDemo, which loads
 * AdminStore before calling adminOpen with the demo shop. The busy and error state track that
 * load, and a confirm dialog hands sign-out to settingsPageSignOut.
 */
package com.talvelor.shop.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.talvelor.shop.admin.AdminStore
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.LocalDark
import com.talvelor.shop.ui.TalvelorConfirm
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// MARK: - Switch (same amber tint everywhere)

@Composable
fun RSwitch(checked: Boolean, onChange: (Boolean) -> Unit) {
    // Only the checked colours are overridden, so the unchecked thumb, track and border keep the
    // theme's SwitchDefaults values.
    Switch(
        checked = checked, onCheckedChange = onChange,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White,
            checkedTrackColor = Brand.amber, checkedBorderColor = Brand.amber
        )
    )
}

/**
 * A label with an optional caption on the left and an RSwitch on the right; the default
 * Color.Unspecified lets the label take its colour from the text style instead of a fixed tint.
 */
@Composable
fun ToggleRow(
    text: String, checked: Boolean,
    color: Color = Color.Unspecified, caption: String? = null, onChange: (Boolean) -> Unit
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text all the width the switch leaves, which pins the switch to the
        // trailing edge even for long labels.
        Column(Modifier.weight(1f)) {
            Text(
                text, color = color,
                style = brand(TS.Subheadline, FontWeight.SemiBold)
            )
            // A null caption adds no second line, so the row is only as tall as the label.
            caption?.let {
                Text(
                    it, color = Brand.sub,
                    style = brand(TS.Caption)
                )
            }
        }
        Spacer(Modifier.width(10.dp))
        RSwitch(checked, onChange)
    }
}

// MARK: - Start chooser

/** The chooser's dark backdrop: navy shading to near black; without [lightweight], a soft amber
 *  glow at the top. */
fun FluxBackground(lightweight: Boolean = false): Brush =
    if (lightweight) Brush.verticalGradient(listOf(Brand.navy, Color(0xFF070D14)))
    else Brush.verticalGradient(listOf(Brand.amber.copy(alpha = 0.18f), Brand.navy, Color(0xFF070D14)))

/**
 * A card tap moves on only by setting store.choice, except an admin's Cashier card, which first
 * awaits openDemo; this function shows the cards, the keep toggle and the last load error.
 */
@Composable
fun StartChooser() {
    // store is the ShopStore object itself, so every read and write below works on its shared
    // state.
    val store = ShopStore
    val wide = isWide()
    val scope = rememberCoroutineScope()
    // appear starts false and is flipped in LaunchedEffect, so the 450 ms fade and scale run from
    // zero each time the chooser enters composition.
    var appear by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    var showSignOut by remember { mutableStateOf(false) }
    // The toggle starts on for any saved default other than "ask"; for example a stored "cashier"
    // shows it checked.
    var keepDefault by remember { mutableStateOf(store.startDefault != "ask") }
    val appearAlpha by animateFloatAsState(if (appear) 1f else 0f, tween(450), label = "a")

    // Saves the choice as the start default while "keep" is on.
    fun keep(s: String) { if (keepDefault) store.saveStartDefault(s) }

    // Loads the admin data and opens the demo shop in cashier mode.
    fun openDemo(): Job = scope.launch {
        // While busy is true every card is disabled through pressable(enabled = !busy); the
        // sign-out button and the keep toggle stay usable.
        busy = true
        // Cancellation is rethrown so that leaving the screen mid-load is not shown as an error.
        // Any other failure is shown below the cards, and a null message falls back to the
        // exception's own description. busy always resets, which re-enables the cards.
        try {
            // load() must finish before demoShopId() is read, which is why the two calls run in
            // this order inside one coroutine.
            AdminStore.load()
            store.adminOpen(AdminStore.demoShopId(), StartChoice.Cashier)
        } catch (e: CancellationException) { throw e
        } catch (e: Exception) { error = e.message ?: e.toString() }
        finally { busy = false }
    }

    // Runs once each time the chooser enters composition. The appliedStartDefault flag on the
    // store makes the saved default apply only once while that flag stays set. Most values are
    // role-gated: "dashboard" and "cashier" act only for non-admins, "demo" acts only for admins,
    // and "admin" acts for everyone, as its card does. Any other value, including "ask", leaves
    // the chooser on screen.
    LaunchedEffect(Unit) {
        appear = true
        if (!store.appliedStartDefault) {
            // The flag is set before the when runs, so even if the chosen action recomposes or
            // removes this screen, the default cannot be applied a second time.
            store.appliedStartDefault = true
            when (store.startDefault) {
                "dashboard" -> if (!store.isTalvelorAdmin) store.choice = StartChoice.Dashboard
                "cashier" -> if (!store.isTalvelorAdmin) store.choice = StartChoice.Cashier
                "admin" -> store.choice = StartChoice.Admin
                "demo" -> if (store.isTalvelorAdmin) openDemo()
            }
        }
    }

    // An admin's Cashier card opens the demo shop's cashier; there is no Dashboard card for admins.
    val cashier: () -> Unit = {
        if (store.isTalvelorAdmin) { keep("demo"); openDemo() } else { store.choice = StartChoice.Cashier; keep("cashier") }
    }

    // For an admin, the greeting uses the first word of adminName, so "First Last" gives "Hello
    // First"; for anyone else it uses the shop name, or "Welcome" when that name is empty.
    val greeting = if (store.isTalvelorAdmin) {
        val first = store.adminName.split(" ").firstOrNull()
        Lang.t("أهلاً ${first ?: ""}", "Hello ${first ?: ""}")
    } else store.shopName().ifEmpty { Lang.t("أهلاً", "Welcome") }

    // A local composable that reads busy and wide from the enclosing scope; primary swaps the card
    // to an amber fill with amberInk content, while the others get a faint white glass fill.
    @Composable
    fun card(
        icon: String, title: String, subtitle: String, primary: Boolean,
        modifier: Modifier, action: () -> Unit
    ) {
        val fg = if (primary) Brand.amberInk else Color.White
        // The minimum height is 210 dp on wide layouts and 150 dp otherwise; the background is
        // drawn after the clip, so it follows the 26 dp rounded shape, and the primary card's
        // border has alpha 0 so that every card keeps the same outer size.
        Column(
            modifier.fillMaxWidth().heightIn(min = if (wide) 210.dp else 150.dp)
                .pressable(enabled = !busy, scale = 0.97f, onClick = action)
                .clip(rr(26.dp))
                .background(if (primary) Brand.amber else Color.White.copy(alpha = 0.08f))
                .border(1.dp, Color.White.copy(alpha = if (primary) 0f else 0.14f),
                    rr(26.dp))
                .padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The icon tile reverses the card's colours, so it stays in contrast on both amber and
            // glass cards.
            Box(
                Modifier.size(58.dp).clip(rr(16.dp))
                    .background(if (primary) Brand.amberInk else Brand.amber),
                contentAlignment = Alignment.Center
            ) { SF(icon, if (primary) Brand.amber else Brand.amberInk, 28.dp) }
            Text(title, color = fg, style = brand(TS.Title2, FontWeight.Black))
            Text(subtitle, color = fg.copy(alpha = 0.8f),
                style = brand(TS.Subheadline))
            // The trailing arrow sits at the end edge of a full-width row and uses the card's
            // foreground colour.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                SF("arrow.right", fg, 22.dp)
            }
        }
    }

    // Everything inside reads LocalDark as true because the background is always dark, whatever
    // the system setting.
    CompositionLocalProvider(LocalDark provides true) {
        // The lightweight gradient leaves out the amber glow and runs straight from navy to near
        // black.
        Box(Modifier.fillMaxSize().background(FluxBackground(lightweight = true))) {
          // The status-bar inset is consumed by the first padding, so systemBarsPadding adds only
          // the system-bar insets that remain, such as the navigation bar.
          Column(Modifier.fillMaxSize().statusBarsPadding().systemBarsPadding()) {
            // top bar
            Row(
                Modifier.fillMaxWidth()
                    .padding(horizontal = if (wide) 32.dp else 22.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // uppercase() changes only cased scripts, so an Arabic greeting passes through
                // unchanged.
                Text(
                    greeting.uppercase(), color = Color.White.copy(alpha = 0.7f),
                    style = brand(TS.Caption, FontWeight.Black)
                )
                // The weighted spacer pushes the sign-out button to the far edge; tapping that
                // button only opens the confirmation dialog below.
                Spacer(Modifier.weight(1f))
                // sign out
                Box(
                    Modifier.size(40.dp).clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.15f))
                        .pressable(onClick = { showSignOut = true }),
                    contentAlignment = Alignment.Center
                ) { SF("rectangle.portrait.and.arrow.right", Color.White, 16.dp) }
            }

            // weight(1f) gives the scrolling content the height left under the top bar, and
            // widthIn caps it at 900 dp on large screens; scale follows the alpha, so alpha 0.5
            // gives scale 0.95 and alpha 1 gives full size.
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState()).widthIn(max = 900.dp)
                    .alpha(appearAlpha).scale(0.9f + 0.1f * appearAlpha)
                    .padding(horizontal = if (wide) 32.dp else 22.dp, vertical = 50.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    Lang.t("بمَ تبدأ اليوم؟", "What would you like to do today?"),
                    color = Color.White, textAlign = TextAlign.Center,
                    style = brand(if (wide) TS.LargeTitle else TS.Title, FontWeight.Black)
                )
                Text(
                    Lang.t("اختر وضعاً أو مطعماً للبدء.", "Pick a mode or a shop to start."),
                    color = Color.White.copy(alpha = 0.7f),
                    style = brand(TS.Subheadline),
                    modifier = Modifier.padding(top = 8.dp, bottom = 32.dp)
                )

                // On wide layouts the cards share one row with equal weights, so an admin sees two
                // half-width cards and anyone else sees three cards at one third each.
                if (wide) {
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        card("building.2.crop.circle.fill", Lang.t("وضع الإدارة", "Admin mode"),
                            Lang.t("إدارة المطاعم والمدفوعات وإعلانات اللوحة", "Manage shops, payments and board ads"),
                            true, Modifier.weight(1f), { store.choice = StartChoice.Admin; keep("admin") })
                        if (!store.isTalvelorAdmin) card("house.fill", Lang.t("لوحة التحكم", "Dashboard"),
                            Lang.t("طلباتك وإعدادات مطعمك", "Your shop's orders & settings"),
                            false, Modifier.weight(1f), { store.choice = StartChoice.Dashboard; keep("dashboard") })
                        card("cart.fill.badge.plus", Lang.t("الكاشير", "Cashier"),
                            Lang.t("جاهز لتسجيل طلب جديد الآن", "Ready to take a new order"),
                            false, Modifier.weight(1f), cashier)
                    }
                } else {
                    // On narrow layouts the cards stack at full width, and the spacer after
                    // Dashboard is added only with that card, so an admin's two cards keep a
                    // single 14 dp gap.
                    card("building.2.crop.circle.fill", Lang.t("وضع الإدارة", "Admin mode"),
                        Lang.t("إدارة المطاعم والمدفوعات وإعلانات اللوحة", "Manage shops, payments and board ads"),
                        true, Modifier.fillMaxWidth(), { store.choice = StartChoice.Admin; keep("admin") })
                    Spacer(Modifier.height(14.dp))
                    if (!store.isTalvelorAdmin) {
                        card("house.fill", Lang.t("لوحة التحكم", "Dashboard"),
                            Lang.t("طلباتك وإعدادات مطعمك", "Your shop's orders & settings"),
                            false, Modifier.fillMaxWidth(), { store.choice = StartChoice.Dashboard; keep("dashboard") })
                        Spacer(Modifier.height(14.dp))
                    }
                    card("cart.fill.badge.plus", Lang.t("الكاشير", "Cashier"),
                        Lang.t("جاهز لتسجيل طلب جديد الآن", "Ready to take a new order"),
                        false, Modifier.fillMaxWidth(), cashier)
                }

                Spacer(Modifier.height(24.dp))
                Row(
                    Modifier.clickable {
                        // Turning the toggle off saves "ask" at once, so the next entry shows the
                        // chooser; turning it on saves nothing until a card is tapped, for example
                        // on then Dashboard stores "dashboard".
                        if (keepDefault) { keepDefault = false; store.saveStartDefault("ask") }
                        else keepDefault = true
                    },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon shows the toggle state: an amber filled check when on, a faint
                    // empty circle when off.
                    SF(
                        if (keepDefault) "checkmark.circle.fill" else "circle",
                        if (keepDefault) Brand.amber else Color.White.copy(alpha = 0.4f),
                        16.dp
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        Lang.t("استخدام هذا الخيار تلقائياً في المرة القادمة", "Use this choice automatically next time"),
                        color = Color.White.copy(alpha = 0.7f),
                        style = brand(TS.Caption)
                    )
                }
                // The message set by a failed openDemo appears here under the keep toggle, and it
                // stays after later taps because nothing in this function clears error.
                if (error.isNotEmpty()) {
                    Text(
                        error, color = Color.White.copy(alpha = 0.8f),
                        style = brand(TS.Caption),
                        modifier = Modifier.padding(top = 10.dp)
                    )
                }
            }
          }
        }
    }

    // This sits outside the dark CompositionLocalProvider, so it reads the surrounding LocalDark
    // value. The sign-out coroutine belongs to this composable's scope and is cancelled if the
    // chooser leaves composition.
    TalvelorConfirm(
        show = showSignOut, icon = "rectangle.portrait.and.arrow.right",
        title = Lang.t("تسجيل الخروج؟", "Sign out?"),
        message = Lang.t("بنطلب منك الإيميل وكلمة المرور المرة الجاية.",
            "You’ll need your email and password next time."),
        confirm = Lang.t("تسجيل الخروج", "Sign out"),
        onDismiss = { showSignOut = false },
        action = { scope.launch { settingsPageSignOut(store) } }
    )
}
